package ralleLia.gp;

import ralleLia.gp.function.Function;

import java.util.Vector;

/**
 * Describes the grow method, tree depth range, function / input / constant set and the
 * mutation / reproduction proportions used to create and evolve the individuals.
 */
public class PopulationDescriptor {

	public static enum PopulationGrowMethod
	{
		GROW,
		FULL,
		RAMPED_HALF_AND_HALF
	}
	
	private PopulationGrowMethod growMethod;
	
	private int maxDepth;
	private int minDepth;
	
	private Function[] functions;
	private Input[] inputs;
	private Constant[] constants;
	

	/*
	 * The following vector is a list of any of the constants in all of the
	 * population that are currently being mutated.
	 */
	private Vector<Double> mutatedConstants = new Vector<Double>();
	
	/**
	 * Defaults: 0.01 and 0.1 sum well under one, so they pass the sum rule that the setters apply.
	 */
	private double functionProportion = 0.7;
	private double mutateProportion = 0.01;
	private double reproduceProportion = 0.1;
	private int eliteSize = 0;
	private int initialSelectionPressure = 1;
	
	/**
	 * False means the mutation and reproduction proportions together may not exceed one.
	 */
	private boolean allowCombinedOp = false;
	
	public PopulationDescriptor(PopulationGrowMethod pgm, int minTreeDepth, int maxTreeDepth, 
								Function[] allowedFunctions, 
									Input[] allowedInputs, Constant[] allowedConstants) throws InvalidRangeException
	{
		// Depths are counted from 1; equal minimum and maximum are allowed and give one fixed
		// depth.
		if(maxTreeDepth < minTreeDepth || minTreeDepth < 1) throw new InvalidRangeException();  
		growMethod = pgm;
		minDepth = minTreeDepth;
		maxDepth = maxTreeDepth;
		// The arrays are kept by reference and returned as they are, so changes made by the caller
		// after construction show up here.
		functions = allowedFunctions;
		inputs = allowedInputs;
		constants = allowedConstants;
	}
	
	
	public PopulationDescriptor(PopulationGrowMethod pgm, int minTreeDepth, int maxTreeDepth, 
								Function[] allowedFunctions, 
									Input[] allowedInputs, Constant[] allowedConstants, double functionProportion) throws InvalidRangeException
	{
		this(pgm,minTreeDepth,maxTreeDepth,allowedFunctions,allowedInputs,allowedConstants);
		
		// The proportion is stored without any range check, unlike the mutation and reproduction
		// setters.
		this.functionProportion = functionProportion;
	}
	
	/**
	 * Sets the selection pressure used when initialising the population. It defaults to 1.
	 * 
	 * @param initialSelectionPressure The new initial selection pressure
	 */
	
	public void setInitialisationParameters(int initialSelectionPressure)
	{
		// No range check is made on the value.
		this.initialSelectionPressure = initialSelectionPressure;
	}
	
	public int getInitialSelectionPressure(){return this.initialSelectionPressure;}
	
	public PopulationGrowMethod getGrowMethod() {return growMethod;}
	public int getMinTreeDepth() {return minDepth;}
	public int getMaxTreeDepth() {return maxDepth;}
	
	
	public Function[] getFunctions() {return functions;}
	public Input[] getInputs() {return inputs;}
	public Constant[] getConstants() {return constants;}
	
