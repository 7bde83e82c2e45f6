/*
 * Evolves small populations on the first eight rows of the fixtures and writes results with
 * ResultWriter. It checks PostProcessor's readings of those files against fitnesses computed
 * straight from the sorted individuals. Further tests work PostProcessor's threshold methods by
 * hand on four scores with known classes.
 */
package ralleLia.gp.postProcess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ralleLia.gp.AbstractPopulation.FitnessFunction;
import ralleLia.gp.FixedGenerationsStoppingCriterion;
import ralleLia.gp.Fixtures;
import ralleLia.gp.Individual;
import ralleLia.gp.Population;
import ralleLia.gp.StoppingCriterion;
import ralleLia.gp.io.ResultWriter;

class PostProcessorTest {
	/**
	 * Training takes rows 0 to 7 and test takes rows 8 to 11; the validation rows 2 to 5 lie
	 * inside the training rows.
	 */
	static final double[][] TRAIN_X = Arrays.copyOfRange(Fixtures.X, 0, 8), TEST_X = Arrays.copyOfRange(Fixtures.X, 8, 12),
			VALID_X = Arrays.copyOfRange(Fixtures.X, 2, 6);

	@TempDir
	File dir;

	static double[] part(double[] targets, int from, int to) {
		return Arrays.copyOfRange(targets, from, to);
	}

	/** Evolves a small population on the first 8 rows and returns it sorted best first. */
	static Population run(FitnessFunction fitness, double[] targets) {
		Population population = Fixtures.population(20, fitness);
		population.evolve(true, TRAIN_X, part(targets, 0, 8), null, null, new FixedGenerationsStoppingCriterion(2));
		return population;
	}

	@Test
	void resultsWithTestButNoValidationDataReadBackByName() throws Exception {
		Population population = run(FitnessFunction.MSE, Fixtures.Y);
		StoppingCriterion stop = new FixedGenerationsStoppingCriterion(2);
		String file = new File(dir, "results.txt").getPath();
		new ResultWriter().writeResults(file, population, stop, true, 5, TRAIN_X, part(Fixtures.Y, 0, 8), null, null,
				TEST_X, part(Fixtures.Y, 8, 12));
		Object[] sorted = population.ShellSortIndividuals();
		Individual best = ((Individual[]) sorted[0])[0];
		double train = ((double[]) sorted[1])[0], test = best.getMSE(TEST_X, part(Fixtures.Y, 8, 12));

		// The order is training, validation, test; with no validation data its place is NaN, which
		// assertArrayEquals counts as equal to NaN.
		assertArrayEquals(new double[] { train, Double.NaN, test }, PostProcessor.getAllFitnesses(file, true));
		double[] rSquared = PostProcessor.getAllRSquared(file, PostProcessor.SELECT_MODE.TRAIN_ONLY);
		assertEquals(Double.NaN, rSquared[1]);
		// R² is expected as 1 − test MSE / variance of the test targets, where that variance
		// divides by n.
		assertEquals(1 - test / ralleLia.gp.dataAnalysis.DataAcquirer.getVariance(part(Fixtures.Y, 8, 12)), rSquared[2],
				1e-12);
		assertEquals(best.toString(),
				PostProcessor.getBestIndividualAsString(file, true, PostProcessor.SELECT_MODE.TRAIN_ONLY));

		// With validation data too, the record with the lowest validation fitness is chosen.
		new ResultWriter().writeResults(file, population, stop, true, 5, TRAIN_X, part(Fixtures.Y, 0, 8), VALID_X,
				part(Fixtures.Y, 2, 6), TEST_X, part(Fixtures.Y, 8, 12));
		double[] expected = { Double.MAX_VALUE, Double.NaN };
		for (int i = 0; i < 5; i++) {
			Individual ind = ((Individual[]) sorted[0])[i];
			double validation = ind.getMSE(VALID_X, part(Fixtures.Y, 2, 6));
			// Starting at Double.MAX_VALUE lets the first individual win, and the strict < keeps
			// the earliest of any tied individuals.
			if (validation < expected[0])
				expected = new double[] { validation, ind.getMSE(TEST_X, part(Fixtures.Y, 8, 12)) };
		}
		assertArrayEquals(expected, PostProcessor.getBestValidationAndTestFitness(file, true));
	}

	@Test
	void combinedClassificationErrorIsWrittenForTestData() throws Exception {
		Population population = run(FitnessFunction.COMBINED_CLASSIFICATION_ERROR, Fixtures.BINARY);
		String file = new File(dir, "cce.txt").getPath();
		// The test rows are labelled by the sign of X2, so that both classes occur.
		double[] testTargets = { 1, 1, 0, 0 };
		new ResultWriter().writeResults(file, population, new FixedGenerationsStoppingCriterion(2), true, 3, TRAIN_X,
				part(Fixtures.BINARY, 0, 8), null, null, TEST_X, testTargets);
		Individual best = ((Individual[]) population.ShellSortIndividuals()[0])[0];
		double expected = best.getCombinedClassificationError(TEST_X, testTargets, false, false, false);
		// Index 2 is the test fitness, matching the order in the test above.
		assertEquals(expected, PostProcessor.getAllFitnesses(file, true)[2]);
	}

	@Test
	void thresholdsSplitScoresAndCountClasses() {
		// Row 0 holds the scores and row 1 the true classes.
		double[][] data = { { 0.1, 0.4, 0.35, 0.8 }, { 0, 0, 1, 1 } };
		// The two highest scores are positive: the threshold lies halfway between 0.4 and 0.35.
		assertArrayEquals(new double[] { 0.375, 1, 1, 1, 1 }, PostProcessor.setThreshold(2, true, data), 1e-12);
		// Giving the same threshold directly yields the same five values.
		assertArrayEquals(new double[] { 0.375, 1, 1, 1, 1 }, PostProcessor.getAllClassificationData(data, 0.375));
		// The lowest threshold giving a PPV above 0.9 leaves only 0.8 positive.
		assertArrayEquals(new double[] { 0.6, 1, 0, 2, 1 }, PostProcessor.setThresholdForPPV(0.9, data), 1e-12);
		// A threshold of 0.6 already gives a PPV of 1, so null for 1.0 means the PPV must exceed
		// the target strictly, which no threshold can.
		assertTrue(PostProcessor.setThresholdForPPV(1.0, data) == null);
	}
}
