package ralleLia.gp;

import ralleLia.gp.function.Function;

import java.util.Random;
import java.util.Vector;

/**
 * Crossover specifies the design for a sub-tree crossover operator. A crossover point is selected in the tree of each
 * parent, and the sub-trees starting at these points are swapped to make the offspring. If a function proportion is
 * given in the constructor, the crossover point is instead selected from the function nodes with that probability, or
 * from the terminal nodes otherwise.  If the offspring exceed the maximum length or depth, new crossover points are
 * tried up to a number of times (5 by default, set in the constructor).  If no valid offspring can be made within these
 * tries, or if one of the parents has only one node, null is returned.
 *
 * With brood recombination (setBroodUse()), several candidate offspring are built and the fittest on a random sample of
 * the training data are returned.
 */
public final class Crossover {

	private Random rand = new Random();
	private int noOfTries = 5;  // Number of attempts to find crossover points that satisfy the length and depth constraints.
	/**
	 * NaN marks the option as unset. simpleCross tests isNaN to choose uniform selection, and a
	 * rejected constructor value leaves it NaN.
	 */
	private double functionProportion = Double.NaN; //  Probability of choosing a function node as a crossover point

	private boolean useBrood = false; // Brood recombination is not used until it is requested.
	private int broodSize = 4;
	/**
	 * The brood sample size is the training size divided by this factor. For example, 100 points
	 * with factor 8 gives 12 rows, and fewer than 8 points gives a single row.
	 */
	private int samplingFactor = 8;
	
	private AbstractPopulation.FitnessFunction fitnessFunction = AbstractPopulation.FitnessFunction.MSE; // This info is needed for brood selection.

	private double[][] trainingInputs = null;
	private double[]   targetOutputs  = null;

	private boolean useExpectedDepth  = false;
	/**
	 * Read only while useExpectedDepth is true.
	 */
	private double expectedDepth      = 0.5;

	private boolean collectTransmissionInfo = false;
	private Vector<double[]> transmissionInfo = null;
	/**
	 * Layout: [0],[1] are parent depths; [2],[3] are the first value from getFragmentDepths for
	 * each fragment; [4],[5] are the difference of its two values. The array is reused by every
	 * crossover, so it must be cloned before it is stored.
	 */
	private double[] thisTransmissionInfo     = new double[6];
	
	// Constructors
	/**
	 * Default constructor 
	 */
	public Crossover() {
	}

	/**
	 * Use this constructor to set the proportion of times a function node is selected for crossover.
	 *
	 * @param functionProportion  Probability of a function node being chosen for crossover.  Values outside
	 *           [0.0,1.0] are rejected, and each node then keeps an equal chance of being selected.
	 * @param noOfTries  The number of times to attempt to select cross-over points that satisfy the length constraints
	 *           on the offspring. An error is produced if this value is zero or less. The default is 5.
	 */
	public Crossover(double functionProportion, int noOfTries) {
		if (functionProportion>=0 && functionProportion<=1)
			this.functionProportion=functionProportion;
		else
			System.err.println("Attempt to set function proportion outside the allowable range [0.0,1.0]");
		if (noOfTries>0)
			this.noOfTries = noOfTries;
		else
			System.err.println("Attempt to set non-positive value of noOfTries");
	}

	public void setExpectedCrossoverDepth(double expectedDepth) {
		// A value strictly between 0 and 1 enables depth-biased selection. 0, 1 or beyond switch
		// it off and leave the stored depth unchanged.
		if (!(expectedDepth<=0.0) && !(expectedDepth>=1.0)) {
			this.useExpectedDepth = true;
			this.expectedDepth    = expectedDepth;
		}
		else
			this.useExpectedDepth = false;
	}
	
	/**
	 * Turning collection on replaces any earlier list with an empty one. Turning it off keeps the
	 * list but stops additions.
	 */
	public void collectTransmissionInfo(boolean isUsed) {
		this.collectTransmissionInfo  = isUsed;
		if (isUsed)
			this.transmissionInfo = new Vector<double[]>();
	}
	
	/**
	 * Null until collection has been switched on at least once.
	 */
	public Vector<double[]> getTransmissionInfo() {
		return transmissionInfo;
	}

