/*
 * A listener with two callbacks, one for a done event and one for a generation event.
 */
package ralleLia.gp.events;

public interface GPEventHandler
{
	public void GPDone(GPDoneEvent e);
	public void GPGeneration(GPGenerationEvent e);
}
