package ralleLia.gp;

import ralleLia.gp.FitnessShare.ShareType;
import ralleLia.gp.dataAnalysis.DataAcquirer;
import ralleLia.gp.function.Function;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * State such as popSize, startingPopSize, allFitnesses, bestIndex, bestTrainFitness,
 * fitnessFunction, tournamentSize and generationNumber is inherited rather than declared here, and
 * the methods below read and overwrite those fields directly.
 */
public class Population extends AbstractPopulation {
	/**
	 * Used only to ask the JVM for garbage collection before the initial scoring and before each
	 * generation.
	 */
	static Runtime runtime = Runtime.getRuntime();

	/**
	 * Secondary objectives compared alongside fitness. setDominatedMatrix treats shorter
	 * PROGRAM_LENGTH, lower FUNCTION_COMPLEXITY, larger mean squared DIVERSITY_DISTANCE, more
	 * inputs for VARIABLE_MAX and fewer inputs for VARIABLE_MIN as better.
	 */
	public static enum PerformanceFunction {
		PROGRAM_LENGTH, DIVERSITY_DISTANCE, FUNCTION_COMPLEXITY, VARIABLE_MAX, VARIABLE_MIN;
	}

	/**
	 * When set, steadyStateEvolve appends one six-value record per offspring to
	 * currentTransmissionVector: operation code, both parent fitnesses, offspring fitness and the
	 * distance to each parent. collectTransmissionInfo(boolean) also switches recording on in the
	 * mutation and crossover operators.
	 */
	boolean collectTransmissionInfo = false;
	boolean collectOperatorInfo = false;
	/**
	 * Holds one inner vector per generation, created at the start of each loop pass in evolve.
	 * writeTransmissionInfo empties the list and puts back only the current generation's vector.
	 */
	Vector<Vector<double[]>> transmissionInfo = null;
	Vector<double[]> currentTransmissionVector = null;
	Vector<Vector<String>> operatorInfo = null;
	Vector<String> currentOperatorVector = null;
	/**
	 * Number of offspring between writes. writeTransmissionInfo runs when evolutionNumber is a
	 * multiple of this value, so with the default it runs at the 100th, 200th and 300th
	 * steady-state offspring.
	 */
	int transmissionWritingFrequency = 100;
	/**
	 * Target file for the correlation tables. Null means nothing is written, and the field is
	 * reset to null if opening the writer fails.
	 */
	String transmissionInfoFile = null;
	BufferedWriter transmissionWriter = null;
	/**
	 * Running sum of finite cut-depth correlations per column (the seven mutation columns, then
	 * crossover). cutDepthCorrCount holds how many finite values went into each sum.
	 */
	double[] cumulativeCutDepthCorrelation = null;
	/**
	 * Holds one eight-value array of cut-depth correlations per write, including NaN and infinite
	 * values.
	 */
	Vector<double[]> allCutDepthCorrelations = null;
	int[] cutDepthCorrCount = null;

	/**
	 * Current population. Slots 0 to popSize-1 are live, and a slot number is the key into every
	 * per-individual array below.
	 */
	Individual[] individuals;

	/**
	 * Next generation under generational truncation. It is filled from slot 0, elites first, then
	 * the mu best offspring of each truncationEvolve call, and it is swapped in once
	 * startingPopSize slots are filled.
	 */
	Individual[] newPopulation = null;

	/**
	 * Snapshot kept for a StagnationStoppingCriterion and restored after the main loop, so the run
	 * ends on the last state the criterion reported as improved.
	 */
	Individual[] savedPopulation = null;
	double[] savedFitnesses = null;

	/**
	 * Number of best individuals copied unchanged into each generational or
	 * generational-truncation generation. The constructor accepts only values from 1 to
	 * startingPopSize-1; otherwise it stays 0.
	 */
	int eliteSize = 0;

	/**
	 * Slope of the RANK wheel. For selection, rank r (0 is best) gets
	 * rankGradient*(popSize-1-r)+1, so with gradient 1 and four members the slices are 4, 3, 2, 1,
	 * which normalise to 0.4, 0.3, 0.2, 0.1.
	 */
	double rankGradient = 1.0;

	/**
	 * When true, the mu parents compete with the lambda offspring for the mu places. Otherwise
	 * only offspring compete, which is why setTruncationParameters then requires lambda to be
	 * greater than mu.
	 */
	boolean parentsInTruncationPool = false;
	/**
	 * Each truncationEvolve call draws min(mu, popSize) parents, makes lambda offspring and keeps
	 * the mu best of the pool, so the defaults fill four places from eight offspring.
	 */
	int mu = 4;
	int lambda = 8;

	/**
	 * Null turns fitness sharing off. getShareValue then returns 1.0 and shared scores equal raw
	 * ones.
	 */
	FitnessShare fitnessShare = null;
	/**
	 * GENE_DISTANCE shares by the squared tree distances in allSquaredDistances, which is why
	 * several methods keep that matrix current even when DIVERSITY_DISTANCE is not an objective.
	 * OBJECTIVE_FUNCTION shares by fitness and, when weightings are set, by the objective values.
	 */
	FitnessShare.ShareType shareType = FitnessShare.ShareType.GENE_DISTANCE;
	double[] shareWeightings = null;

	/**
	 * Null means fitness alone drives selection. Otherwise evolve and evolveOneGeneration fill the
	 * arrays each listed function needs before any comparison reads them.
	 */
	PerformanceFunction[] performanceFunctions = null;

	/**
	 * With performance functions set, true ranks individuals by how many others dominate them.
	 * False folds the objectives into one score through adjustFitnessForPerformance and
	 * singleObjectiveRatio.
	 */
	boolean isMultiObjective = true;
	/**
	 * False, in multi-objective mode, makes the population a duplicate-free set in which no member
	 * is dominated. popSize then grows in addIndividual and shrinks in the remove methods.
	 */
	boolean keepDominatedIndividuals = true;

	/**
	 * Weight of each performance function in the scalarised score, indexed like
	 * performanceFunctions. It is set to 1.0 for each function when setPerformanceFunctions
	 * receives a list of a new length.
	 */
	double[] singleObjectiveRatio = null;

	/**
	 * dominatedBy[a][b] is true when member b dominates member a, meaning b is no worse in any
	 * objective and better in at least one.
	 */
	boolean[][] dominatedBy;

	/**
	 * dominatedCount[a] equals the number of true entries in row a of dominatedBy; the incremental
	 * update methods adjust both together to keep this.
	 */
	int[] dominatedCount;

	Random rand = new Random();

	/**
	 * Squared tree distance for slots i<j, stored at [i][j]. Entries on or below the diagonal are
	 * not filled, so lookups put the smaller slot first.
	 */
	double[][] allSquaredDistances;

	int[] allLengths;

	/**
	 * Number of distinct Input nodes per slot, kept for VARIABLE_MIN and VARIABLE_MAX.
	 */
	int[] noInputsUsed;

	/**
	 * Sum of Function complexities per slot, kept for FUNCTION_COMPLEXITY.
	 */
	int[] functionComplexities;

	/**
	 * Size limits passed to every mutation and crossover call; the setters ignore non-positive
	 * values.
	 */
	int maximumLength = 250;
	int maximumDepth = 17;

	/**
	 * Operator split per offspring. A draw below mutationProportion mutates, a draw below
	 * mutationProportion+reproductionProportion copies, and anything else crosses over; so 0.1 and
	 * 0.1 give 10% mutation, 10% copies and 80% crossover.
	 */
	double mutationProportion = 0.0;
	double reproductionProportion = 0.0;
	/**
	 * When true, steadyStateEvolve first copies or crosses over and then may mutate the result,
	 * instead of picking exactly one operator.
	 */
	boolean allowCombinedOp = false;

	/**
	 * The default operator set holds only subtree replacement; setMutation swaps in another
	 * Mutation.
	 */
	Mutation mut = new Mutation(
			new Mutation.MutationOperator[] { Mutation.MutationOperator.SUBTREE_REPLACEMENT });
	Crossover crossover = new Crossover();

	/**
	 * Number of places filled in the current truncation generation. truncationEvolve resets it to
	 * 0 and returns true once it reaches startingPopSize.
	 */
	int populationEvolved = 0;

	protected boolean printInfo = true;

	/**
	 * Stays -1 until setValidationFitnessValues scores validation data, so
	 * getBestValidatedIndividual returns null before that.
	 */
	private int bestValidationIndex = -1;

	/**
	 * Count of successful steady-state offspring since evolve started, used to time transmission
	 * writes.
	 */
	protected int evolutionNumber = 0;

	/**
	 * Builds the initial trees. With an initial selection pressure s above 1 it makes s times as
	 * many (100 with s=3 gives 300), and evolve later keeps the best 100.
	 */
	public Population(int startingPopSize, PopulationDescriptor popDescriptor) {
		int selectionPressure = popDescriptor.getInitialSelectionPressure();
		if (selectionPressure > 1)
			startingPopSize *= selectionPressure;

		this.startingPopSize = startingPopSize;
		popSize = this.startingPopSize;

		this.popDescriptor = popDescriptor;

		individuals = new Individual[this.startingPopSize];

		try {
			int minDepth = this.popDescriptor.getMinTreeDepth();
			int maxDepth = this.popDescriptor.getMaxTreeDepth();

			mutationProportion = this.popDescriptor.getMutationProportion();
			reproductionProportion = this.popDescriptor
					.getReproductionProportion();

			allowCombinedOp = this.popDescriptor.getAllowCombinedOp();

			// The local variable shadows the field; only a value from 1 to startingPopSize-1 is
			// copied into this.eliteSize.
			int eliteSize = this.popDescriptor.getEliteSize();

			if (eliteSize > 0 && eliteSize < startingPopSize)
				this.eliteSize = eliteSize;

			// Trees are written to individuals[order[i]], so the depth ramp runs through the index
			// list from Utils.getRandomIndices rather than through slots 0, 1, 2 in turn.
			int[] order = Utils.getRandomIndices(startingPopSize);

			switch (this.popDescriptor.getGrowMethod()) {

			case RAMPED_HALF_AND_HALF:
				this.popDescriptor.getInputs();

				// Ramped half-and-half: the first half of the index list uses GROW and the second
				// half FULL, and each half ramps depth linearly from minDepth to maxDepth.
				IndividualDescriptor growIndDescr = new IndividualDescriptor(
						IndividualDescriptor.IndividualGrowMethod.GROW,
						minDepth, this.popDescriptor.getFunctions(),
						this.popDescriptor.getInputs(),
						this.popDescriptor.getConstants());

				int thisDepth;
				double proportion;
				// Example: startingPopSize 10, minDepth 2 and maxDepth 6 give five GROW trees with
				// maximum 4 and proportions 0, 0.25, 0.5, 0.75, 1, so the depths are 2, 3, 4, 5,
				// 6.
				for (int i = 0; i < startingPopSize / 2; i++) {
					proportion = 0.5;
					int maximum = startingPopSize / 2 - 1;

					// A half holding one tree would make maximum 0. The guard keeps proportion at
					// 0.5, the midpoint depth, instead of dividing by zero.
					if (maximum > 0)
						proportion = i / (double) maximum;

					thisDepth = (int) Math.round(minDepth
							+ (maxDepth - minDepth) * proportion);
					// Both depth bounds are set to this tree's ramp depth.
					growIndDescr.setMaxTreeDepth(thisDepth);
					growIndDescr.setMinTreeDepth(thisDepth);
					individuals[order[i]] = new Individual(growIndDescr);
				}

				IndividualDescriptor fullIndDescr = new IndividualDescriptor(
						IndividualDescriptor.IndividualGrowMethod.FULL,
						minDepth, this.popDescriptor.getFunctions(),
						this.popDescriptor.getInputs(),
						this.popDescriptor.getConstants());

				// The FULL half starts at startingPopSize/2 and takes the extra tree for odd
				// sizes, so 11 gives 5 GROW and 6 FULL trees. Only the maximum depth is ramped
				// here.
				for (int i = startingPopSize / 2; i < startingPopSize; i++) {
					proportion = 0.5;
					int maximum = startingPopSize - startingPopSize / 2 - 1;

					if (maximum > 0)
						proportion = (i - startingPopSize / 2)
								/ (double) maximum;

					// Math.round settles fractional depths: minDepth 2, maxDepth 6 and proportion
					// 0.125 give 2.5, and so depth 3.
					fullIndDescr.setMaxTreeDepth((int) Math.round(minDepth
							+ (maxDepth - minDepth) * proportion));
					individuals[order[i]] = new Individual(fullIndDescr);
				}
				break;

			// FULL and GROW spread the ramp over the whole population in startingPopSize-1 steps.
			// GROW sets both bounds to the ramp depth; FULL sets only the maximum.
			case FULL:
				IndividualDescriptor fullDescrWedge = new IndividualDescriptor(
						IndividualDescriptor.IndividualGrowMethod.FULL,
						minDepth, this.popDescriptor.getFunctions(),
						this.popDescriptor.getInputs(),
						this.popDescriptor.getConstants());
				for (int i = 0; i < startingPopSize; i++) {
					proportion = 0.5;
					int maximum = startingPopSize - 1;

					if (maximum > 0)
						proportion = i / (double) maximum;

					fullDescrWedge.setMaxTreeDepth((int) Math.round(minDepth
							+ (maxDepth - minDepth) * proportion));
					individuals[order[i]] = new Individual(fullDescrWedge);
				}
				break;

			case GROW:
				minDepth = this.popDescriptor.getMinTreeDepth();
				maxDepth = this.popDescriptor.getMaxTreeDepth();
				IndividualDescriptor growDescrWedge = new IndividualDescriptor(
						IndividualDescriptor.IndividualGrowMethod.GROW,
						minDepth, this.popDescriptor.getFunctions(),
						this.popDescriptor.getInputs(),
						this.popDescriptor.getConstants());
				for (int i = 0; i < startingPopSize; i++) {
					proportion = 0.5;
					int maximum = startingPopSize - 1;

					if (maximum > 0)
						proportion = i / (double) maximum;

					int thisDepth1 = (int) Math.round(minDepth
							+ (maxDepth - minDepth) * proportion);
					growDescrWedge.setMaxTreeDepth(thisDepth1);
					growDescrWedge.setMinTreeDepth(thisDepth1);
					individuals[order[i]] = new Individual(growDescrWedge);
				}
				break;
			}

		} catch (InvalidFractionException e) {
			// On an InvalidFractionException the message is printed and construction ends; slots
			// not yet reached hold null.
			System.err.println(e.getMessage());
		}
	}

	public void setPrintStatus(boolean printStatus) {
		printInfo = printStatus;
	}

	/**
	 * Returns a new array over the same Individual objects. Reordering the returned array leaves
	 * the population alone, but changing an Individual changes the population member.
	 */
	public Individual[] getIndividuals() {
		return individuals.clone();
	}

	/**
	 * Picks the default selection method: TOURNAMENT for steady-state runs and
	 * FITNESS_PROPORTIONAL for generational runs.
	 */
	public boolean evolve(boolean steadyState, double[][] inputs,
			double[] targets, double[][] validationInputs,
			double[] validationTargets, StoppingCriterion stopCrit) {
		if (steadyState)
			return evolve(steadyState, SelectionMethod.TOURNAMENT, inputs,
					targets, validationInputs, validationTargets, stopCrit);
		else
			return evolve(steadyState, SelectionMethod.FITNESS_PROPORTIONAL,
					inputs, targets, validationInputs, validationTargets,
					stopCrit);
	}