	/**
	 * Returns the offspring of a sub-tree crossover at the given crossover points.
	 */
	private Individual[] cross(Individual p1, Individual p2, int crossOver1, int crossOver2, boolean twoOffspring, Input[] inputs, Constant[] constants) {
		
		// The swapped fragment runs from crossOver+1 to its end index, so the node at the
		// crossover index stays in place. A point must therefore be below length-1 to leave a
		// fragment to swap.
		Vector nodes1 = p1.getNodes();
		Vector nodes2 = p2.getNodes();

		thisTransmissionInfo[0] = p1.getDepth();
		thisTransmissionInfo[1] = p2.getDepth();
		
		// Out-of-range points return fresh copies of both parents with the fragment fields set to
		// -1. A terminal choice that lands on the last node ends here.
		if (crossOver1>=p1.getLength()-1 || crossOver2>=p2.getLength()-1 || crossOver1<0 || crossOver2<0) {
			thisTransmissionInfo[2] = -1;
			thisTransmissionInfo[3] = -1;
			thisTransmissionInfo[4] = -1;
			thisTransmissionInfo[5] = -1;
			return new Individual[] {new Individual(nodes1, inputs, constants), new Individual(nodes2, inputs, constants)};
		}
		
		int endOfFragment1 =  Utils.getEndOfFragment(nodes1, crossOver1);
		int endOfFragment2 =  Utils.getEndOfFragment(nodes2, crossOver2); // endOfFragment variables found to avoid calculating them again later.
		
		System.currentTimeMillis();

		// --- Make the first offspring ---
		Vector child1Nodes = new Vector();
		for (int k=0; k<=crossOver1; k++)
			child1Nodes.add(nodes1.get(k));
		// Example: parent 1 has 7 nodes, crossOver1=2 and fragment end 4; parent 2 has
		// crossOver2=0 and fragment end 5. Child 1 is then nodes1[0..2] + nodes2[1..5] +
		// nodes1[5..6], giving 10 nodes.
		for (int k=crossOver2+1; k<=endOfFragment2; k++)
			child1Nodes.add(nodes2.get(k));
		for (int k=endOfFragment1+1; k<nodes1.size(); k++)
			child1Nodes.add(nodes1.get(k));

		Individual child1 = new Individual(child1Nodes, inputs, constants);

		// Depths are measured on the parents' vectors, not on the spliced child.
		int[] depths1 = Utils.getFragmentDepths(nodes1, crossOver1, endOfFragment1);
		int[] depths2 = Utils.getFragmentDepths(nodes2, crossOver2, endOfFragment2);
		
		thisTransmissionInfo[2] = depths1[0];
		thisTransmissionInfo[3] = depths2[0];
		thisTransmissionInfo[4] = depths1[1]-depths1[0];
		thisTransmissionInfo[5] = depths2[1]-depths2[0];
		
		// If the twoOffspring option is false, just return the first offspring.
		if (!twoOffspring) {
			return new Individual[] {child1}; 
		}

		// --- Make the second offspring ---
		Vector child2Nodes = new Vector();
		for (int k=0; k<=crossOver2; k++)
			child2Nodes.add(nodes2.get(k));
		for (int k=crossOver1+1; k<=endOfFragment1; k++)
			child2Nodes.add(nodes1.get(k));
		for (int k=endOfFragment2+1; k<nodes2.size(); k++)
			child2Nodes.add(nodes2.get(k));

		Individual child2 = new Individual(child2Nodes, inputs, constants);

		// Return the offspring
		return new Individual[]{child1, child2};
	}

