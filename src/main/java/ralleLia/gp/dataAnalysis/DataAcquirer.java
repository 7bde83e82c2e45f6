/*
 * Computes summary statistics and reads genetic-programming run logs for analysis. Most of the
 * file readers expect a header line starting with "INPUTS" or "FUNCTIONS", then a line starting
 * with "BEST", then one line per program that contains ", training fitness", ending at an empty
 * line or end of file. The instance methods wrap one Population and pull per-individual scalars,
 * or matrices of component-use counts, out of it. They can reorder individuals through the
 * population's ShellSortIndividuals. The column orders returned by getConstants and getComponents
 * match the CONSTANT_USE and COMPONENT_USE matrices, so those arrays can label the matrix columns.
 */
package ralleLia.gp.dataAnalysis;

import ralleLia.gp.AbstractPopulation;
import ralleLia.gp.Component;
import ralleLia.gp.Constant;
import ralleLia.gp.Individual;
import ralleLia.gp.Input;
import ralleLia.gp.Population;
import ralleLia.gp.PopulationDescriptor;
import ralleLia.gp.function.DivisionFunction;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.MultiplicationFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static members work on arrays and log files alone; only the instance methods touch the wrapped
 * population.
 */
public class DataAcquirer {
	
	// Precomputed factorials up to 20!
	private static long[] factorials = {1,1,2,6,24,120,720,5040,40320,362880,
										3628800,39916800,479001600,6227020800L,
										87178291200L,1307674368000L,20922789888000L,
										355687428096000L,6402373705728000L,
										121645100408832000L,2432902008176640000L};
	
	/**
	 * Per-individual scalar measures that getScalarData turns into columns and that can serve as
	 * sort keys.
	 */
	public static enum ScalarData {
		PROGRAM_LENGTH,
		PROGRAM_DEPTH,
		PROGRAM_FITNESS,
		/**
		 * Filled from pop.getAverageSquaredDistance for each individual's index.
		 */
		PROGRAM_DIVERSITY_DISTANCE,
	}
	
	/**
	 * Per-individual count vectors built by the private getVectorData, one column per possible
	 * component of the selected kind.
	 */
	public static enum VectorData {
		FUNCTION_USE,
		INPUT_USE,
		CONSTANT_USE,
		COMPONENT_USE,
	}
	
	// The symbols that the function classes print for multiplication and division.
	private static final String TIMES = new MultiplicationFunction().toString();
	private static final String DIVIDE = new DivisionFunction().toString();
	
	/**
	 * Read by every instance method; set once by the constructor.
	 */
	private Population pop = null;
	
	public DataAcquirer(Population population) {
		pop = population;
	}
	
	///////////////////////////////////////////////
	///////////////// STATIC METHODS //////////////
	///////////////////////////////////////////////
	
	/**
	 * Return an array of size 2, holding the min and max of a passed in array.
	 */
	public static double[] getMinMax(double[] array) {
		// Starting from the extreme doubles means an empty array returns {Double.MAX_VALUE,
		// -Double.MAX_VALUE}, with min above max.
		double min=Double.MAX_VALUE, max=-Double.MAX_VALUE;
		for(int i=0; i<array.length; i++) {
			if(array[i]>max)
				max = array[i];
			if(array[i]<min)
				min = array[i];
		}
		
		return new double[] {min,max};
	}
	
	/**
	 * partitionData will take an array of data and partition it into intervals separated by the interval parameter. So
	 * if the interval is 0.01, then it will partition the data into ... (-0.01, 0.0] (0.0, 0.01] ...
	 * 
	 * It returns an array of 2 elements. The first is a double[] array holding the partition boundaries.
	 * The second is an int[] array which gives the count of elements that are in the nth partition.
	 */
	public static Object[] partitionData(double[] data, double interval) {
		// A negative interval is treated as its magnitude, so -0.5 and 0.5 give the same
		// partition.
		interval = Math.abs(interval);
		double[] minMax = getMinMax(data);
		// This rounds down so that the lowest boundary is at or below the smallest value, and
		// the highest is rounded up to lie at or above the largest.
		int min = (int)Math.floor(minMax[0]/interval);
		// Intervals are closed on the right, so a minimum lying exactly on a boundary needs one
		// more interval below it. Data {0.0, 1.0} with interval 0.5 gives min 0, which equals
		// 0.0/0.5, so min becomes -1 and 0.0 falls into (-0.5, 0.0].
		if(min==minMax[0]/interval)
			--min;
		int max = (int)Math.ceil(minMax[1]/interval);
		
		// There is one more boundary than there are intervals. For data {0.2, 1.0} with interval
		// 0.5: min=0 and max=2, so the boundaries are {0, 0.5, 1.0} and there are two counts.
		double[] intervalStarts = new double[max-min+1];
		for(int i=min; i<=max; i++) {
			intervalStarts[i-min] = (i*interval);
		}
			
		int[] intervalCounts = new int[max-min];
		int idx=-1;
		for(int i=0; i<data.length; i++) {
			// binarySearch returns -(insertionPoint)-1 when the value is absent. So (-idx)-2 is
			// insertionPoint-1, the interval whose start lies below the value: 0.2 gives -2 and
			// then 0. An exact hit on a boundary is moved down one, so 1.0, found at index 2,
			// counts in interval 1, (0.5, 1.0].
			idx = Arrays.binarySearch(intervalStarts,data[i]);
			if(idx<0)
				idx = (-idx) - 2;
			else
				--idx;
			
			intervalCounts[idx]++;
		}
		
		return new Object[] {intervalStarts,intervalCounts};
	}
	
