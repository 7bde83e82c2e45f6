/*
 * Runs the grid population through full evolutions and single internal steps. Most cases use a 6×6
 * grid of 36 cells with 3×3 demes. They then recompute each stored fitness from its individual
 * with PopulationTest's helper. One case checks that the cached function complexity follows each
 * cell's replacement. Another counts how widely steady-state replacement spreads over the grid. A
 * private replacement wheel is called by reflection to check its weighting. A sensitivity run
 * checks that the stopping criterion maximises.
 */
package ralleLia.gp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import ralleLia.gp.AbstractPopulation.FitnessFunction;
import ralleLia.gp.AbstractPopulation.SelectionMethod;
import ralleLia.gp.function.AdditionFunction;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.MultiplicationFunction;
import ralleLia.gp.function.SineFunction;

class DemicPopulationTest {
	static DemicPopulation grid(FitnessFunction fitness) {
		// Printing is switched off and the fitness function is set before any evolve call, so the
		// run scores with the requested function.
		DemicPopulation population = new DemicPopulation(6, 6, 3, Fixtures.descriptor());
		population.setPrintStatus(false);
		population.setFitnessFunction(fitness);
		return population;
	}

	static Arguments[] runs() {
		// There is one argument pair for each selection method with steady state true and false,
		// so the array needs twice as many slots as there are methods, and n fills them in order.
		Arguments[] runs = new Arguments[SelectionMethod.values().length * 2];
		int n = 0;
		for (SelectionMethod method : SelectionMethod.values())
			for (boolean steadyState : new boolean[] { true, false })
				runs[n++] = Arguments.of(method, steadyState);
		return runs;
	}

	@ParameterizedTest(name = "{0}, steady state {1}")
	@MethodSource("runs")
	void everySelectionMethodKeepsFitnessesAlignedWithIndividuals(SelectionMethod method, boolean steadyState)
			throws Exception {
		DemicPopulation population = grid(FitnessFunction.MSE);
		assertTrue(population.evolve(steadyState, method, Fixtures.X, Fixtures.Y, null, null,
				new FixedGenerationsStoppingCriterion(3)));
		// Three fixed generations must leave the generation counter at exactly 3.
		assertEquals(3, population.getGenerationNumber());
		PopulationTest.assertFitnessesMatchIndividuals(population);
	}

	@Test
	void performanceFunctionRunsKeepRealFitnesses() throws Exception {
		// The same PROGRAM_LENGTH run is tried single-objective and multi-objective, and stored
		// fitnesses must stay the raw MSE in both.
		for (boolean multiObjective : new boolean[] { false, true }) {
			DemicPopulation population = grid(FitnessFunction.MSE);
			population.setPerformanceFunctions(
					new Population.PerformanceFunction[] { Population.PerformanceFunction.PROGRAM_LENGTH }, multiObjective);
			assertTrue(population.evolve(true, SelectionMethod.TRUNCATION, Fixtures.X, Fixtures.Y, null, null,
					new FixedGenerationsStoppingCriterion(2)));
			PopulationTest.assertFitnessesMatchIndividuals(population);
		}
	}

	@Test
	void steadyStateTruncationKeepsEachCellsComplexity() throws Exception {
		// Adds a sine function to addition and multiplication, unlike the fixture descriptor's
		// four arithmetic functions.
		PopulationDescriptor descriptor = new PopulationDescriptor(
				PopulationDescriptor.PopulationGrowMethod.RAMPED_HALF_AND_HALF, 2, 4, new Function[] {
						new AdditionFunction(), new MultiplicationFunction(), new SineFunction() },
				Fixtures.INPUTS, Fixtures.CONSTANTS);
		DemicPopulation population = new DemicPopulation(6, 6, 3, descriptor);
		population.setPrintStatus(false);
		population.setPerformanceFunctions(
				new Population.PerformanceFunction[] { Population.PerformanceFunction.FUNCTION_COMPLEXITY }, false);
		assertTrue(population.evolve(true, SelectionMethod.TRUNCATION, Fixtures.X, Fixtures.Y, null, null,
				new FixedGenerationsStoppingCriterion(3)));
		// After three steady-state generations, the cached complexity of every cell must equal a
		// fresh computation on the individual now in that cell.
		for (int i = 0; i < population.getPopulationSize(); i++)
			assertEquals(population.getComplexity(population.individuals[i]), population.functionComplexities[i],
					"cell " + i);
	}

