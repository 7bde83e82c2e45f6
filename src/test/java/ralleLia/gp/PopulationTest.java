/*
 * Most tests build small populations through Fixtures and run a few generations, or call one
 * internal step, two of them by reflection. They then recompute every stored fitness from its
 * individual with assertFitnessesMatchIndividuals. Other tests check the shape of the cumulative
 * roulette wheels. They also check the values that sharing, performance functions and domination
 * feed into selection and replacement. Duplicate removal, averaging on other rows and a batched
 * transmission log file are also covered.
 */
package ralleLia.gp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import ralleLia.gp.AbstractPopulation.FitnessFunction;
import ralleLia.gp.AbstractPopulation.SelectionMethod;
import ralleLia.gp.Population.PerformanceFunction;

class PopulationTest {
	static List<Arguments> runs() {
		List<Arguments> runs = new ArrayList<Arguments>();
		for (SelectionMethod method : SelectionMethod.values())
			for (boolean steadyState : new boolean[] { true, false })
				for (FitnessFunction fitness : new FitnessFunction[] { FitnessFunction.MSE, FitnessFunction.AUROC })
					runs.add(Arguments.of(method, steadyState, fitness));
		return runs;
	}

	/**
	 * Any function other than MSE is recomputed as AUROC against BINARY, so callers must pass only
	 * these two.
	 */
	static double recompute(Individual ind, FitnessFunction fitness) throws InvalidInputSizeException {
		if (fitness == FitnessFunction.MSE)
			return ind.getMSE(Fixtures.X, Fixtures.Y);
		return ind.getAUROC(Fixtures.X, Fixtures.BINARY);
	}

	/**
	 * Checks three things: the fitness array matches the population size, each entry is within
	 * 1e-9 of a recomputation, and the reported best is the minimum for MSE and the maximum
	 * otherwise.
	 */
	static void assertFitnessesMatchIndividuals(Population population) throws InvalidInputSizeException {
		FitnessFunction fitness = population.getFitnessFunction();
		Individual[] individuals = population.getIndividuals();
		double[] fitnesses = population.getFitnesses();
		assertEquals(population.getPopulationSize(), fitnesses.length);
		double best = fitnesses[0];
		for (int i = 0; i < fitnesses.length; i++) {
			assertEquals(recompute(individuals[i], fitness), fitnesses[i], 1e-9, "individual " + i);
			best = fitness == FitnessFunction.MSE ? Math.min(best, fitnesses[i]) : Math.max(best, fitnesses[i]);
		}
		assertEquals(best, population.getBestTrainingFitness(), 1e-9);
	}

	@ParameterizedTest(name = "{0}, steady state {1}, {2}")
	@MethodSource("runs")
	void everySelectionMethodKeepsFitnessesAlignedWithIndividuals(SelectionMethod method, boolean steadyState,
			FitnessFunction fitness) throws Exception {
		Population population = Fixtures.population(20, fitness);
		// AUROC needs the 0/1 labels, while MSE uses the numeric target.
		double[] targets = fitness == FitnessFunction.MSE ? Fixtures.Y : Fixtures.BINARY;
		assertTrue(population.evolve(steadyState, method, Fixtures.X, targets, null, null,
				new FixedGenerationsStoppingCriterion(3)));
		assertEquals(3, population.getGenerationNumber());
		assertFitnessesMatchIndividuals(population);
	}

	/**
	 * Turns a cumulative wheel into slice widths; for example, {0.2, 0.5, 1.0} gives {0.2, 0.3,
	 * 0.5}. No slice may be negative and the wheel must end at 1 within 1e-9.
	 */
	static double[] slices(double[] wheel) {
		double[] slices = new double[wheel.length];
		for (int i = 0; i < wheel.length; i++) {
			slices[i] = wheel[i] - (i == 0 ? 0 : wheel[i - 1]);
			assertTrue(slices[i] >= 0, "wheel must not decrease");
		}
		assertEquals(1.0, wheel[wheel.length - 1], 1e-9);
		return slices;
	}