	/**
	 * Returns arithmetic mean of passed in array.
	 */
	public static double getMean(double[] array) {
		// An empty array gives 0/0, so the mean is NaN.
		double sum=0;
		int num = array.length;
		for(int i=0; i<num; i++)
			sum+=array[i];
		
		return (sum/num);
	}
	
	/**
	 * Returns median of passed in array.
	 */
	public static double getMedian(double[] array) {
		int length = array.length;
		// A one-element array is returned directly. The array must hold at least one element,
		// because the even-length branch reads sorted[0] and sorted[-1] for length 0.
		if(length==1)
			return array[0];
		
		// The sort runs on a clone, so the caller's array keeps its order. Example: {3,1,2,4}
		// sorts to {1,2,3,4}, and the median is (3+2)/2 = 2.5.
		double[] sorted = array.clone();
		Arrays.sort(sorted);
		if((sorted.length%2)==0)
			return (sorted[length/2]+sorted[(length/2)-1])/2.0;
		else
			return sorted[length/2];
	}
	
	/**
	 * Returns variance of passed in array.
	 */
	public static double getVariance(double[] array) {
		int length = array.length;
		double sumOfSquares=0, sum=0;
		for(int i=0; i<length; i++) {
			sumOfSquares += Math.pow(array[i],2);
			sum += array[i];
		}
		
		// Population variance, E[x²] - E[x]², dividing by n rather than n-1. Example: {1,3} gives
		// sumOfSquares=10 and sum=4, so 10/2 - 2² = 1.
		return (sumOfSquares/length)-Math.pow((sum/length),2);
	}
	
	/**
	 * Returns standard deviation of passed in array.
	 */
	public static double getStandardDeviation(double[] array) {
		return Math.sqrt(getVariance(array));
	}
	
	/**
	 * Get, for each input, the number of times it was used in the best individuals listed in the file,
	 * divided by the number of those individuals.
	 */
	public static Hashtable<String,Double> getInputUseFromFile(String fileName) throws IOException {
		String currLine;
		String[] lineSplit;
		BufferedReader input = new BufferedReader(new FileReader(new File(fileName)));
		
		// skip stuff before INPUTS
		currLine = ""; 
		// If no line starts with "INPUTS", readLine reaches end of file and returns null, and
		// startsWith then throws NullPointerException, so the file must contain that header.
		do {
			currLine = input.readLine();
		} while(!currLine.startsWith("INPUTS"));
		
		// substring(7) drops "INPUTS" plus one separator character. The remaining comma-separated
		// names are trimmed in place, since inputNames is the same array as lineSplit.
		lineSplit = currLine.substring(7).split(",");
		int numInputs = lineSplit.length;
		String[] inputNames = lineSplit;
		for(int i=0; i<numInputs; i++) {
			inputNames[i] = inputNames[i].trim();
		}
		
		// read the best individuals
		while(!input.readLine().startsWith("BEST"));
		// The preceding loop consumed the BEST line, so currLine is the first listed program or
		// detail line.
		currLine = input.readLine();
		
		int numInds=0;
		double[] counts = new double[numInputs];
		// The list ends at end of file or at the first empty line.
		while(currLine!=null && !currLine.equals("")) {
			// Only lines holding ", training fitness" are programs; the detail lines written
			// after a program are not counted in numInds.
			if(!currLine.contains(", training fitness")) {
				currLine = input.readLine();
				continue;
			}
			
			++numInds;
			// Tokens are split on commas, parentheses and spaces. Each token counts toward the
			// first input name it equals, so an input appearing three times in one program adds 3.
			lineSplit = currLine.split("[,() ]");
			for(int i=0; i<lineSplit.length; i++) {
				for(int j=0; j<numInputs; j++) {
					if(lineSplit[i].trim().equals(inputNames[j])) {
						++counts[j];
						break;
					}
				}
			}
			
			currLine = input.readLine();
		}
		
		Hashtable<String,Double> inpNameToFraction = new Hashtable<String,Double>();
		for(int j=0; j<numInputs; j++) {
			// The value is average occurrences per program and can exceed 1: an input seen 6 times
			// over 4 programs gives 1.5. With no program lines, numInds is 0 and every value is
			// 0/0 = NaN.
			inpNameToFraction.put(inputNames[j],(counts[j]/numInds));
		}
		
		input.close();
		return inpNameToFraction;
	}
	
	/**
	 * Get the fraction of times each input was used out of all input usages in the best individuals listed in the file.
	 */
	public static Hashtable<String,Double> getFractionalInputUseFromFile(String fileName) throws IOException {
		String currLine;
		String[] lineSplit;
		BufferedReader input = new BufferedReader(new FileReader(new File(fileName)));
		
		// skip stuff before INPUTS
		currLine = ""; 
		do {
			currLine = input.readLine();
		} while(!currLine.startsWith("INPUTS"));
		
		lineSplit = currLine.substring(7).split(",");
		int numInputs = lineSplit.length;
		String[] inputNames = lineSplit;
		for(int i=0; i<numInputs; i++) {
			inputNames[i] = inputNames[i].trim();
		}
		
		// read the best individuals
		while(!input.readLine().startsWith("BEST"));
		// currLine is the line after BEST, as in getInputUseFromFile.
		currLine = input.readLine();
		
		int numOccurrences=0;
		int numInds=0;
		double[] counts = new double[numInputs];
		while(currLine!=null && !currLine.equals("")) {
			if(!currLine.contains(", training fitness")) {
				currLine = input.readLine();
				continue;
			}
			
			++numInds;
			lineSplit = currLine.split("[,() ]");
			for(int i=0; i<lineSplit.length; i++) {
				for(int j=0; j<numInputs; j++) {
					if(lineSplit[i].trim().equals(inputNames[j])) {
						++counts[j];
						// numOccurrences totals matches over all inputs, so the fractions sum to 1
						// whenever any input occurs.
						++numOccurrences;
						break;
					}
				}
			}
			
			currLine = input.readLine();
		}
		
		Hashtable<String,Double> inpNameToFraction = new Hashtable<String,Double>();
		for(int j=0; j<numInputs; j++) {
			// Example: x counted 3 times and y once gives 0.75 and 0.25. If no input occurs at
			// all, every value is NaN.
			inpNameToFraction.put(inputNames[j],(counts[j]/numOccurrences));
		}
		
		input.close();
		return inpNameToFraction;
	}
	
