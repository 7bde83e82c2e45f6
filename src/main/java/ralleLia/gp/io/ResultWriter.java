/*
 * Writes the end-of-run reports of a genetic programming run to plain text files, one file per
 * call. writeResults reads the population's settings and statistics, then sorts the individuals
 * and prints the best ones with their training, validation and test fitness. For some fitness
 * functions it also prints counts of correct classifications. writeOutputs and the three
 * writeSummaryInfo overloads write tables of values as comma-separated lines under a heading.
 * Every public writer opens, fills and closes its own file, and returns false only when an
 * IOException occurs. The one shared state is the writeFunction flag, which affects writeResults
 * only and must be set first.
 */
package ralleLia.gp.io;

import ralleLia.gp.Constant;
import ralleLia.gp.DemicPopulation;
import ralleLia.gp.FitnessShare;
import ralleLia.gp.Individual;
import ralleLia.gp.Input;
import ralleLia.gp.InvalidInputSizeException;
import ralleLia.gp.Mutation;
import ralleLia.gp.Population;
import ralleLia.gp.PopulationDescriptor;
import ralleLia.gp.StoppingCriterion;
import ralleLia.gp.dataAnalysis.DataAcquirer;
import ralleLia.gp.function.Function;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Write text results at end of run to a file.
 * 
 */

public class ResultWriter {
	/**
	 * Flag to control whether functions are written with proper syntax.
	 */
	private boolean writeFunction = false;



	/**
	 * Write results to file
	 * 
	 * @param fileName name of file
	 * 
	 * @param population population to be described
	 */

	public boolean writeResults(String fileName, Population population, StoppingCriterion stoppingCriterion, boolean steadyState, int numberOfBestPrograms, double[][] trainInputs, double[] trainOutputs, double[][] validInputs, double[] validOutputs)
	{
		// Passes null for both test arrays, so the test variance reads as invalid data and the
		// best-program lines get no test fitness or test classification counts.
		return writeResults(fileName, population, stoppingCriterion, steadyState, numberOfBestPrograms, trainInputs, trainOutputs,
				validInputs, validOutputs, null, null);
	}

	/**
	 * Set whether functions are written with proper syntax.
	 * 
	 * @param writeFunction true if functions are written with proper syntax
	 */

	public void setFunctionFormat(boolean writeFunction)
	{
		// Read only when writeResults prints the best programs, so it must be set before that call
		// to take effect.
		this.writeFunction = writeFunction;
	}


	/**
	 * Write results to file
	 * 
	 * @param fileName name of file
	 * 
	 * @param population population to be described
	 */

	public boolean writeResults(String fileName, Population population, StoppingCriterion stoppingCriterion, boolean steadyState, int numberOfBestPrograms, double[][] trainInputs, double[] trainOutputs, double[][] validInputs, double[] validOutputs, double[][] testInputs, double[] testOutputs)
	{
		try {
			// FileWriter without an append flag truncates any existing file, so each call replaces
			// the earlier report of the same name.
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(fileName)));

			// The subclass check alone picks the first heading line; any other Population gets the
			// standard label.
			if (population instanceof DemicPopulation) {
				out.write("DEMIC POPULATION");
			} else {
				out.write("STANDARD POPULATION");
			}
			out.newLine();

			PopulationDescriptor populationDescriptor = population.getPopulationDescriptor();
			out.write("CONTROL PARAMETERS");
			out.newLine();
			out.write("------------------");
			out.newLine();
			out.newLine();

			out.write("GROW METHOD: " + populationDescriptor.getGrowMethod().toString());
			out.newLine();

			// Builds a comma-and-space joined list, so functions printing as a, b and c give
			// "FUNCTIONS: a, b, c", and an empty array gives "FUNCTIONS: NONE"; inputs and
			// constants below follow the same pattern.
			String s = "FUNCTIONS: ";
			Function[] functions = populationDescriptor.getFunctions();
			if (functions.length == 0) {
				s += "NONE";
			} else {
				s += functions[0];
				for (int i = 1; i < functions.length; i++) {
					s += ", " + functions[i];
				}
			}
			out.write(s);
			out.newLine();