	@Test
	void steadyStateFitnessProportionalReplacesCellsAcrossTheGrid() throws Exception {
		DemicPopulation population = grid(FitnessFunction.MSE);
		Individual[] before = population.getIndividuals();
		assertTrue(population.evolve(true, SelectionMethod.FITNESS_PROPORTIONAL, Fixtures.X, Fixtures.Y, null, null,
				new FixedGenerationsStoppingCriterion(1)));
		Individual[] after = population.getIndividuals();
		int replaced = 0;
		// Cells are compared by reference, so a cell counts as replaced only if it now holds a
		// different object. More than 5 of the 36 must change after one generation.
		for (int i = 0; i < after.length; i++)
			if (after[i] != before[i])
				replaced++;
		assertTrue(replaced > 5, replaced + " cells replaced");
	}

	@Test
	void replacementWheelOverTheWholeGridPicksTheWeightedCell() throws Exception {
		// A 3×3 deme on a 3×3 grid covers every cell wherever it is centred.
		DemicPopulation population = new DemicPopulation(3, 3, 3, Fixtures.descriptor());
		population.setPrintStatus(false);
		// Every cell has fitness 0 except cell 5, at 1e9. The replacement wheel (the false
		// argument) is expected to land on cell 5 all 50 times.
		population.allFitnesses = new double[9];
		population.allFitnesses[5] = 1e9;
		// The private wheel is reached by reflection; its boolean is false here, the value that
		// gives the replacement wheel in getRouletteWheelValues.
		Method wheel = DemicPopulation.class.getDeclaredMethod("getIndexFromRouletteWheel", SelectionMethod.class,
				boolean.class);
		wheel.setAccessible(true);
		for (int n = 0; n < 50; n++)
			assertEquals(5, wheel.invoke(population, SelectionMethod.FITNESS_PROPORTIONAL, false));

		// Multi-objective number correct weighs each cell by 1 + its dominated count.
		population.setFitnessFunction(FitnessFunction.NUMBER_CORRECT_BINARY);
		population.setPerformanceFunctions(
				new Population.PerformanceFunction[] { Population.PerformanceFunction.PROGRAM_LENGTH }, true);
		population.dominatedCount = new int[9];
		// With weights of 1 + dominated count, cell 5 weighs 1001 against 1 for each of the other
		// eight cells. That is about 1001/1009, or 99 percent of spins, well above the 80 of 100
		// the test asks for.
		population.dominatedCount[5] = 1000;
		int hits = 0;
		for (int n = 0; n < 100; n++)
			if (wheel.invoke(population, SelectionMethod.FITNESS_PROPORTIONAL, false).equals(5))
				hits++;
		assertTrue(hits > 80, hits + " of 100");
	}

	@Test
	void sensitivityRunStoresSensitivitiesAndIsMaximised() throws Exception {
		DemicPopulation population = grid(FitnessFunction.SENSITIVITY);
		// This evolve overload takes no selection method, so the generation limit set here bounds
		// the run.
		population.setMaxGenerations(2);
		FitnessStoppingCriterion stop = new FitnessStoppingCriterion(2.0, false, false);
		assertTrue(population.evolve(true, Fixtures.X, Fixtures.BINARY, null, null, stop));
		// A sensitivity never reaches 2, so a maximising criterion runs to the generation limit.
		assertEquals(2, population.getGenerationNumber());
		// The criterion's text shows a >= comparison, which is what makes it stop on a fitness
		// reaching 2 rather than falling to it.
		assertTrue(stop.toString().contains(">="));
		Individual[] individuals = population.getIndividuals();
		double[] fitnesses = population.getFitnesses();
		// Each stored fitness must be the individual's sensitivity on the binary labels,
		// recomputed exactly.
		for (int i = 0; i < fitnesses.length; i++)
			assertEquals(individuals[i].getSensitivity(Fixtures.X, Fixtures.BINARY), fitnesses[i]);
	}
}