	/**
	 * Counts terminal subtrees that occur in form of expression (input1 function input2)
	 */
	public static Hashtable<String,Integer> getTerminalSubtreesFromFile(String fileName) throws IOException {
		String currLine;
		String[] lineSplit;
		BufferedReader input = new BufferedReader(new FileReader(new File(fileName)));
		
		// skip stuff before INPUTS
		currLine = ""; 
		do {
			currLine = input.readLine();
		} while(!currLine.startsWith("INPUTS"));
		
		lineSplit = currLine.substring(7).split(",");
		int numInputs = lineSplit.length;
		String[] inputNames = lineSplit;
		for(int i=0; i<numInputs; i++) {
			inputNames[i] = inputNames[i].trim();
		}
		
		// Every single-input key starts at 0, so each input is present in the result even if
		// unseen. Pair keys and "1 / y" style keys appear only once counted.
		Hashtable<String,Integer> subtree_numSubtrees = new Hashtable<String,Integer>();
		for(int i=0; i<numInputs; i++) {
			subtree_numSubtrees.put(inputNames[i],0);
		}
		
		// read the best individuals
		while(!input.readLine().startsWith("BEST"));
		// Unlike the other readers, this loop does not filter on ", training fitness", so detail
		// lines are scanned too.
		currLine = input.readLine();
		
		int firstIdx,secondIdx;
		int keyIdx=-1;
		String encodedIndividual="";
		while(currLine!=null && !currLine.equals("")) {
			// For each "(" found, the first ")" after it is located, and the text after the last
			// "(" before that ")" is taken. That is the innermost parenthesised group closed
			// there.
			firstIdx = currLine.indexOf("(");
			while(firstIdx>=0) {
				encodedIndividual = "";
				secondIdx = currLine.indexOf(")",firstIdx);
				String subtree = currLine.substring(currLine.lastIndexOf("(",secondIdx)+1,secondIdx);
				lineSplit = subtree.split(" ");
				
				// Only groups of exactly three space-separated tokens, read as "operand operator
				// operand", are classified.
				if(lineSplit.length==3) {
					// look for the subtree forms
					if(lineSplit[1].equals(TIMES)) {
						// encodedIndividual was reset to "" for this group and stays "" when
						// neither operand is an input.
						boolean foundFirst=false, foundSecond=false;
						for(int i=0; i<numInputs; i++) {
							if(lineSplit[0].equals(inputNames[i])) {
								foundFirst = true;
								for(int j=0; j<numInputs; j++) {
									if(lineSplit[2].equals(inputNames[j])) {
										foundSecond = true;
										// Products of two inputs are keyed in input-index order,
										// so "y * x" and "x * y" share the key "x * y" when x is
										// listed before y.
										if(i<=j)
											encodedIndividual = subtree;
										else
											encodedIndividual = inputNames[j]+" "+TIMES+" "+inputNames[i];
										break;
									}
								}
								
								// Only the left operand is an input, so the product counts under
								// that single input's name.
								if(!foundSecond)
									encodedIndividual = lineSplit[0];
								break;
							}
						}
						
						// Only the right operand is an input, so it counts under its own name.
						if(!foundFirst) {
							for(int j=0; j<numInputs; j++) {
								if(lineSplit[2].equals(inputNames[j])) {
									encodedIndividual = lineSplit[2];
									break;
								}
							}
						}
						
						if(encodedIndividual!="")
							addToHash(subtree_numSubtrees,encodedIndividual);
					}
					else if(lineSplit[1].equals(DIVIDE)) {
						boolean foundFirst=false, foundSecond=false;
						for(int i=0; i<numInputs; i++) {
							if(lineSplit[0].equals(inputNames[i])) {
								foundFirst = true;
								for(int j=0; j<numInputs; j++) {
									if(lineSplit[2].equals(inputNames[j])) {
										foundSecond = true;
										// Quotients of two different inputs keep their written
										// order as the key. An input divided by itself leaves
										// encodedIndividual empty and is not counted.
										if(i!=j) {
											encodedIndividual = subtree;
										}
										break;
									}
								}
								
								if(!foundSecond)
									encodedIndividual = lineSplit[0];
								break;
							}
						}
						
						if(!foundFirst) {
							for(int j=0; j<numInputs; j++) {
								if(lineSplit[2].equals(inputNames[j])) {
									// A constant or other non-input divided by input y is keyed as
									// the reciprocal "1 <divide symbol> y".
									encodedIndividual = "1 "+DIVIDE+" "+lineSplit[2];
									break;
								}
							}
						}
						
						if(encodedIndividual!="")
							addToHash(subtree_numSubtrees,encodedIndividual);
					}
					else if(lineSplit[1].equals("+") || lineSplit[1].equals("-")) {
						// For + and - each input operand counts separately under its own name; no
						// pair key is formed.
						boolean foundFirst=false, foundSecond=false;
						for(int i=0; i<numInputs; i++) {
							if(lineSplit[0].equals(inputNames[i])) {
								addToHash(subtree_numSubtrees,lineSplit[0]);
								foundFirst = true;
							}
							if(lineSplit[2].equals(inputNames[i])) {
								if(!lineSplit[2].equals(lineSplit[0]))//don't count the same input twice in x-x or x+x
									addToHash(subtree_numSubtrees,lineSplit[2]);
								foundSecond = true;
							}
							
							if(foundFirst && foundSecond)
								break;
						}
					}
				}
				
				// The scan resumes at the next "(" after the closing parenthesis just handled.
				firstIdx = currLine.indexOf("(",secondIdx);
			}
			
			currLine = input.readLine();
		}
		
		input.close();
		return subtree_numSubtrees;
	}
	
