package ralleLia.gp;

/**
 * AbstractPopulation declares some common variables and methods between
 * GenerationalPopulations and SteadyStatePopulations.
 */
public abstract class AbstractPopulation {
	/**
	 * FitnessFunction specifies the fitness function used to evaluate individuals in the population. 
	 * MSE is the default.  The binary error fitness functions PPV, NPV, Sensitivity and Specificity are
	 * taken from Zhang et al., 2007, PLoS ONE, 2(2).  AUROC is the area under the ROC curve; AOREC is a
	 * similar measure, but for regression problems - the proportion of regression outputs within an
	 * error tolerance.
	 */
	public enum FitnessFunction {
		MSE,
		RMSE,
		ABSOLUTE_ERROR,
		NUMBER_CORRECT_BINARY,
		COMBINED_CLASSIFICATION_ERROR,
		AUROC,
		AOREC,
		SENSITIVITY,
		SPECIFICITY,
		PPV,
		NPV,
		CLUSTERED_REGRESSION,
		PREDEFINED
	}
	
	public enum SelectionMethod {
		RANDOM,
		FITNESS_PROPORTIONAL,
		RANK,
		TOURNAMENT,
		TRUNCATION,
		FUSS  // Fitness uniform selection
	}
	
	protected 				double[] allFitnesses;
	/**
	 * A value of -1 means no fittest individual has been located yet, so it must not be used as an
	 * index until a subclass sets it.
	 */
	protected int 			bestIndex = -1; // Keeps track of the fittest individual, and saves it having to be found more than once.
	
	/**
	 * All fitness summaries start as NaN, so any comparison with them is false until a subclass
	 * stores real values.
	 */
	protected double 		averageTrainFitness     = Double.NaN;
	protected double 		bestTrainFitness        = Double.NaN;
	protected double 		averageValidationFitness = Double.NaN;
	protected double 		bestValidationFitness    = Double.NaN;
	protected int 			generationNumber        = 0;
	protected int 			maxGenerations          = 1000;
	
	protected double 		bestValidationFitnessSoFar = Double.NaN;
	protected double 		bestTrainFitnessSoFar      = Double.NaN;
	
	protected int 			startingPopSize = 0;
	protected int 			popSize = 0;
	
	protected int 			tournamentSize = 4;

	protected PopulationDescriptor popDescriptor;
	
	protected FitnessFunction fitnessFunction = FitnessFunction.MSE;
	protected int aurocSampleSize = 100;
	
	
	protected FitnessFunction recFitnessFunction = FitnessFunction.MSE;
	
	
	public AbstractPopulation() {
	}

	public abstract double getBestTrainingFitness();
	public abstract double getBestValidationFitness();
	public abstract double getAverageTrainingFitness();
	public abstract double getAverageValidationFitness();
	
	public int getGenerationNumber() {
		return generationNumber;
	}
	public int getInitialPopulationSize() {
		return startingPopSize;
	}
	public int getPopulationSize() {
		return popSize;
	}
	public void setMaxGenerations(int max) {
		this.maxGenerations = max;
	}
	public int getMaxGenerations() {
		return maxGenerations;
	}
	/**
	 * Sizes outside 1..popSize are ignored and the previous size is kept. Since popSize starts at
	 * 0, a call made before the population size is set has no effect.
	 */
	public void setTournamentSize(int size) {
		if (size>0 && size<=popSize)
			tournamentSize = size;
	}
	public int getTournamentSize() {
		return this.tournamentSize;
	}
	public PopulationDescriptor getPopulationDescriptor() {
		return popDescriptor;
	}
	/**
	 * No range check is made here, so zero or negative sizes are stored as given.
	 */
	public void setAUROCSampleSize(int size) {
		aurocSampleSize = size;
	}
	public int getAUROCSampleSize() {
		return aurocSampleSize;
	}
	/**
	 * Only the three error measures are accepted. Any other value prints a message and keeps the
	 * previous function. A null argument throws NullPointerException from equals.
	 */
	public void setRECFitnessFunction(FitnessFunction function) {
		if (function.equals(FitnessFunction.MSE) || function.equals(FitnessFunction.RMSE) || function.equals(FitnessFunction.ABSOLUTE_ERROR)) {
			recFitnessFunction = function;
		} else
			System.err.println("Attempt to set invalid REC FitnessFunction.");
	}
	public FitnessFunction getRECFitnessFunction() {
		return recFitnessFunction;
	}
}
