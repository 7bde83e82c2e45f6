/*
 * Evolves a population placed on a width-by-length grid that wraps at its edges, where parents,
 * tournament entrants and replaced individuals are drawn from a square demeSize-by-demeSize
 * neighbourhood around a cell. evolve prepares per-individual statistics, training fitness,
 * dominance and the stopper's compare direction, then calls evolveOneGeneration until the
 * generation limit, the stopper or a loss of diversity ends the run. evolveOneGeneration either
 * replaces individuals in place (steadyStateEvolve, or truncationEvolve in steady-state mode) or
 * builds a whole new generation (generationalEvolve, or truncationEvolve filling newPopulation)
 * and then recomputes fitness and statistics for everyone. All methods share the inherited
 * individuals, allFitnesses, dominatedCount and distance arrays, each indexed by cell as y*width +
 * x.
 */
package ralleLia.gp;

import java.util.Arrays;

/**A population that is made up of overlapping subpopulations (demes) arranged in a grid.
 */
public class DemicPopulation extends Population{

	/**
	 * Number of grid columns; a cell index splits into x = index % width and y = index / width.
	 */
	int width=1;
	/**
	 * Number of grid rows; y coordinates wrap modulo this value.
	 */
	int length=1;
	/**
	 * Side of the square neighbourhood, so a deme holds demeSize*demeSize cells at offsets
	 * starting from -demeSize/2; demeSize 3 gives offsets -1, 0 and 1, while an even demeSize such
	 * as 4 gives -2 to 1.
	 */
	int demeSize=1;


	/**Create a demic population. Population size is set to width * length.*/
	public DemicPopulation(int width,int length,int demeSize, PopulationDescriptor popDescriptor){
		// The population size is the cell count, one individual per cell; a 10 by 20 grid holds
		// 200 individuals.
		super(width*length,popDescriptor);
		this.width=width;
		this.length=length;
		this.demeSize=demeSize;
	}

	/**Evolves the population until the stopping criterion is met. Individuals are chosen for reproduction with tournament selection if breedBest is true, otherwise with fitness proportional selection.*/
	@Override
	public boolean evolve(boolean breedBest, double[][] trainingInputs, double[] trainingTargets, double[][] validationInputs, double[] validationTargets, StoppingCriterion stopper){
		// Both branches forward to the overload that takes a selection method, so that overload
		// holds all of the run logic.
		if(breedBest){
			return evolve(breedBest,AbstractPopulation.SelectionMethod.TOURNAMENT,trainingInputs,trainingTargets,validationInputs,validationTargets,stopper);
		}
		else{
			return evolve(breedBest,AbstractPopulation.SelectionMethod.FITNESS_PROPORTIONAL,trainingInputs,trainingTargets,validationInputs,validationTargets,stopper);
		}
	}

	/**Evolves the population using the evolve method specified.*/
	@Override
	public boolean evolve(boolean breedBest,AbstractPopulation.SelectionMethod method,double[][] trainingInputs, double[] trainingTargets, double[][] validationInputs, double[] validationTargets, StoppingCriterion stopper){
		boolean distanceSet=false;
		//initialize stats
		if(performanceFunctions!=null){
			// Each requested performance function gets its per-individual statistic computed
			// across the whole population before any fitness or dominance work that may read it.
			for(int i=0; i<performanceFunctions.length; i++){
				switch(performanceFunctions[i]){
				case DIVERSITY_DISTANCE:
					setAllDistances();
					break;
				case FUNCTION_COMPLEXITY:
					setAllComplexities();
					break;
				case VARIABLE_MIN:
				case VARIABLE_MAX:
					setAllNumberOfInputsUsed();
					break;
				default:
					break;
				}

			}
		}
		//fitness sharing
		if( fitnessShare!=null && shareType.equals(FitnessShare.ShareType.GENE_DISTANCE) && distanceSet==false){
			setAllDistances();
		}
		//pass training data to crossover when brood selection is used
		try{
			// With brood selection the crossover scores candidate offspring itself, so it must
			// receive the training data and fitness function before any breeding happens.
			if(crossover.getBroodUse()==true){
				crossover.setData(trainingInputs,trainingTargets);
				crossover.setFitnessFunction(fitnessFunction);
			}
		
			//get evaluation of training data
			setFitnessValues(trainingInputs,trainingTargets);
			// Dominance compares the fitnesses, so it is set once they are known.
			if(performanceFunctions!=null && isMultiObjective){
				setDominatedMatrix();
			}

			//get evaluation of validation data
			if(stopper instanceof EvaluativeStoppingCriterion){
				//set compare direction
				switch(fitnessFunction){
				// Error measures are minimised and the accuracy measures below are maximised; any
				// other fitness function leaves the stopper's direction as it was.
				case MSE:
				case RMSE:
				case ABSOLUTE_ERROR:
				case AOREC:
				case COMBINED_CLASSIFICATION_ERROR:
					((EvaluativeStoppingCriterion) stopper).setMaximise(false);
					break;
				case NUMBER_CORRECT_BINARY:
				case AUROC:
				case SENSITIVITY:
				case SPECIFICITY:
				case PPV:
				case NPV:
					((EvaluativeStoppingCriterion) stopper).setMaximise(true);
					break;
				default:
					break;
				}

				// Validation fitness is computed up front only when the stopper compares
				// validation results.
				if( ((EvaluativeStoppingCriterion) stopper).usesValidation()){
					setValidationFitnessValues(validationInputs,validationTargets);
				}
			}

			//--------main evolve loop  -------
			System.err.println("generation "+generationNumber+". Mean Fitness= "+averageTrainFitness+". Best fitness="+bestTrainFitness);
			System.err.println("average length="+getAverageIndividualLength() +", diversity=" + getDiversity());
			//stop if diversity is 0
			if(stopper.stopIfNoDiversity() && getDiversity()==0)return true;
			while(true){
				//stop if conditions met
				if(generationNumber>=maxGenerations || stopper.stopReached(this)){
					setValidationFitnessValues(validationInputs,validationTargets);
					return true;
				}
	
				// Breeding, replacement and the per-generation fitness refresh all happen inside
				// this call.
				evolveOneGeneration(breedBest,method,trainingInputs,trainingTargets);
	
				// Summary values are refreshed after every generation so that the next stopper
				// check sees the new population.
				setSummaryFitnessValues();
	
				if(stopper instanceof EvaluativeStoppingCriterion && ((EvaluativeStoppingCriterion)stopper).usesValidation()){
					// Validation fitness is kept current each generation only for an evaluative
					// stopper that uses it.
					setValidationFitnessValues(validationInputs,validationTargets);
				}
				
				//stop if diversity is 0
				if(stopper.stopIfNoDiversity() && getDiversity()==0){
					// On losing diversity every individual is printed to standard error before the
					// run ends.
					for(int i=0; i<popSize; i++){
						System.err.println( individuals[i].toString() );
					}
					return true;
				}
			}
		}catch(InvalidInputSizeException e){
			// An input size error anywhere in setup or the loop ends the run and returns false
			// instead of true.
			e.printStackTrace();
			return false;
		}
	}