	/**
	 * Increments the count for key, creating it at 1 when absent.
	 */
	private static void addToHash(Hashtable<String,Integer> ht, String key) {
		if(ht.containsKey(key)) {
			int value = ht.get(key);
			ht.put(key,value+1);
		}
		else
			ht.put(key,1);
	}
	
	/**
	 * Get, for each function, the number of times it was used in the best individuals listed in the file,
	 * divided by the number of those individuals.
	 */
	public static Hashtable<String,Double> getFunctionUseFromFile(String fileName) throws IOException {
		String currLine;
		String[] lineSplit;
		BufferedReader input = new BufferedReader(new FileReader(new File(fileName)));
		
		// skip stuff before FUNCTIONS
		currLine = ""; 
		do {
			currLine = input.readLine();
		} while(!currLine.startsWith("FUNCTIONS"));
		
		// substring(10) drops "FUNCTIONS" plus one separator character.
		lineSplit = currLine.substring(10).split(",");
		int numFunctions = lineSplit.length;
		String[] functionNames = lineSplit;
		for(int i=0; i<numFunctions; i++) {
			functionNames[i] = functionNames[i].trim();
		}
		
		// read the best individuals
		while(!input.readLine().startsWith("BEST"));
		currLine = input.readLine();
		
		int numInds=0;
		double[] counts = new double[numFunctions];
		while(currLine!=null && !currLine.equals("")) {
			// Detail lines without ", training fitness" are not programs.
			if(!currLine.contains(", training fitness")) {
				currLine = input.readLine();
				continue;
			}
			++numInds;
			// Spaces are not delimiters here, so each comma- or parenthesis-separated piece is
			// trimmed and must equal a function name as a whole to count.
			lineSplit = currLine.split("[,()]");
			for(int i=0; i<lineSplit.length; i++) {
				for(int j=0; j<numFunctions; j++) {
					if(lineSplit[i].trim().equals(functionNames[j])) {
						++counts[j];
						break;
					}
				}
			}
			
			currLine = input.readLine();
		}
		
		Hashtable<String,Double> funcNameToFraction = new Hashtable<String,Double>();
		for(int j=0; j<numFunctions; j++) {
			// As for inputs, this is average uses per program: it can exceed 1, and it is NaN when
			// no program line was found.
			funcNameToFraction.put(functionNames[j],(counts[j]/numInds));
		}
		
		input.close();
		return funcNameToFraction;
	}
	
	/**
	 * Gets the lengths of all the best individuals listed in the file.
	 */
	public static int[] getProgramLengthsFromFile(String fileName, String moreDelimiters) throws IOException {
		String currLine;
		String[] lineSplit;
		BufferedReader input = new BufferedReader(new FileReader(new File(fileName)));
		
		// read the best individuals
		currLine = ""; 
		while(!input.readLine().startsWith("BEST"));
		// currLine is the first line after BEST. No INPUTS header is needed by this reader.
		currLine = input.readLine();
		
		Vector<Integer> lengths = new Vector<Integer>();
		while(currLine!=null && !currLine.equals("")) {
			int fitnessPos = currLine.indexOf(", training fitness");
			if(fitnessPos==-1) {//skip lines without a fitness entry
				currLine = input.readLine();
				continue;
			}
			// Only the text before ", training fitness" is measured. moreDelimiters is placed
			// inside a regex character class, so characters special there must already be escaped
			// by the caller.
			lineSplit = currLine.substring(0,fitnessPos).split("[,()"+moreDelimiters+"]");
			// Each non-blank piece between delimiters counts as one node.
			int programLength=0;
			for(int i=0; i<lineSplit.length; i++) {
				if(!lineSplit[i].trim().equals("")) {
					++programLength;
				}
			}
			// Each extra delimiter character also counts as a node. The empty case is skipped
			// because "[]" is not a valid regex. Example: moreDelimiters "+" and "(x+y)" give the
			// pieces x and y, plus one "+", for a length of 3. split drops trailing empty strings,
			// so a delimiter at the very end is not added.
			programLength += moreDelimiters.isEmpty() ? 0 : currLine.substring(0,fitnessPos).split("["+moreDelimiters+"]").length-1;
			lengths.add(programLength);
			
			currLine = input.readLine();
		}
		int[] lengthsArray = new int[lengths.size()];
		for(int i=0; i<lengths.size(); i++)
			lengthsArray[i] = lengths.get(i);
		
		input.close();
		return lengthsArray;
	}
	