	public Individual[] cross(Individual p1, Individual p2, boolean twoOffspring, Input[] inputs, Constant[] constants, int maxLength, int maxDepth) {

		// Brood recombination silently falls back to plain crossover until setData has supplied
		// both arrays.
		if (useBrood && trainingInputs!=null && targetOutputs!=null)
			return broodCross(p1, p2, twoOffspring, inputs, constants, maxLength, maxDepth);
	
		Individual[] children = simpleCross(p1, p2, twoOffspring, inputs, constants, maxLength, maxDepth);

		if (children!=null) {
			// A null first child means only the second child was kept. Its root comes from p2, so
			// the record is swapped to describe it from p2's side.
			if (children[0]==null) {
				double p1Depth = thisTransmissionInfo[0];
				thisTransmissionInfo[0] = thisTransmissionInfo[1];
				thisTransmissionInfo[1] = p1Depth;
		
				double fragment1Depth = thisTransmissionInfo[2];
				thisTransmissionInfo[2] =  thisTransmissionInfo[3];
				thisTransmissionInfo[3] = fragment1Depth;
				
				double fragment1Length = thisTransmissionInfo[4];
				thisTransmissionInfo[4] = thisTransmissionInfo[5];
				thisTransmissionInfo[5] = fragment1Length;
			}
				
			// Cloned because thisTransmissionInfo is overwritten by the next crossover.
			if (this.collectTransmissionInfo)
				this.transmissionInfo.add(thisTransmissionInfo.clone());
		}

		return children;
	}
	
	
	private Individual[] broodCross(Individual p1, Individual p2, boolean twoOffspring, Input[] inputs, Constant[] constants, int maxLength, int maxDepth) {

		double[][] dataSample;
		double[] outputSample;
		int sampleSize     = 1;
		int noOfDataPoints = trainingInputs.length;
		// An empty training array fails here with an index exception.
		int noOfInputs     = trainingInputs[0].length;
		if (noOfDataPoints>=samplingFactor)
			sampleSize=noOfDataPoints/samplingFactor;

		// --- Select a subset of the training data ---
		dataSample   = new double[sampleSize][noOfInputs];
		outputSample = new double[sampleSize];
		int[] randomIndices = Utils.getRandomIndices(noOfDataPoints, sampleSize);
		for (int i=0; i<sampleSize; i++) {
			for (int j=0; j<noOfInputs; j++) {
				dataSample[i][j] = trainingInputs[randomIndices[i]][j];
			}
			// targetOutputs must be at least as long as trainingInputs, since it is indexed with
			// the same sampled row numbers.
			outputSample[i] = targetOutputs[randomIndices[i]];
		}

		// Each round fills the slot pair 2i and 2i+1, giving broodSize*2 candidates.
		Individual[] broodMembers = new Individual[broodSize*2];
		double[] broodFitnesses   = new double[broodSize*2];
		double[][] broodTransmissionInfo = new double[broodSize*2][];
		for (int i=0; i<broodSize; i++) {

			Individual[] broodOffspring = simpleCross(p1, p2, true, inputs, constants, maxLength, maxDepth);

			if (broodOffspring==null) { // Can occur if one or both parents have only one node.
				// The unchanged parents join the brood, so they can be returned as the winners.
				broodMembers[i*2]   = p1;
				broodMembers[i*2+1] = p2;
				try {
					broodFitnesses[i*2]   = getBroodFitness(p1, dataSample, outputSample);
					broodFitnesses[i*2+1] = getBroodFitness(p2, dataSample, outputSample);
					broodTransmissionInfo[i*2]   = thisTransmissionInfo.clone();
					// The second member's record is the mirrored view, with each parent/fragment
					// pair swapped.
					double[] temp = new double[6];
					temp[0] = this.thisTransmissionInfo[1];
					temp[1] = this.thisTransmissionInfo[0];
					temp[2] = this.thisTransmissionInfo[3];
					temp[3] = this.thisTransmissionInfo[2];
					temp[4] = this.thisTransmissionInfo[5];
					temp[5] = this.thisTransmissionInfo[4];
					broodTransmissionInfo[i*2+1] = temp;
				} catch (InvalidInputSizeException e) {
					System.err.println("Invalid inputs. Brood recombination aborted.");
					// Brood use is switched off for all later calls, not just this one.
					this.useBrood = false;
					Individual[] children = simpleCross(p1, p2, twoOffspring, inputs, constants, maxLength, maxDepth);
					
					if (children!=null) {
						if (children[0]==null) {
							double p1Depth = thisTransmissionInfo[0];
							thisTransmissionInfo[0] = thisTransmissionInfo[1];
							thisTransmissionInfo[1] = p1Depth;
					
							double fragment1Depth = thisTransmissionInfo[2];
							thisTransmissionInfo[2] =  thisTransmissionInfo[3];
							thisTransmissionInfo[3] = fragment1Depth;
							
							double fragment1Length = thisTransmissionInfo[4];
							thisTransmissionInfo[4] = thisTransmissionInfo[5];
							thisTransmissionInfo[5] = fragment1Length;
						}
							
						if (this.collectTransmissionInfo)
							this.transmissionInfo.add(thisTransmissionInfo.clone());

						return children;
					}
				}
			} else {
				broodMembers[i*2]   = broodOffspring[0];
				broodMembers[i*2+1] = broodOffspring[1];

				try {
					broodFitnesses[i*2]   = getBroodFitness(broodOffspring[0], dataSample, outputSample);
					broodFitnesses[i*2+1] = getBroodFitness(broodOffspring[1], dataSample, outputSample);
					broodTransmissionInfo[i*2]   = thisTransmissionInfo.clone();
					double[] temp = new double[6];
					temp[0] = thisTransmissionInfo[1];
					temp[1] = thisTransmissionInfo[0];
					temp[2] = thisTransmissionInfo[3];
					temp[3] = thisTransmissionInfo[2];
					temp[4] = thisTransmissionInfo[5];
					temp[5] = thisTransmissionInfo[4];
					broodTransmissionInfo[i*2+1] = temp;
				} catch (InvalidInputSizeException e) {
					System.err.println("Invalid inputs. Brood recombination aborted.");
					this.useBrood = false;
					Individual[] children = simpleCross(p1, p2, twoOffspring, inputs, constants, maxLength, maxDepth);
					
					if (children!=null) {
						if (children[0]==null) {
							double p1Depth = thisTransmissionInfo[0];
							thisTransmissionInfo[0] = thisTransmissionInfo[1];
							thisTransmissionInfo[1] = p1Depth;
					
							double fragment1Depth = thisTransmissionInfo[2];
							thisTransmissionInfo[2] =  thisTransmissionInfo[3];
							thisTransmissionInfo[3] = fragment1Depth;
							
							double fragment1Length = thisTransmissionInfo[4];
							thisTransmissionInfo[4] = thisTransmissionInfo[5];
							thisTransmissionInfo[5] = fragment1Length;
						}
							
						if (this.collectTransmissionInfo)
							this.transmissionInfo.add(thisTransmissionInfo.clone());
					}

					return children;
				}
			}
		}

		Object[] sortResult              = Population.ShellSortIndividuals(broodMembers, broodFitnesses, fitnessFunction);
		Individual[] sortedBroodMembers  = (Individual[]) (sortResult[0]);
		// sortResult[2] maps sorted positions back to brood slots, which locates the winner's
		// transmission record.
		int[] indices                    = (int[]) (sortResult[2]);
		
		Individual[] children;
		if (twoOffspring) {
			children         = new Individual[2];
			children[0]      = sortedBroodMembers[0];
			children[1]      = sortedBroodMembers[1];
		} else {
			children         = new Individual[1];
			children[0]      = sortedBroodMembers[0];
		}
		if (this.collectTransmissionInfo) {
			double[] t = broodTransmissionInfo[indices[0]].clone();
			this.transmissionInfo.add(t);
		}
		
		return children;
	}

