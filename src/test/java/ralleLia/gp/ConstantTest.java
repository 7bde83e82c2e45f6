/*
 * Covers two paths that constants take through a tree. First, a grown tree printed with toString
 * and parsed back with no constant list must come back equal and give identical outputs on the
 * fixture rows. Second, the CONSTANT mutation operator must give every copy of a constant one
 * shared new value. That value must also be recorded in the population descriptor, whose extra
 * constant columns the DataAcquirer then counts.
 */
package ralleLia.gp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ralleLia.gp.dataAnalysis.DataAcquirer;

class ConstantTest {
	@Test
	void individualReadBackFromItsTextIsEqualAndGivesSameOutput() throws Exception {
		// 0.1 + 0.2 is not exactly 0.3 as a double, so the round trip only passes if the printed
		// text keeps full precision, as Double.toString does.
		Constant[] constants = { new Constant(0.1 + 0.2), new Constant(-3), new Constant(7) };
		// Twenty random full trees of depth 4 are checked, each against every fixture row.
		for (int n = 0; n < 20; n++) {
			Individual grown = new Individual(IndividualDescriptor.IndividualGrowMethod.FULL, 4, 4,
					Fixtures.FUNCTIONS, Fixtures.INPUTS, constants, 0.7);
			// No constants are listed, so every constant is parsed back from its text.
			Individual read = Individual.getIndividualFromString(grown.toString(), Fixtures.FUNCTIONS,
					Fixtures.INPUTS, new Constant[0]);
			assertTrue(read.equals(grown), grown.toString());
			for (double[] row : Fixtures.X)
				assertEquals(grown.getOutput(row), read.getOutput(row));
		}
	}

	@Test
	void constantMutationChangesEveryCopyTogetherAndRecordsTheNewValue() throws Exception {
		Mutation mutation = new Mutation(new Mutation.MutationOperator[] { Mutation.MutationOperator.CONSTANT });
		// In prefix order the nodes are +, ×, 2.0, X1, 2.0, so both copies of 2.0 sit at indexes 2
		// and 4.
		Population population = Fixtures.population(null, "+,×,2.0,X1,2.0");
		PopulationDescriptor descriptor = population.getPopulationDescriptor();
		Individual mutated = mutation.mutate(population.individuals[0], 250, 17, descriptor);
		Component first = mutated.getNodes().get(2), second = mutated.getNodes().get(4);
		assertTrue(first instanceof Constant);
		assertEquals(first, second);
		assertNotEquals(new Constant(2), first);
		// The population's descriptor learns the new value, and its constant columns count it.
		assertEquals(java.util.List.of(((Constant) first).getValue()), descriptor.getMutatedConstants());
		population.individuals[0] = mutated;
		double[] use = new DataAcquirer(population).getVectorData(DataAcquirer.VectorData.CONSTANT_USE)[0];
		// Index Constants.length, here 3, is the first column after the three listed constants,
		// which is the mutated value. It counts 2.0 because the tree holds it twice.
		assertEquals(2.0, use[Fixtures.CONSTANTS.length]);
	}
}