	/**
	 * Gets the length of the most fit of the best individuals listed in the file.
	 */
	public static int getBestProgramLengthFromFile(String fileName, String moreDelimiters, boolean maximize) throws IOException {
		String currLine;
		String[] lineSplit;
		BufferedReader input = new BufferedReader(new FileReader(new File(fileName)));
		
		// read the best individuals
		currLine = ""; 
		while(!input.readLine().startsWith("BEST"));
		// currLine is the first line after BEST.
		currLine = input.readLine();
		
		String[] bestLineSplit = null;
		double bestFitness=(maximize ? -Double.MAX_VALUE : Double.MAX_VALUE);
		while(currLine!=null && !currLine.equals("")) {
			int fitnessPos = currLine.indexOf(", training fitness");
			if(fitnessPos==-1) {//skip lines without a fitness entry
				currLine = input.readLine();
				continue;
			}
			lineSplit = currLine.split(", training fitness");
			
			// The value comes from the text after ", training fitness": its second comma-separated
			// field is split on "=" and the right side parsed. For a tail shaped "A,B=C", that is
			// C.
			double fitness = Double.parseDouble(lineSplit[1].split(",")[1].split("=")[1]);
			// Strict comparisons mean that among equal fitnesses the earliest line is kept.
			if(maximize && fitness>bestFitness) {
				bestFitness = fitness;
				bestLineSplit = lineSplit;
			}
			else if(!maximize && fitness<bestFitness) {
				bestFitness = fitness;
				bestLineSplit = lineSplit;
			}
			
			currLine = input.readLine();
		}
		
		// When no line held a fitness entry, bestLineSplit is still null at this point.
		lineSplit = bestLineSplit[0].split("[,()"+moreDelimiters+"]");
		int programLength=0;
		for(int i=0; i<lineSplit.length; i++) {
			if(!lineSplit[i].trim().equals("")) {
				++programLength;
			}
		}
		// Length is counted the same way as in getProgramLengthsFromFile, on the text before the
		// fitness marker.
		programLength += moreDelimiters.isEmpty() ? 0 : bestLineSplit[0].split("["+moreDelimiters+"]").length-1;
		
		input.close();
		return programLength;
	}
	
	/**
	 * Gets the fraction of unique program strings and of unique fitness strings among the individuals
	 * listed after the BEST line.
	 * 
	 * @return (uniqueStrings, uniqueFitness)
	 */
	public static double[] getDiversitiesFromFile(String fileName) throws IOException {
		String currLine;
		BufferedReader input = new BufferedReader(new FileReader(fileName));
		
		// skip to the BEST line, which holds the number of individuals
		currLine = input.readLine(); 
		while(!currLine.startsWith("BEST"))
			currLine = input.readLine();
		// The second space-separated token of the BEST line is read as the number of program lines
		// that follow.
		int populationSize = Integer.parseInt(currLine.split(" ")[1]);
		String[] pop = new String[populationSize];
		String[] fitnessArray = new String[populationSize];
		
		// A single individual returns {0,0}; the final formula would otherwise divide by
		// populationSize-1 = 0.
		if(populationSize==1) {
			input.close();
			return new double[] {0,0};
		}
		
		boolean[] poppedElements = new boolean[populationSize];
		boolean[] poppedFitness = new boolean[populationSize];
		int numUniques = populationSize;
		int numUniquesFitness = populationSize;
		for(int i=0; i<populationSize; i++) {
			pop[i] = input.readLine();
			// Detail lines without ", training fitness" are not programs.
			while(pop[i]!=null && !pop[i].contains(", training fitness"))
				pop[i] = input.readLine();
			try {
				// The fitness string is everything from "training fitness" to the end of the line,
				// compared as text rather than as numbers.
				fitnessArray[i] = pop[i].substring(pop[i].indexOf("training fitness"));
			}
			catch(NullPointerException npe) { //file ended before all individuals were read
				System.err.println("PROBLEM WITH FILE: "+fileName);
				input.close();
				return null;
			}
		}
		
		
		// Each line j equal to an earlier unmarked line i is marked once and removes one from the
		// unique count. Strings and fitnesses are tracked independently.
		for(int i=0; i<populationSize-1; i++) {
			for(int j=i+1; j<populationSize; j++) {
				if(!poppedElements[i] && !poppedElements[j] && pop[i].equals(pop[j])) {
					poppedElements[j] = true;
					--numUniques;
				}
				if(!poppedFitness[i] && !poppedFitness[j] && fitnessArray[i].equals(fitnessArray[j])) {
					poppedFitness[j] = true;
					--numUniquesFitness;
				}
			}
		}
		
		input.close();
		// Rescaling as (uniques-1)/(n-1) maps all-identical to 0 and all-distinct to 1. Example:
		// n=4 with programs A,A,B,C gives uniques=3, so 2/3.
		return new double[] {((double)numUniques-1)/((double)populationSize-1),((double)numUniquesFitness-1)/((double)populationSize-1)};
	}
	
	/**
	 * Calculates the correlation between 2 sets of data.
	 * @param array Nx2 (or 2xN) array of data. N=# of data points
	 */
	public static double getCorrelation(double[][] array) {
		// Rows are treated as points when each row has length 2. Otherwise the array must have
		// exactly two rows, one per variable. A 2x2 array is read as two points.
		boolean transposeMode=false;
		if(array[0].length!=2) {
			if(array.length!=2) {
				System.err.println("ERROR: getCorrelation requires an input array with 2 as one of its dimensions.");
				return Double.NaN;
			}
			transposeMode = true;
		}
		
		int n=array.length;
		if(transposeMode)
			n = array[0].length;
		double sumX=0;
		double sumY=0;
		double sumXY=0;
		double sumXsq=0;
		double sumYsq=0;
		int numMissingData=0;
		
		for(int i=0; i<n; i++) {
			if(transposeMode) {
				// Any pair with NaN or infinity in either coordinate is skipped entirely and
				// lowers the point count.
				if(Double.isInfinite(array[0][i]) || Double.isInfinite(array[1][i]) || Double.isNaN(array[0][i]) || Double.isNaN(array[1][i])) {
					++numMissingData;
					continue;
				}
				
				sumX+=array[0][i];
				sumY+=array[1][i];
				sumXY+=(array[0][i]*array[1][i]);
				sumXsq+=Math.pow(array[0][i],2);
				sumYsq+=Math.pow(array[1][i],2);
			}
			else {
				if(Double.isInfinite(array[i][0]) || Double.isInfinite(array[i][1]) || Double.isNaN(array[i][0]) || Double.isNaN(array[i][1])) {
					++numMissingData;
					continue;
				}
				
				sumX+=array[i][0];
				sumY+=array[i][1];
				sumXY+=(array[i][0]*array[i][1]);
				sumXsq+=Math.pow(array[i][0],2);
				sumYsq+=Math.pow(array[i][1],2);
			}
		}
		int numDataPoints = n-numMissingData;
		
		// Pearson correlation from running sums. Example: points (1,2),(2,4),(3,6) give
		// 3*28-6*12=12 over sqrt(3*14-36)*sqrt(3*56-144)=sqrt(6)*sqrt(24)=12, so 1. A constant
		// variable makes the denominator 0, giving NaN or an infinity.
		double correlation = (numDataPoints*sumXY-sumX*sumY)/(Math.sqrt(numDataPoints*sumXsq-Math.pow(sumX,2))*Math.sqrt(numDataPoints*sumYsq-Math.pow(sumY,2)));
		return correlation;
	}
	
