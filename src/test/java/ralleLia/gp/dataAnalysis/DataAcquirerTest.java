/*
 * Checks DataAcquirer's static statistics on small worked arrays, then checks its readers of
 * results files against counts taken directly from evolved populations. Each file test writes
 * results with ResultWriter into a temporary folder. It sorts the population with
 * ShellSortIndividuals so that the first five individuals are the ones expected in the file, and
 * compares what is read back with values computed from those individuals.
 */
package ralleLia.gp.dataAnalysis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ralleLia.gp.AbstractPopulation.FitnessFunction;
import ralleLia.gp.Component;
import ralleLia.gp.FixedGenerationsStoppingCriterion;
import ralleLia.gp.Fixtures;
import ralleLia.gp.Individual;
import ralleLia.gp.Input;
import ralleLia.gp.Population;
import ralleLia.gp.dataAnalysis.DataAcquirer.ScalarData;
import ralleLia.gp.function.Function;
import ralleLia.gp.io.ResultWriter;

class DataAcquirerTest {
	@TempDir
	File dir;

	@Test
	void statisticsOfASmallArray() {
		double[] data = { 1.5, 2.5, 3.2 };
		assertArrayEquals(new double[] { 1.5, 3.2 }, DataAcquirer.getMinMax(data));
		// With argument 1 the expected edges are 1 to 4: 1.5 falls in [1,2), 2.5 in [2,3) and 3.2
		// in [3,4), one value in each.
		Object[] partition = DataAcquirer.partitionData(data, 1);
		assertArrayEquals(new double[] { 1, 2, 3, 4 }, (double[]) partition[0]);
		assertArrayEquals(new int[] { 1, 1, 1 }, (int[]) partition[1]);
		assertArrayEquals(new int[] { 1, 1 }, (int[]) DataAcquirer.partitionData(new double[] { -2.5, -1.5 }, 1)[1]);
		assertArrayEquals(new int[] { 1, 1 }, (int[]) DataAcquirer.partitionData(new double[] { 1, 2 }, 1)[1]);
		// (1.5 + 2.5 + 3.2) / 3 = 2.4; the tolerance allows for rounding in the sum.
		assertEquals(2.4, DataAcquirer.getMean(data), 1e-12);
		assertEquals(2.5, DataAcquirer.getMedian(data));
		// Sorted, the input is 1,2,3,4, and an even count takes the mean of the middle two, (2 +
		// 3) / 2.
		assertEquals(2.5, DataAcquirer.getMedian(new double[] { 4, 1, 3, 2 }));
		// The mean is 2 and the squared deviations are 1 and 1, so expecting 1.0 means the sum is
		// divided by n = 2, not by n − 1.
		assertEquals(1.0, DataAcquirer.getVariance(new double[] { 1, 3 }));
		assertEquals(1.0, DataAcquirer.getStandardDeviation(new double[] { 1, 3 }));
		assertEquals(1.0, DataAcquirer.getCorrelation(new double[][] { { 1, 2, 3 }, { 2, 4, 6 } }), 1e-12);
		assertEquals(-1.0, DataAcquirer.getCorrelation(new double[][] { { 1, 3 }, { 2, 2 }, { 3, 1 } }), 1e-12);
		double[] poisson = DataAcquirer.getPoissonDistribution(2, 1, 3);
		// Poisson probabilities of only three values sum to less than 1, so the result is expected
		// to be rescaled over those values.
		assertEquals(1.0, poisson[0] + poisson[1] + poisson[2], 1e-12);
		// Consecutive Poisson terms satisfy P(k)/P(k+1) = (k+1)/λ, so 1.5 fits λ = 2 and k = 2.
		assertEquals(1.5, poisson[1] / poisson[2], 1e-12);
	}

