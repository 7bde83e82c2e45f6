/*
 * Decides when to stop evolving because a tracked fitness value has not improved for a set number
 * of consecutive checks. stopReached reads the average or best fitness from validation data,
 * training data or the mean of both. It compares this with the last improving value in the
 * direction set by maximiseValue, and lastGenerationWasImproved exposes whether the latest check
 * improved or reset.
 */
package ralleLia.gp;

public class StagnationStoppingCriterion extends EvaluativeStoppingCriterion
{
    private int patience = 0;
    private boolean averageValues = true;
    private int badCount = 0;
    private double lastGoodValue = Double.NaN;

    public StagnationStoppingCriterion(int patience, boolean averageValues,
                                        boolean useValidationData)
    {
        // A negative patience is ignored and the default of zero kept; with zero patience the
        // first non-improving check stops the run.
        if(patience >= 0)
        {
            this.patience = patience;
        }
        this.averageValues = averageValues;
        this.useValidationData = useValidationData;

        // This form uses exactly one data set: training only when validation is off.
        useTrainingData = !useValidationData;
    }

    public StagnationStoppingCriterion(int patience, boolean averageValues,
                                        boolean useTrainingData, boolean
                                        useValidationData)
    {
        if(patience >= 0)
        {
            this.patience = patience;
        }
        this.averageValues = averageValues;
        this.useTrainingData = useTrainingData;
        this.useValidationData = useValidationData;
    }

    public boolean stopReached(AbstractPopulation pop)
    {
        // With both sets enabled the value is their mean, for example validation 0.2 and training
        // 0.4 give 0.3; with validation off, training is used even if useTrainingData is false.
        double currentValue = 0;
        if(averageValues)
        {
            if (useValidationData)
            {
                currentValue = pop.getAverageValidationFitness();
                if (useTrainingData)
                    currentValue = (currentValue + pop.getAverageTrainingFitness())/2.0;
            }
            else
                currentValue = pop.getAverageTrainingFitness();
        }
        else
        {
            if (useValidationData)
            {
                currentValue = pop.getBestValidationFitness();
                if (useTrainingData)
                    currentValue = (currentValue + pop.getBestTrainingFitness())/2.0;
            }
            else
                currentValue = pop.getBestTrainingFitness();
        }

        // The first check after construction or after a stop only records a baseline and never
        // stops.
        if(Double.isNaN(lastGoodValue))
        {
            lastGoodValue = currentValue;
            return false;
        }
        if(maximiseValue)
        {
            if(currentValue > lastGoodValue)
            {
                lastGoodValue = currentValue;
                badCount = 0;
                return false;
            }
            else
            {
                // With patience 3, three consecutive non-improving checks return true on the
                // third; equal values count as non-improving.
                badCount++;
                if(badCount < patience)
                {
                    return false;
                }
                else
                {
                    // Clearing the state before returning true lets the same criterion be reused
                    // for another run.
                    lastGoodValue = Double.NaN;
                    badCount = 0;
                    return true;
                }
            }
        }
        else
        {
            if(currentValue < lastGoodValue)
            {
                lastGoodValue = currentValue;
                badCount = 0;
                return false;
            }
            else
            {
                badCount++;
                if(badCount < patience)
                {
                    return false;
                }
                else
                {
                    lastGoodValue = Double.NaN;
                    badCount = 0;
                    return true;
                }
            }
        }
    }

    public String toString()
    {
        String message = "StagnationStoppingCriterion. ";
        if(averageValues)
        {
		      message += "Average ";
        }
        else
        {
		      message += "Best ";
        }
        // The text names validation whenever validation is enabled, even when training values are
        // averaged in too.
        if(useValidationData)
        {
		      message += "validation value";
        }
        else
        {
            message += "training value";
        }
        if(maximiseValue)
        {
		      message += " shows no increase for more than ";
        }
        else
        {
            message += " shows no decrease for more than ";
        }


        message += patience+" generations.";
        return message;
    }

    /**
     * True after any improving check, after the baseline check and right after a stop reset, since
     * each of these leaves badCount at zero.
     */
    public boolean lastGenerationWasImproved()
    {
        if(badCount == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