	///////////////////////////////////////////////
	///////////////// END STATIC METHODS //////////
	///////////////////////////////////////////////
	
	public double[] getScalarData(ScalarData scalarType) {
		// One value per individual, in population order; fitnesses are read by the same index i.
		int popSize = pop.getPopulationSize();
		double[] data = new double[popSize];
		Individual[] individuals = pop.getIndividuals();
		
		switch(scalarType) {
		case PROGRAM_LENGTH:
			for(int i=0; i<popSize; i++)
				data[i] = individuals[i].getLength();
			break;
		case PROGRAM_DEPTH:
			for(int i=0; i<popSize; i++)
				data[i] = individuals[i].getDepth();
			break;
		case PROGRAM_FITNESS:
			double[] preSortedFitnesses = pop.getFitnesses();
			for(int i=0; i<popSize; i++)
				data[i] = preSortedFitnesses[i];
			break;
		case PROGRAM_DIVERSITY_DISTANCE:
			for(int i=0; i<popSize; i++)
				data[i] = pop.getAverageSquaredDistance(i);
			break;
		default:
			break;
		}
		
		return data;
	}
	
	/**
	 * Gets an array of scalar data, each of which corresponds to the column specification in scalarTypes.
	 * If sortByThisColumn names a column, the individuals are sorted by that column's data.
	 * 
	 * @param sortByThisColumn -- If out of range (e.g. -1), not sorted. Else, the nth column of the matrix array is sorted.
	 */
	public double[][] getScalarData(ScalarData[] scalarTypes, int sortByThisColumn) {
		// Rows are individuals and columns follow scalarTypes; the same type may appear in several
		// columns.
		int popSize = pop.getPopulationSize();
		int numTypes = scalarTypes.length;
		double[][] data = new double[popSize][numTypes];
		Individual[] individuals = pop.getIndividuals();
		
		boolean sortDescending = true;
		// Row i describes the individual at index order[i] of the population.
		int[] order = new int[popSize];
		for(int i=0; i<popSize; i++)
			order[i] = i;
		// sort by the requested column's scalar type
		if(sortByThisColumn>=0 && sortByThisColumn<numTypes) {
			// Sort keys are built in population order, the same way as in the single-type
			// getScalarData.
			double[] dataToSortBy = new double[popSize];
			switch(scalarTypes[sortByThisColumn]) {
			case PROGRAM_LENGTH:
				for(int i=0; i<popSize; i++)
					dataToSortBy[i] = individuals[i].getLength();
				break;
			case PROGRAM_DEPTH:
				for(int i=0; i<popSize; i++)
					dataToSortBy[i] = individuals[i].getDepth();
				break;
			case PROGRAM_FITNESS:
				double[] preSortedFitnesses = pop.getFitnesses();
				for(int i=0; i<popSize; i++)
					dataToSortBy[i] = preSortedFitnesses[i];
				AbstractPopulation.FitnessFunction fitnessFunc = pop.getFitnessFunction();
				// These two fitness functions, and diversity distance below, pass false as the
				// sortDescending flag; every other key passes true.
				if(fitnessFunc.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunc.equals(AbstractPopulation.FitnessFunction.AUROC))
					sortDescending = false;
				break;
			case PROGRAM_DIVERSITY_DISTANCE:
				for(int i=0; i<popSize; i++)
					dataToSortBy[i] = pop.getAverageSquaredDistance(i);
				sortDescending = false;
				break;
			default:
				break;
			}
			
			// The sort returns the reordered individuals, the sorted key values, and the original
			// index of each row. The sorted column is copied straight from the sorted values.
			Object[] sortedPair = pop.ShellSortIndividuals(dataToSortBy,sortDescending);
			individuals = (Individual[])sortedPair[0];
			double[] sortedData = (double[])sortedPair[1];
			order = (int[])sortedPair[2];
			
			for(int i=0; i<popSize; i++)
				data[i][sortByThisColumn] = sortedData[i];
		}
		else
			individuals = pop.getIndividuals();
		
		// Columns other than the sort column read either the reordered individuals (length, depth)
		// or the population by original index (fitness, distance), so every row stays consistent
		// with one individual.
		for(int col=0; col<numTypes; col++) {
			if(col==sortByThisColumn)
				continue;
			
			switch(scalarTypes[col]) {
			case PROGRAM_LENGTH:
				for(int i=0; i<popSize; i++)
					data[i][col] = individuals[i].getLength();
				break;
			case PROGRAM_DEPTH:
				for(int i=0; i<popSize; i++)
					data[i][col] = individuals[i].getDepth();
				break;
			case PROGRAM_FITNESS:
				double[] preSortedFitnesses = pop.getFitnesses();
				// order[i] is the population index of the individual in row i; without sorting it
				// is i itself.
				for(int i=0; i<popSize; i++)
					data[i][col] = preSortedFitnesses[order[i]];
				break;
			case PROGRAM_DIVERSITY_DISTANCE:
				for(int i=0; i<popSize; i++)
					data[i][col] = pop.getAverageSquaredDistance(order[i]);
				break;
			default:
				break;
			}
		}
		
		return data;
	}
	