	/**
	 * Scores a brood member on the data sample with the Individual method the population uses for
	 * the fitness function. A child rejected for size (null) gets the worst possible score, so it
	 * sorts behind every evaluated candidate.
	 */
	private double getBroodFitness(Individual member, double[][] dataSample, double[] outputSample) throws InvalidInputSizeException {
		switch (this.fitnessFunction) {
		case MSE :
			return (member==null) ? Double.MAX_VALUE : member.getMSE(dataSample, outputSample);
		case RMSE :
			return (member==null) ? Double.MAX_VALUE : member.getRMSE(dataSample, outputSample);
		case ABSOLUTE_ERROR :
			return (member==null) ? Double.MAX_VALUE : member.getAbsoluteError(dataSample, outputSample);
		case AOREC :
			return (member==null) ? Double.MAX_VALUE : member.getAOREC(dataSample, outputSample, AbstractPopulation.FitnessFunction.MSE);
		case COMBINED_CLASSIFICATION_ERROR :
			return (member==null) ? Double.MAX_VALUE : member.getCombinedClassificationError(dataSample, outputSample, false, false, false);
		case NUMBER_CORRECT_BINARY :
			return (member==null) ? -Double.MAX_VALUE : member.getNumberCorrectBinary(dataSample, outputSample);
		case AUROC :
			return (member==null) ? -Double.MAX_VALUE : member.getAUROC(dataSample, outputSample);
		case SENSITIVITY :
			return (member==null) ? -Double.MAX_VALUE : member.getSensitivity(dataSample, outputSample);
		case SPECIFICITY :
			return (member==null) ? -Double.MAX_VALUE : member.getSpecificity(dataSample, outputSample);
		case PPV :
			return (member==null) ? -Double.MAX_VALUE : member.getPositivePredictiveValue(dataSample, outputSample);
		case NPV :
			return (member==null) ? -Double.MAX_VALUE : member.getNegativePredictiveValue(dataSample, outputSample);
		default :
			return 0;
		}
	}