	/**
	 * Runs the whole evolution. Returns true when it stops normally or for lack of diversity, and
	 * false if scoring throws InvalidInputSizeException. Validation data may be null; they are
	 * then never scored.
	 */
	public boolean evolve(boolean steadyState, SelectionMethod method,
			double[][] inputs, double[] targets, double[][] validationInputs,
			double[] validationTargets, StoppingCriterion stopCrit) {
		evolutionNumber = 0;

		if (printInfo)
			System.out.println("Population evolving.");

		try {
			// Brood crossover is given the training data and fitness function before the first
			// crossover can run.
			if (crossover.getBroodUse()) {
				crossover.setData(inputs, targets);
				crossover.setFitnessFunction(fitnessFunction);
			}
			if (printInfo)
				System.out.println("Setting fitness vals");
			setFitnessValues(inputs, targets);
			if (printInfo)
				System.out.println("Finished setting fitness vals");

			// Initial selection pressure: the oversized first population is sorted best first and
			// cut to popSize/s (300 with s=3 keeps the best 100). It is then scored again, because
			// allFitnesses and bestIndex still describe the 300 old slots.
			int selectionPressure = this.popDescriptor
					.getInitialSelectionPressure();
			if (selectionPressure > 1) {
				Individual[] sortedIndividuals = (Individual[]) ShellSortIndividuals()[0];
				popSize /= selectionPressure;
				startingPopSize /= selectionPressure;
				individuals = new Individual[popSize];
				for (int i = 0; i < popSize; i++)
					individuals[i] = sortedIndividuals[i];
				setFitnessValues(inputs, targets);
			}

			// An evaluative criterion has to know whether higher or lower is better, so the
			// direction is set from the fitness function's error/score split before any check.
			if (stopCrit instanceof EvaluativeStoppingCriterion) {
				switch (fitnessFunction) {
				case MSE:
				case RMSE:
				case ABSOLUTE_ERROR:
				case AOREC:
				case COMBINED_CLASSIFICATION_ERROR:
					((EvaluativeStoppingCriterion) stopCrit).setMaximise(false);
					break;
				case SENSITIVITY:
				case NUMBER_CORRECT_BINARY:
				case AUROC:
				case SPECIFICITY:
				case PPV:
				case NPV:
					((EvaluativeStoppingCriterion) stopCrit).setMaximise(true);
					break;
				}

				if (printInfo)
					System.out.println("Setting validation fitness vals");

				// Validation scoring runs only when the criterion uses it; otherwise
				// averageValidationFitness and bestValidationIndex keep their previous values.
				if (((EvaluativeStoppingCriterion) stopCrit).usesValidation())
					setValidationFitnessValues(validationInputs,
							validationTargets);

				if (printInfo)
					System.out.println("Finished setting validation fitness vals");

				// An initial snapshot gives a stagnation run something to restore even if no
				// generation ever improves.
				if (stopCrit instanceof StagnationStoppingCriterion) {
					savePopulation();
				}
			}

			runtime.gc();

			boolean distanceSet = false;

			// Per-slot arrays are filled for every listed function before setDominatedMatrix reads
			// them. PROGRAM_LENGTH needs no array because lengths are read from the trees.
			if (performanceFunctions != null) {
				if (printInfo)
					System.out.println("Setting performance functions");
				for (int i = 0; i < performanceFunctions.length; i++) {
					switch (performanceFunctions[i]) {
					case DIVERSITY_DISTANCE:
						setAllDistances();
						distanceSet = true;
						break;
					case FUNCTION_COMPLEXITY:
						setAllComplexities();
						break;
					case PROGRAM_LENGTH:
						break;
					case VARIABLE_MIN:
						setAllNumberOfInputsUsed();
						break;
					case VARIABLE_MAX:
						setAllNumberOfInputsUsed();
						break;
					}
				}
				// Gene-distance sharing needs allSquaredDistances even when DIVERSITY_DISTANCE is
				// not listed.
				if (fitnessShare != null
						&& shareType.equals(ShareType.GENE_DISTANCE)
						&& !distanceSet) {
					setAllDistances();
					distanceSet = true;
				}
				if (printInfo)
					System.out.println("Finished setting performance functions");
				if (isMultiObjective) {
					if (printInfo)
						System.out
								.println("Removing dominated and duplicated individuals");
					// Duplicates are removed before the dominance matrix is built, because
					// removeDuplicatedIndividuals shrinks the population without updating
					// dominatedBy. removeDominatedIndividuals then reads the fresh counts.
					if (!keepDominatedIndividuals)
						removeDuplicatedIndividuals();
					setDominatedMatrix();
					if (!keepDominatedIndividuals)
						removeDominatedIndividuals();
					if (printInfo)
						System.out
								.println("Finished removing dominated and duplicated individuals");
				}
			}

			// Same gene-distance need as above, for the case where no performance functions are
			// set.
			if (fitnessShare != null && shareType.equals(ShareType.GENE_DISTANCE)
					&& !distanceSet)
				setAllDistances();

			if (printInfo) {
				System.out
						.println("Generation " + generationNumber
								+ ", Mean Fitness= " + averageTrainFitness
								+ ". Best fitness=" + bestTrainFitness);

				System.out.println("Mean val Fitness= "
						+ averageValidationFitness + ". Best val fitness="
						+ bestValidationFitness);
				System.out.println("average length="
						+ getAverageIndividualLength());
			}

			// When the criterion asks for it, a population of identical trees ends the run before
			// any generation.
			if (stopCrit.stopIfNoDiversity() && hasNoDiversity())
				return true;

			// Sets up transmission collection. A writer that cannot be opened disables file
			// output, but collection in memory goes on. The eight slots of the cut-depth arrays
			// are the seven mutation columns plus crossover.
			if (collectTransmissionInfo) {
				transmissionInfo = new Vector<Vector<double[]>>();
				if (transmissionInfoFile != null) {
					try {
						transmissionWriter = new BufferedWriter(new FileWriter(
								transmissionInfoFile));
					} catch (IOException e) {
						System.err
								.println("Exception creating transmission writer.");
						transmissionInfoFile = null;
						transmissionWriter = null;
					}
				}
				cumulativeCutDepthCorrelation = new double[8];
				cutDepthCorrCount = new int[8];
				allCutDepthCorrelations = new Vector<double[]>();
			}

			// The stop test runs before each generation, so maxGenerations 0, or a criterion
			// already met, means no generation is evolved.
			do {
				if (generationNumber >= maxGenerations
						|| stopCrit.stopReached(this))
					break;

				if (collectTransmissionInfo) {
					currentTransmissionVector = new Vector<double[]>();
					transmissionInfo.add(currentTransmissionVector);
				}

				// The snapshot is refreshed before a generation whenever the criterion reports
				// that the previous one improved, so it holds the population that produced the
				// last improvement.
				if (stopCrit instanceof StagnationStoppingCriterion) {
					if (((StagnationStoppingCriterion) stopCrit)
							.lastGenerationWasImproved())
						savePopulation();
				}

				evolveOneGeneration(steadyState, method, inputs, targets);

				// Validation is rescored after each generation so the criterion's next stopReached
				// call sees current values.
				if (stopCrit instanceof EvaluativeStoppingCriterion) {
					if (((EvaluativeStoppingCriterion) stopCrit)
							.usesValidation())
						setValidationFitnessValues(validationInputs,
								validationTargets);
				}

				if (printInfo) {
					System.out.println("generation " + generationNumber
							+ ". Mean Fitness= " + averageTrainFitness
							+ ". Best Fitness=" + bestTrainFitness);

					System.out.println("Mean val Fitness= "
							+ averageValidationFitness
							+ ". Best val fitness=" + bestValidationFitness);
					System.out.println("average length="
							+ getAverageIndividualLength());
					System.out.println("Best ind= "
							+ individuals[bestIndex].toStringFunction());
					System.out.println("pop size = " + popSize);
				}
				// Loss of diversity also ends the run. The writer is flushed and closed here
				// because this return skips the closing code after the loop.
				if (stopCrit.stopIfNoDiversity() && hasNoDiversity()) {
					if (transmissionWriter != null) {
						try {
							transmissionWriter.flush();
							transmissionWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return true;
				}
			} while (true);

			// A stagnation run ends on the saved population and fitnesses, and best and average
			// fitness are recomputed from them.
			if (stopCrit instanceof StagnationStoppingCriterion) {
				individuals = savedPopulation;
				allFitnesses = savedFitnesses;
				popSize = savedPopulation.length;
				setSummaryFitnessValues();
			}

			// When validation data are given, scoring is repeated at the end so
			// bestValidationIndex points into the final population, which the final report reads.
			setValidationFitnessValues(validationInputs, validationTargets);
		} catch (InvalidInputSizeException e) {
			// A scoring failure closes the writer and reports failure through the return value.
			e.printStackTrace();
			if (transmissionWriter != null) {
				try {
					transmissionWriter.flush();
					transmissionWriter.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
		if (transmissionWriter != null) {
			try {
				transmissionWriter.flush();
				transmissionWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (printInfo) {
			System.out.println("FINAL POPULATION. Mean Fitness= "
					+ averageTrainFitness + ". Best Fitness="
					+ bestTrainFitness);
			System.out.println("Best ind= "
					+ individuals[bestIndex].toStringFunction());
			// Validation lines are printed only when the average validation fitness is a number.
			if (!Double.isNaN(averageValidationFitness)) {
				System.out.println("Mean val Fitness= "
						+ averageValidationFitness + ". Best val fitness="
						+ bestValidationFitness);
				System.out.println("Best val ind= "
						+ individuals[bestValidationIndex].toStringFunction());
			}

			System.out.println("average length=" + getAverageIndividualLength());
			System.out.println("pop size = " + popSize);
		}
		return true;
	}

	/**
	 * Evolves one generation in the chosen mode, then increments generationNumber and recomputes
	 * best and average fitness. If an exception is caught it returns early, and neither of these
	 * happens.
	 */
	protected void evolveOneGeneration(boolean steadyState,
			SelectionMethod method, double[][] inputs, double[] targets) {

		runtime.gc();

		try {
			if (steadyState) {
				if (method.equals(SelectionMethod.TRUNCATION)) {
					populationEvolved = 0;
					// Steady-state truncation repeats in-place steps until truncationEvolve
					// reports that startingPopSize places have been refilled; for 100 places with
					// mu 4 that takes 25 calls.
					while (!truncationEvolve(true, inputs, targets)) {
						;
					}
				} else {
					// A step that returns false is repeated, so a generation consists of
					// startingPopSize accepted offspring.
					for (int i = 0; i < startingPopSize; i++) {
						if (!steadyStateEvolve(method, inputs, targets))
							i--;
					}
				}
			} else {
				if (method.equals(SelectionMethod.TRUNCATION)) {
					populationEvolved = 0;
					// Generational truncation fills newPopulation with the elites, sorted by raw
					// allFitnesses, then with mu offspring per call. With 100 places, 2 elites and
					// mu 4, the 25th call adds 2 and completes the generation.
					newPopulation = new Individual[startingPopSize];
					if (eliteSize > 0) {
						int eliteSize = this.eliteSize;
						if (popSize < this.eliteSize)
							eliteSize = popSize;
						Individual[] sortedIndividuals = (Individual[]) ShellSortIndividuals()[0];
						for (int i = 0; i < eliteSize; i++)
							newPopulation[i] = sortedIndividuals[i];
						populationEvolved = eliteSize;
					}
					while (!truncationEvolve(false, inputs, targets))
						;
				} else {
					generationalEvolve(method, inputs, targets);
				}
				// Generational modes replace every slot, so fitnesses, side-objective arrays and
				// the dominance matrix are rebuilt from scratch. Steady-state steps update them
				// slot by slot instead.
				setFitnessValues(inputs, targets);
				boolean distanceSet = false;
				if (performanceFunctions != null) {
					for (int i = 0; i < performanceFunctions.length; i++) {
						switch (performanceFunctions[i]) {
						case DIVERSITY_DISTANCE:
							setAllDistances();
							distanceSet = true;
							break;
						case FUNCTION_COMPLEXITY:
							setAllComplexities();
							break;
						case PROGRAM_LENGTH:
							break;
						case VARIABLE_MIN:
							setAllNumberOfInputsUsed();
							break;
						case VARIABLE_MAX:
							setAllNumberOfInputsUsed();
							break;
						}
					}
					if (isMultiObjective) {
						if (!keepDominatedIndividuals)
							removeDuplicatedIndividuals();
						setDominatedMatrix();
						if (!keepDominatedIndividuals)
							removeDominatedIndividuals();
					}
				}
				if (fitnessShare != null
						&& shareType.equals(ShareType.GENE_DISTANCE)
						&& !distanceSet)
					setAllDistances();
			}

		} catch (InvalidInputSizeException e) {
			System.err
					.println("InvalidInputSizeException. Unable to evolve population");
			e.printStackTrace();
			return;
		} catch (InvalidFractionException e) {
			System.err
					.println("InvalidFractionException. Unable to evolve population");
			e.printStackTrace();
			return;
		}

		// Reached only when no exception was caught.
		generationNumber++;

		setSummaryFitnessValues();
	}

	/**
	 * Flattens the records gathered since the last write, pairs each with its operator record,
	 * groups them by operator column and writes one block of correlation rows. Columns 0-6 are
	 * mutation operator codes and column 7 is crossover; reproductions are left out.
	 */
	@SuppressWarnings("unchecked")
	private void writeTransmissionInfo() {
		try {
			Vector<Vector<double[]>> transmissionInfo = getTransmissionInfo();

			Vector<double[]> subtreeInfo = mut.getTransmissionInfo();
			Vector<double[]> crossoverInfo = crossover.getTransmissionInfo();
			// vectorLength is the total number of offspring records across all stored generations.
			int vectorLength = transmissionInfo.get(0).size();
			for (int i = 1; i < transmissionInfo.size(); i++)
				vectorLength += transmissionInfo.get(i).size();

			// Width of the population's own record: six values, as written by steadyStateEvolve.
			// Operator details go into the rows after it.
			int baseInfoLength = currentTransmissionVector.lastElement().length;
			// baseInfo is laid out feature by record: row k holds feature k of every record. It is
			// sized for the six base values plus the width of the first crossover record.
			double[][] baseInfo = new double[baseInfoLength
					+ crossoverInfo.get(0).length][vectorLength];
			int pos = 0;
			int subtreePos = 0;
			int crossoverPos = 0;

			// Counts records per column so the per-column arrays below can be sized exactly.
			int[] opCount = new int[8];

			double opCode;

			for (int i = 0; i < transmissionInfo.size(); i++) {
				Vector<double[]> currentVector = transmissionInfo.get(i);
				for (int j = 0; j < currentVector.size(); j++) {
					double[] currentArray = currentVector.get(j);
					for (int k = 0; k < currentArray.length; k++)
						baseInfo[k][pos] = currentArray[k];

					// The sign of the operation code decides which operator record is used.
					// Positive codes (mutation, or crossover then mutation) take the next mutation
					// record, negative codes take the next crossover record, and 0 takes none.
					// Records are consumed in order, so the k-th positive-code row pairs with the
					// k-th mutation record.
					opCode = Math.round(baseInfo[0][pos]);

					if (opCode > 0) {
						double[] subtreeArray = subtreeInfo.get(subtreePos);
						subtreePos++;
						for (int k = 0; k < subtreeArray.length; k++)
							baseInfo[baseInfoLength + k][pos] = subtreeArray[k];
						// The first value of the mutation record is the column. A value of -1 is
						// not counted, and column 1 counts only when the record's second value
						// exceeds 1.
						if (baseInfo[6][pos] != -1) {
							if (baseInfo[6][pos] == 1) {
								if (baseInfo[7][pos] > 1)
									opCount[1]++;
							} else
								opCount[(int) baseInfo[6][pos]]++;
						}

					} else if (opCode < 0) {
						double[] crossoverArray = crossoverInfo
								.get(crossoverPos);
						crossoverPos++;
						for (int k = 0; k < crossoverArray.length; k++)
							baseInfo[baseInfoLength + k][pos] = crossoverArray[k];
						opCount[7]++;
					}
					pos++;
				}
			}

			double[] parentDiff = new double[vectorLength];
			double[] offspringDiff = new double[vectorLength];
			for (int i = 0; i < vectorLength; i++) {
				// parentDiff is the absolute log10 ratio of first-parent fitness to offspring
				// fitness, so 0.1 and 0.01 give 1. Crossover records also get offspringDiff,
				// computed from the second parent's fitness.
				parentDiff[i] = Math.log10(baseInfo[1][i] / baseInfo[3][i]);
				if (parentDiff[i] < 0)
					parentDiff[i] = -parentDiff[i];
				if (baseInfo[0][i] < 0) {
					offspringDiff[i] = Math
							.log10(baseInfo[2][i] / baseInfo[3][i]);
					if (offspringDiff[i] < 0)
						offspringDiff[i] = -offspringDiff[i];
				}
			}

			// opCorrelation is indexed [column][feature][record]. Mutation columns use features
			// 0-4, 10 and 12; crossover uses 0-12. The second pass has to skip exactly the records
			// the counting pass left out, or corrPos runs past the end of an array.
			double[][][] opCorrelation = new double[8][13][];
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 13; j++)
					opCorrelation[i][j] = new double[opCount[i]];
			}

			int[] corrPos = new int[8];
			for (int i = 0; i < vectorLength; i++) {
				// Reproductions (operation code 0) are not recorded; crossover goes to slot 7
				if (baseInfo[0][i] == 0)
					continue;

				// Mutation records take their column from the mutation record; everything with a
				// negative code goes to column 7.
				int opType = 7;
				if (baseInfo[0][i] > 0)
					opType = (int) baseInfo[6][i];

				if (opType != -1) {
					if (opType == 1) {
						if (baseInfo[7][i] > 1) {
							// Mutation features: 0 is the distance to the parent, 1-3 are the
							// mutation record's second to fourth values, 4 is parentDiff, and 10
							// and 12 are log10 of the parent and offspring fitness.
							opCorrelation[opType][0][corrPos[opType]] = baseInfo[4][i];
							opCorrelation[opType][1][corrPos[opType]] = baseInfo[7][i];
							opCorrelation[opType][2][corrPos[opType]] = baseInfo[8][i];
							opCorrelation[opType][3][corrPos[opType]] = baseInfo[9][i];
							opCorrelation[opType][4][corrPos[opType]] = parentDiff[i];
							opCorrelation[opType][10][corrPos[opType]] = Math
									.log10(baseInfo[1][i]);
							opCorrelation[opType][12][corrPos[opType]] = Math
									.log10(baseInfo[3][i]);
							corrPos[opType]++;
						}
					}

					else if (opType == 7) {
						// Crossover features: 0 and 1 are the distances to each parent, 2-7 are
						// the six crossover record values, 8 and 9 are the two fitness
						// differences, and 10-12 are log10 of both parent fitnesses and the
						// offspring fitness.
						opCorrelation[opType][0][corrPos[opType]] = baseInfo[4][i];
						opCorrelation[opType][1][corrPos[opType]] = baseInfo[5][i];
						opCorrelation[opType][2][corrPos[opType]] = baseInfo[6][i];
						opCorrelation[opType][3][corrPos[opType]] = baseInfo[7][i];
						opCorrelation[opType][4][corrPos[opType]] = baseInfo[8][i];
						opCorrelation[opType][5][corrPos[opType]] = baseInfo[9][i];
						opCorrelation[opType][6][corrPos[opType]] = baseInfo[10][i];
						opCorrelation[opType][7][corrPos[opType]] = baseInfo[11][i];
						opCorrelation[opType][8][corrPos[opType]] = parentDiff[i];
						opCorrelation[opType][9][corrPos[opType]] = offspringDiff[i];
						opCorrelation[opType][10][corrPos[opType]] = Math
								.log10(baseInfo[1][i]);
						opCorrelation[opType][11][corrPos[opType]] = Math
								.log10(baseInfo[2][i]);
						opCorrelation[opType][12][corrPos[opType]] = Math
								.log10(baseInfo[3][i]);
						corrPos[opType]++;
					} else {
						opCorrelation[opType][0][corrPos[opType]] = baseInfo[4][i];
						opCorrelation[opType][1][corrPos[opType]] = baseInfo[7][i];
						opCorrelation[opType][2][corrPos[opType]] = baseInfo[8][i];
						opCorrelation[opType][3][corrPos[opType]] = baseInfo[9][i];
						opCorrelation[opType][4][corrPos[opType]] = parentDiff[i];
						opCorrelation[opType][10][corrPos[opType]] = Math
								.log10(baseInfo[1][i]);
						opCorrelation[opType][12][corrPos[opType]] = Math
								.log10(baseInfo[3][i]);
						corrPos[opType]++;
					}
				}
			}

			// Each block starts with the generation, offspring count and best training fitness,
			// followed by a header naming the eight columns.
			transmissionWriter.write("Generation, " + generationNumber
					+ ", Evolution no, " + evolutionNumber
					+ ", best train fitness," + bestTrainFitness);
			transmissionWriter.newLine();
			transmissionWriter
					.write("Correlation, SUBTREE, POINT, HOIST, SHRINK, EXPAND, SWAP, CONSTANT, crossover");
			transmissionWriter.newLine();

			double corr;

			// The Distance rows correlate distance with fitness change. Row 1 uses the first
			// parent for all columns; row 2 uses the second crossover parent only, with its seven
			// mutation cells left empty by the commas.
			transmissionWriter.write("Distance 1");
			for (int i = 0; i < 7; i++) {
				corr = DataAcquirer.getCorrelation(new double[][] {
						opCorrelation[i][0], opCorrelation[i][4] });
				// NaN or infinite correlations, such as those from a column with too few records,
				// are written as empty cells.
				if (Double.isNaN(corr) || Double.isInfinite(corr))
					transmissionWriter.write(",");
				else
					transmissionWriter.write("," + corr);
			}

			corr = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][0], opCorrelation[7][8] });
			if (Double.isNaN(corr) || Double.isInfinite(corr))
				transmissionWriter.write(",");
			else
				transmissionWriter.write("," + corr);
			transmissionWriter.newLine();

			corr = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][1], opCorrelation[7][9] });
			if (Double.isNaN(corr) || Double.isInfinite(corr))
				transmissionWriter.write("Distance 2,,,,,,,,");
			else
				transmissionWriter.write("Distance 2,,,,,,,," + corr);
			transmissionWriter.newLine();

			transmissionWriter.write("Parent depth 1");
			for (int i = 0; i < 7; i++) {
				corr = DataAcquirer.getCorrelation(new double[][] {
						opCorrelation[i][1], opCorrelation[i][4] });
				if (Double.isNaN(corr) || Double.isInfinite(corr))
					transmissionWriter.write(",");
				else
					transmissionWriter.write("," + corr);
			}

			corr = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][2], opCorrelation[7][8] });
			if (Double.isNaN(corr) || Double.isInfinite(corr))
				transmissionWriter.write(",");
			else
				transmissionWriter.write("," + corr);
			transmissionWriter.newLine();

			corr = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][3], opCorrelation[7][9] });
			if (Double.isNaN(corr) || Double.isInfinite(corr))
				transmissionWriter.write("Parent depth 2,,,,,,,,");
			else
				transmissionWriter.write("Parent depth 2,,,,,,,," + corr);
			transmissionWriter.newLine();

			// Cut-depth correlations are also kept across writes. Finite values add to the running
			// sums used by getAverageCutDepthCorrelation, and every value, finite or not, is
			// stored in thisCorr.
			transmissionWriter.write("Cut depth 1");
			double[] thisCorr = new double[8];
			for (int i = 0; i < 7; i++) {
				double cutDepthCorr = DataAcquirer.getCorrelation(new double[][] {
						opCorrelation[i][2], opCorrelation[i][4] });
				thisCorr[i] = cutDepthCorr;

				if (Double.isNaN(cutDepthCorr)
						|| Double.isInfinite(cutDepthCorr))
					transmissionWriter.write(",");
				else {
					cumulativeCutDepthCorrelation[i] += cutDepthCorr;
					cutDepthCorrCount[i]++;
					transmissionWriter.write("," + cutDepthCorr);
				}
			}

			double corrCut = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][4], opCorrelation[7][8] });
			thisCorr[7] = corrCut;
			allCutDepthCorrelations.add(thisCorr);

			if (Double.isNaN(corrCut) || Double.isInfinite(corrCut))
				transmissionWriter.write(",");
			else {
				cumulativeCutDepthCorrelation[7] += corrCut;
				cutDepthCorrCount[7]++;
				transmissionWriter.write("," + corrCut);
			}
			transmissionWriter.newLine();

			corr = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][5], opCorrelation[7][9] });
			if (Double.isNaN(corr) || Double.isInfinite(corr))
				transmissionWriter.write("Cut depth 2,,,,,,,,");
			else
				transmissionWriter.write("Cut depth 2,,,,,,,," + corr);
			transmissionWriter.newLine();

			// Columns 4 and 6 get empty cells in the Depth to leaf row, and no correlation is
			// computed for them.
			transmissionWriter.write("Depth to leaf 1");
			for (int i = 0; i < 7; i++) {
				if (i == 4 || i == 6) {
					transmissionWriter.write(",");
					continue;
				}
				corr = DataAcquirer.getCorrelation(new double[][] {
						opCorrelation[i][3], opCorrelation[i][4] });
				if (Double.isNaN(corr) || Double.isInfinite(corr))
					transmissionWriter.write(",");
				else
					transmissionWriter.write("," + corr);
			}

			corr = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][6], opCorrelation[7][8] });
			if (Double.isNaN(corr) || Double.isInfinite(corr))
				transmissionWriter.write(",");
			else
				transmissionWriter.write("," + corr);
			transmissionWriter.newLine();

			corr = DataAcquirer.getCorrelation(new double[][] {
					opCorrelation[7][7], opCorrelation[7][9] });
			if (Double.isNaN(corr) || Double.isInfinite(corr))
				transmissionWriter.write("Depth to leaf 2,,,,,,,,");
			else
				transmissionWriter.write("Depth to leaf 2,,,,,,,," + corr);
			transmissionWriter.newLine();

			// The PO rows correlate log10 parent fitness with log10 offspring fitness: row 1 uses
			// the first parent and row 2 the second parent, computed for all eight columns.
			transmissionWriter.write("PO 1");
			for (int i = 0; i < 8; i++) {
				corr = DataAcquirer.getCorrelation(new double[][] {
						opCorrelation[i][10], opCorrelation[i][12] });
				if (Double.isNaN(corr) || Double.isInfinite(corr))
					transmissionWriter.write(",");
				else
					transmissionWriter.write("," + corr);
			}

			transmissionWriter.newLine();

			transmissionWriter.write("PO 2");
			for (int i = 0; i < 8; i++) {
				corr = DataAcquirer.getCorrelation(new double[][] {
						opCorrelation[i][11], opCorrelation[i][12] });
				if (Double.isNaN(corr) || Double.isInfinite(corr))
					transmissionWriter.write(",");
				else
					transmissionWriter.write("," + corr);
			}
			transmissionWriter.newLine();

		} catch (IOException e) {
			// Write errors are reported, and the buffers are still cleared below, so the next
			// write does not repeat these records.
			System.err.println("IOException while trying to write to "
					+ transmissionInfoFile);
			e.printStackTrace();
		}
		// The operator records are cleared together with the population's records so that position
		// 0 pairs up again at the next write.
		mut.getTransmissionInfo().clear();
		crossover.getTransmissionInfo().clear();
		// The current generation's records go on into its vector, so it stays in the list.
		this.transmissionInfo.clear();
		currentTransmissionVector.clear();
		this.transmissionInfo.add(currentTransmissionVector);
	}

	/**
	 * Performs one mu/lambda step. In place, it overwrites the worst of a random sample of the
	 * population; otherwise it appends to newPopulation. Returns true once startingPopSize places
	 * have been filled in this generation.
	 */
	private boolean truncationEvolve(boolean inPlace, double[][] inputs,
			double[] targets) {
		// mu distinct parents, or the whole population when it holds fewer, are drawn at random;
		// lambda offspring come from them by mutation, copying or crossover.
		Individual[] parents = new Individual[Math.min(mu, popSize)];
		int[] randomIndices = Utils.getRandomIndices(popSize, parents.length);
		for (int i = 0; i < parents.length; i++)
			parents[i] = individuals[randomIndices[i]];

		Individual[] pool = null;
		double[] poolFitness = null;
		double[] poolFitness2 = null;
		// The pool holds the offspring at 0..lambda-1 and, when parents compete, the parents after
		// them. poolFitness is the ranking score, which may be transformed; poolFitness2 keeps the
		// raw fitness that is stored for each survivor.
		if (parentsInTruncationPool) {
			pool = new Individual[parents.length + lambda];
			poolFitness = new double[pool.length];
			poolFitness2 = new double[pool.length];
		} else {
			pool = new Individual[lambda];
			poolFitness = new double[lambda];
			poolFitness2 = new double[lambda];
		}

		Individual[] offspring = getMultipleOffspring(parents, lambda);

		// Performance rows are indexed like the pool, so the survivors' objective values can be
		// handed to setPerformanceValues.
		double[][] performance = new double[pool.length][];
		boolean distanceSet = false;

		for (int i = 0; i < lambda; i++) {
			pool[i] = offspring[i];

			try {
				poolFitness[i] = getFitness(pool[i], inputs, targets);
			} catch (InvalidInputSizeException e) {
				e.printStackTrace();
				// A scoring failure abandons the step; the callers loop until a true result, so
				// the step is tried again.
				return false;
			}
			poolFitness2[i] = poolFitness[i];
			if (performanceFunctions != null) {
				int poLength = performanceFunctions.length;
				performance[i] = getPerformances(pool[i]);

				switch (fitnessFunction) {
				case MSE:
				case RMSE:
				case ABSOLUTE_ERROR:
				case AOREC:
				case NUMBER_CORRECT_BINARY:
					// For the scalarised score, errors and correct counts map onto [0,1) as 1 -
					// 1/(x+1): MSE 3 gives 0.75 and a count of 9 gives 0.9. AUROC a becomes 2a -
					// 1, so 0.75 gives 0.5.
					poolFitness[i] = 1 - 1.0 / (poolFitness[i] + 1);
					break;
				case AUROC:
					poolFitness[i] = 2.0 * poolFitness[i] - 1.0;
					break;
				}
				// Each raw objective becomes a term: complexity c gives 1/(1+c), so 4 gives 0.2;
				// length L gives 1/L; VARIABLE_MAX gives used over available inputs, so 3 of 5
				// gives 0.6, and VARIABLE_MIN gives 1 minus that. Mean squared distance is used as
				// it is.
				for (int j = 0; j < poLength; j++) {
					double perf = 0.0;
					switch (performanceFunctions[j]) {
					case DIVERSITY_DISTANCE:
						perf = performance[i][j];
						distanceSet = true;
						break;
					case FUNCTION_COMPLEXITY:
						perf = 1 / (1 + performance[i][j]);
						break;
					case PROGRAM_LENGTH:
						perf = 1 / performance[i][j];
						break;
					case VARIABLE_MAX:
						perf = performance[i][j]
								/ popDescriptor.getInputs().length;
						break;
					case VARIABLE_MIN:
						perf = 1 - performance[i][j]
								/ popDescriptor.getInputs().length;
						break;
					}
					if (!isMultiObjective) {
						switch (fitnessFunction) {
						case MSE:
						case RMSE:
						case ABSOLUTE_ERROR:
						case AOREC:
						case COMBINED_CLASSIFICATION_ERROR:
							// Errors add ratio*(1-term) so that lower stays better; maximised
							// scores add ratio*term.
							poolFitness[i] += singleObjectiveRatio[j] * (1.0 - perf);
							break;

						default:
							poolFitness[i] += singleObjectiveRatio[j] * perf;
							break;
						}
					}
				}
				if (isMultiObjective) {
					try {
						// The multi-objective rank is the number of members that dominate the
						// offspring. For maximised fitness functions it is flipped to
						// startingPopSize - count (100 - 3 = 97), so the descending sort still
						// puts the least dominated first.
						poolFitness[i] = getDominatedCount(poolFitness[i],
								performance[i], inputs, targets);
						if (fitnessFunction
								.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
								|| fitnessFunction
										.equals(FitnessFunction.AUROC)
								|| fitnessFunction
										.equals(FitnessFunction.SENSITIVITY)
								|| fitnessFunction
										.equals(FitnessFunction.SPECIFICITY)
								|| fitnessFunction
										.equals(FitnessFunction.PPV)
								|| fitnessFunction
										.equals(FitnessFunction.NPV)) {
							poolFitness[i] = startingPopSize - poolFitness[i];
						}
					} catch (InvalidInputSizeException e) {
						System.err
								.println("Exception while getting dominated count.");
						System.exit(1);
					}
				}
			}
		}

		if (parentsInTruncationPool) {
			for (int i = 0; i < parents.length; i++) {
				pool[lambda + i] = parents[i];
				// Parents reuse the raw fitness stored at their slot instead of being scored
				// again.
				poolFitness[lambda + i] = allFitnesses[randomIndices[i]];
				poolFitness2[lambda + i] = poolFitness[lambda + i];
				if (performanceFunctions != null) {
					performance[lambda + i] = getPerformances(parents[i]);
					if (isMultiObjective) {
						// In multi-objective mode a parent's rank is its stored dominatedCount,
						// flipped the same way as the offspring's for maximised fitness.
						poolFitness[lambda + i] = dominatedCount[randomIndices[i]];
						if (fitnessFunction
								.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
								|| fitnessFunction
										.equals(FitnessFunction.AUROC)
								|| fitnessFunction
										.equals(FitnessFunction.SENSITIVITY)
								|| fitnessFunction
										.equals(FitnessFunction.SPECIFICITY)
								|| fitnessFunction.equals(FitnessFunction.PPV)
								|| fitnessFunction.equals(FitnessFunction.NPV)) {
							poolFitness[lambda + i] = startingPopSize
									- poolFitness[lambda + i];
						}
					} else {
						poolFitness[lambda + i] = adjustFitnessForPerformance(
								randomIndices[i], poolFitness[lambda + i]);
					}
				}
			}
		}

		int[] sortedIndices;

		// The pool is sorted in the fitness function's direction. sortedData[2] maps each sorted
		// position back to its pool index, which is how raw fitness and performance rows are found
		// for the survivors.
		Object[] sortedData = ShellSortIndividuals(pool, poolFitness,
				fitnessFunction);

		sortedIndices = (int[]) sortedData[2];
		int numberInPool;

		if (inPlace) {
			// When dominated members are removed, survivors are offered to addIndividual in rank
			// order until mu are accepted. Rejected survivors do not count, and populationEvolved
			// still advances by mu.
			if (performanceFunctions != null && isMultiObjective
					&& !keepDominatedIndividuals) {
				int numberInPopulation = pool.length;
				int addedCount = 0;
				for (int i = 0; i < numberInPopulation; i++) {
					if (addIndividual(((Individual[]) sortedData[0])[i],
							poolFitness2[sortedIndices[i]]))
						addedCount++;
					if (addedCount == mu)
						break;
				}
				populationEvolved += mu;
				if (populationEvolved >= startingPopSize) {
					populationEvolved = 0;
					return true;
				}
				return false;
			} else {
				// Otherwise a random sample of lambda members, plus mu when parents compete,
				// capped at popSize, is ranked with the same score, and its mu worst slots take
				// the mu best pool members.
				numberInPool = lambda;
				if (parentsInTruncationPool) {
					numberInPool += mu;
				}
				if (numberInPool > popSize)
					numberInPool = popSize;

				Individual[] randomPopulation = new Individual[numberInPool];
				double[] knockoutProbability = new double[numberInPool];
				randomIndices = Utils.getRandomIndices(popSize, numberInPool);
				for (int i = 0; i < numberInPool; i++) {
					randomPopulation[i] = individuals[randomIndices[i]];
					knockoutProbability[i] = allFitnesses[randomIndices[i]];
					if (performanceFunctions != null) {
						if (isMultiObjective) {
							knockoutProbability[i] = dominatedCount[randomIndices[i]];
							if (fitnessFunction
									.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
									|| fitnessFunction
											.equals(FitnessFunction.AUROC)
									|| fitnessFunction
											.equals(FitnessFunction.SENSITIVITY)
									|| fitnessFunction
											.equals(FitnessFunction.SPECIFICITY)
									|| fitnessFunction
											.equals(FitnessFunction.PPV)
									|| fitnessFunction
											.equals(FitnessFunction.NPV)) {
								knockoutProbability[i] = startingPopSize
										- knockoutProbability[i];
							}
						} else {
							knockoutProbability[i] = adjustFitnessForPerformance(
									randomIndices[i], knockoutProbability[i]);
						}
					}
				}

				// koIndices is ordered best first, so the replacement list reads it from the end:
				// with a sample of 8 and mu 4 it takes sorted positions 7, 6, 5 and 4.
				int[] koIndices = (int[]) ShellSortIndividuals(randomPopulation,
						knockoutProbability, fitnessFunction)[2];

				// the least fit members of the random sample are replaced
				int[] replacementIndices = new int[mu];
				double[][] replacementPerformances = new double[mu][];
				for (int i = 0; i < mu; i++) {
					replacementIndices[i] = randomIndices[koIndices[numberInPool
							- 1 - i]];
					// The best survivor replaces the worst sampled member, the second best
					// replaces the second worst, and so on.
					individuals[replacementIndices[i]] = ((Individual[]) sortedData[0])[i];
					replacementPerformances[i] = performance[sortedIndices[i]];
					double fitness = poolFitness2[sortedIndices[i]];
					allFitnesses[replacementIndices[i]] = fitness;
					// Best tracking only improves here. If the best member's slot was overwritten,
					// bestTrainFitness keeps its old value until setSummaryFitnessValues runs at
					// the end of the generation.
					switch (fitnessFunction) {
					case MSE:
					case RMSE:
					case ABSOLUTE_ERROR:
					case AOREC:
					case COMBINED_CLASSIFICATION_ERROR:
						if (fitness < bestTrainFitness) {
							bestTrainFitness = fitness;
							bestIndex = replacementIndices[i];
						}
						break;
					case AUROC:
					case NUMBER_CORRECT_BINARY:
					case SENSITIVITY:
					case SPECIFICITY:
					case PPV:
					case NPV:
						if (fitness > bestTrainFitness) {
							bestTrainFitness = fitness;
							bestIndex = replacementIndices[i];
						}
						break;
					}
					// The dominance row and column of the overwritten slot are recomputed against
					// the rest of the population.
					if (performanceFunctions != null && isMultiObjective) {
						updateDominatedMatrix(individuals[replacementIndices[i]],
								replacementIndices[i], fitness);
					}
					// Without the diversity objective, gene-distance sharing still needs the new
					// member's distances, written in upper-triangle orientation.
					if (fitnessShare != null
							&& shareType.equals(ShareType.GENE_DISTANCE)
							&& !distanceSet) {
						for (int j = 0; j < popSize; j++) {
							if (j < replacementIndices[i]) {
								allSquaredDistances[j][replacementIndices[i]] = Math
										.pow(getDistance(j,
												replacementIndices[i]), 2);
							} else if (j > replacementIndices[i]) {
								allSquaredDistances[replacementIndices[i]][j] = Math
										.pow(getDistance(j,
												replacementIndices[i]), 2);
							}
						}
					}
				}
				// The remaining per-slot arrays for the replaced slots are updated after all mu
				// replacements, so distances are taken against the final slot contents.
				setPerformanceValues(replacementIndices, replacementPerformances);
				populationEvolved += mu;
				if (populationEvolved >= startingPopSize) {
					populationEvolved = 0;

					return true;
				}
			}
		} else {
			// Generational form: the best survivors are appended. When the buffer is full it
			// becomes the population and the step reports completion, discarding any survivors
			// left over.
			for (int i = 0; i < Math.min(mu, pool.length); i++) {
				newPopulation[populationEvolved] = ((Individual[]) sortedData[0])[i];
				populationEvolved++;
				if (populationEvolved == startingPopSize) {
					individuals = newPopulation.clone();
					popSize = startingPopSize;
					populationEvolved = 0;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each row of performances must line up with the matching replacement index.
	 */
	final void setPerformanceValues(int[] replacementIndices,
			double[][] performances) {
		// Does nothing when there are no performance functions or when the number of indices and
		// rows differ.
		int numberReplaced = replacementIndices.length;
		if (performanceFunctions == null
				|| numberReplaced != performances.length)
			return;
		for (int i = 0; i < replacementIndices.length; i++) {
			for (int j = 0; j < performances[i].length; j++) {
				switch (performanceFunctions[j]) {
				// Distances to the replaced slot are recomputed from the trees rather than taken
				// from the row, which holds a mean rather than pairwise values.
				case DIVERSITY_DISTANCE:
					for (int k = 0; k < popSize; k++) {
						if (k < replacementIndices[i]) {
							allSquaredDistances[k][replacementIndices[i]] = Math
									.pow(getDistance(replacementIndices[i], k),
											2);
						} else if (k > replacementIndices[i]) {
							allSquaredDistances[replacementIndices[i]][k] = Math
									.pow(getDistance(replacementIndices[i], k),
											2);
						}
					}
					break;
				case FUNCTION_COMPLEXITY:
					// Values are stored as int, matching getComplexity and getNumberOfInputsUsed,
					// whose results the rows carry.
					functionComplexities[replacementIndices[i]] = (int) performances[i][j];
					break;
				case VARIABLE_MIN:
					noInputsUsed[replacementIndices[i]] = (int) performances[i][j];
					break;
				case VARIABLE_MAX:
					noInputsUsed[replacementIndices[i]] = (int) performances[i][j];
					break;
				}
			}
		}
	}

	/**
	 * Each offspring comes from one uniformly chosen parent, where (int)(nextDouble()*parents.length)
	 * lies in [0, parents.length). A failed or null operator result falls back to a copy of that parent, so every slot
	 * is filled.
	 */
	final Individual[] getMultipleOffspring(Individual[] parents, int lambda) {
		Individual[] offspring = new Individual[lambda];
		for (int i = 0; i < lambda; i++) {
			Individual parent1 = parents[(int) (rand.nextDouble() * parents.length)];
			double randD = rand.nextDouble();
			// One uniform draw per offspring picks the operator, using the split described at
			// mutationProportion.
			if (randD < mutationProportion) {
				try {
					offspring[i] = mut.mutate(parent1, maximumLength,
							maximumDepth, popDescriptor);
					if (offspring[i] == null)
						offspring[i] = new Individual(parent1.getNodes(),
								popDescriptor.getInputs(), popDescriptor
										.getConstants());
				} catch (InvalidFractionException e) {
					e.printStackTrace();
					offspring[i] = new Individual(parent1.getNodes(),
							popDescriptor.getInputs(), popDescriptor
									.getConstants());
				}
			} else if (randD < mutationProportion + reproductionProportion) {
				offspring[i] = new Individual(parent1.getNodes(),
						popDescriptor.getInputs(), popDescriptor.getConstants());
			} else {
				// The second parent is drawn independently and may be the same as the first.
				Individual parent2 = parents[(int) (rand.nextDouble() * parents.length)];
				Individual[] crossoverOP = crossover.cross(parent1, parent2,
						true, popDescriptor.getInputs(), popDescriptor
								.getConstants(), maximumLength, maximumDepth);
				// When crossover yields only a second child, that child is used.
				if (crossoverOP == null)
					offspring[i] = new Individual(parent1.getNodes(),
							popDescriptor.getInputs(), popDescriptor
									.getConstants());
				else if (crossoverOP[0] == null)
					offspring[i] = crossoverOP[1];
				else
					offspring[i] = crossoverOP[0];
			}
		}
		return offspring;
	}

	/**
	 * Creates one offspring and offers it to the population. Returns false when a parent cannot be
	 * selected or an operator yields nothing, and the caller then tries again. True means the
	 * offspring was scored and placed or offered.
	 */
	private boolean steadyStateEvolve(SelectionMethod method, double[][] inputs,
			double[] targets) throws InvalidFractionException,
			InvalidInputSizeException {

		Individual ind1 = null;
		Individual ind2 = null;
		double fitness1 = Double.NaN;
		double fitness2 = Double.NaN;
		double[] rouletteWheel = null;

		// With dominated members removed, parents are uniform draws and the offspring goes through
		// addIndividual, whatever selection method was requested.
		if (performanceFunctions != null && isMultiObjective
				&& !keepDominatedIndividuals) {
			int ind1Index = (int) (rand.nextDouble() * popSize);
			ind1 = individuals[ind1Index];
			fitness1 = allFitnesses[ind1Index];
		} else {
			switch (method) {
			case RANDOM:
				int ind1Index = (int) (rand.nextDouble() * popSize);
				ind1 = individuals[ind1Index];
				fitness1 = allFitnesses[ind1Index];
				break;
			case TOURNAMENT:
				ind1 = getBestIndividualFromTournament();
				// Parent fitness is needed only for transmission records. It is rescored from the
				// data because tournament and wheel draws return an Individual, not a slot.
				if (collectTransmissionInfo)
					fitness1 = getFitness(ind1, inputs, targets);
				break;
			case FUSS:
				ind1 = getDiverseIndividualUsingFUSS();
				if (collectTransmissionInfo)
					fitness1 = getFitness(ind1, inputs, targets);
				break;
			case FITNESS_PROPORTIONAL:
				// The wheel built for the first parent is reused for the second parent in the same
				// step.
				rouletteWheel = getRouletteWheelValues(method, true);
				ind1 = getIndividualFromRouletteWheel(rouletteWheel);
				if (collectTransmissionInfo)
					fitness1 = getFitness(ind1, inputs, targets);
				break;
			case RANK:
				rouletteWheel = getRouletteWheelValues(method, true);
				ind1 = getIndividualFromRouletteWheel(rouletteWheel);
				if (collectTransmissionInfo)
					fitness1 = getFitness(ind1, inputs, targets);
				break;
			case TRUNCATION:
				// TRUNCATION is not handled here: ind1 stays null and the step returns false.
				System.err
						.println("Attempt to apply steadyStateEvolve to Truncation method. This is invalid as steadyStateEvolve is only meant to create one new Individual.");
				break;
			}
		}
		if (ind1 == null)
			return false;

		// One draw chooses the operator; with combined operators, a second draw decides on a later
		// mutation.
		double probability = rand.nextDouble();
		Individual offspring = null;

		// 0 reproduction, 1 mutation, 2 crossover followed by mutation, -1 crossover
		double operationUsed = 0;

		// Combined form: copy with probability reproductionProportion, otherwise cross over, then
		// mutate with probability mutationProportion. With reproduction 0.1 and mutation 0.2, a
		// first draw of 0.05 copies and a second draw of 0.15 mutates, giving code 1; crossover
		// followed by mutation gives code 2.
		if (allowCombinedOp) {
			if (probability < reproductionProportion) {
				offspring = new Individual(ind1.getNodes(), popDescriptor
						.getInputs(), popDescriptor.getConstants());
			} else {
				if (performanceFunctions != null && isMultiObjective
						&& !keepDominatedIndividuals) {
					int ind2Index = (int) (rand.nextDouble() * popSize);
					ind2 = individuals[ind2Index];
					fitness2 = allFitnesses[ind2Index];
				} else {
					switch (method) {
					case RANDOM:
						int ind2Index = (int) (rand.nextDouble() * popSize);
						ind2 = individuals[ind2Index];
						if (collectTransmissionInfo)
							fitness2 = allFitnesses[ind2Index];
						break;
					case TOURNAMENT:
						ind2 = getBestIndividualFromTournament();
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					case FUSS:
						ind2 = getDiverseIndividualUsingFUSS();
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					case FITNESS_PROPORTIONAL:
						ind2 = getIndividualFromRouletteWheel(rouletteWheel);
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					case RANK:
						ind2 = getIndividualFromRouletteWheel(rouletteWheel);
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					}
				}
				if (ind2 == null)
					return false;

				Individual[] crossoverOP = crossover.cross(ind1, ind2, true,
						popDescriptor.getInputs(), popDescriptor.getConstants(),
						maximumLength, maximumDepth);
				if (crossoverOP == null) {
					return false;
				} else if (crossoverOP[0] == null) {
					// When only the second child exists, the parents and their fitnesses are
					// swapped, so ind1 stays the parent the child is measured against in the
					// transmission record.
					Individual temp = ind2;
					ind2 = ind1;
					ind1 = temp;
					double temp2 = fitness2;
					fitness2 = fitness1;
					fitness1 = temp2;
					offspring = crossoverOP[1];
				} else
					offspring = crossoverOP[0];
				operationUsed = -1;

			}
			if (rand.nextDouble() < mutationProportion) {
				offspring = mut.mutate(offspring, maximumLength, maximumDepth,
						popDescriptor);
				if (offspring == null)
					return false;
				if (operationUsed == 0)
					operationUsed = 1;
				else
					operationUsed = 2;

			}
		} else {
			// Exclusive form: exactly one operator per offspring, with code 1 for mutation, 0 for
			// a copy and -1 for crossover.
			if (probability < mutationProportion) {
				operationUsed = 1;
				offspring = mut.mutate(ind1, maximumLength, maximumDepth,
						popDescriptor);
				if (offspring == null)
					return false;
			} else if (probability < mutationProportion + reproductionProportion) {
				offspring = new Individual(ind1.getNodes(), popDescriptor
						.getInputs(), popDescriptor.getConstants());
			} else {
				if (performanceFunctions != null && isMultiObjective
						&& !keepDominatedIndividuals) {
					int ind2Index = (int) (rand.nextDouble() * popSize);
					ind2 = individuals[ind2Index];
					fitness2 = allFitnesses[ind2Index];
				} else {
					switch (method) {
					case RANDOM:
						int ind2Index = (int) (rand.nextDouble() * popSize);
						ind2 = individuals[ind2Index];
						if (collectTransmissionInfo)
							fitness2 = allFitnesses[ind2Index];
						break;
					case TOURNAMENT:
						ind2 = getBestIndividualFromTournament();
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					case FUSS:
						ind2 = getDiverseIndividualUsingFUSS();
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					case FITNESS_PROPORTIONAL:
						ind2 = getIndividualFromRouletteWheel(rouletteWheel);
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					case RANK:
						ind2 = getIndividualFromRouletteWheel(rouletteWheel);
						if (collectTransmissionInfo)
							fitness2 = getFitness(ind2, inputs, targets);
						break;
					}
				}

				if (ind2 == null)
					return false;

				Individual[] crossoverOP = crossover.cross(ind1, ind2, true,
						popDescriptor.getInputs(), popDescriptor.getConstants(),
						maximumLength, maximumDepth);

				if (crossoverOP == null) {
					return false;
				} else if (crossoverOP[0] == null) {
					Individual temp = ind2;
					ind2 = ind1;
					ind1 = temp;
					double temp2 = fitness2;
					fitness2 = fitness1;
					fitness1 = temp2;
					offspring = crossoverOP[1];
				} else
					offspring = crossoverOP[0];
				operationUsed = -1;
			}
		}
		// The offspring is scored directly with the fitness function; that score is stored in
		// allFitnesses and used for best tracking and dominance.
		double offspringFitness = 0.0;
		switch (fitnessFunction) {
		case MSE:
			offspringFitness = offspring.getMSE(inputs, targets);
			break;
		case RMSE:
			offspringFitness = offspring.getRMSE(inputs, targets);
			break;
		case ABSOLUTE_ERROR:
			offspringFitness = offspring.getAbsoluteError(inputs, targets);
			break;
		case AOREC:
			offspringFitness = offspring.getAOREC(inputs, targets,
					aurocSampleSize, recFitnessFunction);
			break;
		case COMBINED_CLASSIFICATION_ERROR:
			offspringFitness = offspring.getCombinedClassificationError(inputs,
					targets, aurocSampleSize, false, false, true);
			break;
		case NUMBER_CORRECT_BINARY:
			offspringFitness = offspring.getNumberCorrectBinary(inputs, targets);
			break;
		case AUROC:
			offspringFitness = offspring.getAUROC(inputs, targets,
					aurocSampleSize, false, true);
			break;
		case SENSITIVITY:
			offspringFitness = offspring.getSensitivity(inputs, targets);
			break;
		case SPECIFICITY:
			offspringFitness = offspring.getSpecificity(inputs, targets);
			break;
		case PPV:
			offspringFitness = offspring.getPositivePredictiveValue(inputs,
					targets);
			break;
		case NPV:
			offspringFitness = offspring.getNegativePredictiveValue(inputs,
					targets);
			break;
		}
		int place = -1;
		if (performanceFunctions != null && isMultiObjective
				&& !keepDominatedIndividuals) {
			addIndividual(offspring, offspringFitness);
		} else {
			// Choosing the replacement slot: a random slot, the worst of a tournament, the most
			// crowded slot by FUSS, or a draw from the inverted wheel, where weaker members get
			// larger slices.
			switch (method) {
			case RANDOM:
				place = (int) (rand.nextDouble() * popSize);
				break;
			case TOURNAMENT:
				place = getWorstIndexFromTournament();
				break;
			case FUSS:
				place = getCrowdedIndexUsingFUSS();
				break;
			case FITNESS_PROPORTIONAL:
				place = getIndexFromRouletteWheel(getRouletteWheelValues(
						method, false));
				break;
			case RANK:
				place = getIndexFromRouletteWheel(getRouletteWheelValues(
						method, false));
				break;
			}

			// The offspring overwrites the slot. Dominance is updated before the other per-slot
			// arrays, which is why updateDominatedMatrix computes the offspring's complexity and
			// input count itself.
			individuals[place] = offspring;
			allFitnesses[place] = offspringFitness;
			if (performanceFunctions != null && isMultiObjective) {
				updateDominatedMatrix(offspring, place, offspringFitness);
			}
			// As in truncationEvolve, the best can only improve here until setSummaryFitnessValues
			// runs at the end of the generation.
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (offspringFitness < bestTrainFitness) {
					bestTrainFitness = offspringFitness;
					bestIndex = place;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (offspringFitness > bestTrainFitness) {
					bestTrainFitness = offspringFitness;
					bestIndex = place;
				}
				break;
			}

			boolean distanceSet = false;
			if (performanceFunctions != null) {
				for (int i = 0; i < performanceFunctions.length; i++) {
					switch (performanceFunctions[i]) {
					case DIVERSITY_DISTANCE:
						// Distances from the new member to every slot, written with the smaller
						// slot as the row.
						for (int j = 0; j < popSize; j++) {
							if (j < place) {
								allSquaredDistances[j][place] = Math.pow(
										getDistance(place, j), 2);
							} else {
								allSquaredDistances[place][j] = Math.pow(
										getDistance(place, j), 2);
							}
						}
						distanceSet = true;
						break;
					case FUNCTION_COMPLEXITY:
						functionComplexities[place] = getComplexity(offspring);
						break;
					case PROGRAM_LENGTH:
						break;
					case VARIABLE_MIN:
						noInputsUsed[place] = getNumberOfInputsUsed(offspring);
						break;
					case VARIABLE_MAX:
						noInputsUsed[place] = getNumberOfInputsUsed(offspring);
						break;
					}
				}
			}
			if (fitnessShare != null
					&& shareType.equals(ShareType.GENE_DISTANCE) && !distanceSet) {
				for (int i = 0; i < popSize; i++) {
					if (i < place) {
						allSquaredDistances[i][place] = Math.pow(getDistance(
								place, i), 2);
					} else {
						allSquaredDistances[place][i] = Math.pow(getDistance(
								place, i), 2);
					}
				}
			}
		}
		// Record layout read by writeTransmissionInfo: [0] operation code, [1] and [2] parent
		// fitnesses, [3] offspring fitness, [4] and [5] distances from each parent to the
		// offspring, with [5] NaN when there is no second parent.
		if (collectTransmissionInfo) {
			double[] transmissionInfo = new double[6];
			transmissionInfo[0] = operationUsed;
			transmissionInfo[1] = fitness1;
			transmissionInfo[2] = fitness2;
			transmissionInfo[3] = offspringFitness;
			transmissionInfo[4] = getDistance(ind1, offspring);
			if (ind2 == null)
				transmissionInfo[5] = Double.NaN;
			else
				transmissionInfo[5] = getDistance(ind2, offspring);
			currentTransmissionVector.add(transmissionInfo);
		}
		// Writes happen every transmissionWritingFrequency offspring, counted across generations
		// rather than at generation boundaries.
		evolutionNumber++;
		if (transmissionWriter != null
				&& evolutionNumber % transmissionWritingFrequency == 0)
			writeTransmissionInfo();
		return true;
	}

	private void generationalEvolve(SelectionMethod method, double[][] inputs,
			double[] targets) throws InvalidFractionException,
			InvalidInputSizeException {

		// When dominated individuals are removed, parents are drawn uniformly, as in
		// steadyStateEvolve.
		if (performanceFunctions != null && isMultiObjective
				&& !keepDominatedIndividuals)
			method = SelectionMethod.RANDOM;
		// Wheels are built once per generation. Offspring go into newInds rather than individuals,
		// so every draw sees the previous generation.
		double[] rouletteWheel = null;
		switch (method) {
		case FUSS:
			rouletteWheel = getRouletteWheelValues(method, true);
			break;
		case FITNESS_PROPORTIONAL:
			rouletteWheel = getRouletteWheelValues(method, true);
			break;
		case RANK:
			rouletteWheel = getRouletteWheelValues(method, true);
			break;
		}

		int newPopulationStartIndex = 0;

		// newPopSize is startingPopSize, so a population that shrank through removal of dominated
		// members grows back here.
		int newPopSize = startingPopSize;
		Individual[] newInds = new Individual[newPopSize];

		// The elite count is capped at the current popSize, which can be smaller than
		// startingPopSize after dominated members were removed.
		int eliteSize = this.eliteSize;
		if (popSize < this.eliteSize)
			eliteSize = popSize;

		// Elites are chosen on the scalarised score when that mode is on, and on raw fitness
		// otherwise.
		if (eliteSize > 0) {
			double[] eliteFitnesses = new double[popSize];
			for (int i = 0; i < popSize; i++) {
				eliteFitnesses[i] = allFitnesses[i];
				eliteFitnesses[i] = adjustFitnessForPerformance(i, eliteFitnesses[i]);
			}

			Individual[] sortedIndividuals = (Individual[]) ShellSortIndividuals(
					individuals, eliteFitnesses, fitnessFunction)[0];
			for (int i = 0; i < eliteSize; i++)
				newInds[i] = sortedIndividuals[i];

			newPopulationStartIndex = eliteSize;
		}

		for (int ind = newPopulationStartIndex; ind < newPopSize; ind++) {
			Individual offspring = null;
			Individual parent = null;
			switch (method) {
			case RANDOM:
				parent = individuals[(int) (rand.nextDouble() * popSize)];
				break;
			case TOURNAMENT:
				parent = getBestIndividualFromTournament();
				break;
			case FUSS:
				parent = getIndividualFromRouletteWheel(rouletteWheel);
				break;
			case FITNESS_PROPORTIONAL:
				parent = getIndividualFromRouletteWheel(rouletteWheel);
				break;
			case RANK:
				parent = getIndividualFromRouletteWheel(rouletteWheel);
				break;
			}
			// Uses the same operator split as getMultipleOffspring, and a mutation that yields
			// null falls back to a copy.
			double probability = rand.nextDouble();

			if (probability < mutationProportion) {
				offspring = this.mut.mutate(parent, this.maximumLength,
						this.maximumDepth, this.popDescriptor);
				if (offspring == null)
					offspring = new Individual(parent.getNodes(),
							popDescriptor.getInputs(), popDescriptor
									.getConstants());
			} else if (probability < mutationProportion
					+ reproductionProportion) {
				offspring = new Individual(parent.getNodes(), popDescriptor
						.getInputs(), popDescriptor.getConstants());
			} else {
				Individual parent2 = null;
				switch (method) {
				case RANDOM:
					parent2 = individuals[(int) (rand.nextDouble() * popSize)];
					break;
				case TOURNAMENT:
					parent2 = getBestIndividualFromTournament();
					break;
				case FUSS:
					parent2 = getIndividualFromRouletteWheel(rouletteWheel);
					break;
				case FITNESS_PROPORTIONAL:
					parent2 = getIndividualFromRouletteWheel(rouletteWheel);
					break;
				case RANK:
					parent2 = getIndividualFromRouletteWheel(rouletteWheel);
					break;
				}

				Individual[] crossoverOP = this.crossover.cross(parent,
						parent2, true, popDescriptor.getInputs(), popDescriptor
								.getConstants(), maximumLength, maximumDepth);

				// A failed crossover copies either parent with equal chance.
				if (crossoverOP == null) {
					double randDouble = rand.nextDouble();
					if (randDouble < 0.5)
						offspring = new Individual(parent.getNodes(),
								popDescriptor.getInputs(), popDescriptor
										.getConstants());
					else
						offspring = new Individual(parent2.getNodes(),
								popDescriptor.getInputs(), popDescriptor
										.getConstants());
				} else if (crossoverOP[0] == null) {
					offspring = crossoverOP[1];
				} else
					offspring = crossoverOP[0];
			}

			newInds[ind] = offspring;
		}

		// The population is reset to startingPopSize slots; the caller rebuilds the per-slot side
		// arrays.
		individuals = newInds.clone();
		popSize = newPopSize;
	}

	/**
	 * Maps a wheel draw to the individual in that slot.
	 */
	Individual getIndividualFromRouletteWheel(double[] rouletteWheel) {
		int position = getIndexFromRouletteWheel(rouletteWheel);

		return individuals[position];
	}

	private int getIndexFromRouletteWheel(double[] rouletteWheel) {
		// The wheel is cumulative and normalised to end at 1, and the draw 1 - nextDouble lies in
		// (0, 1]. An inexact search returns the insertion point, the first slot whose cumulative
		// value exceeds the draw, so with [0.2, 0.5, 1.0] a draw of 0.3 gives slot 1.
		int position = Arrays.binarySearch(rouletteWheel, 1 - rand
				.nextDouble());
		if (position < 0)
			position = -(position + 1);

		return position;
	}

	/**
	 * Builds a cumulative roulette wheel over slots 0..popSize-1, normalised so the last entry is
	 * 1. isForSelection true gives fitter members larger slices; false inverts the weights for
	 * choosing a slot to replace. Returns null for TOURNAMENT and TRUNCATION.
	 */
	final double[] getRouletteWheelValues(SelectionMethod method,
			boolean isForSelection) {
		double[] rouletteWheel = new double[popSize];
		double sum = 0;
		double[] shareVals = null;
		switch (method) {
		case RANDOM:
			for (int i = 0; i < popSize; i++)
				rouletteWheel[i] = (double) (i + 1) / (double) popSize;
			break;
		case TOURNAMENT:
			System.err
					.println("Attempt to obtain roulette wheel values for tournament or truncation selection. This is an invalid operation.");
			return null;
		case TRUNCATION:
			System.err
					.println("Attempt to obtain roulette wheel values for tournament or truncation selection. This is an invalid operation.");
			return null;
		// FUSS weights each member by the fitness gap to its sorted neighbours. Members in sparse
		// fitness regions are therefore picked more often for breeding, and members in crowded
		// regions more often for replacement.
		case FUSS:
			double fussFitnesses[] = new double[popSize];
			// The error measures are mapped onto [0, 1) as 1 - 1/(e+1), so FUSS heights use a
			// bounded scale. Other fitness functions use their fitness as it is.
			if (performanceFunctions == null || isMultiObjective) {
				switch (fitnessFunction) {
				case MSE:
				case RMSE:
				case ABSOLUTE_ERROR:
				case AOREC:
					for (int i = 0; i < popSize; i++)
						fussFitnesses[i] = 1 - 1.0 / (allFitnesses[i] + 1);
					break;
				default:
					for (int i = 0; i < popSize; i++)
						fussFitnesses[i] = allFitnesses[i];
					break;
				}
			} else {
				for (int i = 0; i < popSize; i++)
					fussFitnesses[i] = allFitnesses[i];
			}

			// In scalarised mode the objectives are folded in before sorting.
			for (int i = 0; i < popSize; i++)
				fussFitnesses[i] = adjustFitnessForPerformance(i, fussFitnesses[i]);

			Object[] sortedData = ShellSortIndividuals(individuals,
					fussFitnesses, fitnessFunction);

			double[] sortedFitnesses = (double[]) sortedData[1];
			int[] sortedIndices = (int[]) sortedData[2];
			double[] fussWheel = rouletteWheel;
			double maxHeight = -1;
			double height;
			// The sort gives ascending values for errors and descending values for scores; the two
			// branches take differences in the matching order so that heights stay non-negative.
			if (sortedFitnesses[sortedFitnesses.length - 1] > sortedFitnesses[0]) {
				double difference = (sortedFitnesses[sortedFitnesses.length - 1] - sortedFitnesses[0])
						/ (popSize - 1);
				// End members get the mean spacing plus the gap to their one neighbour. Example
				// with sorted values 0, 0.1, 0.5, 1.0: the spacing is 1/3 and the heights are
				// 0.433, 0.5, 0.9 and 0.833.
				height = difference + sortedFitnesses[1] - sortedFitnesses[0];
				if (height > maxHeight)
					maxHeight = height;
				fussWheel[sortedIndices[0]] = height;
				for (int i = 1; i < popSize - 1; i++) {
					// A middle member's height is the gap between its two neighbours.
					height = (sortedFitnesses[i + 1] - sortedFitnesses[i - 1]);
					if (height > maxHeight)
						maxHeight = height;
					fussWheel[sortedIndices[i]] = height;
				}

				height = difference + sortedFitnesses[sortedFitnesses.length - 1]
						- sortedFitnesses[sortedFitnesses.length - 2];
				if (height > maxHeight)
					maxHeight = height;
				fussWheel[sortedIndices[popSize - 1]] = height;
			} else {
				double difference = (sortedFitnesses[0] - sortedFitnesses[sortedFitnesses.length - 1])
						/ (popSize - 1);
				height = difference + sortedFitnesses[0] - sortedFitnesses[1];
				if (height > maxHeight)
					maxHeight = height;
				fussWheel[sortedIndices[0]] = height;
				for (int i = 1; i < popSize - 1; i++) {
					height = (sortedFitnesses[i - 1] - sortedFitnesses[i + 1]);
					if (height > maxHeight)
						maxHeight = height;
					fussWheel[sortedIndices[i]] = height;
				}

				height = difference + sortedFitnesses[sortedFitnesses.length - 2]
						- sortedFitnesses[sortedFitnesses.length - 1];
				if (height > maxHeight)
					maxHeight = height;
				fussWheel[sortedIndices[popSize - 1]] = height;
			}
			// fussWheel is the same array as rouletteWheel; slot i is read before it is
			// overwritten with the running sum. For replacement each slice is maxHeight minus
			// height, so in the example the member with height 0.9 gets a zero slice.
			for (int i = 0; i < popSize; i++) {
				if (isForSelection)
					sum += fussWheel[i];
				else
					sum += maxHeight - fussWheel[i];
				rouletteWheel[i] = sum;
			}
			break;

		case FITNESS_PROPORTIONAL:
			// Share values are used only for selection; crowding is not applied on the replacement
			// wheel.
			if (fitnessShare != null && isForSelection)
				shareVals = getAllShareValues();

			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case NUMBER_CORRECT_BINARY:
				// Minimised errors and correct counts are handled together here; the branches
				// below differ by mode.
				for (int i = 0; i < popSize; i++) {
					double value = allFitnesses[i];
					if (performanceFunctions != null) {
						if (isMultiObjective) {
							// Multi-objective slices are popSize - dominatedCount for selection
							// and 1 + dominatedCount for replacement, so with 10 members and a
							// count of 2 they are 8 and 3.
							if (isForSelection)
								value = popSize - dominatedCount[i];
							else
								value = 1 + dominatedCount[i];
						} else {
							value = adjustFitnessForPerformance(i, value);
							// The error scores are minimised, so for selection a lower score gets
							// the wider slice.
							if (fitnessFunction.equals(FitnessFunction.NUMBER_CORRECT_BINARY)) {
								if (!isForSelection)
									value = bestTrainFitness + performanceFunctions.length - value;
							} else if (isForSelection)
								value = 1 + performanceFunctions.length - value;
						}
					} else if (fitnessFunction.equals(FitnessFunction.NUMBER_CORRECT_BINARY)) {
						// Correct counts without performance functions: count+1 for selection, and
						// best count minus count for replacement, so the best member gets a zero
						// slice.
						if (isForSelection)
							value = value + 1;
						else
							value = bestTrainFitness - value;
					} else if (isForSelection)
						// A lower error gets the wider slice, 1/(e+1), as in DemicPopulation.
						value = 1.0 / (value + 1);
					else
						value = 1 - 1.0 / (value + 1);

					// Dividing by the share value shrinks the slices of members with many near
					// neighbours; a share value of zero is skipped.
					if (shareVals != null && shareVals[i] != 0)
						value /= shareVals[i];
					sum += value;
					rouletteWheel[i] = sum;
				}
				break;
			case COMBINED_CLASSIFICATION_ERROR:
				for (int i = 0; i < popSize; i++) {
					// COMBINED_CLASSIFICATION_ERROR without performance functions uses 1 - error
					// for selection and the error itself for replacement. In scalarised mode,
					// replacement uses the adjusted score.
					double value = allFitnesses[i];
					if (performanceFunctions != null) {
						if (isMultiObjective) {
							if (isForSelection)
								value = popSize - dominatedCount[i];
							else
								value = 1 + dominatedCount[i];
						} else {
							value = adjustFitnessForPerformance(i, value);
							if (!isForSelection)
								value = value;
							else
								value = 1 + performanceFunctions.length - value;
						}
					} else if (isForSelection)
						value = 1.0 - value;
					if (shareVals != null && shareVals[i] != 0)
						value /= shareVals[i];
					sum += value;
					rouletteWheel[i] = sum;
				}
				break;

			case AUROC:
				for (int i = 0; i < popSize; i++) {
					// AUROC without performance functions gives 2a for selection and 2(1-a) for
					// replacement, so 0.8 gives 1.6 and 0.4.
					double value = allFitnesses[i];
					if (performanceFunctions != null) {
						if (isMultiObjective) {
							if (isForSelection)
								value = popSize - dominatedCount[i];
							else
								value = 1 + dominatedCount[i];
						} else {
							value = adjustFitnessForPerformance(i, value);
							// The score 2 * AUROC - 1 starts at -1, so 1 is added to keep the
							// slice non-negative.
							if (isForSelection)
								value = value + 1;
							else
								value = 1 + performanceFunctions.length - value;
						}
					} else if (isForSelection)
						value = value * 2;
					else
						value = (1 - value) * 2;
					if (shareVals != null && shareVals[i] != 0)
						value /= shareVals[i];
					sum += value;
					rouletteWheel[i] = sum;
				}
				break;

			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				for (int i = 0; i < popSize; i++) {
					// Rates such as sensitivity give the rate itself for selection and 1 minus the
					// rate for replacement.
					double value = allFitnesses[i];
					if (performanceFunctions != null) {
						if (isMultiObjective) {
							if (isForSelection)
								value = popSize - dominatedCount[i];
							else
								value = 1 + dominatedCount[i];
						} else {
							value = adjustFitnessForPerformance(i, value);
							if (isForSelection)
								value = value;
							else
								value = 1 + performanceFunctions.length - value;
						}
					} else if (isForSelection)
						value = value;
					else
						value = (1 - value);
					if (shareVals != null && shareVals[i] != 0)
						value /= shareVals[i];
					sum += value;
					rouletteWheel[i] = sum;
				}
				break;
			}

			break;
		// RANK slices depend only on position after sorting a rank score, not on the size of
		// fitness gaps.
		case RANK:
			double[] fitnHolder = new double[popSize];
			for (int i = 0; i < popSize; i++)
				fitnHolder[i] = allFitnesses[i];

			if (fitnessShare != null && isForSelection)
				shareVals = getAllShareValues();

			for (int i = 0; i < popSize; i++) {
				double value = fitnHolder[i];
				if (performanceFunctions != null) {
					if (isMultiObjective) {
						// The multi-objective rank score is dominatedCount. For maximised fitness
						// it becomes popSize + 1 - count, so counts 0 and 3 with 10 members give
						// 11 and 8, and the descending sort still puts the least dominated first.
						value = dominatedCount[i];
						if (fitnessFunction
								.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
								|| fitnessFunction
										.equals(FitnessFunction.AUROC)
								|| fitnessFunction
										.equals(FitnessFunction.SENSITIVITY)
								|| fitnessFunction
										.equals(FitnessFunction.SPECIFICITY)
								|| fitnessFunction.equals(FitnessFunction.PPV)
								|| fitnessFunction.equals(FitnessFunction.NPV)) {
							value = popSize + 1 - value;
						}
					} else
						value = adjustFitnessForPerformance(i, value);
				}

				// Shared scores get worse in the fitness function's direction; see
				// getSharedFitness.
				if (shareVals != null && shareVals[i] != 0)
					value = getSharedFitness(value, shareVals[i]);
				fitnHolder[i] = value;
			}

			Object[] sortedIndividualData = ShellSortIndividuals(individuals,
					fitnHolder, fitnessFunction);

			int[] indicesRF = (int[]) sortedIndividualData[2];

			double[] rouletteWheel2 = new double[popSize];
			// Sorted position i (0 is best) gets rankGradient*(popSize-1-i)+1 for selection and
			// rankGradient*i+1 for replacement, stored at the member's own slot through indicesRF.
			for (int i = 0; i < popSize; i++) {
				if (isForSelection)
					rouletteWheel2[indicesRF[i]] = rankGradient
							* (popSize - i - 1) + 1;
				else
					rouletteWheel2[indicesRF[i]] = rankGradient * i + 1;
			}
			for (int i = 0; i < popSize; i++) {
				sum += rouletteWheel2[i];
				rouletteWheel[i] = sum;
			}
			break;
		}
		// Normalising makes the last entry 1, so draws in (0, 1] land on a slot.
		for (int i = 0; i < popSize; i++)
			rouletteWheel[i] /= sum;

		return rouletteWheel;
	}

	/**
	 * FUSS selection: draws a fitness level uniformly over the population's range, widened by half
	 * a spacing at each end, and returns the member whose fitness is nearest. Isolated fitness
	 * values are therefore picked more often than crowded ones.
	 */
	final Individual getDiverseIndividualUsingFUSS() {
		Object[] sortedData = ShellSortIndividuals();
		Individual[] sortedPopulation = (Individual[]) sortedData[0];
		double[] sortedFitnesses = (double[]) sortedData[1];

		switch (fitnessFunction) {
		case MSE:
		case RMSE:
		case ABSOLUTE_ERROR:
		case AOREC:
			// Errors are mapped to 1/(e+1), so higher is better for every fitness function from
			// here on.
			for (int i = 0; i < popSize; i++)
				sortedFitnesses[i] = 1 / (sortedFitnesses[i] + 1);
			break;
		}

		// Example with a maximised score sorted as 0.6, 0.5, 0.2: the fittest value 0.6 exceeds
		// 0.2, so the values are reversed to 0.2, 0.5, 0.6 and reversed is set.
		double fittestValue = sortedFitnesses[0];
		double unfittestValue = sortedFitnesses[popSize - 1];
		boolean reversed = false;
		// The breaks must ascend for the binary search, so a descending order is reversed, and
		// fittestValue is made the largest value.
		if (fittestValue > unfittestValue) {
			for (int i = 0; i < popSize / 2; i++) {
				double temp = sortedFitnesses[i];
				sortedFitnesses[i] = sortedFitnesses[popSize - 1 - i];
				sortedFitnesses[popSize - 1 - i] = temp;
			}
			reversed = true;
		} else {
			fittestValue = unfittestValue;
			unfittestValue = sortedFitnesses[0];
		}

		// The spacing is the range divided by popSize-1, which is 0.2 in the example, so draws run
		// from 0.1 to 0.7.
		double gap = fittestValue - unfittestValue;
		gap /= (popSize - 1);

		double fittestGap = fittestValue + gap / 2.0;
		double unfittestGap = unfittestValue - gap / 2.0;
		double difference = fittestGap - unfittestGap;

		double randomFitness = rand.nextDouble() * difference + unfittestGap;

		// The breaks are midpoints between neighbours (0.35 and 0.55 in the example), with the
		// widened top, 0.7, last. The insertion point of the draw is the nearest member's position
		// in ascending order.
		double fitnessBreaks[] = new double[popSize];
		for (int i = 0; i < popSize - 1; i++)
			fitnessBreaks[i] = (sortedFitnesses[i] + sortedFitnesses[i + 1]) / 2.0;

		fitnessBreaks[popSize - 1] = fittestGap;

		int position = Arrays.binarySearch(fitnessBreaks, randomFitness);
		if (position < 0)
			position = -(position + 1);

		// Ascending positions are mapped back into the sorted order. A draw of 0.5 lands at 1 and
		// maps to 1, the 0.5 member; a draw of 0.65 lands at 2 and maps to 0, the 0.6 member.
		if (reversed)
			position = popSize - 1 - position;

		return (sortedPopulation[position]);
	}

	/**
	 * Returns the slot of the member whose neighbouring fitness gap is smallest, using the same
	 * heights as the FUSS wheel; ties go to the earlier sorted position. With sorted values 0,
	 * 0.1, 0.5, 1.0 the heights are 0.433, 0.5, 0.9 and 0.833, so the member at sorted position 0
	 * is returned.
	 */
	final int getCrowdedIndexUsingFUSS() {
		Object[] sortedData = ShellSortIndividuals();
		double[] sortedFitnesses = (double[]) sortedData[1];
		int[] sortedIndices = (int[]) sortedData[2];

		switch (fitnessFunction) {
		case MSE:
		case RMSE:
		case ABSOLUTE_ERROR:
		case AOREC:
			for (int i = 0; i < popSize; i++)
				sortedFitnesses[i] = 1 / (sortedFitnesses[i] + 1);
			break;
		}

		double[] distances = new double[popSize];
		if (sortedFitnesses[sortedFitnesses.length - 1] > sortedFitnesses[0]) {
			double difference = (sortedFitnesses[sortedFitnesses.length - 1] - sortedFitnesses[0])
					/ (popSize - 1);
			distances[0] = difference + sortedFitnesses[1] - sortedFitnesses[0];
			for (int i = 1; i < popSize - 1; i++)
				distances[i] = sortedFitnesses[i + 1] - sortedFitnesses[i - 1];

			distances[popSize - 1] = difference
					+ sortedFitnesses[sortedFitnesses.length - 1]
					- sortedFitnesses[sortedFitnesses.length - 2];
		} else {
			double difference = (sortedFitnesses[0] - sortedFitnesses[sortedFitnesses.length - 1])
					/ (popSize - 1);
			distances[0] = difference + sortedFitnesses[0] - sortedFitnesses[1];
			for (int i = 1; i < popSize - 1; i++)
				distances[i] = sortedFitnesses[i - 1] - sortedFitnesses[i + 1];

			distances[popSize - 1] = difference
					+ sortedFitnesses[sortedFitnesses.length - 2]
					- sortedFitnesses[sortedFitnesses.length - 1];
		}

		int smallestIndex = 0;
		double smallestValue = Double.MAX_VALUE;
		for (int i = 0; i < popSize; i++) {
			if (distances[i] < smallestValue) {
				smallestValue = distances[i];
				smallestIndex = i;
			}
		}
		return sortedIndices[smallestIndex];
	}

	/**
	 * Draws tournamentSize slots uniformly with replacement, so a member can appear twice, and
	 * returns the best by a comparison score. Returns null when popSize is smaller than
	 * tournamentSize.
	 */
	private Individual getBestIndividualFromTournament() {
		if (popSize < tournamentSize) {
			System.err
					.println("Population size ("
							+ popSize
							+ ") is less than tournament size ("
							+ tournamentSize
							+ ").No evolution will occur.");
			return null;
		}
		int individualIndex = (int) (rand.nextDouble() * popSize);
		Individual winner = individuals[individualIndex];
		double bestFitness = allFitnesses[individualIndex];
		double adjustedFitness;
		// The multi-objective score is dominatedCount - 1/shareValue, so among equal counts the
		// less crowded member wins: count 2 with share 2 gives 1.5, and without sharing every
		// count is lowered by 1. For maximised fitness the score is flipped to popSize minus the
		// score.
		if (performanceFunctions != null) {
			if (isMultiObjective) {
				adjustedFitness = dominatedCount[individualIndex] - 1.0
						/ getShareValue(individualIndex);
				if (fitnessFunction
						.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
						|| fitnessFunction.equals(FitnessFunction.AUROC)
						|| fitnessFunction
								.equals(FitnessFunction.SENSITIVITY)
						|| fitnessFunction
								.equals(FitnessFunction.SPECIFICITY)
						|| fitnessFunction.equals(FitnessFunction.PPV)
						|| fitnessFunction.equals(FitnessFunction.NPV)) {
					adjustedFitness = popSize - adjustedFitness;
				}
			} else {
				bestFitness = adjustFitnessForPerformance(individualIndex, bestFitness);
				// Single-objective scores are adjusted if scalarised, then shared. With no sharing
				// the share value is 1.0 and the score is unchanged.
				adjustedFitness = getSharedFitness(bestFitness,
						getShareValue(individualIndex));
			}
		} else
			adjustedFitness = getSharedFitness(bestFitness,
					getShareValue(individualIndex));

		for (int i = 1; i < this.tournamentSize; i++) {
			individualIndex = (int) (rand.nextDouble() * popSize);
			Individual testIndividual = individuals[individualIndex];
			bestFitness = allFitnesses[individualIndex];
			double adjustedFitness2;
			if (performanceFunctions != null) {
				if (isMultiObjective) {
					adjustedFitness2 = dominatedCount[individualIndex] - 1.0
							/ getShareValue(individualIndex);

					if (fitnessFunction
							.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
							|| fitnessFunction.equals(FitnessFunction.AUROC)
							|| fitnessFunction
									.equals(FitnessFunction.SENSITIVITY)
							|| fitnessFunction
									.equals(FitnessFunction.SPECIFICITY)
							|| fitnessFunction.equals(FitnessFunction.PPV)
							|| fitnessFunction.equals(FitnessFunction.NPV)) {
						adjustedFitness2 = popSize - adjustedFitness2;
					}
				} else {
					bestFitness = adjustFitnessForPerformance(individualIndex, bestFitness);
					adjustedFitness2 = getSharedFitness(bestFitness,
							getShareValue(individualIndex));
				}
			} else
				adjustedFitness2 = getSharedFitness(bestFitness, getShareValue(individualIndex));
			// The comparison is strict, so a tie keeps the earlier winner.
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (adjustedFitness2 < adjustedFitness) {
					adjustedFitness = adjustedFitness2;
					winner = testIndividual;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (adjustedFitness2 > adjustedFitness) {
					adjustedFitness = adjustedFitness2;
					winner = testIndividual;
				}
				break;
			}
		}
		return winner;
	}

	/**
	 * Worst-of-tournament over distinct slots; returns the Individual rather than its slot.
	 */
	private Individual getWorstIndividualFromTournament() {
		if (popSize < tournamentSize) {
			System.err
					.println("Population size is less than tournament size.No evolution will occur.");
			return null;
		}

		int[] randomIndices = Utils.getRandomIndices(popSize, tournamentSize);

		int individualIndex = randomIndices[0];
		Individual worstIndividual = individuals[individualIndex];
		double worstFitness = allFitnesses[individualIndex];
		double adjustedFitness;
		if (performanceFunctions != null) {
			if (isMultiObjective) {
				// In multi-objective mode, a member whose raw fitness equals bestTrainFitness has
				// its count lowered by 1, making it less likely to be picked as worst. Subtracting
				// 1/shareValue makes crowded members more likely to be removed. For maximised
				// fitness the score is negated, so a lower value means worse in both cases.
				if (worstFitness == bestTrainFitness) {
					adjustedFitness = dominatedCount[individualIndex] - 1.0;
				} else
					adjustedFitness = dominatedCount[individualIndex];
				adjustedFitness -= 1.0 / getShareValue(individualIndex);
				if (fitnessFunction
						.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
						|| fitnessFunction.equals(FitnessFunction.AUROC)
						|| fitnessFunction
								.equals(FitnessFunction.SENSITIVITY)
						|| fitnessFunction
								.equals(FitnessFunction.SPECIFICITY)
						|| fitnessFunction.equals(FitnessFunction.PPV)
						|| fitnessFunction.equals(FitnessFunction.NPV)) {
					adjustedFitness = -adjustedFitness;
				}
			} else {
				worstFitness = adjustFitnessForPerformance(individualIndex, worstFitness);
				adjustedFitness = worstFitness;
			}
		} else
			adjustedFitness = worstFitness;

		for (int i = 1; i < tournamentSize; i++) {
			individualIndex = randomIndices[i];
			Individual testIndividual = individuals[individualIndex];
			worstFitness = allFitnesses[individualIndex];
			double adjustedFitness2;
			if (performanceFunctions != null) {
				if (isMultiObjective) {
					if (worstFitness == bestTrainFitness)
						adjustedFitness2 = dominatedCount[individualIndex] - 1;
					else
						adjustedFitness2 = dominatedCount[individualIndex];
					adjustedFitness2 -= 1.0 / getShareValue(individualIndex);
					if (fitnessFunction
							.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
							|| fitnessFunction.equals(FitnessFunction.AUROC)
							|| fitnessFunction
									.equals(FitnessFunction.SENSITIVITY)
							|| fitnessFunction
									.equals(FitnessFunction.SPECIFICITY)
							|| fitnessFunction.equals(FitnessFunction.PPV)
							|| fitnessFunction.equals(FitnessFunction.NPV)) {
						adjustedFitness2 = -adjustedFitness2;
					}
				} else {
					worstFitness = adjustFitnessForPerformance(individualIndex, worstFitness);
					adjustedFitness2 = worstFitness;
				}
			} else
				adjustedFitness2 = worstFitness;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (adjustedFitness2 > adjustedFitness) {
					adjustedFitness = adjustedFitness2;
					worstIndividual = testIndividual;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (adjustedFitness2 < adjustedFitness) {
					adjustedFitness = adjustedFitness2;
					worstIndividual = testIndividual;
				}
				break;
			}
		}
		return worstIndividual;
	}

	/**
	 * Makes the same choice as getWorstIndividualFromTournament but returns the slot, which
	 * steadyStateEvolve overwrites. Returns -1 when popSize is below tournamentSize.
	 */
	private int getWorstIndexFromTournament() {
		if (popSize < tournamentSize) {
			System.err
					.println("Population size is less than tournament size.No evolution will occur.");
			return -1;
		}

		int[] randomIndices = null;
		if (tournamentSize <= popSize)
			randomIndices = Utils.getRandomIndices(popSize, tournamentSize);
		else {
			randomIndices = new int[tournamentSize];
			for (int i = 0; i < tournamentSize; i++)
				randomIndices[i] = (int) (rand.nextDouble() * popSize);
		}

		int individualIndex = randomIndices[0];
		double worstFitness = allFitnesses[individualIndex];
		double adjustedFitness;
		if (performanceFunctions != null) {
			if (isMultiObjective) {
				if (worstFitness == bestTrainFitness) {
					adjustedFitness = dominatedCount[individualIndex] - 1.0;
				} else
					adjustedFitness = dominatedCount[individualIndex];
				adjustedFitness -= 1.0 / getShareValue(individualIndex);
				if (fitnessFunction
						.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
						|| fitnessFunction.equals(FitnessFunction.AUROC)
						|| fitnessFunction
								.equals(FitnessFunction.SENSITIVITY)
						|| fitnessFunction
								.equals(FitnessFunction.SPECIFICITY)
						|| fitnessFunction.equals(FitnessFunction.PPV)
						|| fitnessFunction.equals(FitnessFunction.NPV)) {
					adjustedFitness = -adjustedFitness;
				}
			} else {
				worstFitness = adjustFitnessForPerformance(individualIndex, worstFitness);
				adjustedFitness = worstFitness;
			}
		} else
			adjustedFitness = worstFitness;

		// The comparison is strict, so ties keep the first sampled slot.
		int worstIndex = individualIndex;

		for (int i = 1; i < tournamentSize; i++) {
			individualIndex = randomIndices[i];
			worstFitness = allFitnesses[individualIndex];
			double adjustedFitness2;
			if (performanceFunctions != null) {
				if (isMultiObjective) {
					if (worstFitness == bestTrainFitness) {
						adjustedFitness2 = dominatedCount[individualIndex] - 1;
					} else
						adjustedFitness2 = dominatedCount[individualIndex];
					adjustedFitness2 -= 1.0 / getShareValue(individualIndex);
					if (fitnessFunction
							.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
							|| fitnessFunction.equals(FitnessFunction.AUROC)
							|| fitnessFunction
									.equals(FitnessFunction.SENSITIVITY)
							|| fitnessFunction
									.equals(FitnessFunction.SPECIFICITY)
							|| fitnessFunction.equals(FitnessFunction.PPV)
							|| fitnessFunction.equals(FitnessFunction.NPV)) {
						adjustedFitness2 = -adjustedFitness2;
					}
				} else {
					worstFitness = adjustFitnessForPerformance(individualIndex, worstFitness);
					adjustedFitness2 = worstFitness;
				}
			} else
				adjustedFitness2 = worstFitness;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (adjustedFitness2 > adjustedFitness) {
					adjustedFitness = adjustedFitness2;
					worstIndex = individualIndex;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (adjustedFitness2 < adjustedFitness) {
					adjustedFitness = adjustedFitness2;
					worstIndex = individualIndex;
				}
				break;
			}
		}
		return worstIndex;
	}

	/**
	 * Returns the scalarised score, which adds one [0, 1] term per performance function, weighted
	 * by its single-objective ratio. For minimised error it adds 1 - performance, so lower stays
	 * better; otherwise it adds the performance.
	 */
	final double adjustFitnessForPerformance(int index, double fitness) {
		if (performanceFunctions == null || isMultiObjective)
			return fitness;
		// Example: MSE 1 maps to 1 - 1/2 = 0.5. With one PROGRAM_LENGTH function, length 10 gives
		// the term 0.1, and ratio 1 adds 0.9, for a score of 1.4. AUROC 0.9 becomes 0.8 before any
		// terms are added.
		if (fitnessFunction.equals(FitnessFunction.AUROC))
			fitness = fitness * 2.0 - 1.0;
		else if (fitnessFunction.equals(FitnessFunction.MSE)
				|| fitnessFunction.equals(FitnessFunction.RMSE)
				|| fitnessFunction.equals(FitnessFunction.ABSOLUTE_ERROR)
				|| fitnessFunction.equals(FitnessFunction.AOREC))
			fitness = 1 - 1.0 / (fitness + 1);
		for (int i = 0; i < performanceFunctions.length; i++) {
			double performance = 0.0;
			switch (performanceFunctions[i]) {
			case DIVERSITY_DISTANCE:
				// The diversity term is the member's mean squared distance to the other members,
				// as stored.
				performance = getAverageSquaredDistance(index);
				break;
			case FUNCTION_COMPLEXITY:
				// Complexity c gives 1/(c+1), so 3 gives 0.25; length L gives 1/L.
				performance = 1.0 / (functionComplexities[index] + 1.0);
				break;
			case PROGRAM_LENGTH:
				performance = 1.0 / individuals[index].getLength();
				break;
			case VARIABLE_MIN:
				performance = 1.0 - (double) noInputsUsed[index]
						/ popDescriptor.getInputs().length;
				break;
			case VARIABLE_MAX:
				performance = (double) noInputsUsed[index]
						/ popDescriptor.getInputs().length;
				break;
			}
			// COMBINED_CLASSIFICATION_ERROR is not mapped above, but it is treated as an error
			// here and adds 1 - term.
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				fitness += singleObjectiveRatio[i] * (1.0 - performance);
				break;
			default:
				fitness += singleObjectiveRatio[i] * performance;
				break;
			}
		}
		return fitness;
	}

	/**
	 * Crowding must make a score look worse, so a minimised score is multiplied by its share
	 * value and a maximised one divided by it.
	 */
	final double getSharedFitness(double fitness, double shareValue) {
		// Example: MSE 0.2 with share value 3 becomes 0.6, and AUROC 0.9 with share value 3
		// becomes 0.3.
		switch (fitnessFunction) {
		case MSE:
		case RMSE:
		case ABSOLUTE_ERROR:
		case AOREC:
		case COMBINED_CLASSIFICATION_ERROR:
			return fitness * shareValue;
		default:
			return fitness / shareValue;
		}
	}

	/**
	 * Share value for one slot; it is 1.0 when sharing is off or the share type is unknown.
	 */
	final double getShareValue(int index) {
		if (fitnessShare == null)
			return 1.0;
		double shareValue;
		switch (shareType) {
		case GENE_DISTANCE:
			shareValue = fitnessShare.getShareValuesFromSquaredDistances(
					allSquaredDistances, index);
			break;
		// Without weightings or performance functions, sharing uses fitness alone.
		case OBJECTIVE_FUNCTION:
			if (shareWeightings == null || performanceFunctions == null)
				shareValue = fitnessShare
						.getShareValuesFromSingleObjective(allFitnesses, index);
			else
				// Every individual's objectives are needed, since the share value counts its
				// neighbours among them.
				shareValue = getAllShareValues()[index];
			break;
		default:
			return 1.0;
		}
		return shareValue;
	}

	/**
	 * Share values for every slot, or null for an unknown share type. fitnessShare must be
	 * non-null here.
	 */
	final double[] getAllShareValues() {
		double[] shareValues = new double[popSize];
		double[] performances;
		switch (shareType) {
		case GENE_DISTANCE:
			shareValues = fitnessShare
					.getShareValuesFromSquaredDistances(allSquaredDistances);
			break;
		case OBJECTIVE_FUNCTION:
			if (shareWeightings == null || performanceFunctions == null)
				shareValues = fitnessShare
						.getShareValuesFromSingleObjective(allFitnesses);
			else {
				// Each row is [fitness, objective 1, objective 2, ...] holding raw values: mean
				// squared distance, complexity or input count. A PROGRAM_LENGTH column is left at
				// 0.
				double[][] fitnessValues = new double[popSize][1 + performanceFunctions.length];
				for (int j = 0; j < popSize; j++) {
					performances = new double[1 + performanceFunctions.length];
					performances[0] = allFitnesses[j];
					for (int i = 0; i < performanceFunctions.length; i++) {
						switch (performanceFunctions[i]) {
						case DIVERSITY_DISTANCE:
							performances[i + 1] = getAverageSquaredDistance(j);
							break;
						case FUNCTION_COMPLEXITY:
							performances[i + 1] = functionComplexities[j];
							break;
						case PROGRAM_LENGTH:
							break;
						case VARIABLE_MIN:
							performances[i + 1] = noInputsUsed[j];
							break;
						case VARIABLE_MAX:
							performances[i + 1] = noInputsUsed[j];
							break;
						}
					}
					fitnessValues[j] = performances;
				}
				shareValues = fitnessShare
						.getShareValuesFromMultipleObjectives(fitnessValues,
								shareWeightings);
			}
			break;
		default:
			System.err.println("Unknown ShareType.");
			return null;
		}
		return shareValues;
	}

	/**
	 * Sets collection on the population and on both current operators, which keeps the
	 * per-offspring records and the operator records in step. A Mutation or Crossover set later is
	 * not switched by this call.
	 */
	public void collectTransmissionInfo(boolean collectTransmissionInfo) {
		this.collectTransmissionInfo = collectTransmissionInfo;
		mut.collectTransmissionInfo(collectTransmissionInfo);
		crossover.collectTransmissionInfo(collectTransmissionInfo);
	}

	/**
	 * A non-positive frequency keeps the current one. The file is opened only when evolve starts
	 * with collection on.
	 */
	public void setTransmissionWritingParameters(int writingFrequency,
			String fileName) {
		if (writingFrequency > 0)
			transmissionWritingFrequency = writingFrequency;
		transmissionInfoFile = fileName;
	}

	public Vector<Vector<double[]>> getTransmissionInfo() {
		return transmissionInfo;
	}

	/**
	 * Turns the running sums into averages in the same array and returns it. A column with no
	 * finite correlation has count 0 and gives NaN. Returns null before any collection.
	 */
	public double[] getAverageCutDepthCorrelation() {
		if (cumulativeCutDepthCorrelation == null) {
			return null;
		}
		for (int i = 0; i < cumulativeCutDepthCorrelation.length; i++)
			cumulativeCutDepthCorrelation[i] /= cutDepthCorrCount[i];
		return cumulativeCutDepthCorrelation;
	}

	public Vector<double[]> getAllCutDepthCorrelations() {
		return allCutDepthCorrelations;
	}

	final void setFitnessValues(double[][] inputs, double[] targets)
			throws InvalidInputSizeException {
		// Rescores every live slot, rebuilding allFitnesses at size popSize and resetting best and
		// average. The best starts at +MAX_VALUE for errors and -MAX_VALUE for scores, so the
		// first member replaces it.
		allFitnesses = new double[popSize];
		averageTrainFitness = 0;
		bestTrainFitness = Double.MAX_VALUE;
		if (fitnessFunction.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
				|| fitnessFunction.equals(FitnessFunction.AUROC)
				|| fitnessFunction.equals(FitnessFunction.SENSITIVITY)
				|| fitnessFunction.equals(FitnessFunction.SPECIFICITY)
				|| fitnessFunction.equals(FitnessFunction.PPV)
				|| fitnessFunction.equals(FitnessFunction.NPV))
			bestTrainFitness = (-Double.MAX_VALUE);
		double fitness;
		for (int i = 0; i < popSize; i++) {
			fitness = 0.0;
			switch (fitnessFunction) {
			case MSE:
				fitness = individuals[i].getMSE(inputs, targets);
				if (fitness < bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case RMSE:
				fitness = individuals[i].getRMSE(inputs, targets);
				if (fitness < bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case ABSOLUTE_ERROR:
				fitness = individuals[i].getAbsoluteError(inputs, targets);
				if (fitness < bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case AOREC:
				fitness = individuals[i].getAOREC(inputs, targets,
						aurocSampleSize, recFitnessFunction);
				if (fitness < bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			// Training scoring passes true flags to the combined error and AUROC calls, where
			// validation scoring passes false.
			case COMBINED_CLASSIFICATION_ERROR:
				fitness = individuals[i].getCombinedClassificationError(inputs,
						targets, aurocSampleSize, true, true, true);
				if (fitness < bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case NUMBER_CORRECT_BINARY:
				fitness = individuals[i].getNumberCorrectBinary(inputs, targets);
				if (fitness > bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case AUROC:
				fitness = individuals[i].getAUROC(inputs, targets,
						aurocSampleSize, true, true);
				if (fitness > bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case SENSITIVITY:
				fitness = individuals[i].getSensitivity(inputs, targets);
				if (fitness > bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case SPECIFICITY:
				fitness = individuals[i].getSpecificity(inputs, targets);
				if (fitness > bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case PPV:
				fitness = individuals[i].getPositivePredictiveValue(inputs,
						targets);
				if (fitness > bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case NPV:
				fitness = individuals[i].getNegativePredictiveValue(inputs,
						targets);
				if (fitness > bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			}
			allFitnesses[i] = fitness;
			averageTrainFitness += fitness;
		}
		// The NaN check has an effect only when assertions are enabled.
		if (Double.isNaN(averageTrainFitness))
			assert false;
		averageTrainFitness /= popSize;
	}

	/**
	 * Rescans the stored fitnesses for the best slot without rescoring; this is needed after slots
	 * shift.
	 */
	private void setBestFitness() {
		bestTrainFitness = Double.MAX_VALUE;
		if (fitnessFunction.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
				|| fitnessFunction.equals(FitnessFunction.AUROC)
				|| fitnessFunction.equals(FitnessFunction.SENSITIVITY)
				|| fitnessFunction.equals(FitnessFunction.SPECIFICITY)
				|| fitnessFunction.equals(FitnessFunction.PPV)
				|| fitnessFunction.equals(FitnessFunction.NPV))
			bestTrainFitness = (-Double.MAX_VALUE);
		for (int i = 0; i < popSize; i++) {
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (allFitnesses[i] < bestTrainFitness) {
					bestTrainFitness = allFitnesses[i];
					bestIndex = i;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (allFitnesses[i] > bestTrainFitness) {
					bestTrainFitness = allFitnesses[i];
					bestIndex = i;
				}
				break;
			}
		}
	}

	/**
	 * Computes best and average from stored fitnesses only; it is used after steady-state or
	 * truncation steps have changed slots one by one.
	 */
	final void setSummaryFitnessValues() {
		averageTrainFitness = 0;
		bestTrainFitness = Double.MAX_VALUE;
		if (fitnessFunction.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
				|| fitnessFunction.equals(FitnessFunction.AUROC)
				|| fitnessFunction.equals(FitnessFunction.SENSITIVITY)
				|| fitnessFunction.equals(FitnessFunction.SPECIFICITY)
				|| fitnessFunction.equals(FitnessFunction.PPV)
				|| fitnessFunction.equals(FitnessFunction.NPV))
			bestTrainFitness = (-Double.MAX_VALUE);
		double fitness;
		for (int i = 0; i < popSize; i++) {
			fitness = allFitnesses[i];
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (fitness < bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (fitness > bestTrainFitness) {
					bestTrainFitness = fitness;
					bestIndex = i;
				}
				break;
			}
			averageTrainFitness += fitness;
		}
		averageTrainFitness /= popSize;
	}

	/**
	 * Scores the current population on validation data, setting averageValidationFitness,
	 * bestValidationFitness and bestValidationIndex; per-member validation scores are not kept.
	 * Null data leave all three unchanged.
	 */
	final void setValidationFitnessValues(double[][] inputs, double[] targets)
			throws InvalidInputSizeException {
		if (inputs == null || targets == null)
			return;
		averageValidationFitness = 0;
		bestValidationFitness = Double.MAX_VALUE;
		if (fitnessFunction.equals(FitnessFunction.NUMBER_CORRECT_BINARY)
				|| fitnessFunction.equals(FitnessFunction.AUROC)
				|| fitnessFunction.equals(FitnessFunction.SENSITIVITY)
				|| fitnessFunction.equals(FitnessFunction.SPECIFICITY)
				|| fitnessFunction.equals(FitnessFunction.PPV)
				|| fitnessFunction.equals(FitnessFunction.NPV))
			bestValidationFitness = (-Double.MAX_VALUE);
		double fitness;
		for (int i = 0; i < popSize; i++) {
			fitness = 0.0;
			switch (fitnessFunction) {
			case MSE:
				fitness = individuals[i].getMSE(inputs, targets);
				if (fitness < bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case RMSE:
				fitness = individuals[i].getRMSE(inputs, targets);
				if (fitness < bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case ABSOLUTE_ERROR:
				fitness = individuals[i].getAbsoluteError(inputs, targets);
				if (fitness < bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case AOREC:
				fitness = individuals[i].getAOREC(inputs, targets,
						aurocSampleSize, recFitnessFunction);
				if (fitness < bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case COMBINED_CLASSIFICATION_ERROR:
				fitness = individuals[i].getCombinedClassificationError(inputs,
						targets, aurocSampleSize, false, false, false);
				if (fitness < bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case NUMBER_CORRECT_BINARY:
				fitness = individuals[i].getNumberCorrectBinary(inputs, targets);
				if (fitness > bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case AUROC:
				fitness = individuals[i].getAUROC(inputs, targets,
						aurocSampleSize, false, false);
				if (fitness > bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case SENSITIVITY:
				fitness = individuals[i].getSensitivity(inputs, targets);
				if (fitness > bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case SPECIFICITY:
				fitness = individuals[i].getSpecificity(inputs, targets);
				if (fitness > bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case PPV:
				fitness = individuals[i].getPositivePredictiveValue(inputs,
						targets);
				if (fitness > bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			case NPV:
				fitness = individuals[i].getNegativePredictiveValue(inputs,
						targets);
				if (fitness > bestValidationFitness) {
					bestValidationFitness = fitness;
					bestValidationIndex = i;
				}
				break;
			}
			averageValidationFitness += fitness;
		}
		averageValidationFitness /= popSize;
	}

	/**
	 * Sorts the current population by allFitnesses, best first.
	 */
	public Object[] ShellSortIndividuals() {
		return ShellSortIndividuals(individuals, allFitnesses, fitnessFunction);
	}

	/**
	 * Sorts the current population by the given values; true means ascending.
	 */
	public Object[] ShellSortIndividuals(double[] fitnessVals,
			boolean isMinimisation) {
		return ShellSortIndividuals(individuals, fitnessVals, isMinimisation);
	}

	/**
	 * Errors sort ascending and scores descending, so position 0 holds the best in both cases.
	 * Returns null for an unknown fitness function.
	 */
	public static Object[] ShellSortIndividuals(Individual[] inds,
			double[] fitnessVals, FitnessFunction fitnessFunction) {
		switch (fitnessFunction) {
		case MSE:
		case RMSE:
		case ABSOLUTE_ERROR:
		case AOREC:
		case COMBINED_CLASSIFICATION_ERROR:
			return ShellSortIndividuals(inds, fitnessVals, true);
		case NUMBER_CORRECT_BINARY:
		case AUROC:
		case SENSITIVITY:
		case SPECIFICITY:
		case PPV:
		case NPV:
			return ShellSortIndividuals(inds, fitnessVals, false);
		default:
			System.err.println("Unknown FitnessFunction used in ShellSort.");
			return null;
		}
	}

	/**
	 * Shell sort with gaps 1, 4, 13, 40, ... applied to clones of the arrays, leaving the inputs
	 * unchanged. Returns {sorted individuals, sorted values, original index of each sorted
	 * position}. For example, 20 members give gaps 13, 4 and 1. Equal values may change order.
	 */
	public static Object[] ShellSortIndividuals(Individual[] individuals,
			double[] fitnessVals, boolean isIncreasing) {
		int popSize = individuals.length;
		Individual[] sortedPopulation = individuals.clone();
		double[] sortedFitnesses = fitnessVals.clone();
		int[] originalIndices = new int[popSize];
		for (int i = 0; i < popSize; i++)
			originalIndices[i] = i;

		int startValue = 1;

		while (startValue * 3 + 1 < popSize)
			startValue = 3 * startValue + 1;

		double currFit;
		Individual currCand;
		int currIndex;
		int counter;
		while (startValue > 0) {
			for (int i = startValue - 1; i < popSize; i++) {
				currFit = sortedFitnesses[i];
				currCand = sortedPopulation[i];
				currIndex = originalIndices[i];

				counter = i;


				// isIncreasing true moves larger values to the right, giving ascending order;
				// false gives descending order.
				if (isIncreasing) {
					while (counter >= startValue
							&& sortedFitnesses[counter - startValue] > currFit) {
						sortedFitnesses[counter] = sortedFitnesses[counter
								- startValue];
						sortedPopulation[counter] = sortedPopulation[counter
								- startValue];
						originalIndices[counter] = originalIndices[counter
								- startValue];

						counter -= startValue;
					}
				} else {
					while (counter >= startValue
							&& sortedFitnesses[counter - startValue] < currFit) {
						sortedFitnesses[counter] = sortedFitnesses[counter
								- startValue];
						sortedPopulation[counter] = sortedPopulation[counter
								- startValue];
						originalIndices[counter] = originalIndices[counter
								- startValue];

						counter -= startValue;
					}
				}

				sortedFitnesses[counter] = currFit;
				sortedPopulation[counter] = currCand;
				originalIndices[counter] = currIndex;
			}

			startValue /= 3;
		}
		Object[] results = new Object[3];
		results[0] = sortedPopulation;
		results[1] = sortedFitnesses;
		results[2] = originalIndices;
		return results;
	}

	@Override
	public double getBestTrainingFitness() {
		return bestTrainFitness;
	}

	@Override
	public double getBestValidationFitness() {
		return bestValidationFitness;
	}

	@Override
	public double getAverageTrainingFitness() {
		return averageTrainFitness;
	}

	@Override
	public double getAverageValidationFitness() {
		return this.averageValidationFitness;
	}

	/**
	 * Mean fitness on the given data. With doCalculation it rescores each member with useSaved
	 * false; otherwise it averages the stored training fitnesses, and the data are only checked
	 * for null.
	 */
	public double getAverageFitness(double[][] inputs, double[] targets,
			boolean doCalculation) throws InvalidInputSizeException {
		if (inputs == null || targets == null)
			throw new InvalidInputSizeException();
		double averageFitness = 0.0;
		double fitness;
		for (int i = 0; i < popSize; i++) {
			if (doCalculation) {
				fitness = getFitness(individuals[i], inputs, targets, false);
			} else
				fitness = allFitnesses[i];
			averageFitness += fitness;
		}
		return averageFitness / popSize;
	}

	/**
	 * Default scoring with saved values allowed, as used during evolution.
	 */
	final double getFitness(Individual ind, double[][] inputs, double[] targets)
			throws InvalidInputSizeException {
		return getFitness(ind, inputs, targets, true);
	}

	/**
	 * Without useSaved, AUROC and combined error are computed on the data given and not stored
	 * over the saved training score.
	 */
	final double getFitness(Individual ind, double[][] inputs, double[] targets,
			boolean useSaved) throws InvalidInputSizeException {
		double indFitness = Double.NaN;
		switch (fitnessFunction) {
		case MSE:
			indFitness = ind.getMSE(inputs, targets);
			break;
		case RMSE:
			indFitness = ind.getRMSE(inputs, targets);
			break;
		case ABSOLUTE_ERROR:
			indFitness = ind.getAbsoluteError(inputs, targets);
			break;
		case AOREC:
			indFitness = ind.getAOREC(inputs, targets, aurocSampleSize,
					recFitnessFunction);
			break;
		case COMBINED_CLASSIFICATION_ERROR:
			indFitness = ind.getCombinedClassificationError(inputs, targets,
					aurocSampleSize, useSaved, useSaved, useSaved);
			break;
		case NUMBER_CORRECT_BINARY:
			indFitness = ind.getNumberCorrectBinary(inputs, targets);
			break;
		case AUROC:
			indFitness = ind.getAUROC(inputs, targets, aurocSampleSize,
					useSaved, useSaved);
			break;
		case SENSITIVITY:
			indFitness = ind.getSensitivity(inputs, targets);
			break;
		case SPECIFICITY:
			indFitness = ind.getSpecificity(inputs, targets);
			break;
		case PPV:
			indFitness = ind.getPositivePredictiveValue(inputs, targets);
			break;
		case NPV:
			indFitness = ind.getNegativePredictiveValue(inputs, targets);
			break;
		}
		return indFitness;
	}

	/**
	 * Raw objective values for a candidate, in performanceFunctions order: mean squared distance
	 * to the current population, complexity, node count or distinct inputs. The distance mean
	 * divides by popSize and includes the candidate's own copy if it is already a member.
	 */
	final double[] getPerformances(Individual ind) {
		if (performanceFunctions == null)
			return new double[0];
		int perfFuncLength = performanceFunctions.length;
		double[] performances = new double[perfFuncLength];

		for (int i = 0; i < perfFuncLength; i++) {
			switch (performanceFunctions[i]) {
			case DIVERSITY_DISTANCE:
				performances[i] = getAverageSquaredDistance(ind);
				break;
			case FUNCTION_COMPLEXITY:
				performances[i] = getComplexity(ind);
				break;
			case PROGRAM_LENGTH:
				performances[i] = ind.getLength();
				break;
			case VARIABLE_MIN:
				performances[i] = getNumberOfInputsUsed(ind);
				break;
			case VARIABLE_MAX:
				performances[i] = getNumberOfInputsUsed(ind);
				break;
			}
		}
		return performances;
	}

	public void setMaximumIndividualLength(int maximumLength) {
		if (maximumLength > 0)
			this.maximumLength = maximumLength;
	}

	public int getMaximumIndividualLength() {
		return maximumLength;
	}

	public void setMaximumIndividualDepth(int maximumDepth) {
		if (maximumDepth > 0)
			this.maximumDepth = maximumDepth;
	}

	public int getMaximumIndividualDepth() {
		return this.maximumDepth;
	}

	public double getAverageIndividualLength() {
		double averageLength = 0.0;
		for (int i = 0; i < popSize; i++)
			averageLength += individuals[i].getLength();
		return averageLength / popSize;
	}

	/**
	 * Share of distinct trees, (distinct - 1)/(popSize - 1). For A, A, B, C, C there are 3
	 * distinct trees, giving (3 - 1)/4 = 0.5; all equal gives 0 and all distinct gives 1.
	 */
	public double getDiversity() {
		if (popSize == 1)
			return 0.0;

		boolean[] flags = new boolean[popSize];
		int numberIdentical = popSize;
		for (int i = 0; i < popSize - 1; i++) {
			if (flags[i])
				continue;
			for (int j = i + 1; j < popSize; j++) {
				if (flags[j])
					continue;
				if (individuals[i].equals(individuals[j])) {
					flags[j] = true;
					numberIdentical--;
				}
			}
		}
		return (double) (numberIdentical - 1) / (double) (popSize - 1);
	}

	/**
	 * Comparing each member only with its predecessor is enough when equals is transitive.
	 */
	public boolean hasNoDiversity() {
		if (popSize == 1)
			return true;
		for (int i = 1; i < popSize; i++)
			if (!individuals[i].equals(individuals[i - 1]))
				return false;
		return true;
	}

	/**
	 * bestIndex is kept current by the scoring and update methods above.
	 */
	public Individual getBestIndividual() {
		return individuals[bestIndex];
	}

	/**
	 * Returns null until validation data have been scored.
	 */
	public Individual getBestValidatedIndividual() {
		if (bestValidationIndex < 0)
			return null;
		return individuals[bestValidationIndex];
	}

	public void setRankGradient(double rankGradient) {
		this.rankGradient = rankGradient;
	}

	public double getRankGradient() {
		return rankGradient;
	}

	public void setBroodUse(boolean useBrood) {
		crossover.setBroodUse(useBrood);
	}

	public boolean getBroodUse() {
		return crossover.getBroodUse();
	}

	public void setKeepDominated(boolean keepDominated) {
		this.keepDominatedIndividuals = keepDominated;
	}

	public boolean getKeepDominated() {
		return keepDominatedIndividuals;
	}

	/**
	 * Rejects mu outside 1..popSize, a non-positive lambda and, without parents in the pool, a
	 * lambda not above mu (mu 4 with lambda 4, for example). A rejected call changes nothing.
	 */
	public void setTruncationParameters(boolean parentsInTruncationPool,
			int mu, int lambda) {
		if (mu <= 0 || mu > popSize || lambda <= 0
				|| (!parentsInTruncationPool && lambda <= mu)) {
			System.err.println("Invalid truncation parameters.");
			return;
		}
		this.parentsInTruncationPool = parentsInTruncationPool;
		this.mu = mu;
		this.lambda = lambda;
	}

	/**
	 * Returns a copy of the fitness array, so callers cannot change the stored fitness.
	 */
	public double[] getFitnesses() {
		return allFitnesses.clone();
	}

	public FitnessFunction getFitnessFunction() {
		return fitnessFunction;
	}

	public void setFitnessFunction(FitnessFunction fitFunc) {
		fitnessFunction = fitFunc;
	}

	/**
	 * Sets the objectives and the mode before evolve. Weights are reset to 1.0 only when their
	 * count differs from the length of the new list, so weights set earlier for a list of the same
	 * length are kept.
	 */
	public void setPerformanceFunctions(PerformanceFunction[] perfFunctions,
			boolean multiObjective) {
		performanceFunctions = perfFunctions;
		isMultiObjective = multiObjective;
		int popDescrLength = perfFunctions.length;
		if (singleObjectiveRatio == null
				|| singleObjectiveRatio.length != popDescrLength) {
			singleObjectiveRatio = new double[popDescrLength];
			for (int i = 0; i < popDescrLength; i++)
				singleObjectiveRatio[i] = 1.0;
		}
	}

	/**
	 * Copies the weights. Before performance functions are set any length is accepted, and
	 * setPerformanceFunctions later resets the weights to 1.0 if the lengths differ; after that
	 * the length has to match.
	 */
	public boolean setSingleObjectiveRatio(double[] ratio) {
		int popDescrLength = performanceFunctions == null ? ratio.length
				: performanceFunctions.length;
		if (performanceFunctions == null || ratio.length == popDescrLength) {
			singleObjectiveRatio = new double[popDescrLength];
			for (int i = 0; i < popDescrLength; i++) {
				singleObjectiveRatio[i] = ratio[i];
			}
			return true;
		} else {
			System.err
					.println("Invalid ratio length for single objective performance function.");
			return false;
		}
	}

	public PerformanceFunction[] getPerformanceFunctions() {
		return performanceFunctions;
	}

	public boolean getMultiObjective() {
		return isMultiObjective;
	}

	/**
	 * Brood data are handed to the crossover in evolve, so a crossover set before evolve still
	 * receives them.
	 */
	public void setCrossover(Crossover newCrossover) {
		crossover = newCrossover;
	}

	public Crossover getCrossover() {
		return crossover;
	}

	public void setMutation(Mutation newMutation) {
		mut = newMutation;
	}

	public Mutation getMutation() {
		return mut;
	}

	/**
	 * Fills noInputsUsed for every live slot.
	 */
	final void setAllNumberOfInputsUsed() {
		noInputsUsed = new int[popSize];
		for (int i = 0; i < popSize; i++) {
			noInputsUsed[i] = getNumberOfInputsUsed(individuals[i]);
		}
	}

	/**
	 * Counts distinct Input nodes using Vector.contains, which compares with equals; nodes x0, x1,
	 * x0 give 2.
	 */
	final int getNumberOfInputsUsed(Individual ind) {
		final Vector<Component> nodes = ind.getNodes();
		Component comp;
		Vector<Input> inputs = new Vector<Input>();
		int inputCount = 0;
		for (int i = 0; i < nodes.size(); i++) {
			comp = nodes.get(i);
			if ((comp instanceof Input) && !inputs.contains(comp)) {
				inputs.add((Input) comp);
				inputCount++;
			}
		}
		return inputCount;
	}

	final void setAllComplexities() {
		functionComplexities = new int[popSize];
		for (int i = 0; i < popSize; i++) {
			functionComplexities[i] = getComplexity(individuals[i]);
		}
	}

	/**
	 * Sums getComplexity over Function nodes; other node types add nothing.
	 */
	final int getComplexity(Individual ind) {
		final Vector<Component> nodes = ind.getNodes();
		Component comp;
		int complexity = 0;
		for (int i = 0; i < nodes.size(); i++) {
			comp = nodes.get(i);
			if (comp instanceof Function) {
				complexity += ((Function) comp).getComplexity();
			}
		}
		return complexity;
	}

	/**
	 * Reads functionComplexities, so setAllComplexities must have run for the current population.
	 */
	public double getAverageComplexity() {
		double averageComplexity = 0.0;
		for (int i = 0; i < popSize; i++) {
			averageComplexity += functionComplexities[i];
		}
		return averageComplexity / popSize;
	}

	/**
	 * Fills only the upper triangle, popSize*(popSize-1)/2 distances; 100 members give 4950.
	 */
	final void setAllDistances() {
		allSquaredDistances = new double[popSize][popSize];
		for (int i = 0; i < popSize; i++) {
			for (int j = i + 1; j < popSize; j++) {
				allSquaredDistances[i][j] = Math.pow(getDistance(i, j), 2);
			}
		}
	}

	public final double[][] getAllSquaredDistances(boolean setAgain) {
		if (allSquaredDistances == null || setAgain) {
			setAllDistances();
		}
		// clone copies the outer array only; the rows are the stored rows themselves.
		return allSquaredDistances.clone();
	}

	/**
	 * Full rows of squared distances for the given slots. They are computed from the trees when
	 * forced or when no matrix exists; otherwise they are read from the upper triangle in both
	 * orientations.
	 */
	public final double[][] getSquaredDistances(int[] indexArray, boolean setAgain) {
		int arrLength = indexArray.length;
		double[][] squaredDistances = new double[arrLength][popSize];
		if (allSquaredDistances == null || setAgain) {
			for (int i = 0; i < arrLength; i++) {
				for (int j = 0; j < popSize; j++) {
					squaredDistances[i][j] = Math
							.pow(getDistance(indexArray[i], j), 2);
				}
			}
		} else {
			for (int i = 0; i < arrLength; i++) {
				for (int j = 0; j < popSize; j++) {
					if (j > indexArray[i])
						squaredDistances[i][j] = allSquaredDistances[indexArray[i]][j];
					else
						squaredDistances[i][j] = allSquaredDistances[j][indexArray[i]];
				}
			}
		}
		return squaredDistances;
	}

	/**
	 * Mean over the other popSize - 1 members; with a single member this is 0/0, which gives NaN.
	 */
	public double getAverageSquaredDistance(int individualIndex) {
		if (allSquaredDistances == null)
			this.setAllDistances();
		double totalSquaredDistance = 0.0;
		for (int i = 0; i < popSize; i++) {
			if (i < individualIndex)
				totalSquaredDistance += allSquaredDistances[i][individualIndex];
			else if (i > individualIndex)
				totalSquaredDistance += allSquaredDistances[individualIndex][i];
		}
		return totalSquaredDistance / (popSize - 1);
	}

	/**
	 * Adds the distance to an extra tree to the popSize - 1 stored distances and divides by
	 * popSize, treating the extra tree as one more neighbour.
	 */
	public double getAverageSquaredDistance(int individualIndex,
			Individual extraInd) {
		if (allSquaredDistances == null)
			this.setAllDistances();
		double totalSquaredDistance = 0.0;
		for (int i = 0; i < popSize; i++) {
			if (i < individualIndex)
				totalSquaredDistance += allSquaredDistances[i][individualIndex];
			else if (i > individualIndex)
				totalSquaredDistance += allSquaredDistances[individualIndex][i];
		}
		totalSquaredDistance += Math.pow(getDistance(extraInd, individualIndex),
				2);
		return totalSquaredDistance / popSize;
	}

	/**
	 * Mean over all popSize members, including a member that is the same tree.
	 */
	public double getAverageSquaredDistance(Individual ind) {
		double totalSquaredDistance = 0.0;
		for (int i = 0; i < popSize; i++) {
			totalSquaredDistance += Math.pow(getDistance(ind, i), 2);
		}
		return totalSquaredDistance / popSize;
	}

	public void setFitnessShare(FitnessShare fitnShare, ShareType type) {
		fitnessShare = fitnShare;
		shareType = type;
	}

	public FitnessShare getFitnessShare() {
		return fitnessShare;
	}

	public ShareType getShareType() {
		return shareType;
	}

	public void setShareWeightings(double[] weightings, boolean setAgain) {
		shareWeightings = weightings;
	}

	public double[] getShareWeightings() {
		return shareWeightings;
	}

	final double getDistance(Individual ind1, int individualIndex) {
		return getDistance(ind1, individuals[individualIndex]);
	}

	final double getDistance(Individual ind1, Individual ind2) {
		return Utils.getDistance(ind1, ind2);
	}

	final double getDistance(int indIndex1, int indIndex2) {
		return getDistance(individuals[indIndex1], indIndex2);
	}

	/**
	 * Offers a candidate to a population in which no member is dominated. It rejects the candidate
	 * if any member dominates it or equals it. Otherwise it appends the candidate as the last
	 * slot, grows every per-slot array, updates dominance and best, and prunes the members it now
	 * dominates. Returns whether the candidate was added.
	 */
	private boolean addIndividual(Individual addInd, double indFitness) {
		double[] performances = getPerformances(addInd);
		// domStat[i][0] is true when member i dominates the candidate.
		boolean[][] domStat = getDominanceStatus(indFitness, performances);
		for (int i = 0; i < domStat.length; i++) {
			if (domStat[i][0])
				return false;
			if (addInd.equals(individuals[i]))
				return false;
		}
		int popSizeExtra = popSize + 1;

		Individual[] newInd = new Individual[popSizeExtra];
		double[] newFit = new double[popSizeExtra];
		double[][] newDist;

		for (int i = 0; i < popSize; i++) {
			newInd[i] = individuals[i];
			newFit[i] = allFitnesses[i];
		}
		newInd[popSize] = addInd;
		individuals = newInd;
		newFit[popSize] = indFitness;
		allFitnesses = newFit;
		popSize = popSizeExtra;

		boolean distanceSet = false;
		for (int i = 0; i < performanceFunctions.length; i++) {
			switch (performanceFunctions[i]) {
			case DIVERSITY_DISTANCE:
				// The grown matrix copies the old upper triangle and adds a last column holding
				// the candidate's distances.
				newDist = new double[popSize][popSize];
				for (int j = 0; j < popSize - 1; j++) {
					for (int k = j + 1; k < popSize - 1; k++) {
						newDist[j][k] = allSquaredDistances[j][k];
					}
					newDist[j][popSize - 1] = Math.pow(getDistance(addInd, j),
							2);
				}
				allSquaredDistances = newDist;
				distanceSet = true;
				break;
			case FUNCTION_COMPLEXITY:
				int[] newCompl = new int[popSize];
				for (int j = 0; j < popSize - 1; j++) {
					newCompl[j] = functionComplexities[j];
				}
				newCompl[popSize - 1] = (int) performances[i];
				functionComplexities = newCompl;
				break;
			case PROGRAM_LENGTH:
				break;
			case VARIABLE_MIN:
				int[] newNoInputs = new int[popSize];
				for (int j = 0; j < popSize - 1; j++) {
					newNoInputs[j] = noInputsUsed[j];
				}
				newNoInputs[popSize - 1] = (int) performances[i];
				noInputsUsed = newNoInputs;
				break;
			case VARIABLE_MAX:
				int[] newNoInputs2 = new int[popSize];
				for (int j = 0; j < popSize - 1; j++) {
					newNoInputs2[j] = noInputsUsed[j];
				}
				newNoInputs2[popSize - 1] = (int) performances[i];
				noInputsUsed = newNoInputs2;
				break;
			}
		}
		if (fitnessShare != null && shareType.equals(ShareType.GENE_DISTANCE)
				&& !distanceSet) {
			newDist = new double[popSize][popSize];
			for (int j = 0; j < popSize - 1; j++) {
				for (int k = j + 1; k < popSize - 1; k++) {
					newDist[j][k] = allSquaredDistances[j][k];
				}
				newDist[j][popSize - 1] = Math.pow(getDistance(addInd, j), 2);
			}
			allSquaredDistances = newDist;
		}
		// A diversity objective changes every member's mean distance when a member is added, so
		// the whole dominance matrix is rebuilt; otherwise only the new row and column are added.
		if (distanceSet)
			setDominatedMatrix();
		else
			expandDominatedMatrix();
		switch (fitnessFunction) {
		case MSE:
		case RMSE:
		case ABSOLUTE_ERROR:
		case AOREC:
		case COMBINED_CLASSIFICATION_ERROR:
			if (indFitness < bestTrainFitness) {
				bestTrainFitness = indFitness;
				bestIndex = popSize - 1;
			}
			break;
		case NUMBER_CORRECT_BINARY:
		case AUROC:
		case SENSITIVITY:
		case SPECIFICITY:
		case PPV:
		case NPV:
			if (indFitness > bestTrainFitness) {
				bestTrainFitness = indFitness;
				bestIndex = popSize - 1;
			}
			break;
		}
		// Members now dominated by the newcomer are removed, restoring the rule that no member is
		// dominated.
		removeDominatedIndividuals();
		return true;
	}

	/**
	 * Repeatedly removes the member with the highest dominatedCount, taking the first on ties,
	 * until no count is above 0. With counts 0, 2, 1, 0, slot 1 goes first, and the counts of the
	 * members it dominated drop before the next pick.
	 */
	protected void removeDominatedIndividuals() {
		int mostDominatedIndex = -1;
		int amountDominated = 0;

		for (int i = 0; i < dominatedCount.length; i++) {
			if (dominatedCount[i] > amountDominated) {
				amountDominated = dominatedCount[i];
				mostDominatedIndex = i;
			}
		}

		while (mostDominatedIndex != -1) {
			int newPopSize = popSize - 1;

			Individual[] reducedInds = new Individual[newPopSize];
			double[] reducedFitness = new double[newPopSize];
			double[][] newDist;
			boolean removedIsBest = false;
			// Slots after the removed one shift down by one, and bestIndex moves with them; if the
			// best member itself is removed, the best is found again.
			for (int i = 0; i < popSize; i++) {
				if (i > mostDominatedIndex) {
					if (i == bestIndex)
						bestIndex--;
					reducedInds[i - 1] = individuals[i];
					reducedFitness[i - 1] = allFitnesses[i];
				} else if (i < mostDominatedIndex) {
					reducedInds[i] = individuals[i];
					reducedFitness[i] = allFitnesses[i];
				} else if (i == bestIndex) {
					removedIsBest = true;
				}
			}
			individuals = new Individual[newPopSize];
			allFitnesses = new double[newPopSize];
			for (int i = 0; i < newPopSize; i++) {
				individuals[i] = reducedInds[i];
				allFitnesses[i] = reducedFitness[i];
			}
			popSize = newPopSize;
			if (removedIsBest)
				setBestFitness();
			boolean distanceSet = false;
			for (int i = 0; i < performanceFunctions.length; i++) {
				switch (performanceFunctions[i]) {
				case DIVERSITY_DISTANCE:
					// Index remapping: with slot 1 removed from four members, old [2][3] becomes
					// [1][2].
					newDist = new double[popSize][popSize];
					for (int j = 0; j < popSize + 1; j++) {
						if (j == mostDominatedIndex)
							continue;
						int row = j;
						if (j > mostDominatedIndex)
							row--;
						for (int k = j + 1; k < popSize + 1; k++) {
							if (k == mostDominatedIndex)
								continue;
							int col = k;
							if (k > mostDominatedIndex)
								col--;
							newDist[row][col] = allSquaredDistances[j][k];
						}
					}
					allSquaredDistances = newDist;
					distanceSet = true;
					break;
				case FUNCTION_COMPLEXITY:
					int[] newCompl = new int[popSize];
					for (int j = 0; j < popSize + 1; j++) {
						if (j > mostDominatedIndex) {
							newCompl[j - 1] = functionComplexities[j];
						} else if (j < mostDominatedIndex) {
							newCompl[j] = functionComplexities[j];
						}
					}
					functionComplexities = newCompl;
					break;
				case PROGRAM_LENGTH:
					break;
				case VARIABLE_MIN:
					int[] newNoInputs = new int[popSize];
					for (int j = 0; j < popSize + 1; j++) {
						if (j > mostDominatedIndex) {
							newNoInputs[j - 1] = noInputsUsed[j];
						} else if (j < mostDominatedIndex) {
							newNoInputs[j] = noInputsUsed[j];
						}
					}
					noInputsUsed = newNoInputs;
					break;
				case VARIABLE_MAX:
					int[] newNoInputs2 = new int[popSize];
					for (int j = 0; j < popSize + 1; j++) {
						if (j > mostDominatedIndex) {
							newNoInputs2[j - 1] = noInputsUsed[j];
						} else if (j < mostDominatedIndex) {
							newNoInputs2[j] = noInputsUsed[j];
						}
					}
					noInputsUsed = newNoInputs2;
					break;
				}
			}
			if (fitnessShare != null && shareType.equals(ShareType.GENE_DISTANCE)
					&& !distanceSet) {
				newDist = new double[popSize][popSize];
				for (int j = 0; j < popSize + 1; j++) {
					if (j == mostDominatedIndex)
						continue;
					int row = j;
					if (j > mostDominatedIndex)
						row--;
					for (int k = j + 1; k < popSize + 1; k++) {
						if (k == mostDominatedIndex)
							continue;
						int col = k;
						if (k > mostDominatedIndex)
							col--;
						newDist[row][col] = allSquaredDistances[j][k];
					}
				}
				allSquaredDistances = newDist;
			}
			// With a diversity objective the remaining mean distances change, so the matrix is
			// rebuilt; otherwise the removed row and column are dropped.
			if (distanceSet)
				setDominatedMatrix();
			else
				shrinkDominatedMatrix(mostDominatedIndex);

			mostDominatedIndex = -1;
			amountDominated = 0;
			for (int i = 0; i < dominatedCount.length; i++) {
				if (dominatedCount[i] > amountDominated) {
					amountDominated = dominatedCount[i];
					mostDominatedIndex = i;
				}
			}

		}
	}

	/**
	 * Keeps the first copy of each group of equal trees and compacts the per-slot arrays to match.
	 * dominatedBy and dominatedCount are not touched, so callers build the dominance matrix
	 * afterwards, as evolve does.
	 */
	protected void removeDuplicatedIndividuals() {
		Vector<Integer> foundIndices = new Vector<Integer>();
		Vector<Individual> foundIndividuals = new Vector<Individual>();
		boolean duplicate;
		for (int i = 0; i < popSize; i++) {
			duplicate = false;
			for (int j = 0; j < foundIndividuals.size(); j++) {
				if (foundIndividuals.get(j).equals(individuals[i])) {
					foundIndices.add(i);
					duplicate = true;
					break;
				}
			}
			if (!duplicate)
				foundIndividuals.add(individuals[i]);
		}

		// With no duplicates found, the population is kept as it is. A pairwise check then exits
		// the process if any two members compare equal, as the check after compaction below also
		// does.
		if (foundIndices.size() == 0) {
			for (int i = 0; i < popSize; i++) {
				for (int j = i + 1; j < popSize; j++) {
					if (individuals[i].equals(individuals[j])) {
						System.err.println("ERROR1");
						System.exit(1);
					}
				}
			}
			return;
		}

		// toArray with a zero-length array returns a new array sized to the kept trees, in
		// first-seen order.
		individuals = new Individual[0];
		individuals = foundIndividuals.toArray(individuals);

		int popSizeNew = individuals.length;
		double[] reducedFitnesses = new double[popSizeNew];
		int[] reducedComplexities = new int[popSizeNew];
		int[] reducedInputs = new int[popSizeNew];
		double[][] newDist = new double[popSizeNew][popSizeNew];
		int count = 0;
		int index = 0;
		boolean distanceSet = false;
		// count is the new slot of old slot i. Kept slots keep their relative order, so fitness
		// and the side arrays line up with the kept trees.
		for (int i = 0; i < popSize; i++) {
			if (!foundIndices.contains(i)) {
				reducedFitnesses[count] = allFitnesses[i];
				if (performanceFunctions != null) {
					for (int j = 0; j < performanceFunctions.length; j++) {
						switch (performanceFunctions[j]) {
						case DIVERSITY_DISTANCE:
							// Only entries above the diagonal are copied: kept row count takes
							// the columns after count.
							index = count + 1;
							for (int k = i + 1; k < popSize; k++) {
								if (!foundIndices.contains(k)) {
									newDist[count][index] = allSquaredDistances[i][k];
									index++;
								}
							}
							distanceSet = true;
							break;
						case FUNCTION_COMPLEXITY:
							reducedComplexities[count] = functionComplexities[i];
							break;
						case PROGRAM_LENGTH:
							break;
						case VARIABLE_MIN:
							reducedInputs[count] = noInputsUsed[i];
							break;
						case VARIABLE_MAX:
							reducedInputs[count] = noInputsUsed[i];
							break;
						}
					}
				}
				if (fitnessShare != null
						&& shareType.equals(ShareType.GENE_DISTANCE)
						&& !distanceSet) {
					index = count + 1;
					for (int k = i + 1; k < popSize; k++) {
						if (!foundIndices.contains(k)) {
							newDist[count][index] = allSquaredDistances[i][k];
							index++;
						}
					}
				}
				count++;
			}
		}
		allFitnesses = reducedFitnesses;
		if (performanceFunctions != null) {
			for (int j = 0; j < performanceFunctions.length; j++) {
				switch (performanceFunctions[j]) {
				case DIVERSITY_DISTANCE:
					allSquaredDistances = newDist;
					break;
				case FUNCTION_COMPLEXITY:
					functionComplexities = reducedComplexities;
					break;
				case PROGRAM_LENGTH:
					break;
				case VARIABLE_MIN:
					noInputsUsed = reducedInputs;
					break;
				case VARIABLE_MAX:
					noInputsUsed = reducedInputs;
					break;
				}
			}
		}
		if (fitnessShare != null && shareType.equals(ShareType.GENE_DISTANCE)
				&& !distanceSet) {
			allSquaredDistances = newDist;
		}
		// popSize shrinks only after compaction, because the loops above walk the old slots.
		popSize = popSizeNew;
		// Slots have moved, so the best is looked up again.
		setBestFitness();
		for (int i = 0; i < popSize; i++) {
			for (int j = i + 1; j < popSize; j++) {
				if (individuals[i].equals(individuals[j])) {
					System.err.println("ERROR2");
					System.exit(1);
				}
			}
		}
	}

	/**
	 * Builds dominatedBy and dominatedCount from scratch over all pairs. A member is better on an
	 * objective by the fitness direction, larger mean distance, lower complexity, shorter length,
	 * more inputs for VARIABLE_MAX or fewer inputs for VARIABLE_MIN. Dominance requires being
	 * better somewhere and worse nowhere, so MSE 0.1 with length 20 against MSE 0.2 with length 15
	 * is a draw.
	 */
	final void setDominatedMatrix() {
		dominatedBy = new boolean[popSize][popSize];
		dominatedCount = new int[popSize];

		// Mean distances are computed once up front, because every pair needs both members'
		// values.
		double[] distances = new double[popSize];
		for (int i = 0; i < popSize; i++) {
			distances[i] = getAverageSquaredDistance(i);
		}

		boolean iBetter;
		boolean jBetter;
		double distI;
		double distJ;
		for (int i = 0; i < popSize; i++) {
			for (int j = i + 1; j < popSize; j++) {
				iBetter = false;
				jBetter = false;
				switch (fitnessFunction) {
				case MSE:
				case RMSE:
				case ABSOLUTE_ERROR:
				case AOREC:
				case COMBINED_CLASSIFICATION_ERROR:
					if (allFitnesses[i] < allFitnesses[j])
						iBetter = true;
					else if (allFitnesses[i] > allFitnesses[j])
						jBetter = true;
					break;
				case NUMBER_CORRECT_BINARY:
				case AUROC:
				case SENSITIVITY:
				case SPECIFICITY:
				case PPV:
				case NPV:
					if (allFitnesses[i] > allFitnesses[j])
						iBetter = true;
					else if (allFitnesses[i] < allFitnesses[j])
						jBetter = true;
					break;
				}
				if (performanceFunctions != null) {
					for (int k = 0; k < performanceFunctions.length; k++) {
						switch (performanceFunctions[k]) {
						case DIVERSITY_DISTANCE:
							distI = distances[i];
							distJ = distances[j];
							if (distI > distJ)
								iBetter = true;
							else if (distI < distJ)
								jBetter = true;
							break;
						case FUNCTION_COMPLEXITY:
							if (functionComplexities[i] < functionComplexities[j]) {
								iBetter = true;
							} else if (functionComplexities[i] > functionComplexities[j]) {
								jBetter = true;
							}
							break;
						case PROGRAM_LENGTH:
							int complI = individuals[i].getLength();
							int complJ = individuals[j].getLength();
							if (complI < complJ)
								iBetter = true;
							else if (complI > complJ)
								jBetter = true;
							break;
						case VARIABLE_MAX:
							if (noInputsUsed[i] > noInputsUsed[j]) {
								iBetter = true;
							} else if (noInputsUsed[i] < noInputsUsed[j])
								jBetter = true;
							break;
						case VARIABLE_MIN:
							if (noInputsUsed[i] < noInputsUsed[j]) {
								iBetter = true;
							} else if (noInputsUsed[i] > noInputsUsed[j])
								jBetter = true;
							break;
						}
					}
				}
				// Pairs in which each is better in one objective, or which are equal in all
				// objectives, add no entry.
				if (iBetter && !jBetter) {
					dominatedBy[j][i] = true;
					dominatedCount[j]++;
				} else if (jBetter && !iBetter) {
					dominatedBy[i][j] = true;
					dominatedCount[i]++;
				}
			}
		}
	}

	/**
	 * Adds a row and column for a member just appended at the last slot, comparing it with each
	 * earlier member; relations among the earlier members are copied unchanged. The size check
	 * refuses any other kind of growth.
	 */
	final void expandDominatedMatrix() {
		if (dominatedBy.length != popSize - 1) {
			System.err
					.println("ERROR. expandDominatedMatrix should only be called when the population size has increased by 1.");
			return;
		}
		boolean[][] newDomMatrix = new boolean[popSize][popSize];
		int[] newDomCount = new int[popSize];
		for (int i = 0; i < popSize - 1; i++) {
			newDomCount[i] = dominatedCount[i];
			for (int j = 0; j < popSize - 1; j++) {
				newDomMatrix[i][j] = dominatedBy[i][j];
			}
		}
		int newIndex = popSize - 1;
		for (int i = 0; i < popSize - 1; i++) {
			boolean iBetter = false;
			boolean jBetter = false;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (allFitnesses[i] < allFitnesses[newIndex])
					iBetter = true;
				else if (allFitnesses[i] > allFitnesses[newIndex])
					jBetter = true;
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (allFitnesses[i] > allFitnesses[newIndex])
					iBetter = true;
				else if (allFitnesses[i] < allFitnesses[newIndex])
					jBetter = true;
				break;
			}
			if (performanceFunctions != null) {
				for (int k = 0; k < performanceFunctions.length; k++) {
					switch (performanceFunctions[k]) {
					case DIVERSITY_DISTANCE:
						double distI = getAverageSquaredDistance(i);
						double distNew = getAverageSquaredDistance(newIndex);
						if (distI > distNew)
							iBetter = true;
						else if (distI < distNew)
							jBetter = true;
						break;
					case FUNCTION_COMPLEXITY:
						if (functionComplexities[i] < functionComplexities[newIndex]) {
							iBetter = true;
						} else if (functionComplexities[i] > functionComplexities[newIndex]) {
							jBetter = true;
						}
						break;
					case PROGRAM_LENGTH:
						int complI = individuals[i].getLength();
						int complNew = individuals[newIndex].getLength();
						if (complI < complNew)
							iBetter = true;
						else if (complI > complNew)
							jBetter = true;
						break;
					case VARIABLE_MAX:
						if (noInputsUsed[i] > noInputsUsed[newIndex]) {
							iBetter = true;
						} else if (noInputsUsed[i] < noInputsUsed[newIndex])
							jBetter = true;
						break;
					case VARIABLE_MIN:
						if (noInputsUsed[i] < noInputsUsed[newIndex]) {
							iBetter = true;
						} else if (noInputsUsed[i] > noInputsUsed[newIndex])
							jBetter = true;
						break;
					}
				}
			}
			if (iBetter && !jBetter) {
				newDomMatrix[newIndex][i] = true;
				newDomCount[newIndex]++;
			} else if (jBetter && !iBetter) {
				newDomMatrix[i][newIndex] = true;
				newDomCount[i]++;
			}
		}
		dominatedBy = newDomMatrix;
		dominatedCount = newDomCount;
	}

	/**
	 * Drops the row and column of a removed slot. Members the removed one dominated lose one from
	 * their counts; the entries recording who dominated the removed member are dropped along with
	 * its row.
	 */
	final void shrinkDominatedMatrix(int removedIndex) {
		if (dominatedBy.length != popSize + 1) {
			System.err
					.println("ERROR. shrinkDominatedMatrix should only be called when the population size has decreased by 1.");
			return;
		}
		boolean[][] newDomMatrix = new boolean[popSize][popSize];
		int[] newDomCount = new int[popSize];
		// i and j count the kept rows and columns, so the new indices are i-1 and j-1.
		int i = 0;
		int j = 0;
		for (int row = 0; row < popSize + 1; row++) {
			if (row == removedIndex)
				continue;
			i++;
			newDomCount[i - 1] = dominatedCount[row];
			// Subtracts one from the count of each member the removed slot dominated.
			if (dominatedBy[row][removedIndex])
				newDomCount[i - 1]--;
			j = 0;
			for (int col = 0; col < popSize + 1; col++) {
				if (col == removedIndex)
					continue;
				j++;
				newDomMatrix[i - 1][j - 1] = dominatedBy[row][col];
			}
		}
		dominatedBy = newDomMatrix;
		dominatedCount = newDomCount;
	}

	/**
	 * Refreshes dominance after slot index has been overwritten by replacementInd with the given
	 * fitness. Here iBetter means member j is better than the new member. The new member's row is
	 * rebuilt from a count of 0, and each other row's entry for it is set or cleared, with that
	 * row's count adjusted.
	 */
	private void updateDominatedMatrix(Individual replacementInd, int index,
			double fitness) {
		boolean iBetter;
		boolean jBetter;
		dominatedCount[index] = 0;
		for (int j = 0; j < popSize; j++) {
			if (j == index)
				continue;
			iBetter = false;
			jBetter = false;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (fitness < allFitnesses[j]) {
					jBetter = true;
				} else if (fitness > allFitnesses[j]) {
					iBetter = true;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (fitness > allFitnesses[j]) {
					jBetter = true;
				} else if (fitness < allFitnesses[j]) {
					iBetter = true;
				}
				break;
			}
			if (performanceFunctions != null) {
				for (int k = 0; k < performanceFunctions.length; k++) {
					switch (performanceFunctions[k]) {
					case DIVERSITY_DISTANCE:
						double distI = getAverageSquaredDistance(j);
						double distNew = getAverageSquaredDistance(replacementInd);
						if (distI > distNew)
							iBetter = true;
						else if (distI < distNew)
							jBetter = true;
						break;
					case FUNCTION_COMPLEXITY:
						// The new member's complexity and input count are computed from the tree,
						// because the per-slot arrays at index may not yet hold its values.
						int complI2 = getComplexity(replacementInd);
						if (functionComplexities[j] < complI2) {
							iBetter = true;
						} else if (functionComplexities[j] > complI2) {
							jBetter = true;
						}
						break;
					case PROGRAM_LENGTH:
						int complI = individuals[j].getLength();
						int complNew = replacementInd.getLength();
						if (complI < complNew)
							iBetter = true;
						else if (complI > complNew)
							jBetter = true;
						break;
					case VARIABLE_MAX:
						int inputLength = getNumberOfInputsUsed(replacementInd);
						if (noInputsUsed[j] > inputLength) {
							iBetter = true;
						} else if (noInputsUsed[j] < inputLength) {
							jBetter = true;
						}
						break;
					case VARIABLE_MIN:
						int inputLength2 = getNumberOfInputsUsed(replacementInd);
						if (noInputsUsed[j] < inputLength2) {
							iBetter = true;
						} else if (noInputsUsed[j] > inputLength2) {
							jBetter = true;
						}
						break;
					}
				}
			}
			if (iBetter && !jBetter) {
				if (dominatedBy[j][index]) {
					dominatedBy[j][index] = false;
					dominatedCount[j]--;
				}
				dominatedBy[index][j] = true;
				dominatedCount[index]++;
			} else if (jBetter && !iBetter) {
				if (!dominatedBy[j][index]) {
					dominatedBy[j][index] = true;
					dominatedCount[j]++;
				}
				dominatedBy[index][j] = false;
			} else {
				if (dominatedBy[j][index]) {
					dominatedBy[j][index] = false;
					dominatedCount[j]--;
				}
				dominatedBy[index][j] = false;
			}
		}
	}

	/**
	 * Compares a candidate, given by its fitness and raw objective values in performanceFunctions
	 * order, with every member. [i][0] is true when member i dominates the candidate, and [i][1]
	 * when the candidate dominates member i.
	 */
	private boolean[][] getDominanceStatus(double fitness, double[] performances) {
		boolean[][] dominanceStatus = new boolean[popSize][2];

		boolean iBetter;
		boolean jBetter;
		for (int i = 0; i < popSize; i++) {
			iBetter = false;
			jBetter = false;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (fitness < allFitnesses[i]) {
					jBetter = true;
				} else if (fitness > allFitnesses[i]) {
					iBetter = true;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (fitness > allFitnesses[i]) {
					jBetter = true;
				} else if (fitness < allFitnesses[i]) {
					iBetter = true;
				}
				break;
			}
			if (performanceFunctions != null) {
				for (int k = 0; k < performanceFunctions.length; k++) {
					switch (performanceFunctions[k]) {
					case DIVERSITY_DISTANCE:
						double distI = getAverageSquaredDistance(i);
						double distNew = performances[k];
						if (distI > distNew)
							iBetter = true;
						else if (distI < distNew)
							jBetter = true;
						break;
					case FUNCTION_COMPLEXITY:
						int complI2 = (int) performances[k];
						if (functionComplexities[i] < complI2) {
							iBetter = true;
						} else if (functionComplexities[i] > complI2) {
							jBetter = true;
						}
						break;
					case PROGRAM_LENGTH:
						int complNew = (int) performances[k];
						int complI = individuals[i].getLength();
						if (complI < complNew)
							iBetter = true;
						else if (complI > complNew)
							jBetter = true;
						break;
					case VARIABLE_MAX:
						int noInputs2 = (int) performances[k];
						if (noInputsUsed[i] > noInputs2) {
							iBetter = true;
						} else if (noInputsUsed[i] < noInputs2) {
							jBetter = true;
						}
						break;
					case VARIABLE_MIN:
						int noInputs3 = (int) performances[k];
						if (noInputsUsed[i] < noInputs3) {
							iBetter = true;
						} else if (noInputsUsed[i] > noInputs3) {
							jBetter = true;
						}
						break;
					}
				}
			}
			if (iBetter && !jBetter) {
				dominanceStatus[i][0] = true;
			} else if (jBetter && !iBetter) {
				dominanceStatus[i][1] = true;
			}
		}
		return dominanceStatus;
	}

	/**
	 * Builds the same status table, but the objectives come from the tree, and a member's mean
	 * distance counts the candidate as one more neighbour.
	 */
	private boolean[][] getDominanceStatus(Individual replacementInd,
			double fitness) {
		boolean[][] dominanceStatus = new boolean[popSize][2];

		boolean iBetter;
		boolean jBetter;
		for (int i = 0; i < popSize; i++) {
			iBetter = false;
			jBetter = false;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (fitness < allFitnesses[i]) {
					jBetter = true;
				} else if (fitness > allFitnesses[i]) {
					iBetter = true;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (fitness > allFitnesses[i]) {
					jBetter = true;
				} else if (fitness < allFitnesses[i]) {
					iBetter = true;
				}
				break;
			}
			if (performanceFunctions != null) {
				for (int k = 0; k < performanceFunctions.length; k++) {
					switch (performanceFunctions[k]) {
					case DIVERSITY_DISTANCE:
						double distI = getAverageSquaredDistance(i,
								replacementInd);
						double distNew = getAverageSquaredDistance(replacementInd);
						if (distI > distNew)
							iBetter = true;
						else if (distI < distNew)
							jBetter = true;
						break;
					case FUNCTION_COMPLEXITY:
						int complI2 = getComplexity(replacementInd);
						if (functionComplexities[i] < complI2) {
							iBetter = true;
						} else if (functionComplexities[i] > complI2) {
							jBetter = true;
						}
						break;
					case PROGRAM_LENGTH:
						int complNew = replacementInd.getLength();
						int complI = individuals[i].getLength();
						if (complI < complNew)
							iBetter = true;
						else if (complI > complNew)
							jBetter = true;
						break;
					case VARIABLE_MAX:
						int inputLength = getNumberOfInputsUsed(replacementInd);
						if (noInputsUsed[i] > inputLength) {
							iBetter = true;
						} else if (noInputsUsed[i] < inputLength) {
							jBetter = true;
						}
						break;
					case VARIABLE_MIN:
						int inputLength2 = getNumberOfInputsUsed(replacementInd);
						if (noInputsUsed[i] < inputLength2) {
							iBetter = true;
						} else if (noInputsUsed[i] > inputLength2) {
							jBetter = true;
						}
						break;
					}
				}
			}
			if (iBetter && !jBetter) {
				dominanceStatus[i][0] = true;
			} else if (jBetter && !iBetter) {
				dominanceStatus[i][1] = true;
			}
		}
		return dominanceStatus;
	}

	// Counts the population members that dominate a candidate with the given
	// fitness and performances.
	final int getDominatedCount(double fitness, double[] performances,
			double[][] inputs, double[] targets)
			throws InvalidInputSizeException {
		// Counts the members that are at least as good as the candidate in every objective and
		// better in at least one. A member is skipped as soon as the candidate beats it on any
		// objective.
		int dominatedCount = 0;

		boolean iBetter;
		outer: for (int j = 0; j < popSize; j++) {
			iBetter = false;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (fitness < allFitnesses[j]) {
					continue;
				} else if (fitness > allFitnesses[j]) {
					iBetter = true;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (fitness > allFitnesses[j]) {
					continue;
				} else if (fitness < allFitnesses[j]) {
					iBetter = true;
				}
				break;
			}
			// performances has to follow the order of performanceFunctions, as getPerformances
			// produces it.
			for (int k = 0; k < performances.length; k++) {
				switch (performanceFunctions[k]) {
				case DIVERSITY_DISTANCE:
					double distP = performances[k];
					double distj = getAverageSquaredDistance(j);
					if (distP > distj)
						continue outer;
					else if (distP < distj)
						iBetter = true;
					break;
				case FUNCTION_COMPLEXITY:
					int complP = (int) performances[k];
					if (complP < functionComplexities[j]) {
						continue outer;
					} else if (complP > functionComplexities[j]) {
						iBetter = true;
					}
					break;
				case PROGRAM_LENGTH:
					int complj = (int) performances[k];
					if (complj < individuals[j].getLength()) {
						continue outer;
					} else if (complj > individuals[j].getLength()) {
						iBetter = true;
					}
					break;
				case VARIABLE_MAX:
					int noInputsP = (int) performances[k];
					if (noInputsP > noInputsUsed[j]) {
						continue outer;
					} else if (noInputsP < noInputsUsed[j]) {
						iBetter = true;
					}
					break;
				case VARIABLE_MIN:
					int noInputsP2 = (int) performances[k];
					if (noInputsP2 < noInputsUsed[j]) {
						continue outer;
					} else if (noInputsP2 > noInputsUsed[j]) {
						iBetter = true;
					}
					break;
				}
			}
			if (iBetter)
				dominatedCount++;
		}

		return dominatedCount;
	}

	/**
	 * Returns true at the first member that is no worse than the candidate everywhere and better
	 * somewhere; the candidate's objectives are computed from the tree.
	 */
	private boolean isDominated(Individual ind, double indFitness) {
		outer: for (int j = 0; j < popSize; j++) {
			boolean jBetter = false;
			switch (fitnessFunction) {
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				if (indFitness < allFitnesses[j]) {
					continue;
				} else if (indFitness > allFitnesses[j]) {
					jBetter = true;
				}
				break;
			case NUMBER_CORRECT_BINARY:
			case AUROC:
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				if (indFitness > allFitnesses[j]) {
					continue;
				} else if (indFitness < allFitnesses[j]) {
					jBetter = true;
				}
				break;
			}
			if (performanceFunctions != null) {
				for (int k = 0; k < performanceFunctions.length; k++) {
					switch (performanceFunctions[k]) {
					case DIVERSITY_DISTANCE:
						double distP = getAverageSquaredDistance(ind);
						double distj = getAverageSquaredDistance(j);
						if (distP > distj)
							continue outer;
						else if (distP < distj)
							jBetter = true;
						break;
					case FUNCTION_COMPLEXITY:
						int complP = getComplexity(ind);
						if (complP < functionComplexities[j]) {
							continue outer;
						} else if (complP > functionComplexities[j]) {
							jBetter = true;
						}
						break;
					case PROGRAM_LENGTH:
						int complj = ind.getLength();
						if (complj < individuals[j].getLength()) {
							continue outer;
						} else if (complj > individuals[j].getLength()) {
							jBetter = true;
						}
						break;
					case VARIABLE_MAX:
						int noInputsP = getNumberOfInputsUsed(ind);
						if (noInputsP > noInputsUsed[j]) {
							continue outer;
						} else if (noInputsP < noInputsUsed[j]) {
							jBetter = true;
						}
						break;
					case VARIABLE_MIN:
						int noInputsP2 = getNumberOfInputsUsed(ind);
						if (noInputsP2 < noInputsUsed[j]) {
							continue outer;
						} else if (noInputsP2 > noInputsUsed[j]) {
							jBetter = true;
						}
						break;
					}
				}
			}
			if (jBetter) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies each member with Individual.clone and copies the fitnesses into new arrays, so later
	 * writes into individuals and allFitnesses do not reach the snapshot.
	 */
	protected void savePopulation() {
		savedPopulation = new Individual[popSize];
		savedFitnesses = new double[popSize];
		for (int i = 0; i < popSize; i++) {
			savedPopulation[i] = individuals[i].clone();
			savedFitnesses[i] = allFitnesses[i];
		}
	}
}