	public Function[] getFunctions() {
		// Functions as the population descriptor lists them; this is also the column order of
		// FUNCTION_USE.
		return pop.getPopulationDescriptor().getFunctions();
	}
	
	public Input[] getInputs() {
		// Inputs in descriptor order, matching the INPUT_USE columns.
		return pop.getPopulationDescriptor().getInputs();
	}
	
	public Constant[] getConstants() {
		PopulationDescriptor popDesc = pop.getPopulationDescriptor();
		Constant[] constants = popDesc.getConstants();
		int numConstants = constants.length;
		
		Vector<Double> constantsVector = popDesc.getMutatedConstants();
		int numExtraConsts = constantsVector.size();
		
		// Descriptor constants come first, then one new Constant per mutated-constant value. This
		// is the column order of CONSTANT_USE.
		Constant[] totalConstants = new Constant[numConstants+numExtraConsts];
		for(int i=0; i<numConstants; i++)
			totalConstants[i] = constants[i];
		for(int i=0; i<numExtraConsts; i++)
			totalConstants[numConstants+i] = new Constant(constantsVector.get(i));
		return totalConstants;
	}
	
	public Component[] getComponents() {
		PopulationDescriptor popDesc = pop.getPopulationDescriptor();
		Function[] functions = popDesc.getFunctions();
		int numFunctions = functions.length;
		Input[] inputs = popDesc.getInputs();
		int numInputs = inputs.length;
		Constant[] constants = popDesc.getConstants();
		int numConstants = constants.length;
		Vector<Double> constantsVector = popDesc.getMutatedConstants();
		int numExtraConsts = constantsVector.size();

		// Layout is functions, inputs, constants, then mutated constants, the same column order as
		// COMPONENT_USE.
		Component[] components = new Component[numFunctions+numInputs+numConstants+numExtraConsts];
		for(int i=0; i<numFunctions; i++)
			components[i] = functions[i];
		for(int i=0; i<numInputs; i++)
			components[numFunctions+i] = inputs[i];
		for(int i=0; i<numConstants; i++)
			components[numFunctions+numInputs+i] = constants[i];
		for(int i=0; i<numExtraConsts; i++)
			components[numFunctions+numInputs+numConstants+i] = new Constant(constantsVector.get(i));
		return components;
	}
	
	public double[][] getVectorData(VectorData vectorType, ScalarData sortByScalar) {
		Individual[] individuals = pop.getIndividuals();
		
		// A null sort key leaves the individuals in population order.
		if(sortByScalar==null)
			return getVectorData(individuals,vectorType);
		
		int popSize = individuals.length;
		double[] dataToSortBy = new double[popSize];
		boolean sortDescending = true;
		switch(sortByScalar) {
		case PROGRAM_LENGTH:
			for(int i=0; i<popSize; i++)
				dataToSortBy[i] = individuals[i].getLength();
			break;
		case PROGRAM_DEPTH:
			for(int i=0; i<popSize; i++)
				dataToSortBy[i] = individuals[i].getDepth();
			break;
		case PROGRAM_FITNESS:
			double[] preSortedFitnesses = pop.getFitnesses();
			for(int i=0; i<popSize; i++)
				dataToSortBy[i] = preSortedFitnesses[i];
			AbstractPopulation.FitnessFunction fitnessFunc = pop.getFitnessFunction();
			if(fitnessFunc.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunc.equals(AbstractPopulation.FitnessFunction.AUROC))
				sortDescending = false;
			break;
		case PROGRAM_DIVERSITY_DISTANCE:
			for(int i=0; i<popSize; i++)
				dataToSortBy[i] = pop.getAverageSquaredDistance(i);
			sortDescending = false;
			break;
		default:
			break;
		}
		
		// Only the reordered individuals are used; the sorted key values and index order are not
		// needed, because rows come straight from the individuals.
		Object[] sortedPair = pop.ShellSortIndividuals(dataToSortBy,sortDescending);
		individuals = (Individual[])sortedPair[0];
		
		return getVectorData(individuals,vectorType);
	}
	
	public double[][] getVectorData(VectorData vectorType) {
		// Rows follow the population's own order.
		return getVectorData(pop.getIndividuals(),vectorType);
	}
	
	/**
	 * @param lambda -- The mean argument to the Poisson Distribution
	 * @param a -- The minimum value the RV can take on
	 * @param b -- The maximum value the RV can take on
	 */
	public static double[] getPoissonDistribution(double lambda, int a, int b) {
		// An empty range gives null, and a single value gets probability 1.
		if(a>b)
			return null;
		else if(a==b)
			return new double[] {1.0};
		
		double[] prob = new double[(b-a)+1];
		// Any range with a<=0 or b>20 falls back to uniform. The b bound keeps factorials[i]
		// inside its 21-entry table of 0! to 20!. Example: a=0, b=3 gives 0.25 each.
		if(a<=0 || b>20) {
			for(int i=a; i<=b; i++)
				prob[i-a] = (1.0/(b-a+1));
			return prob;
		}
		
		double probSum=0;
		for(int i=a; i<=b; i++) {
			// The Poisson mass e^-λ·λ^i/i! is computed and then renormalised over a..b. Example:
			// λ=2, a=1, b=2 gives 2e^-2 and 2e^-2, which become 0.5 and 0.5.
			prob[i-a] = Math.exp(-lambda)*Math.pow(lambda,i)/factorials[i];
			probSum+=(prob[i-a]);
		}
		
		// normalize
		for(int i=a; i<=b; i++) {
			prob[i-a] /= probSum;
		}
		
		return prob;
	}
	