	@Test
	void rouletteWheelsAreCumulativeAndFavourTheRightEnd() throws Exception {
		// Under MSE the errors are 0.5, 3 and 9. The selection wheel must give the smallest error
		// the widest slice, and the replacement wheel must reverse that order.
		Population mse = Fixtures.population(new double[] { 0.5, 3, 9 }, "X1", "X2", "+,X1,X2");
		double[] select = slices(mse.getRouletteWheelValues(SelectionMethod.FITNESS_PROPORTIONAL, true));
		assertTrue(select[0] > select[1] && select[1] > select[2]);
		double[] replace = slices(mse.getRouletteWheelValues(SelectionMethod.FITNESS_PROPORTIONAL, false));
		assertTrue(replace[2] > replace[1] && replace[1] > replace[0]);
		// FUSS wheels are only checked for being cumulative and ending at 1, for both selection
		// and replacement.
		for (boolean forSelection : new boolean[] { true, false })
			slices(mse.getRouletteWheelValues(SelectionMethod.FUSS, forSelection));

		// AUROC is larger-is-better, so the selection slices must grow with fitness: 0.2, 0.4,
		// 0.9.
		Population auroc = Fixtures.population(new double[] { 0.2, 0.4, 0.9 }, "X1", "X2", "+,X1,X2");
		auroc.setFitnessFunction(FitnessFunction.AUROC);
		select = slices(auroc.getRouletteWheelValues(SelectionMethod.FITNESS_PROPORTIONAL, true));
		assertTrue(select[2] > select[1] && select[1] > select[0]);
		slices(auroc.getRouletteWheelValues(SelectionMethod.FUSS, true));

		// Multi-objective replacement favours the most dominated.
		mse.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.PROGRAM_LENGTH }, true);
		mse.setFitnessFunction(FitnessFunction.AUROC);
		// The domination matrix is built here, after both the fitness function and the performance
		// functions have changed, because the multi-objective replacement wheel below is expected
		// to follow domination.
		mse.setDominatedMatrix();
		replace = slices(mse.getRouletteWheelValues(SelectionMethod.FITNESS_PROPORTIONAL, false));
		assertTrue(replace[0] > replace[2], "X1 dominates +,X1,X2 under AUROC with these fitnesses");
	}

	@Test
	void steadyStateFussPicksAcrossTheWholeFitnessRange() throws Exception {
		// 1/(e+1) is evenly spaced for these errors, so every individual has an equal band.
		Population population = Fixtures.population(new double[] { 4, 1.5, 2.0 / 3, 0.25, 0 }, "X1", "X2", "+,X1,X2",
				"×,X1,X2", "-,X1,X2");
		// 1/(e+1) for errors 4, 1.5, 2/3, 0.25 and 0 gives 0.2, 0.4, 0.6, 0.8 and 1.0. Over 400
		// draws all five distinct trees must turn up.
		Set<Individual> picked = new HashSet<Individual>();
		for (int i = 0; i < 400; i++)
			picked.add(population.getDiverseIndividualUsingFUSS());
		assertEquals(5, picked.size());
	}

	@Test
	void singleObjectivePerformanceAddsWeightedTerms() throws Exception {
		Population population = Fixtures.population(null, "X1", "+,X1,X2");
		// Index 1 is +,X1,X2, a tree of length 3, which is where the 1/3 in the expected value
		// comes from.
		double fitness = population.allFitnesses[1];
		population.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.PROGRAM_LENGTH }, false);
		double once = population.adjustFitnessForPerformance(1, fitness);
		// A minimised score: 1 - 1/(e+1), plus 1 - 1/length.
		assertEquals(1 - 1 / (fitness + 1) + 1 - 1.0 / 3, once, 1e-12);
		population.setSingleObjectiveRatio(new double[] { 2 });
		// A ratio of 2 doubles the length term, adding one more 1 - 1/3 = 2/3.
		assertEquals(once + 1 - 1.0 / 3, population.adjustFitnessForPerformance(1, fitness), 1e-12);
	}

	@Test
	void sharingMakesACrowdedIndividualWorse() throws Exception {
		// Two individuals share an error of 1.0; a third stands alone with a slightly worse 1.05.
		Population population = Fixtures.population(new double[] { 1.0, 1.0, 1.05 }, "X1", "X2", "+,X1,X2");
		// With COUNT sharing and radius 0.01, the two 1.0 errors fall inside each other's niche,
		// while 1.05 lies 0.05 away and stays alone. The rank wheel must then give the lone
		// individual the largest slice.
		population.setFitnessShare(new FitnessShare(0.01, FitnessShare.FitnessShareFunction.COUNT),
				FitnessShare.ShareType.OBJECTIVE_FUNCTION);
		double[] rank = slices(population.getRouletteWheelValues(SelectionMethod.RANK, true));
		assertTrue(rank[2] > rank[0] && rank[2] > rank[1]);

		population.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.PROGRAM_LENGTH }, true);
		population.setShareWeightings(new double[] { 1, 0 }, false);
		double[] all = population.getAllShareValues();
		for (int i = 0; i < 3; i++)
			assertEquals(all[i], population.getShareValue(i));
		// Each of the two equal errors counts itself and its twin, giving 2.
		assertEquals(2.0, all[0]);
		assertEquals(2.0, all[1]);

		// Within one wide niche every individual counts all three.
		population.setFitnessShare(new FitnessShare(1e9, FitnessShare.FitnessShareFunction.COUNT),
				FitnessShare.ShareType.GENE_DISTANCE);
		// Gene distances must be computed before share values of type GENE_DISTANCE are read.
		population.setAllDistances();
		all = population.getAllShareValues();
		for (int i = 0; i < 3; i++)
			assertEquals(3.0, all[i]);
	}

	@Test
	void broodSettingReachesTheCrossover() {
		Population population = Fixtures.population(20, FitnessFunction.MSE);
		population.setBroodUse(true);
		// The brood setting made on the population must show up on its crossover object before the
		// run uses it.
		assertTrue(population.getCrossover().getBroodUse());
		assertTrue(population.evolve(true, Fixtures.X, Fixtures.Y, null, null, new FixedGenerationsStoppingCriterion(2)));
	}

	@Test
	void initialSelectionPressureKeepsTheBestThirdWithAlignedFitnesses() throws Exception {
		PopulationDescriptor descriptor = Fixtures.descriptor();
		// Setting 3 makes the initial population three times the final size: 30 individuals for a
		// size of 10, all indexed below before any evolution.
		descriptor.setInitialisationParameters(3);
		Population population = new Population(10, descriptor);
		population.setPrintStatus(false);
		double[] grown = new double[30];
		for (int i = 0; i < 30; i++)
			grown[i] = population.individuals[i].getMSE(Fixtures.X, Fixtures.Y);
		java.util.Arrays.sort(grown);
		assertTrue(population.evolve(true, Fixtures.X, Fixtures.Y, null, null, new FixedGenerationsStoppingCriterion(0)));
		assertEquals(10, population.getPopulationSize());
		assertFitnessesMatchIndividuals(population);
		// After zero generations only the initial cut has happened. Each kept MSE must be no worse
		// than the tenth-best grown one, grown[9], so the best third survives.
		for (double fitness : population.getFitnesses())
			assertTrue(fitness <= grown[9]);
	}

	@Test
	void performanceFunctionRunsKeepRealFitnesses() throws Exception {
		for (boolean multiObjective : new boolean[] { false, true })
			for (boolean steadyState : new boolean[] { true, false }) {
				Population population = Fixtures.population(20, FitnessFunction.MSE);
				population.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.PROGRAM_LENGTH,
						PerformanceFunction.VARIABLE_MAX }, multiObjective);
				population.setTruncationParameters(true, 4, 8);
				assertTrue(population.evolve(steadyState, SelectionMethod.TRUNCATION, Fixtures.X, Fixtures.Y, null,
						null, new FixedGenerationsStoppingCriterion(3)));
				assertFitnessesMatchIndividuals(population);
				// The cached count of inputs used must equal a fresh count on each individual
				// after every combination of modes.
				for (int i = 0; i < population.getPopulationSize(); i++)
					assertEquals(population.getNumberOfInputsUsed(population.individuals[i]),
							population.noInputsUsed[i]);

			}
	}

	@Test
	void multiObjectiveRunWithoutDominatedCompletes() throws Exception {
		for (SelectionMethod method : new SelectionMethod[] { SelectionMethod.RANK, SelectionMethod.FITNESS_PROPORTIONAL,
				SelectionMethod.TOURNAMENT, SelectionMethod.TRUNCATION })
			for (boolean steadyState : new boolean[] { false, method == SelectionMethod.TRUNCATION }) {
				Population population = Fixtures.population(30, FitnessFunction.MSE);
				population.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.PROGRAM_LENGTH }, true);
				population.setKeepDominated(false);
				if (method == SelectionMethod.TRUNCATION && !steadyState)
					population.setTruncationParameters(true, 10, 2);
				assertTrue(population.evolve(steadyState, method, Fixtures.X, Fixtures.Y, null, null,
						new FixedGenerationsStoppingCriterion(4)));
				assertEquals(4, population.getGenerationNumber());
				assertFitnessesMatchIndividuals(population);
			}
	}

	@Test
	void multiObjectiveInPlaceTruncationKnocksOutTheMostDominated() throws Exception {
		// The constant has the largest error but is the shortest; ×,1.0,X2 is dominated by +,X1,X2.
		Population population = Fixtures.population(null, "2.0", "+,×,X1,X2,X1", "+,X1,X2", "×,1.0,X2");
		population.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.PROGRAM_LENGTH }, true);
		// Parameters (false, 1, 4) are the setting the test name calls in-place truncation.
		population.setTruncationParameters(false, 1, 4);
		population.setDominatedMatrix();
		Individual[] before = population.getIndividuals().clone();
		Method step = Population.class.getDeclaredMethod("truncationEvolve", boolean.class, double[][].class,
				double[].class);
		step.setAccessible(true);
		// One call of the private step must keep the shortest tree, 2.0, in slot 0 despite its
		// largest error, and put a new object in the dominated slot 3.
		step.invoke(population, true, Fixtures.X, Fixtures.Y);
		assertSame(before[0], population.individuals[0]);
		assertNotSame(before[3], population.individuals[3]);
	}

	@Test
	void duplicateRemovalKeepsTheDistancesOfTheKeptIndividuals() throws Exception {
		// Slot 2 repeats slot 0, so four individuals remain after removal.
		Population population = Fixtures.population(null, "X1", "X2", "X1", "+,X1,X2", "×,X1,X2");
		population.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.DIVERSITY_DISTANCE }, true);
		population.setAllDistances();
		population.removeDuplicatedIndividuals();
		double[][] kept = population.allSquaredDistances;
		population.setAllDistances();
		// The matrix kept through removal must match a fresh computation row by row for the four
		// survivors.
		for (int i = 0; i < 4; i++)
			assertArrayEquals(population.allSquaredDistances[i], kept[i], 1e-12);
	}

	@Test
	void averageFitnessOnOtherRowsIsComputedThereAndKeepsTheTrainingScores() throws Exception {
		double[] testLabels = new double[Fixtures.X.length];
		for (int i = 0; i < testLabels.length; i++)
			testLabels[i] = Fixtures.X[i][1] > 0 ? 1 : 0;
		for (FitnessFunction fitness : new FitnessFunction[] { FitnessFunction.AUROC,
				FitnessFunction.COMBINED_CLASSIFICATION_ERROR }) {
			Population population = Fixtures.population(null, "X1", "X2", "+,X1,X2");
			population.setFitnessFunction(fitness);
			population.setFitnessValues(Fixtures.X, Fixtures.BINARY);
			double[] training = population.getFitnesses();
			double mean = 0;
			for (Individual ind : population.getIndividuals())
				mean += fitness == FitnessFunction.AUROC ? ind.getAUROC(Fixtures.X, testLabels)
						: ind.getCombinedClassificationError(Fixtures.X, testLabels, false, false, false);
			// With true the average is the mean of fresh scores on the given labels; with false
			// the test expects a different number.
			assertEquals(mean / 3, population.getAverageFitness(Fixtures.X, testLabels, true), 1e-12);
			assertNotEquals(population.getAverageFitness(Fixtures.X, testLabels, false), mean / 3);
			// Scores taken before averaging must still equal getFitness on the training rows after
			// it.
			for (int i = 0; i < 3; i++)
				assertEquals(training[i], population.getFitness(population.individuals[i], Fixtures.X, Fixtures.BINARY));
		}
	}

	@Test
	void stagnationRestoreKeepsPopulationSizeInStep() throws Exception {
		Population population = Fixtures.population(20, FitnessFunction.MSE);
		population.setPerformanceFunctions(new PerformanceFunction[] { PerformanceFunction.PROGRAM_LENGTH }, true);
		population.setKeepDominated(false);
		population.setMaxGenerations(6);
		// A stagnation criterion of 0 under a six-generation limit, with dominated individuals
		// dropped, must still leave one fitness per individual.
		assertTrue(population.evolve(true, Fixtures.X, Fixtures.Y, null, null,
				new StagnationStoppingCriterion(0, false, false)));
		assertFitnessesMatchIndividuals(population);
	}

	@Test
	void transmissionInfoIsWrittenInBatchesOfAnySize(@TempDir File dir) throws Exception {
		Population population = Fixtures.population(20, FitnessFunction.MSE);
		File file = new File(dir, "transmission.csv");
		population.collectTransmissionInfo(true);
		population.setTransmissionWritingParameters(7, file.getPath());
		assertTrue(population.evolve(true, Fixtures.X, Fixtures.Y, null, null, new FixedGenerationsStoppingCriterion(3)));
		String written = new String(Files.readAllBytes(file.toPath()));
		// Taking 60 as 20 individuals times 3 generations, 60 / 7 is 8 in integer division. The
		// file must hold one Generation header per full batch of 7.
		assertEquals(60 / 7, written.split("Generation, ").length - 1);
	}
}