			s = "INPUTS: ";
			Input[] inputs = populationDescriptor.getInputs();
			if (inputs.length == 0) {
				s += "NONE";
			} else {
				s += inputs[0];
				for (int i = 1; i < inputs.length; i++) {
					s += ", " + inputs[i];
				}
			}
			out.write(s);
			out.newLine();

			s = "CONSTANTS: ";
			Constant[] constants = populationDescriptor.getConstants();
			if (constants.length == 0) {
				s += "NONE";
			} else {
				s += constants[0];
				for (int i = 1; i < constants.length; i++) {
					s += ", " + constants[i];
				}
			}
			out.write(s);
			out.newLine();

			out.write("FITNESS MEASURE: " + population.getFitnessFunction());
			out.newLine();

			// Unlike the lists above, a null or empty array prints nothing at all, so the
			// objective line only appears when performance measures are present.
			Population.PerformanceFunction[] performanceFunctions = population.getPerformanceFunctions();
			if (performanceFunctions != null && performanceFunctions.length > 0) {
				s = "PERFORMANCE MEASURES: " + performanceFunctions[0];
				for (int i = 1; i < performanceFunctions.length; i++) {
					s += ", " + performanceFunctions[i];
				}
				out.write(s);
				out.newLine();
				if (population.getMultiObjective()) {
					out.write("Performance function is multi-objective.");
				} else {
					out.write("Performance function is single-objective.");					
				}
				out.newLine();
			}

			// The share type is written only alongside a non-null fitness share.
			FitnessShare fitnessShare = population.getFitnessShare();
			if (fitnessShare != null) {
				out.write("FITNESS SHARE: " + fitnessShare + ", share type: " + population.getShareType());
				out.newLine();
			}

			// The caller's steadyState flag, not the population, decides which size is reported:
			// tournament size for steady state, elite size for generational.
			s = "SELECTION MECHANISM: ";
			if (steadyState) {
				s += "Steady state. Tournament size = " + population.getTournamentSize();
			} else {
				s += "Generational. Elite size = " + populationDescriptor.getEliteSize();
			}
			out.write(s);
			out.newLine();

			out.write("MUTATION RATE: " + populationDescriptor.getMutationProportion());
			out.newLine();

			// As with performance measures, a null or empty operator list leaves out the line
			// entirely.
			Mutation.MutationOperator[] mutationOperators = population.getMutation().getMutationOperators();
			if (mutationOperators != null && mutationOperators.length > 0) {
				s = "MUTATION OPERATORS: " + mutationOperators[0];
				for (int i = 1; i < mutationOperators.length; i++) {
					s += ", " + mutationOperators[i];
				}
				out.write(s);
				out.newLine();
			}
			out.write("ASEXUAL REPRODUCTION RATE: " + populationDescriptor.getReproductionProportion());
			out.newLine();
			// The brood line is printed only when crossover reports brood use, with no line for
			// the opposite case.
			if (population.getCrossover().getBroodUse()) {
				out.write("Crossover uses brood recombination.");
				out.newLine();
			}

			out.write("STOPPING CRITERION: " + stoppingCriterion);
			out.newLine();

			int popSize = population.getPopulationSize();
			out.write("POPULATION SIZE: " + popSize);
			out.newLine();
			out.write("MAX GENERATIONS: " + population.getMaxGenerations());
			out.newLine();
			out.write("MAX PROGRAM LENGTH: " + population.getMaximumIndividualLength());
			out.newLine();
			out.write("MAX PROGRAM DEPTH: " + population.getMaximumIndividualDepth());
			out.newLine();
			out.newLine();

