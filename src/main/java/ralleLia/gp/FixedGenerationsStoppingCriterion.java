/*
 * Stops a run by generation count alone, ignoring fitness: stopReached returns true once the
 * generation number reaches or passes the constructor's count, so with 50 a generation number of
 * 50 stops.
 */
package ralleLia.gp;

public class FixedGenerationsStoppingCriterion extends StoppingCriterion
{
    private int noOfGenerations;
    
    public FixedGenerationsStoppingCriterion(int noOfGenerations)
    {
        this.noOfGenerations = noOfGenerations;
    }

    @Override
    public boolean stopReached(AbstractPopulation population) 
    {
        if (population.getGenerationNumber() >= noOfGenerations)
            return true;
        else
            return false;
    }
        
    @Override
    public String toString()
    {
        return "FixedGenerationsStoppingCriterion. " + noOfGenerations + " generations.";
    }
    
}