	/**Evolves one generation of the population using the method specified.*/
	@Override
	protected void evolveOneGeneration(boolean breedBest,AbstractPopulation.SelectionMethod method, double[][] trainingInputs, double[] trainingTargets){
		// Requests a garbage collection before each generation allocates new individuals.
		runtime.gc();
		//create next generation

		try{
			// breedBest makes replacement happen in place inside the current population; otherwise
			// a complete next generation is built before it replaces the current one.
			if(breedBest){
				if(method.equals(AbstractPopulation.SelectionMethod.TRUNCATION)){
					// populationEvolved counts individuals placed so far; truncationEvolve adds mu
					// per successful call and returns true once the count reaches popSize, so the
					// loop repeats until then.
					populationEvolved = 0;
					while(!truncationEvolve(true,trainingInputs,trainingTargets) );
				}else{
					// One generation is popSize successful replacements; an attempt whose mutation
					// or crossover returns null gives false and the decrement makes the loop retry
					// it.
					for(int i = 0; i < popSize; i++){
						//Run another iteration
						if(!steadyStateEvolve(method,trainingInputs,trainingTargets)){ //Try again
							i--;
						}
					}

				}
			}
			else{
				if(method.equals(AbstractPopulation.SelectionMethod.TRUNCATION)){
					populationEvolved = 0;
					// Elites, taken as the first eliteSize entries of the sorted population, fill
					// the front of the new array, and populationEvolved starts after them so
					// truncationEvolve fills only the remaining slots.
					newPopulation = new Individual[popSize];
					if(eliteSize > 0){
						Individual[] sortedIndividuals = (Individual[]) ShellSortIndividuals()[0];
						for(int i = 0; i < eliteSize; i++){
							newPopulation[i] = sortedIndividuals[i];
						}
						populationEvolved = eliteSize;
					}
					while(!truncationEvolve(false,trainingInputs,trainingTargets) );
				}else{
					generationalEvolve(method,trainingInputs,trainingTargets); //Set the population.
				}
				// Every individual may be new here, so fitness and all statistics are recomputed
				// for the whole population rather than updated per individual as in the
				// steady-state path.
				setFitnessValues(trainingInputs,trainingTargets);
				int distanceSet=0;
				//initialize stats
				if(performanceFunctions!=null){
					for(int i=0; i<performanceFunctions.length; i++){

						// Same per-statistic dispatch as at the start of a run, applied to the new
						// generation.
						switch(performanceFunctions[i]){
						case DIVERSITY_DISTANCE:
							setAllDistances();
							distanceSet=1;
							break;
						case FUNCTION_COMPLEXITY:
							setAllComplexities();
							break;
						case VARIABLE_MIN:
						case VARIABLE_MAX:
							setAllNumberOfInputsUsed();
							break;
						default:
							break;
						}

					}
					// Dominance is rebuilt only after fitness and the performance statistics are
					// current, since it compares them.
					if(isMultiObjective){
						setDominatedMatrix();
					}
				}
				//fitness sharing
				if( fitnessShare!=null && shareType.equals(FitnessShare.ShareType.GENE_DISTANCE) && distanceSet==0){
					setAllDistances();
				}
			}
		}
		catch(InvalidInputSizeException e){
			// Returning from either handler skips the generation counter increment, so a failed
			// generation is not counted.
			System.err.println("InvalidInputSizeException. Unable to evolve population");
			e.printStackTrace();
			return;
		}
		catch(InvalidFractionException e){
			System.err.println("InvalidFractionException. Unable to evolve population");
			e.printStackTrace();
			return;
		}
		// The counter advances only after a generation completes and is read by evolve's
		// generation limit.
		generationNumber++;
		System.err.println("generation "+generationNumber+". Mean Fitness= "+averageTrainFitness+". Best Fitness="+bestTrainFitness);
		System.err.println("average length="+getAverageIndividualLength() +", diversity=" + getDiversity());

	}

	
	/**
	 * Performs one mu/lambda truncation step: picks mu parents from the deme around a random cell,
	 * breeds lambda offspring, scores them (plus the parents when parentsInTruncationPool), sorts
	 * the pool and keeps the first mu entries. In steady-state mode those overwrite the
	 * last-sorted cells of a fresh deme sample; otherwise they are appended to newPopulation.
	 * Returns true once popSize individuals have been placed this generation and false on an
	 * incomplete or failed step.
	 */
	private boolean truncationEvolve(boolean steadyState,double[][] trainingInputs, double[] trainingTargets){
		Individual[] parents = new Individual[mu]; 
		int[] parentIndices = new int[mu]; 
		
		//get mu parents
		int index =  (int) (rand.nextDouble() * popSize);
		parentIndices[0]=index;
		parents[0] = individuals[index];
		for(int i=1; i<mu; i++){
			int secondParentIndex = getSecondParentIndex(index);
			parentIndices[i]=secondParentIndex;
			parents[i] = individuals[secondParentIndex];
		}
	
		
		Individual[] selectionPool=null;
		double[] poolFitnesses=null;
		double[] poolRawFitnesses=null;
		// Offspring fill slots 0 to lambda-1 and, when parents join the pool, they take slots
		// lambda to lambda+mu-1.
		if(parentsInTruncationPool){
			selectionPool = new Individual[mu+lambda];
			poolFitnesses = new double[mu+lambda];
			poolRawFitnesses = new double[mu+lambda];
		}else{
			selectionPool = new Individual[lambda];
			poolFitnesses = new double[lambda];
			poolRawFitnesses = new double[lambda];
		}

		//get lambda offspring
		Individual[] offspring = getMultipleOffspring(parents,lambda);
		
		//calculate fitness of offspring
		double[][] fitnessValues=null;
		// Each offspring's raw fitness is kept in poolRawFitnesses, while poolFitnesses may be
		// rescaled and combined with performance values for sorting.
		for(int i=0; i<lambda; i++){

			selectionPool[i] = offspring[i];		

			try{
				poolFitnesses[i] = getFitness(selectionPool[i],trainingInputs,trainingTargets);
			}catch(InvalidInputSizeException e){
				e.printStackTrace();
				// A failed evaluation abandons the whole step with populationEvolved unchanged, so
				// the caller's loop simply calls again.
				return false;
			}
			poolRawFitnesses[i] = poolFitnesses[i];
			if(performanceFunctions!=null){
				//adjust fitness values
				int performanceValues = performanceFunctions.length;
				// Only row i of this array is read in the current iteration.
				fitnessValues = new double[lambda][performanceValues];

				//adjust fitnessValues from [0 inf) to [0 1]
				if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
					// AUROC is rescaled as 2x - 1, so 0.5 becomes 0 and 1 stays 1; other measures
					// become 1 - 1/(f + 1), so 0 stays 0 and 3 becomes 0.75.
					poolFitnesses[i] = 2.0 * poolFitnesses[i]  -1.0;
				}else{
					poolFitnesses[i] = 1 - 1.0/(poolFitnesses[i] + 1);
				}

				//calculate all performance values
				for(int j=0; j<performanceValues; j++){
					//adjust values
					double performanceValue=0;
					// Each performance value is normalised toward the range 0 to 1: complexity c
					// gives 1/(c + 1), so 4 gives 0.2; VARIABLE_MAX gives the fraction of inputs
					// used, 3 of 10 giving 0.3, and VARIABLE_MIN its complement 0.7; program
					// length L gives 1/L.
					switch(performanceFunctions[j]){
					case DIVERSITY_DISTANCE:
						fitnessValues[i][j] = getAverageSquaredDistance(selectionPool[i]);
						performanceValue = fitnessValues[i][j];
						break;
					case FUNCTION_COMPLEXITY:
						fitnessValues[i][j] = getComplexity(selectionPool[i]) + 1;
						performanceValue = 1.0/fitnessValues[i][j];
						break;
					case VARIABLE_MAX: //range 0:inf - high is good
						fitnessValues[i][j] = getNumberOfInputsUsed(selectionPool[i]);
						performanceValue = fitnessValues[i][j] / popDescriptor.getInputs().length;
						break;
					case VARIABLE_MIN:
						fitnessValues[i][j] = getNumberOfInputsUsed(selectionPool[i]);
						performanceValue = 1 - fitnessValues[i][j] / popDescriptor.getInputs().length;
						break;
					case PROGRAM_LENGTH:
						fitnessValues[i][j] = selectionPool[i].getLength();
						performanceValue = 1.0 / fitnessValues[i][j];
						break;
					default:
						break;
					}

					//adjust fitness value
					if(isMultiObjective==false){
						switch(fitnessFunction){
						case MSE:
						case RMSE:
						case ABSOLUTE_ERROR:
						case AOREC:
							// For error measures lower is better, so each normalised performance
							// value is added as its complement, weighted as for the parents.
							poolFitnesses[i] += singleObjectiveRatio[j] * (1 - performanceValue);
							break;
						case NUMBER_CORRECT_BINARY:
						case AUROC:
							// For accuracy measures higher is better, so the weighted performance
							// value is added directly.
							poolFitnesses[i] += singleObjectiveRatio[j] * performanceValue;
							break;
						default:
							break;
						}
					}
				}

				//adjust dominated count
				if(isMultiObjective){
					try{
						// Multi-objective runs sort by how many individuals dominate the
						// offspring; for accuracy measures the count is flipped to startingPopSize
						// minus the count, so with 100 and a count of 3 the pool score is 97.
						poolFitnesses[i] = getDominatedCount(poolFitnesses[i],fitnessValues[i],trainingInputs,trainingTargets);

						if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
							poolFitnesses[i] = startingPopSize - poolFitnesses[i];
						}
					}catch(InvalidInputSizeException e){
						System.err.println("Exception while getting dominated count.");
						// A failure here stops the whole program rather than just this step.
						System.exit(1);
					}
				}


			}
		}

		//if parentInTruncationPool, add the mu parents to selection pool
		if(parentsInTruncationPool){
			// Parents are scored from their stored fitness at their grid index, converted the same
			// way the population's own scores are, through dominatedCount or
			// adjustFitnessForPerformance.
			for(int i=0; i<mu;i++){
				selectionPool[lambda+i] = parents[i];
				poolFitnesses[lambda+i] = allFitnesses[ parentIndices[i] ];
				poolRawFitnesses[lambda+i] = poolFitnesses[lambda+i];
				if(performanceFunctions!=null){
					if(isMultiObjective){
						poolFitnesses[lambda+i] = dominatedCount[ parentIndices[i] ];

						if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
							poolFitnesses[lambda+i] = startingPopSize - poolFitnesses[lambda+i];
						}
					}else{
						poolFitnesses[lambda+i]=adjustFitnessForPerformance(parentIndices[i],poolFitnesses[lambda+i]);
					}
				}
			}
		}

		//sort Individuals using combined selection pool fitness values
		Object[] returnedValues =  ShellSortIndividuals(selectionPool, poolFitnesses,fitnessFunction);
		int[] sortedIndices = (int[]) returnedValues[2];

		if(steadyState==true){
			// The number of cells to sample for replacement equals the pool size.
			int tempLambda = lambda;
			if(parentsInTruncationPool){
				tempLambda+=mu;
			}

			//steady state evolve
			int[] newParentIndices = new int[tempLambda]; 
			selectionPool = new Individual[tempLambda];
			poolFitnesses = new double[tempLambda];

			//pick individuals from the deme that may be replaced
			int parent2Index = getSecondParentIndex(index);
			newParentIndices[0] = parent2Index;
			selectionPool[0] = individuals[parent2Index];
			poolFitnesses[0] = allFitnesses[ parent2Index ];

			for(int i=1; i<tempLambda; i++){
				int secondParentIndex = getSecondParentIndex(index);
				newParentIndices[i]=secondParentIndex;
				selectionPool[i] = individuals[secondParentIndex];
				poolFitnesses[i] = allFitnesses[ secondParentIndex ];

				if(performanceFunctions!=null){
					if(isMultiObjective){
						poolFitnesses[i] = dominatedCount[secondParentIndex];

						if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
							poolFitnesses[i] = startingPopSize - poolFitnesses[i];
						}
					}else{
						// Candidate cells are scored exactly as parents were, so the two sorts are
						// comparable.
						poolFitnesses[i]=adjustFitnessForPerformance(secondParentIndex,poolFitnesses[i]);
					}
				}
			}	

			//sort the chosen deme individuals by fitness
			sortedIndices = (int[]) ShellSortIndividuals(selectionPool, poolFitnesses,fitnessFunction)[2];
			
			//replace the worst deme individuals with the best of the selection pool
			int[] replacedIndices = new int[mu];
			double[][] replacedPerformances = new double[mu][];
			for(int i=0; i<mu;i++){
				// Entry i of the kept offspring replaces the sorted candidate at position
				// tempLambda-1-i; with tempLambda 6 and mu 2, candidates at sorted positions 5 and
				// 4 receive kept entries 0 and 1; a cell sampled twice can be written twice.
				replacedIndices[i] =  newParentIndices[sortedIndices[tempLambda-1-i]];
				individuals[newParentIndices[sortedIndices[tempLambda-1 - i]]] = ((Individual[]) returnedValues[0])[i];
				// The stored fitness is the raw one, not the pool's performance-adjusted score.
				allFitnesses[newParentIndices[sortedIndices[tempLambda-1 - i]]] = poolRawFitnesses[((int[]) returnedValues[2])[i]];
				// Performance statistics are recomputed for the overwritten cells and stored
				// through setPerformanceValues so they match the new individuals.
				replacedPerformances[i] = getPerformances(individuals[replacedIndices[i]]);
			}
 
			setPerformanceValues(replacedIndices,replacedPerformances);

			//increment var
			populationEvolved+=mu;
			// With popSize 100 and mu 3 the count reaches 102 on the 34th call, which ends the
			// generation and resets the count.
			if(populationEvolved>=popSize){
				populationEvolved=0;
				return true;
			}
			return false;
		}

		//add individuals to the next generation
		for(int i=0; i<mu;i++){

			// In generational mode kept entries are appended; when the array fills exactly at
			// popSize it replaces the population and any kept entries left over are dropped, so
			// with popSize 10, 2 elites and mu 3 the count goes 5, 8, then stops at 10 partway
			// through the third call.
			newPopulation[populationEvolved] = ((Individual[]) returnedValues[0])[i];
			populationEvolved++;

			//if new pop is full
			if(populationEvolved==popSize){
				individuals=newPopulation;
				populationEvolved=0;
				return true;
			}


		}


		return false;
	}

	/**
	 * Makes one in-place replacement: chooses the cell to overwrite by the selection method, takes
	 * parents by tournament from the deme centred on that cell, and produces a child by mutation,
	 * copying or crossover. The child and its fitness go into that cell, and bestTrainFitness and
	 * the per-individual statistics are updated for that cell alone. Returns false when mutation
	 * or crossover returns null so the caller retries.
	 */
	private boolean steadyStateEvolve(AbstractPopulation.SelectionMethod method,double[][] trainingInputs, double[] trainingTargets)throws InvalidFractionException, InvalidInputSizeException{

		int index1 = -1;
		switch(method){
		case RANDOM:
		case TOURNAMENT:
			// RANDOM and TOURNAMENT both overwrite the worst entrant of a tournament, FUSS
			// overwrites a crowded individual, and RANK and FITNESS_PROPORTIONAL spin a roulette
			// wheel with proportions false, which favours less fit individuals.
			index1 = getWorstIndexFromTournament(trainingInputs,trainingTargets);
			break;
		case FUSS:
			index1 = getCrowdedIndexUsingFUSS();
			break;
		case RANK:
		case FITNESS_PROPORTIONAL:
			index1 = getIndexFromRouletteWheel(method,false);
			break;
		default:
			break;
		}

		//set population
		Individual parent = individuals[ getBestIndexFromTournament(index1,trainingInputs,trainingTargets) ];

		Individual newFamilyMember;
		double tempFitness=0;

		// One draw is split into bands: below mutationProportion mutates, below mutationProportion
		// + reproductionProportion copies, and the rest crosses over; with 0.1 and 0.1, a draw of
		// 0.15 copies the parent.
		double randomSelection = rand.nextDouble();
		if(randomSelection<mutationProportion){//mutate
			newFamilyMember = mut.mutate(parent,maximumLength,maximumDepth,popDescriptor);
			if(newFamilyMember==null){
				return false;
			}
		}
		else if(randomSelection<mutationProportion+reproductionProportion){
			//use same values if there is no crossover
			newFamilyMember = new Individual(parent.getNodes(),popDescriptor.getInputs(),popDescriptor.getConstants());
		}else{
			Individual parent2 = individuals[ getBestIndexFromTournament(index1,trainingInputs,trainingTargets) ];
			Individual[] offspring = crossover.cross(parent,parent2,true,popDescriptor.getInputs(),popDescriptor.getConstants(),maximumLength,maximumDepth);
			//check if errored
			if(offspring==null){
				return false;
			}
			// The first offspring is taken if it meets both the length and depth limits, otherwise
			// the second is taken without checking them.
			if(offspring[0].getLength()<=maximumLength && offspring[0].getDepth()<=maximumDepth){
				newFamilyMember = offspring[0];
			}else{
				newFamilyMember = offspring[1];
			}
		}

		
		tempFitness=getFitness(newFamilyMember,trainingInputs,trainingTargets);

		individuals[index1] = newFamilyMember;
		allFitnesses[index1] = tempFitness;

		// bestTrainFitness only moves toward better values here, lower for error measures and
		// higher for accuracy measures.
		switch(fitnessFunction){
		case MSE:
		case RMSE:
		case ABSOLUTE_ERROR:
		case AOREC:
			if(tempFitness<bestTrainFitness){
				bestTrainFitness=tempFitness;
			}
			break;
		case NUMBER_CORRECT_BINARY:
		case AUROC:
			if(tempFitness>bestTrainFitness){
				bestTrainFitness=tempFitness;
			}
			break;
		default:
			break;
		}

		boolean distanceSet=false;
		//update stats of the replaced individual
		if(performanceFunctions!=null){
			for(int i=0; i<performanceFunctions.length; i++){
				switch(performanceFunctions[i]){
				case DIVERSITY_DISTANCE:
					//set row and column of changed individual
					for(int j=0; j<popSize; j++){
						if(j<index1){
							allSquaredDistances[j][index1] = Math.pow( getDistance(index1,j), 2);
						}
						else{
							allSquaredDistances[index1][j] = Math.pow( getDistance(index1,j), 2);
						}
					}
					distanceSet=true;
					break;
				case FUNCTION_COMPLEXITY:
					functionComplexities[index1] = getComplexity(newFamilyMember);
					break;
				case VARIABLE_MAX:
				case VARIABLE_MIN:
					noInputsUsed[index1] = getNumberOfInputsUsed(newFamilyMember);
					break;
				default:
					break;
				}
			}
		}

		// Gene-distance sharing needs the same row and column update when the diversity statistic
		// has not already done it.
		if( fitnessShare!=null && shareType.equals(FitnessShare.ShareType.GENE_DISTANCE) && distanceSet==false){
			//set row and column of changed individual
			for(int j=0; j<popSize; j++){
				if(j<index1){
					allSquaredDistances[j][index1] = Math.pow( getDistance(index1,j), 2);
				}
				else{
					allSquaredDistances[index1][j] = Math.pow( getDistance(index1,j), 2);
				}
			}
		}

		return true;
	}

	/**
	 * Builds a complete next generation in a separate array, elites first and then one child per
	 * remaining slot, and swaps it in at the end. It does not evaluate the new individuals;
	 * evolveOneGeneration recomputes their fitness afterwards.
	 */
	private void generationalEvolve(AbstractPopulation.SelectionMethod method,double[][] trainingInputs, double[] trainingTargets)throws InvalidFractionException, InvalidInputSizeException{


		double[] selectionValues=null;
		//set values for use in roulette wheel
		switch(method){
		case RANK:
		case FITNESS_PROPORTIONAL:
		case FUSS:
			// Roulette values come from the whole population once per generation and are reused
			// for every pick in the loop below.
			selectionValues = getRouletteWheelValues(method,true);
			break;
		default:
			break;
		}


		int tempPopSize=popSize;
		Individual[] nextPop = new Individual[tempPopSize];

		//if elitism is on, pass on the best individuals
		if(eliteSize>0){
			//create sorted array of individuals
			Individual[] sortedIndividuals;

			//sort individuals by fitness
			double[] fitnessValuesArray = new double[popSize];
			// Elites are ranked on performance-adjusted fitness, and the first eliteSize entries
			// of the sorted array are copied across.
			for(int i=0; i<popSize; i++){
				fitnessValuesArray[i] = allFitnesses[i];
				fitnessValuesArray[i]=adjustFitnessForPerformance(i,fitnessValuesArray[i]);
			}
			sortedIndividuals = ( (Individual[]) ShellSortIndividuals(individuals,fitnessValuesArray,fitnessFunction)[0] );

			for(int i=0; i<eliteSize; i++){
				nextPop[i]=sortedIndividuals[i];
			}
		}
		
		Individual mate=null,parent;

		for(int i=eliteSize; i<tempPopSize; i++){
			mate=null;
			parent = null;

			// The random cell centres the tournaments; roulette methods ignore it and draw from
			// the whole-population wheel.
			int parentIndex = (int) (rand.nextDouble() * popSize);
			switch(method){
			case RANDOM:
			case TOURNAMENT:
				parent = individuals[ getBestIndexFromTournament(parentIndex,trainingInputs,trainingTargets) ];
				break;
			case FUSS:
			case RANK:
			case FITNESS_PROPORTIONAL:
				parent = getIndividualFromRouletteWheel(selectionValues);
				break;
			default:
				break;
			}

			double randomSelection = rand.nextDouble();
			if(randomSelection<mutationProportion){//mutate
				nextPop[i] = mut.mutate(parent,maximumLength,maximumDepth,popDescriptor);
				// A failed mutation falls back to a copy of the parent, so every slot is filled,
				// unlike the steady-state path which retries.
				if(nextPop[i]==null){
					nextPop[i] = new Individual(parent.getNodes(),popDescriptor.getInputs(),popDescriptor.getConstants());
				}
			}
			else if(randomSelection<mutationProportion+reproductionProportion){//reproduce
				//use same values if there is no crossover
				nextPop[i] = new Individual(parent.getNodes(),popDescriptor.getInputs(),popDescriptor.getConstants());
			}
			else{ //crossover
				switch(method){
				case RANDOM:
				case TOURNAMENT:
					// The mate is chosen by a second tournament centred on the same cell as the
					// parent's.
					mate = individuals[ getBestIndexFromTournament(parentIndex,trainingInputs,trainingTargets) ];
					break;
				case FUSS:
				case RANK:
				case FITNESS_PROPORTIONAL:
					mate = getIndividualFromRouletteWheel(selectionValues);
					break;
				default:
					break;
				}
				
				Individual[] offspring = crossover.cross(parent,mate,true,popDescriptor.getInputs(),popDescriptor.getConstants(),maximumLength,maximumDepth);
				//check if errored
				if(offspring==null){
					// A failed crossover copies either the parent or the mate, each with
					// probability one half.
					if(rand.nextDouble()<0.5){
						nextPop[i] = new Individual(parent.getNodes(),popDescriptor.getInputs(),popDescriptor.getConstants());
					}
					else{
						nextPop[i] = new Individual(mate.getNodes(),popDescriptor.getInputs(),popDescriptor.getConstants());
					}
				}
				else{
					if(offspring[0].getLength()<=maximumLength && offspring[0].getDepth()<=maximumDepth){
						nextPop[i] = offspring[0];
					}else{
						nextPop[i] = offspring[1];
					}
				}
			}

		}
		// Selection during the loop reads only the old generation, because the new one replaces it
		// only here.
		individuals = nextPop;
	}

	/**Takes a roulette selection method and returns an individual's index from a deme at a random grid position.<br>
	 * If the proportions argument is true, fitter individuals are more likely to be chosen; otherwise less fit individuals are.*/
	private int getIndexFromRouletteWheel(AbstractPopulation.SelectionMethod method, boolean proportions){
		// Builds a cumulative weight for each cell of one deme and picks one cell by a random
		// draw; slot i*demeSize + j holds the cell at x offset i and y offset j from the chosen
		// centre.
		int tempDemeSize=demeSize*demeSize;
		double[] rouletteWeights = new double[tempDemeSize];
		double totalValue = 0;

		//first pick a location on the population grid
		int gridPosition = (int)(rand.nextDouble()*popSize);
		int gridX = gridPosition % width;
		int gridY = gridPosition / width;
		int currentX=-1;
		int currentY=-1;

		switch(method){
		case TOURNAMENT:
		case TRUNCATION:
			System.err.println("Attempt to obtain roulette wheel values for tournament or truncation selection. This is an invalid operation.");
			// Tournament and truncation have no wheel, so -1 is returned after the message.
			return -1;
		case RANDOM:
			for(int i=0; i<tempDemeSize; i++){
				rouletteWeights[i] = (double) (i+1)/tempDemeSize;
			}
			break;
		case FUSS: //note use of demesize directly.
			Individual[] tempIndividuals = new Individual[demeSize*demeSize];
			double[] tempFitnesses = new double[demeSize*demeSize];

			for(int i=0; i<demeSize; i++){
				for(int j=0; j<demeSize; j++){
					// Adding width before subtracting keeps the value non-negative so the wrap
					// works; with width 10, gridX 0, demeSize 3 and i 0, x becomes (10 + 0 - 1 +
					// 0) % 10 = 9, the opposite edge.
					currentX=(width + gridX - demeSize/2 + i)%width;
					currentY=(length + gridY - demeSize/2 + j)%length;
					int index = currentY*width + currentX;

					tempIndividuals[i*demeSize+j]= individuals[index];
					tempFitnesses[i*demeSize+j]= allFitnesses[index];
					tempFitnesses[i*demeSize+j]=adjustFitnessForPerformance(index,tempFitnesses[i*demeSize+j]);
				}
			}
						
			//sort fitnessvalues and individuals
			double[] sortedFitnesses;
			int[] indexPositions;
			// FUSS needs the deme's fitnesses in sorted order and each sorted entry's original
			// slot, so weights can be written back to the right slot.
			Object[] returnedArray = ShellSortIndividuals(tempIndividuals, tempFitnesses,fitnessFunction);
			sortedFitnesses = (double[]) returnedArray[1];
			indexPositions = (int[]) returnedArray[2];

			//adjust from [0 inf) to [0 1]
			if(performanceFunctions==null || isMultiObjective){
				switch(fitnessFunction){
				case MSE:
				case RMSE:
				case ABSOLUTE_ERROR:
				case AOREC:
					for(int i=0; i<tempDemeSize; i++){
						sortedFitnesses[i] = 1.0/(sortedFitnesses[i]+1);
					}
					break;
				default:
					break;
				}
			}

			double highestFitSpaceAroundIndividuals=-1;
			// Both branches give each individual the fitness gap between its sorted neighbours,
			// with the two ends adding avFit to their one-sided gap, so individuals in sparse
			// fitness regions get larger weights; the branch only follows whether the sorted
			// values rise or fall.
			if(sortedFitnesses[sortedFitnesses.length-1] > sortedFitnesses[0]){
				double avFit = (sortedFitnesses[sortedFitnesses.length-1] - sortedFitnesses[0]) / (popSize-1);
				//position of the lowest value
				double tempValue = avFit + sortedFitnesses[1] - sortedFitnesses[0];
				if(tempValue>highestFitSpaceAroundIndividuals){
					highestFitSpaceAroundIndividuals=tempValue;
				}
				rouletteWeights[indexPositions[0]]=tempValue;
				//others
				for(int i=1; i<popSize-1; i++){
					tempValue = sortedFitnesses[i+1] - sortedFitnesses[i-1];
					if(tempValue>highestFitSpaceAroundIndividuals){
						highestFitSpaceAroundIndividuals=tempValue;
					}
					rouletteWeights[indexPositions[i]]=tempValue;
				}

				//position of highest value - add average possible fitness difference to value
				tempValue = avFit + sortedFitnesses[sortedFitnesses.length-1] - sortedFitnesses[sortedFitnesses.length-2];
				if(tempValue>highestFitSpaceAroundIndividuals){
					highestFitSpaceAroundIndividuals=tempValue;
				}
				rouletteWeights[indexPositions[popSize-1]]=tempValue;
			}
			else{//doesn't matter if < or == called - same output
				double avFit = (sortedFitnesses[0] - sortedFitnesses[sortedFitnesses.length-1]) / (popSize-1);
				//position of the lowest value
				double tempValue = avFit + sortedFitnesses[0] - sortedFitnesses[1];
				if(tempValue>highestFitSpaceAroundIndividuals){
					highestFitSpaceAroundIndividuals=tempValue;
				}
				rouletteWeights[indexPositions[0]]=tempValue;
				//others
				for(int i=1; i<popSize-1; i++){
					tempValue = sortedFitnesses[i-1] - sortedFitnesses[i+1];
					if(tempValue>highestFitSpaceAroundIndividuals){
						highestFitSpaceAroundIndividuals=tempValue;
					}
					rouletteWeights[indexPositions[i]]=tempValue;
				}

				//position of highest value - add average possible fitness difference to value
				tempValue = avFit + sortedFitnesses[sortedFitnesses.length-2] - sortedFitnesses[sortedFitnesses.length-1];
				if(tempValue>highestFitSpaceAroundIndividuals){
					highestFitSpaceAroundIndividuals=tempValue;
				}
				rouletteWeights[indexPositions[popSize-1]]=tempValue;
			}

			// With proportions true the gaps are accumulated as they are; otherwise each gap is
			// subtracted from the largest one, so individuals in crowded fitness regions get the
			// larger share.
			if(proportions){
				for(int i=0; i<tempDemeSize; i++){
					totalValue+=rouletteWeights[i];
					rouletteWeights[i]=totalValue;
				}
			}
			else{
				for(int i=0; i<tempDemeSize; i++){
					totalValue+=highestFitSpaceAroundIndividuals-rouletteWeights[i];
					rouletteWeights[i]=totalValue;
				}
			}


			break;
		case FITNESS_PROPORTIONAL:
			switch(fitnessFunction){
			case MSE: 
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
			case COMBINED_CLASSIFICATION_ERROR:
				// For error measures proportions true weights each cell by 1/(f + 1), so errors 0
				// and 3 weigh 1 and 0.25; proportions false uses 1 - 1/(f + 1), giving larger
				// weights to larger errors.
				if(proportions){ //higher values are better
					for(int i=0; i<demeSize; i++){
						for(int j=0; j<demeSize; j++){
							currentX=(width + gridX - demeSize/2 + i)%width;
							currentY=(length + gridY - demeSize/2 + j)%length;
							int index = currentY*width + currentX;
							double tempFitness=allFitnesses[index];
							tempFitness=adjustFitnessForPerformance(index,tempFitness);
							
							totalValue+= 1.0/(tempFitness+1);
							rouletteWeights[i*demeSize+j]=totalValue;
						}
					}
				}//end if proportions
				else{ //lower values are better 
					for(int i=0; i<demeSize; i++){
						for(int j=0; j<demeSize; j++){
							currentX=(width + gridX - demeSize/2 + i)%width;
							currentY=(length + gridY - demeSize/2 + j)%length;
							int index = currentY*width + currentX;
							double tempFitness=allFitnesses[index];
							tempFitness=adjustFitnessForPerformance(index,tempFitness);
							
							totalValue+= 1 - 1.0/(tempFitness+1);
							rouletteWeights[i*demeSize+j]=totalValue;
						}
					}
				}
				break;
			case AUROC: //0:1. normal range=0.5:1. use 2x-1
			case SENSITIVITY:
			case SPECIFICITY:
			case PPV:
			case NPV:
				// Without performance functions AUROC-type fitness f weighs 2f - 1, so 0.75 weighs
				// 0.5; with multi-objective scoring a cell weighs popSize minus its dominated
				// count.
				if(proportions){
					for(int i=0; i<demeSize; i++){
						for(int j=0; j<demeSize; j++){
							currentX=(width + gridX - demeSize/2 + i)%width;
							currentY=(length + gridY - demeSize/2 + j)%length;
							int index = currentY*width + currentX;
							double tempFitness=allFitnesses[index];
							tempFitness=adjustFitnessForPerformance(index,tempFitness);
							double fitnessScore;
							if(performanceFunctions!=null){
								if(isMultiObjective){
									fitnessScore = popSize - dominatedCount[index];
								}else{
									fitnessScore = tempFitness;
								}
							}else{
								fitnessScore = 2.0 * tempFitness  -1;
							}
							totalValue+= fitnessScore;
							rouletteWeights[i*demeSize+j]=totalValue;
						}
					}
				}
				else{
					// The inverse weights grow as fitness falls, (1 - f)*2 without performance
					// functions and 1 plus the dominated count with multi-objective scoring.
					for(int i=0; i<demeSize; i++){
						for(int j=0; j<demeSize; j++){
							currentX=(width + gridX - demeSize/2 + i)%width;
							currentY=(length + gridY - demeSize/2 + j)%length;
							int index = currentY*width + currentX;
							double tempFitness=allFitnesses[index];
							tempFitness=adjustFitnessForPerformance(index,tempFitness);
							double fitnessScore;
							if(performanceFunctions!=null){
								if(isMultiObjective){
									fitnessScore = 1 + dominatedCount[index];
								}else{
									fitnessScore = 1 + performanceFunctions.length - tempFitness;
								}
							}else{
								fitnessScore = (1.0 - tempFitness)*2;
							}
							totalValue+= fitnessScore;
							rouletteWeights[i*demeSize+j]=totalValue;
						}
					}
				}
				break;
			case NUMBER_CORRECT_BINARY: //0 - inf
				// One is added to the correct count so a cell with zero correct still has a
				// nonzero weight.
				if(proportions){
					for(int i=0; i<demeSize; i++){
						for(int j=0; j<demeSize; j++){
							currentX=(width + gridX - demeSize/2 + i)%width;
							currentY=(length + gridY - demeSize/2 + j)%length;
							int index = currentY*width + currentX;
							double tempFitness=allFitnesses[index];
							tempFitness=adjustFitnessForPerformance(index,tempFitness);
							double fitnessScore;
							if(performanceFunctions!=null){
								if(isMultiObjective){
									fitnessScore = popSize - dominatedCount[index];
								}else{
									fitnessScore =tempFitness;
								}
							}else{
								fitnessScore = tempFitness + 1;
							}
							totalValue+= fitnessScore;
							rouletteWeights[i*demeSize+j]=totalValue;
						}
					}
				}
				else{
					// The inverse weight is the gap below bestTrainFitness, so the best individual
					// weighs nothing and weaker ones weigh more.
					for(int i=0; i<demeSize; i++){
						for(int j=0; j<demeSize; j++){
							currentX=(width + gridX - demeSize/2 + i)%width;
							currentY=(length + gridY - demeSize/2 + j)%length;
							int index = currentY*width + currentX;
							double tempFitness=allFitnesses[index];
							tempFitness=adjustFitnessForPerformance(index,tempFitness);
							double fitnessScore;
							if(performanceFunctions!=null){
								if(isMultiObjective){
									fitnessScore = 1 + dominatedCount[index];
								}else{
									fitnessScore = bestTrainFitness + performanceFunctions.length - tempFitness;
								}
							}else{
								fitnessScore = bestTrainFitness - tempFitness;
							}
							totalValue+= fitnessScore;
							rouletteWeights[i*demeSize+j]=totalValue;
						}
					}
				}
				break;
			}//end fitness function

			break;
		case RANK:
			Individual[] tempIndividuals2 = new Individual[demeSize*demeSize];
			double[] tempFitnesses2 = new double[demeSize*demeSize];

			for(int i=0; i<demeSize; i++){
				for(int j=0; j<demeSize; j++){
					currentX=(width + gridX - demeSize/2 + i)%width;
					currentY=(length + gridY - demeSize/2 + j)%length;
					int index = currentY*width + currentX;
					tempIndividuals2[i*demeSize+j]= individuals[index];
					tempFitnesses2[i*demeSize+j]= allFitnesses[index];
					tempFitnesses2[i*demeSize+j]=adjustFitnessForPerformance(index,tempFitnesses2[i*demeSize+j]);
				}
			}
			Object[] returnedArray2 = ShellSortIndividuals(tempIndividuals2, tempFitnesses2,fitnessFunction);
			int[] indexPositions2 = (int[]) returnedArray2[2];
						
			// Weights fall linearly with rank: with 9 cells and rankGradient 0.5, sorted position
			// 0 weighs 0.5*8 + 1 = 5 and the last weighs 1; proportions false reverses this.
			if(proportions){
				for(int i=0; i<tempDemeSize; i++){
					rouletteWeights[indexPositions2[i]]=(rankGradient*(tempDemeSize-i-1))+1; //lower rank value = lower probability
				}
			}
			else{
				for(int i=0; i<tempDemeSize; i++){
					rouletteWeights[indexPositions2[i]]=(rankGradient*i)+1; //higher rank value = lower probability
				}
			}

			for(int i=0; i<tempDemeSize; i++){
				totalValue+=rouletteWeights[i];
				rouletteWeights[i]=totalValue;
			}
			break;
		}

		// Dividing by the total makes the cumulative weights end at 1, as the search below
		// requires.
		for(int i=0; i<tempDemeSize; i++){
			rouletteWeights[i] = rouletteWeights[i] / totalValue;
		}

		//select an individual
		int tempPos = Arrays.binarySearch(rouletteWeights,1-rand.nextDouble()); 
		if(tempPos<0) tempPos=-(tempPos+1);

		//return individual index
		currentX=(width + gridX - demeSize/2 + tempPos/demeSize)%width;
		currentY=(length + gridY - demeSize/2 + tempPos%demeSize)%length;
		// Turns the chosen slot (filled as i*demeSize + j, i along x) back into a grid cell
		// around the chosen grid position.
		return currentY*width + currentX;

	}

	/**Holds a tournament among individuals from the deme centred at parentIndex and returns the index of the fittest.*/
	private int getBestIndexFromTournament(int parentIndex,double[][] trainingInputs, double[] trainingTargets)throws InvalidInputSizeException
	{
		// The check compares the whole population, not the deme, with the tournament size; -1 is
		// returned when it fails.
		if(popSize<tournamentSize)
		{
			System.err.println("Population size is less than tournament size.No evolution will occur.");
			return -1;
		}

		//calculate best individual of the tournament
		int index = getSecondParentIndex(parentIndex);

		double bestFitness;
		double tempValue;
		double tempFitness=allFitnesses[index];

		if(performanceFunctions!=null){
			if(isMultiObjective){
				tempFitness = dominatedCount[index];
				// Multi-objective entrants score their dominated count minus the inverse share
				// value; for accuracy measures the score is flipped to popSize minus it so that
				// higher means better.
				bestFitness = tempFitness - 1.0/getShareValue(index);
				
				if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
					bestFitness = popSize - bestFitness;
				}
			}else{
				tempFitness=adjustFitnessForPerformance(index,tempFitness); 
				bestFitness = getSharedFitness(tempFitness, getShareValue(index));
			}
		}else{
			bestFitness = getSharedFitness(tempFitness, getShareValue(index));
		}

		//find the index of the best individual
		for(int j=1; j<tournamentSize; j++){
			int index2 = getSecondParentIndex(parentIndex);
			tempFitness = allFitnesses[index2];

			if(performanceFunctions!=null){
				if(isMultiObjective){
					tempFitness = dominatedCount[index2];
					tempValue = tempFitness - 1.0/getShareValue(index2);
					
					if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
						tempValue = popSize - tempValue;
					}
				}else{
					tempFitness=adjustFitnessForPerformance(index2,tempFitness); 
					tempValue = getSharedFitness(tempFitness, getShareValue(index2));
				}
			}else{
				tempValue = getSharedFitness(tempFitness, getShareValue(index2));
			}

			// Fitness functions not listed leave the first entrant as the winner.
			switch(fitnessFunction){
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC:
				if(tempValue<bestFitness){
					bestFitness=tempValue; //lower is better
					index = index2;
				}
				break;
			case NUMBER_CORRECT_BINARY: //0->inf. higher is better
			case AUROC: //0->1 - higher fitness is better
				if(tempValue>bestFitness){
					bestFitness=tempValue;
					index = index2;
				}
				break;
			}
		}
		return index;
	}

	/**Holds a tournament among individuals from the deme centred at a random position and returns the index of the least fit.*/
	private int getWorstIndexFromTournament(double[][] trainingInputs, double[] trainingTargets)throws InvalidInputSizeException
	{
		if(popSize<tournamentSize)
		{
			System.err.println("Population size is less than tournament size.No evolution will occur.");
			return -1;
		}

		//calculate worst individual of the tournament
		int startIndex = (int) (rand.nextDouble() * popSize);
		int index = startIndex;

		double bestFitness=allFitnesses[index];

		if(performanceFunctions!=null){
			if(isMultiObjective){
				bestFitness = dominatedCount[index] - (1.0/getShareValue(index));
				
				if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
					// For accuracy measures the multi-objective score is negated so that the
					// smaller-is-worse comparison below picks the most dominated entrant.
					bestFitness = -bestFitness;
				}
			}else{
				bestFitness=adjustFitnessForPerformance(index,bestFitness); 
			}
		}

		//find the index of the worst individual
		for(int j=1; j<tournamentSize; j++){
			int index2 = getSecondParentIndex(startIndex);
			double tempFitness2 = allFitnesses[index2];

			if(performanceFunctions!=null){
				if(isMultiObjective){
					// An entrant whose raw fitness equals bestTrainFitness has its dominated count
					// lowered by one before the share term is applied.
					if(tempFitness2==bestTrainFitness)
						tempFitness2 = dominatedCount[index2]-1;
					else
						tempFitness2 = dominatedCount[index2]; 
					tempFitness2 = tempFitness2 - 1.0/getShareValue(index2);

					if(fitnessFunction.equals(AbstractPopulation.FitnessFunction.NUMBER_CORRECT_BINARY) || fitnessFunction.equals(AbstractPopulation.FitnessFunction.AUROC)){
						tempFitness2 = -tempFitness2;
					}
				}else{
				 tempFitness2=adjustFitnessForPerformance(index2,tempFitness2); 
				}
			}
			// Fitness functions not listed leave the centre cell as the result.
			switch(fitnessFunction){
			case MSE:
			case RMSE:
			case ABSOLUTE_ERROR:
			case AOREC: //worst fitness is higher
				if(tempFitness2>bestFitness){
					bestFitness=tempFitness2;
					index = index2;
				}
				break;
			case NUMBER_CORRECT_BINARY: //0->inf. lower is worse
			case AUROC: //0->1 - lower fitness is worse
				if(tempFitness2<bestFitness){
					bestFitness=tempFitness2;
					index = index2;
				}
				break;
			}
		}
		return index;
	}

	/**Returns a random index from the deme centred at the input.*/
	private int getSecondParentIndex(int parentIndex){
		// Draws one of the demeSize*demeSize slots uniformly; x offset is slot % demeSize and y
		// offset slot / demeSize, each shifted by -demeSize/2 and wrapped, so on a 10 by 10 grid
		// with demeSize 3, cell 0 and slot 0 give x 9, y 9 and index 99.
		int tournamentSelectionInt = (int) (rand.nextDouble()*demeSize*demeSize);

		int currentX=parentIndex % width;
		int currentY=parentIndex / width;

		int tempX=tournamentSelectionInt%demeSize;
		int tempY=tournamentSelectionInt/demeSize;

		currentX=(width + currentX + tempX - demeSize/2)%width;
		currentY=(length + currentY + tempY - demeSize/2)%length;

		return currentY*width + currentX;
	}
	
	/**Returns an int array of dimensions width and length respectively.*/
	public int[] getDimensions(){
		// A new array is returned on each call, so callers can change it without touching width or
		// length.
		int[] dimensions = new int[2];
		dimensions[0]=width;
		dimensions[1]=length;
		return dimensions;
	}
}