			out.write("RESULTS");
			out.newLine();
			out.write("-------");
			out.newLine();
			out.newLine();

			out.write("Number of generations: " + population.getGenerationNumber());
			out.newLine();
			out.write("Average fitnesses:-");
			out.newLine();
			out.write("	Training: " + population.getAverageTrainingFitness());
			out.newLine();
			out.write("	Validation: " + population.getAverageValidationFitness());
			out.newLine();
			try {
				// If the call throws, the string concatenation never finishes, so the line holds
				// only "INVALID TEST DATA" without the tab and "Test: " prefix.
				out.write("	Test: " + population.getAverageFitness(testInputs, testOutputs, true));
			} catch (InvalidInputSizeException e) {
				out.write("INVALID TEST DATA");
			}
			out.newLine();

			//write training, validation and test variances
			String variance = "training variance = ";
			// Writes all three variances on one line with no space after each comma, e.g.
			// "training variance = 2.5,validation variance = 3.1,test variance = 2.9"; a null
			// output array replaces its number with the invalid-data text.
			if (trainOutputs == null) {
				variance += " INVALID TRAIN DATA,";
			} else {
				variance += DataAcquirer.getVariance(trainOutputs) + ",";
			}
			variance += "validation variance = ";
			if (validOutputs == null) {
				variance += " INVALID VALIDATION DATA,";
			} else {
				variance += DataAcquirer.getVariance(validOutputs) + ",";
			}
			variance += "test variance = ";
			if (testOutputs == null) {
				variance += " INVALID TEST DATA";
			} else {
				variance += DataAcquirer.getVariance(testOutputs);
			}
			out.write(variance);
			out.newLine();

			//write the best programs and their fitnesses
			if (numberOfBestPrograms > popSize) {
				// Clamps the request to the population size, so asking for 50 best programs from a
				// population of 20 prints 20; zero or a negative request skips the whole section.
				numberOfBestPrograms = popSize;
			}