	@Test
	void scalarRowsSortedByLengthDescribeOneIndividualEach() {
		Population population = Fixtures.population(30, FitnessFunction.MSE);
		population.evolve(true, Fixtures.X, Fixtures.Y, null, null, new FixedGenerationsStoppingCriterion(0));
		List<String> pairs = new ArrayList<String>();
		Individual[] individuals = population.getIndividuals();
		for (int i = 0; i < individuals.length; i++)
			pairs.add(individuals[i].getLength() + " " + population.getFitnesses()[i]);
		double[][] rows = new DataAcquirer(population)
				.getScalarData(new ScalarData[] { ScalarData.PROGRAM_LENGTH, ScalarData.PROGRAM_FITNESS }, 0);
		// Removing each matched pair stops two rows from matching one individual, so rows and
		// individuals must pair off one to one.
		for (double[] row : rows)
			assertTrue(pairs.remove((int) row[0] + " " + row[1]), "no individual with length and fitness " + row[0]
					+ ", " + row[1]);
	}

	static int count(Individual ind, Component component) {
		int n = 0;
		for (Component node : ind.getNodes())
			if (node.equals(component))
				n++;
		return n;
	}

	@Test
	void resultFileReadersCountOnlyTheBestPrograms() throws Exception {
		for (FitnessFunction fitness : new FitnessFunction[] { FitnessFunction.AUROC, FitnessFunction.SENSITIVITY }) {
			Population population = Fixtures.population(20, fitness);
			population.evolve(true, Fixtures.X, Fixtures.BINARY, null, null, new FixedGenerationsStoppingCriterion(1));
			String file = new File(dir, fitness + ".txt").getPath();
			new ResultWriter().writeResults(file, population, new FixedGenerationsStoppingCriterion(1), true, 5,
					Fixtures.X, Fixtures.BINARY, Fixtures.X, Fixtures.BINARY);
			// Element 0 holds the individuals best first; best[0..4] are the five programs the
			// file is expected to hold.
			Individual[] best = (Individual[]) population.ShellSortIndividuals()[0];

			Hashtable<String, Double> inputUse = DataAcquirer.getInputUseFromFile(file);
			Hashtable<String, Double> functionUse = DataAcquirer.getFunctionUseFromFile(file);
			int[] lengths = DataAcquirer.getProgramLengthsFromFile(file, " ");
			assertEquals(5, lengths.length);
			for (Input input : Fixtures.INPUTS) {
				double uses = 0;
				for (int i = 0; i < 5; i++)
					uses += count(best[i], input);
				// The file value is the mean count per program, so 3 uses across the five programs
				// gives 0.6.
				assertEquals(uses / 5, inputUse.get(input.toString()), 1e-12, input + " under " + fitness);
			}
			for (Function function : Fixtures.FUNCTIONS) {
				double uses = 0;
				for (int i = 0; i < 5; i++)
					uses += count(best[i], function);
				assertEquals(uses / 5, functionUse.get(function.toString()), 1e-12, function + " under " + fitness);
			}
			List<String> programs = new ArrayList<String>();
			for (int i = 0; i < 5; i++) {
				assertEquals(best[i].getLength(), lengths[i]);
				if (!programs.contains(best[i].toString()))
					programs.add(best[i].toString());
			}
			// Validation and training data are the same, so validation fitness is training fitness.
			int bestLength = DataAcquirer.getBestProgramLengthFromFile(file, " ", true);
			assertEquals(best[0].getLength(), bestLength);
			// Diversity is expected as (distinct programs − 1) / 4: 0 when all five are equal, 1
			// when all differ, and 0.5 with three distinct.
			assertEquals((programs.size() - 1) / 4.0, DataAcquirer.getDiversitiesFromFile(file)[0], 1e-12);
		}
	}

	@Test
	void terminalSubtreesCountProductsInFunctionFormat() throws Exception {
		// Programs are prefix lists: the first is (X1 × X2) + 1.0 and the third is X2 ÷ X1.
		Population population = Fixtures.population(null, "+,×,X1,X2,1.0", "X1", "÷,X2,X1");
		File file = new File(dir, "subtrees.txt");
		ResultWriter writer = new ResultWriter();
		writer.setFunctionFormat(true);
		writer.writeResults(file.getPath(), population, new FixedGenerationsStoppingCriterion(0), true, 3, Fixtures.X,
				Fixtures.Y, null, null);
		Hashtable<String, Integer> subtrees = DataAcquirer.getTerminalSubtreesFromFile(file.getPath());
		// Only the first program holds a product of inputs, so the count is 1.
		assertEquals(1, subtrees.get("X1 × X2"));
	}
}