	public double getGrowFunctionProportion() { return functionProportion; }
	
	
	/**
	 * Sets the mutation and reproduction proportions and disallows combined operations.
	 * Neither proportion may be negative and their sum may not exceed one.
	 * 
	 * @param mutate
	 * @param reproduce
	 */
	public void setMutationAndReproductionProportions(double mutate, double reproduce) throws IllegalMutationReproductionRatesException
	{
		if(mutate < 0 || reproduce < 0 || mutate + reproduce > 1) 
			throw new IllegalMutationReproductionRatesException();
		
		mutateProportion = mutate;
		reproduceProportion = reproduce;
		// Switches back to the sum rule, which later single-value setters will then enforce.
		allowCombinedOp = false;
	}
	
	
	/**
	 * Sets the mutation and reproduction proportions. </br>
	 *  
	 * When combined operations are allowed each proportion must lie between 0 and 1, but their sum is not checked
	 * and may exceed one. Otherwise the two-argument version is used.
	 * 
	 * @param mutate
	 * @param reproduce
	 * @param allowCombinedOp
	 * @throws IllegalMutationReproductionRatesException
	 */
	public void setMutationAndReproductionProportions(double mutate, double reproduce, boolean allowCombinedOp) throws IllegalMutationReproductionRatesException 
	{
		// With combined operations each proportion is bounded on its own; 0.8 and 0.6 are accepted
		// even though they sum to 1.4.
		if(allowCombinedOp)
		{
			// If we allow combined ops then the rates can exceed 1 but they cant be negative or greater than 1 themselves
			
			if (mutate < 0 || reproduce < 0 || mutate > 1 || reproduce > 1) throw new IllegalMutationReproductionRatesException();
			
			mutateProportion = mutate;
			reproduceProportion = reproduce;
		}
		else
		{
			// otherwise it must be passed off to the requested function
			setMutationAndReproductionProportions(mutate,reproduce);
		}
		
		// The flag is set only after the delegated call returns, so a rejected value leaves both
		// the proportions and the flag unchanged.
		this.allowCombinedOp = allowCombinedOp;
	}
	
	
	/**
	 * Sets the mutation proportion, which must lie between 0 and 1. Unless combined operations are allowed,
	 * its sum with the reproduction proportion may not exceed one.
	 * 
	 * @param mutationProportion
	 * @throws IllegalMutationReproductionRatesException
	 */
	public void setMutationProportion(double mutationProportion) throws IllegalMutationReproductionRatesException
	{
		// The sum check uses the stored reproduction proportion, so with reproduction 0.1 the
		// largest mutation accepted is 0.9.
		if (mutationProportion < 0 || mutationProportion > 1 || !allowCombinedOp && mutationProportion+reproduceProportion > 1) 
			throw new IllegalMutationReproductionRatesException();
		
		mutateProportion = mutationProportion;
	}
	
	
	/**
	 * Sets the mutation proportion and whether combined operations are allowed. When they are, only the
	 * range 0 to 1 is checked; otherwise the sum rule is checked as for both proportions.
	 * 
	 * @param mutationProportion
	 * @param allowCombinedOp
	 * @throws IllegalMutationReproductionRatesException
	 */
	public void setMutationProportion(double mutationProportion, boolean allowCombinedOp) throws IllegalMutationReproductionRatesException
	{
		if(allowCombinedOp)
		{
			if (mutationProportion < 0 || mutationProportion > 1) 
				throw new IllegalMutationReproductionRatesException();
			
			mutateProportion = mutationProportion;
		}
		// Without combined operations the new value and the stored reproduction proportion must
		// sum to at most one, whatever the flag was before.
		else setMutationAndReproductionProportions(mutationProportion, reproduceProportion);
		
		this.allowCombinedOp = allowCombinedOp;
	}
	
	/**
	 * Sets the reproduction proportion, which must lie between 0 and 1. Unless combined operations are allowed,
	 * its sum with the mutation proportion may not exceed one.
	 * 
	 * @param reproductionProportion
	 * @throws IllegalMutationReproductionRatesException
	 */
	public void setReproductionProportion(double reproductionProportion) throws IllegalMutationReproductionRatesException
	{
		// Without combined operations the new value is added to the current mutation proportion,
		// so lowering mutation first may be needed before raising reproduction; e.g. with mutation
		// 0.01, a reproduction of 0.995 is rejected because 1.005 exceeds one.
		if (reproductionProportion < 0 || reproductionProportion > 1 || !allowCombinedOp && reproductionProportion+mutateProportion > 1) 
			throw new IllegalMutationReproductionRatesException();
		
		reproduceProportion = reproductionProportion;
	}
	
	
	/**
	 * Sets the reproduction proportion and whether combined operations are allowed. When they are, only the
	 * range 0 to 1 is checked; otherwise the sum rule is checked as for both proportions.
	 * 
	 * @param reproductionProportion
	 * @param allowCombinedOp
	 * @throws IllegalMutationReproductionRatesException
	 */
	public void setReproductionProportion(double reproductionProportion, boolean allowCombinedOp) throws IllegalMutationReproductionRatesException
	{
		
		if(allowCombinedOp)
		{
			if (reproductionProportion < 0 || reproductionProportion > 1) 
				throw new IllegalMutationReproductionRatesException();
			
			reproduceProportion = reproductionProportion;
		}
		else setMutationAndReproductionProportions(mutateProportion, reproductionProportion);
		
		this.allowCombinedOp = allowCombinedOp;
	}
	
	public double getMutationProportion()
	{
		return mutateProportion;
	}
	
	public double getReproductionProportion()
	{
		return reproduceProportion;
	}
	
	public int getEliteSize() { return eliteSize; }
	
	public void setEliteSize(int eliteSize)
	{
		// Zero or negative sizes are ignored rather than rejected, so once set above zero the
		// elite size can never be brought back to zero here.
		if(eliteSize > 0)
			this.eliteSize = eliteSize;
	}
	
	
	public void addMutatedConstant(double newVal)
	{
		mutatedConstants.add(newVal);
	}
	
	public Vector<Double> getMutatedConstants()
	{
		// Returns the live vector, so callers see later additions and clears, and changes they
		// make alter this descriptor.
		return mutatedConstants;
	}
	
	public void resetMutatedConstants()
	{
		mutatedConstants.clear();
	}

	
	public boolean getAllowCombinedOp() {return allowCombinedOp;}
}