			if (numberOfBestPrograms > 0) {
				// The result is unpacked by position, individuals at index 0 and their training
				// fitnesses at index 1, and the loop takes the first entries in that order as the
				// best.
				Object[] o = population.ShellSortIndividuals();
				Individual[] individuals = (Individual[])o[0];
				double[] trainingFitnesses = (double[])o[1];
				out.write("BEST " + numberOfBestPrograms + " PROGRAMS:-");
				out.newLine();
				for (int i = 0; i < numberOfBestPrograms; i++) {
					String s2;
					// The writeFunction flag chooses between the individual's function-syntax form
					// and its default string form.
					if (writeFunction) {
						s2 = individuals[i].toStringFunction() + ", training fitness = " + trainingFitnesses[i];
					} else {
						s2 = individuals[i] + ", training fitness = " + trainingFitnesses[i];
					}
					try {
						// Validation fitness is computed only when both arrays exist and have the
						// same number of rows; otherwise the line gets no validation part at all
						// rather than an error text.
						if (validInputs != null && validOutputs != null && validInputs.length == validOutputs.length) {
							double validFitness = 0.0;
							// Picks the same measure the population uses as its fitness function;
							// a fitness function with no case here leaves validFitness at 0.0,
							// which is still printed.
							switch (population.getFitnessFunction()) {
								// AOREC alone needs an extra argument, the population's REC
								// fitness function, and COMBINED_CLASSIFICATION_ERROR passes three
								// fixed flags.
								case MSE: {
									validFitness = individuals[i].getMSE(validInputs, validOutputs);
									break;
								}
								case RMSE: {
									validFitness = individuals[i].getRMSE(validInputs, validOutputs);
									break;
								}
								case ABSOLUTE_ERROR: {
									validFitness = individuals[i].getAbsoluteError(validInputs, validOutputs);
									break;
								}
								case NUMBER_CORRECT_BINARY: {
									validFitness = individuals[i].getNumberCorrectBinary(validInputs, validOutputs);
									break;
								}
								case AUROC: {
									validFitness = individuals[i].getAUROC(validInputs, validOutputs);
									break;
								}
								case AOREC: {
									validFitness = individuals[i].getAOREC(validInputs, validOutputs, population.getRECFitnessFunction());
									break;
								}
								case SENSITIVITY: {
									validFitness = individuals[i].getSensitivity(validInputs, validOutputs);
									break;
								}
								case SPECIFICITY: {
									validFitness = individuals[i].getSpecificity(validInputs, validOutputs);
									break;
								}
								case PPV: {
									validFitness = individuals[i].getPositivePredictiveValue(validInputs, validOutputs);
									break;
								}
								case NPV: {
									validFitness = individuals[i].getNegativePredictiveValue(validInputs, validOutputs);
									break;
								}
								case COMBINED_CLASSIFICATION_ERROR: {
									validFitness = individuals[i].getCombinedClassificationError(validInputs, validOutputs, false, true, false);
									break;
								}
							}
							s2 += ", validation fitness = " + validFitness;
						}
					} catch (InvalidInputSizeException e) {
						s2 += ", INVALID VALIDATION DATA";
					}
					try {
						// Mirrors the validation block on the test arrays, with its own catch so a
						// size error in one set still lets the other be reported.
						if (testInputs != null && testOutputs != null && testInputs.length == testOutputs.length) {
							double testFitness = 0.0;
							switch (population.getFitnessFunction()) {
								case MSE: {
									testFitness = individuals[i].getMSE(testInputs, testOutputs);
									break;
								}
								case RMSE: {
									testFitness = individuals[i].getRMSE(testInputs, testOutputs);
									break;
								}
								case ABSOLUTE_ERROR: {
									testFitness = individuals[i].getAbsoluteError(testInputs, testOutputs);
									break;
								}
								case NUMBER_CORRECT_BINARY: {
									testFitness = individuals[i].getNumberCorrectBinary(testInputs, testOutputs);
									break;
								}
								case AUROC: {
									testFitness = individuals[i].getAUROC(testInputs, testOutputs);
									break;
								}
								case AOREC: {
									testFitness = individuals[i].getAOREC(testInputs, testOutputs, population.getRECFitnessFunction());
									break;
								}
								case SENSITIVITY: {
									testFitness = individuals[i].getSensitivity(testInputs, testOutputs);
									break;
								}
								case SPECIFICITY: {
									testFitness = individuals[i].getSpecificity(testInputs, testOutputs);
									break;
								}
								case PPV: {
									testFitness = individuals[i].getPositivePredictiveValue(testInputs, testOutputs);
									break;
								}
								case NPV: {
									testFitness = individuals[i].getNegativePredictiveValue(testInputs, testOutputs);
									break;
								}
								case COMBINED_CLASSIFICATION_ERROR: {
									testFitness = individuals[i].getCombinedClassificationError(testInputs, testOutputs, false, true, false);
									break;
								}
							}
							s2 += ", test fitness = " + testFitness;
						}
					} catch (InvalidInputSizeException e) {
						s2 += ", INVALID TEST DATA";
					}
					// No newline follows yet: each classification case below starts its first
					// extra line with newLine, and the newLine after the try ends the program's
					// block.
					out.write(s2);

					// Only the six classification cases add lines; regression measures such as MSE
					// fall through the switch and leave just the fitness line.
					try {
						//write classification accuracies for classification fitness functions
						switch (population.getFitnessFunction()) {
							case AUROC: {
								if (trainInputs != null && trainOutputs != null) {
									out.newLine();
									// The threshold is found on the training data alone and then
									// reused unchanged for the validation and test counts.
									double bestROCthreshold = individuals[i].getBestROCThreshold(trainInputs, trainOutputs, true);
									out.write("Best threshold from ROC=" + bestROCthreshold);
									out.newLine();
									// Training counts are requested with both flags true, while
									// validation and test use both false; the training branch
									// checks only for null, not for equal lengths.
									int[] correct = individuals[i].getAllClassificationData(trainInputs, trainOutputs, bestROCthreshold, true, true);
									// The true-target total is correct[0]+correct[3] and the
									// false-target total is correct[2]+correct[1], so correct =
									// {40, 5, 50, 10} prints "40 from 50" and "50 from 55".
									out.write("Number of true targets correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
									out.newLine();
									out.write("Number of false targets correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									if (validInputs != null && validOutputs != null && validInputs.length == validOutputs.length) {
										out.newLine();
										// Validation and test counts are only added when their
										// arrays pass the same null and equal-length check used
										// for the fitness values.
										correct = individuals[i].getAllClassificationData(validInputs, validOutputs, bestROCthreshold, false, false);
										out.write("Number of true validation targets correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
										out.newLine();
										out.write("Number of false validation targets correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									}
									if (testInputs != null && testOutputs != null && testInputs.length == testOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(testInputs, testOutputs, bestROCthreshold, false, false);
										out.write("Number of true test targets correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
										out.newLine();
										out.write("Number of false test targets correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									}
								}
								break;
							}
							case SENSITIVITY: {
								// Sensitivity, specificity, PPV and NPV use a fixed threshold of
								// 0.0 rather than a ROC threshold, and print one count per data
								// set.
								if (trainInputs != null && trainOutputs != null) {
									out.newLine();
									int[] correct = individuals[i].getAllClassificationData(trainInputs, trainOutputs, 0.0, true, true);
									// Uses correct[0] over correct[0]+correct[3]; with {40, 5, 50,
									// 10} this reads "40 from 50".
									out.write("Number train correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
									if (validInputs != null && validOutputs != null && validInputs.length == validOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(validInputs, validOutputs, 0.0, false, false);
										out.write("Number validation correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
									}
									if (testInputs != null && testOutputs != null && testInputs.length == testOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(testInputs, testOutputs, 0.0, false, false);
										out.write("Number test correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
									}
								}
								break;
							}
							case SPECIFICITY: {
								if (trainInputs != null && trainOutputs != null) {
									out.newLine();
									int[] correct = individuals[i].getAllClassificationData(trainInputs, trainOutputs, 0.0, true, true);
									// Uses correct[2] over correct[2]+correct[1]; with {40, 5, 50,
									// 10} this reads "50 from 55".
									out.write("Number train correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									if (validInputs != null && validOutputs != null && validInputs.length == validOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(validInputs, validOutputs, 0.0, false, false);
										out.write("Number validation correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									}
									if (testInputs != null && testOutputs != null && testInputs.length == testOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(testInputs, testOutputs, 0.0, false, false);
										out.write("Number test correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									}
								}
								break;
							}
							case PPV: {
								if (trainInputs != null && trainOutputs != null) {
									out.newLine();
									int[] correct = individuals[i].getAllClassificationData(trainInputs, trainOutputs, 0.0, true, true);
									// Uses correct[0] over correct[0]+correct[1]; with {40, 5, 50,
									// 10} this reads "40 from 45".
									out.write("Number train correct = " + correct[0] + " from " + (correct[0] + correct[1]) + ".");
									if (validInputs != null && validOutputs != null && validInputs.length == validOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(validInputs, validOutputs, 0.0, false, false);
										out.write("Number validation correct = " + correct[0] + " from " + (correct[0] + correct[1]) + ".");
									}
									if (testInputs != null && testOutputs != null && testInputs.length == testOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(testInputs, testOutputs, 0.0, false, false);
										out.write("Number test correct = " + correct[0] + " from " + (correct[0] + correct[1]) + ".");
									}
								}
								break;
							}
							case NPV: {
								if (trainInputs != null && trainOutputs != null) {
									out.newLine();
									int[] correct = individuals[i].getAllClassificationData(trainInputs, trainOutputs, 0.0, true, true);
									// Uses correct[2] over correct[2]+correct[3]; with {40, 5, 50,
									// 10} this reads "50 from 60".
									out.write("Number train correct = " + correct[2] + " from " + (correct[2] + correct[3]) + ".");
									if (validInputs != null && validOutputs != null && validInputs.length == validOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(validInputs, validOutputs, 0.0, false, false);
										out.write("Number validation correct = " + correct[2] + " from " + (correct[2] + correct[3]) + ".");
									}
									if (testInputs != null && testOutputs != null && testInputs.length == testOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(testInputs, testOutputs, 0.0, false, false);
										out.write("Number test correct = " + correct[2] + " from " + (correct[2] + correct[3]) + ".");
									}
								}
								break;
							}
							case COMBINED_CLASSIFICATION_ERROR: {
								if (trainInputs != null && trainOutputs != null) {
									out.newLine();
									// Produces the same output as the AUROC case: a ROC threshold
									// from training data, then true and false target counts for
									// each available data set.
									double bestROCthreshold = individuals[i].getBestROCThreshold(trainInputs, trainOutputs, true);
									out.write("Best threshold from ROC=" + bestROCthreshold);
									out.newLine();
									int[] correct = individuals[i].getAllClassificationData(trainInputs, trainOutputs, bestROCthreshold, true, true);
									out.write("Number of true targets correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
									out.newLine();
									out.write("Number of false targets correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									if (validInputs != null && validOutputs != null && validInputs.length == validOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(validInputs, validOutputs, bestROCthreshold, false, false);
										out.write("Number of true validation targets correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
										out.newLine();
										out.write("Number of false validation targets correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									}
									if (testInputs != null && testOutputs != null && testInputs.length == testOutputs.length) {
										out.newLine();
										correct = individuals[i].getAllClassificationData(testInputs, testOutputs, bestROCthreshold, false, false);
										out.write("Number of true test targets correct = " + correct[0] + " from " + (correct[0] + correct[3]) + ".");
										out.newLine();
										out.write("Number of false test targets correct = " + correct[2] + " from " + (correct[2] + correct[1]) + ".");
									}
								}
								break;
							}
						}
					} catch (InvalidInputSizeException e) {
						// Lines already written before the exception stay in the file; this
						// message is appended after them on the current line.
						out.write("Exception while obtaining classification accuracies.");
					}
					// Closes each program's block, so every best program, with or without extra
					// counts, ends on its own line.
					out.newLine();
				}
			}

			// Flush and close run only on success; the writer is not reached again from the catch
			// below.
			out.flush();
			out.close();
		} catch (IOException e) {
			// Failures are reported on standard error and as a false return, so callers must check
			// the boolean to learn that the report is incomplete.
			System.err.println("Problem writing results.");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Write results to file - multiple outputs
	 * 
	 * @param fileName name of file
	 * 
	 * @param title heading in this file
	 * 
	 */

	public boolean writeOutputs(String fileName, String title, Object[][] trainResults, Object[][] validResults, Object[][] testResults)
	{

		try {
			// Writes the title, then one headed section per non-null table, each preceded by a
			// blank line; a null table leaves out its heading too.
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(fileName)));
			out.write(title);
			out.newLine();
			String s;

			if (trainResults != null) {
				out.newLine();
				out.write("TRAINING DATA");
				out.newLine();
				for (int i = 0; i < trainResults.length; i++) {
					// Each row becomes one comma-joined line with no spaces, e.g. {1, 0.5, "x"}
					// gives "1,0.5,x". The first entry is read directly and toString is called on
					// it, so every row needs at least one element and a non-null first entry.
					s = trainResults[i][0].toString();
					for (int j = 1; j < trainResults[i].length; j++) {
						s += "," + trainResults[i][j];
					}
					out.write(s);
					out.newLine();
				}
			}

			if (validResults != null) {
				out.newLine();
				out.write("VALIDATION DATA");
				out.newLine();
				for (int i = 0; i < validResults.length; i++) {
					s = validResults[i][0].toString();
					for (int j = 1; j < validResults[i].length; j++) {
						s += "," + validResults[i][j];
					}
					out.write(s);
					out.newLine();
				}
			}

			if (testResults != null) {
				out.newLine();
				out.write("TEST DATA");
				out.newLine();
				for (int i = 0; i < testResults.length; i++) {
					s = testResults[i][0].toString();
					for (int j = 1; j < testResults[i].length; j++) {
						s += "," + testResults[i][j];
					}
					out.write(s);
					out.newLine();
				}
			}

			out.flush();
			out.close();
		} catch (IOException e) {
			System.err.println("Problem writing outputs.");
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Write a set of values to a file with a header value and values separated by commas.
	 *
	 * @param fileName name of file
	 *
	 * @param header heading in this file
	 *
	 * @param values values to be entered
	 *
	 */

	public boolean writeSummaryInfo(String fileName, String header, double[] values) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(fileName)));
			out.write(header);
			out.newLine();

			String s = "";
			// The first value is written without a comma and later ones with a leading comma, so
			// {1.0, 2.5} gives "1.0,2.5"; an empty array writes only the header and an empty line.
			if (values.length > 0) {
				s += values[0];
			}
			for (int i = 1; i < values.length; i++) {
				s += "," + values[i];
			}
			// No newline follows the values, so the file ends straight after the last number.
			out.write(s);
			out.flush();
			out.close();
		} catch (IOException e) {
			System.err.println("Problem writing summary.");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Write a set of values to a file with a header value and values, one line after another with each "line" being
	 * entered as a string with the values separated by commas.
	 *
	 * @param fileName name of file
	 *
	 * @param header heading in this file
	 *
	 * @param values values to be entered
	 *
	 */

	public boolean writeSummaryInfo(String fileName, String header, double[][] values) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(fileName)));
			out.write(header);
			out.newLine();

			// Each inner array becomes one comma-joined line after the header; an empty inner
			// array gives a blank line.
			for (int j = 0; j < values.length; j++) {
				//loop through each individual tried
				String s = "";
				if (values[j].length > 0) {
					s += values[j][0];
				}
				for (int i = 1; i < values[j].length; i++) {
					s += "," + values[j][i];
				}
				out.write(s);
				out.newLine();
			}

			out.flush();
			out.close();
		} catch (IOException e) {
			System.err.println("Problem writing summary.");
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Write a set of values to a file with a header value and values, one line after another with each "line" being
	 * entered as a string with the values separated by commas.
	 *
	 * @param fileName name of file
	 *
	 * @param header heading in this file
	 *
	 * @param values values to be entered
	 *
	 */

	public boolean writeSummaryInfo(String fileName, String header, double[][][] values) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(fileName)));
			out.write(header);
			out.newLine();

			// Each outer entry is a run labelled from 1, "run 1" for index 0, followed by one line
			// per inner array. Unlike the two-dimensional version, index 0 of each innermost array
			// is read without a length check, so every innermost array must be non-empty.
			for (int j = 0; j < values.length; j++) {
				//loop through each run
				out.write("run " + (j + 1));
				out.newLine();

				//loop through each individual tried in each run
				for (int k = 0; k < values[j].length; k++) {
					//loop through each value then go to next line
					String s = "" + values[j][k][0];
					// Appends the remaining values with a leading comma, so {0.1, 0.2, 0.3} gives
					// "0.1,0.2,0.3".
					for (int i = 1; i < values[j][k].length; i++) {
						s += "," + values[j][k][i];
					}
					out.write(s);
					out.newLine();
				}
			}

			out.flush();
			out.close();
		} catch (IOException e) {
			System.err.println("Problem writing summary.");
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