	private Individual[] simpleCross(Individual p1, Individual p2, boolean twoOffspring, Input[] inputs, Constant[] constants, int maxLength, int maxDepth) {

		// Returning null here leaves the callers to handle one-node parents.
		if (p1.getLength()==1 || p2.getLength()==1) // It is not possible to expicitly find cut-off points for one-node trees.
			return null;                            // Callers handle the null result.

		// Attempts are made to perform a crossover while satisfying the length constraints.
		for (int i=0; i<this.noOfTries; i++) {
		
			// Calculate the cross-over points that have a chance of satisfying the length constraints.
			int crossOver1 = -1, crossOver2 = -1; // Initialise crossOver variables to some illegal value.
			if (Double.isNaN(functionProportion)) {
				// Just choose a cut-off at random
				
				if (this.useExpectedDepth) {
					// The Poisson point is shifted back by one so the chosen node heads the
					// swapped fragment; it is clamped at 0.
					crossOver1 = p1.getModificationPointFromPoissonDistribution(expectedDepth, true)-1;
					if (crossOver1<0)
						crossOver1 = 0;
					crossOver2 = p2.getModificationPointFromPoissonDistribution(expectedDepth, true)-1;
					if (crossOver2<0)
						crossOver2 = 0;
				}
				else {
					// The range is 0..length-2, so the last node is never chosen here. For
					// example, length 5 gives points 0 to 3.
					crossOver1=(int) (rand.nextDouble()*(p1.getLength()-1));
					crossOver2=(int) (rand.nextDouble()*(p2.getLength()-1));
				}
			} else{
				// Choose the cut-off position from function nodes with probability functionProportion,
				// and from terminal nodes with probability 1.0-functionProportion.
		
				// --- Form the first parent ---
				Vector nodes1 = p1.getNodes();
				Vector functionIndices = new Vector();
				Vector terminalIndices = new Vector();
				for (int j=0; j<nodes1.size(); j++)
					if (nodes1.get(j) instanceof Function)
						functionIndices.add(j);
					else
						terminalIndices.add(j);

				// Select a cut-off node
				double controlValue1     = rand.nextDouble();
				double controlValue2     = rand.nextDouble();
				// Two separate draws are used: one picks the node type and the other picks the
				// position within that type's index list.
				if (controlValue1<this.functionProportion) {
					if (useExpectedDepth)
						crossOver1 = p1.getModificationPointFromPoissonDistribution(expectedDepth, functionIndices, true);
					else
						crossOver1 = (Integer) functionIndices.get(((int) (controlValue2*functionIndices.size())));
				} else {
					if (useExpectedDepth)
						crossOver1 = p1.getModificationPointFromPoissonDistribution(expectedDepth, terminalIndices, true);
					else
						crossOver1 = (Integer) terminalIndices.get(((int) (controlValue2*terminalIndices.size())));
				}
				
				// ---Form the second parent ---
				Vector nodes2 = p2.getNodes();
				Vector functionIndices2 = new Vector();
				Vector terminalIndices2 = new Vector();
				for (int j=0; j<nodes2.size(); j++)
					if (nodes2.get(j) instanceof Function)
						functionIndices2.add(j);
					else
						terminalIndices2.add(j);

				// Select a cut-off node
				controlValue1     = rand.nextDouble();
				controlValue2     = rand.nextDouble();
				if (controlValue1<this.functionProportion) {
					if (useExpectedDepth)
						crossOver2 = p2.getModificationPointFromPoissonDistribution(expectedDepth, functionIndices2, true);
					else
						crossOver2 = (Integer) functionIndices2.get(((int) (controlValue2*functionIndices2.size())));
				} else {
					if (useExpectedDepth)
						crossOver2 = p2.getModificationPointFromPoissonDistribution(expectedDepth, terminalIndices2, true);
					else
						crossOver2 = (Integer) terminalIndices2.get(((int) (controlValue2*terminalIndices2.size())));
				}
				// As above, the points are shifted back by one so the chosen nodes head the
				// swapped fragments; a chosen root gives -1, which returns the parents unchanged.
				crossOver1--;
				crossOver2--;
			}

			// Calculate a perform the actual crossover operation, subject to length constraints.
			Individual[] children = cross(p1, p2, crossOver1, crossOver2, twoOffspring, inputs, constants);
			

			// Return the children only if the length and depth constraints have been satisfied.
			if (children[0].getLength()<=maxLength && children[0].getDepth()<=maxDepth) {
				// A second child over the limits is replaced by null while the first is still
				// returned.
				if (children.length==2 && (children[1].getLength()>maxLength || children[1].getDepth()>maxDepth))
					children[1] = null;
				return children;
			} else {
				// When only the second child fits, the array comes back with a null first slot.
				// When neither fits, another pair of points is tried.
				children[0] = null;
				if (children.length==2) { 
					if (children[1].getLength()<=maxLength && children[1].getDepth()<=maxDepth)
						return children;
				}
			}
		}
		
		// If evolution gets here, then children could not be generated without exceeding length constraints.
		return null;
	}

