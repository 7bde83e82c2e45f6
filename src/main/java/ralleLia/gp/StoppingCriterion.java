/*
 * Base for stopping rules; subclasses decide stopReached, and every criterion carries a shared
 * stop-on-zero-diversity option.
 */
package ralleLia.gp;

public abstract class StoppingCriterion
{
    /**
     * Read by the evolve loop, which checks diversity both before and after each generation.
     */
    private boolean stopOnZeroDiversity=false;


    public void stopIfNoDiversity(boolean stop)
    {
    	stopOnZeroDiversity=stop;
    }

    public boolean stopIfNoDiversity()
    {
    	return stopOnZeroDiversity;
    }


    public abstract boolean stopReached(AbstractPopulation population);

    public abstract String toString();

}