	/**
	 * Builds one row per individual in the order given, counting each node of the individual
	 * against the possible components of the chosen kind.
	 */
	private double[][] getVectorData(Individual[] inds, VectorData vectorType) {
		int numInds = inds.length;
		double[][] data = null;
		
		PopulationDescriptor pd = pop.getPopulationDescriptor();
		Component[] possibleComponents = null;
		Object[] addOnComponents = null;
		
		switch(vectorType) {
		case FUNCTION_USE:
			possibleComponents = pd.getFunctions();
			int numPossComps = possibleComponents.length;
			data = new double[numInds][numPossComps];
			
			for(int i=0; i<numInds; i++) {
				// Each node is compared with equals and counts toward the first matching column
				// only. Nodes matching no column are ignored, so a row sum can be below the node
				// count.
				Vector<Component> indComps = inds[i].getNodes();
				for(int c=0; c<indComps.size(); c++) {
					Component currComp = indComps.get(c);
					for(int j=0; j<numPossComps; j++) {
						if(currComp.equals(possibleComponents[j])) {
							data[i][j] += 1.0;
							break;
						}
					}
				}
			}
			break;
		case INPUT_USE:
			possibleComponents = pd.getInputs();
			int numComps = possibleComponents.length;
			data = new double[numInds][numComps];
			
			for(int i=0; i<numInds; i++) {
				Vector<Component> indComps = inds[i].getNodes();
				for(int c=0; c<indComps.size(); c++) {
					Component currComp = indComps.get(c);
					for(int j=0; j<numComps; j++) {
						if(currComp.equals(possibleComponents[j])) {
							data[i][j] += 1.0;
							break;
						}
					}
				}
			}
			break;
		case CONSTANT_USE:
			possibleComponents = pd.getConstants();
			// Mutated constants are held as Double values and get their own columns after the
			// descriptor's constants.
			addOnComponents = pd.getMutatedConstants().toArray();
			numComps = possibleComponents.length;
			int numAddOnComponents = addOnComponents.length;
			data = new double[numInds][numComps+numAddOnComponents];
			for(int i=0; i<numInds; i++) {
				Vector<Component> indComps = inds[i].getNodes();
				for(int c=0; c<indComps.size(); c++) {
					Component currComp = indComps.get(c);
					
					boolean done=false;
					for(int j=0; j<numComps; j++) {
						if(currComp.equals(possibleComponents[j])) {
							data[i][j] += 1.0;
							done=true;
							break;
						}
					}
					if(done)
						continue;
					
					for(int j=0; j<numAddOnComponents; j++) {
						// Each stored value is wrapped in a new Constant so that equals compares
						// like with like.
						if(currComp.equals(new Constant((Double)addOnComponents[j]))) {
							data[i][numComps+j] += 1.0;
							break;
						}
					}
				}
			}
			break;
		case COMPONENT_USE:
			Function[] possibleComponentsA1 = pd.getFunctions();
			int numComps1 = possibleComponentsA1.length;
			Input[] possibleComponentsA2 = pd.getInputs();
			int numComps2 = possibleComponentsA2.length;
			Constant[] possibleComponentsA3_regular = pd.getConstants();
			addOnComponents = pd.getMutatedConstants().toArray();
			// numAddOnComponents was declared in the CONSTANT_USE case; switch cases share one
			// scope, so it is assigned here before use.
			numAddOnComponents = addOnComponents.length;
			int numComps3 = possibleComponentsA3_regular.length;
			int numComps3PlusAdd = numComps3+numAddOnComponents;
			
			// Column blocks are functions, then inputs, then constants, then mutated constants,
			// each offset by the sizes of the blocks before it.
			data = new double[numInds][numComps1+numComps2+numComps3PlusAdd];
			for(int i=0; i<numInds; i++) {
				Vector<Component> indComps = inds[i].getNodes();
				for(int c=0; c<indComps.size(); c++) {
					Component currComp = indComps.get(c);
					
					boolean done=false;
					// Blocks are searched in column order, and done stops a node from being
					// counted in a later block once it has matched.
					for(int j=0; j<numComps1; j++) {
						if(currComp.equals(possibleComponentsA1[j])) {
							data[i][j] += 1.0;
							done=true;
							break;
						}
					}
					if(done)
						continue;

					for(int j=0; j<numComps2; j++) {
						if(currComp.equals(possibleComponentsA2[j])) {
							data[i][numComps1+j] += 1.0;
							done=true;
							break;
						}
					}
					if(done)
						continue;
					
					for(int j=0; j<numComps3; j++) {
						if(currComp.equals(possibleComponentsA3_regular[j])) {
							data[i][numComps1+numComps2+j] += 1.0;
							done=true;
							break;
						}
					}
					if(done)
						continue;
					
					for(int j=0; j<numAddOnComponents; j++) {
						if(currComp.equals(new Constant((Double)addOnComponents[j]))) {
							data[i][numComps1+numComps2+numComps3+j] += 1.0;
							done=true;
							break;
						}
					}
				}
			}
			break;
		}
		
		return data;
	}
}
