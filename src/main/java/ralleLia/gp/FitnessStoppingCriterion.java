/*
 * Stops an evolutionary run once a population fitness figure reaches a target. The constructor
 * fixes the target, whether the population average or best is read, and whether validation or
 * training fitness is used. The inherited maximiseValue flag chooses the direction, so stopReached
 * tests >= when maximising and <= otherwise, and toString describes the same choice in words.
 */
package ralleLia.gp;

public class FitnessStoppingCriterion extends EvaluativeStoppingCriterion 
{
    /**
     * Threshold compared against the chosen fitness; reaching it exactly counts as stopped.
     */
    private double targetVal;
    /**
     * True reads the population average, false the best value; the initializer is always replaced
     * by the constructor.
     */
    private boolean averageValues = true;
    
    public FitnessStoppingCriterion(double targetVal, boolean averageValues, boolean useValidationData)
    {
        this.targetVal = targetVal;
        this.averageValues = averageValues;
        // Sets the field inherited from EvaluativeStoppingCriterion that picks validation fitness
        // over training fitness.
        this.useValidationData = useValidationData;
    }

    @Override
    public boolean stopReached(AbstractPopulation population)
    {
        // Eight branches cover direction, average versus best, and validation versus training,
        // each returning one comparison. Example: maximising with average validation and target
        // 0.95, an average validation fitness of 0.95 stops the run and 0.949 does not.
        if (maximiseValue)
        {
            if (averageValues)
            {
                if (useValidationData)
                {
                    if (population.getAverageValidationFitness() >= targetVal)
                        return true;
                    else
                        return false;                    
                }
                else
                {
                    if (population.getAverageTrainingFitness() >= targetVal)
                        return true;
                    else
                        return false;                     
                }
            }
            else  //best
            {
                if (useValidationData)
                {
                    if (population.getBestValidationFitness() >= targetVal)
                        return true;
                    else
                        return false;                    
                }
                else
                {
                    if (population.getBestTrainingFitness() >= targetVal)
                        return true;
                    else
                        return false;                      
                }
            }            
        }
        else  // maximiseValue == false
        {
            // Minimising: the run stops once the chosen value falls to or below the target; a best
            // training fitness of 0.01 with target 0.01 stops.
            if (averageValues)
            {
                if (useValidationData)
                {
                    if (population.getAverageValidationFitness() <= targetVal)
                        return true;
                    else
                        return false;                    
                }
                else
                {
                    if (population.getAverageTrainingFitness() <= targetVal)
                        return true;
                    else
                        return false;                     
                }                
            }
            else //best
            {
                if (useValidationData)
                {
                    if (population.getBestValidationFitness() <= targetVal)
                        return true;
                    else
                        return false;                    
                }
                else
                {
                    if (population.getBestTrainingFitness() <= targetVal)
                        return true;
                    else
                        return false;                     
                }                 
            }
        }
    }
    
    @Override
    public String toString()
    {
        // Builds a sentence from the three settings, for example "FitnessStoppingCriterion. Best
        // training value <= 0.01." when minimising.
        String ret = "FitnessStoppingCriterion. ";
        if (averageValues)
             ret = ret + "Average";
        else
            ret = ret + "Best";
        if (useValidationData)
            ret = ret + " validation value";
        else
            ret = ret + " training value";
        if (maximiseValue)
            ret = ret + " >= " + targetVal + ".";
        else
            ret = ret + " <= " + targetVal + ".";            
        return ret;        
    }
    
}