	/**
	 * Set the number of candidates constructed when using brood recombination.
	 * 
	 * @param broodSize
	 *            Half the number of candidates constructed and tested during
	 *            brood recombination. The default is 4.
	 */
	public void setBroodSize(int broodSize) {
		// The default sampling factor is twice the brood size, so a size of 4 gives 8.
		setBroodSize(broodSize, broodSize*2);
	}
	/**
	 * Set the number of candidates constructed when using brood recombination.
	 * 
	 * @param broodSize
	 *            Half the number of candidates constructed and tested during
	 *            brood recombination. The default is 4.
	 * @param samplingFactor
	 *            The training data size divided by this number is the size of a
	 *            subset of randomly selected data taken for calculating brood
	 *            member fitnesses.  The default is twice the halfBroodSize.
	 */
	public void setBroodSize(int broodSize, int samplingFactor) {
		// An invalid argument leaves both stored values unchanged.
		if (broodSize<=0)
			System.err.println("halfBroodSize must be a positive integer.");
		else if (samplingFactor<=0)
			System.err.println("dataSamplingFactor must be a positive integer.");
		else {
			this.samplingFactor = samplingFactor;
			this.broodSize = broodSize;
		}
	}
	public int getHalfBroodSize() {
		return broodSize;
	}
	public int getDataSamplingFactor() {
		return samplingFactor;
	}
	
	/**
	 * The arrays are held by reference, so later changes by the caller affect brood sampling.
	 */
	public void setData(double[][] trainingInputs, double[] targetOutputs) {
		this.trainingInputs = trainingInputs;
		this.targetOutputs  = targetOutputs;
	}
	public void setBroodUse(boolean isUsed) {
		this.useBrood = isUsed;
	}
	public boolean getBroodUse() {
		return useBrood;
	}
	/**
	 * Used by brood recombination to select the sample measure and the sort direction.
	 */
	public void setFitnessFunction(AbstractPopulation.FitnessFunction ff) {
		this.fitnessFunction = ff;
	}

} // End of Crossover
