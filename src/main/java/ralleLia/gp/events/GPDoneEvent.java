/*
 * An event that carries only its source object and is passed to GPEventHandler.GPDone.
 */
package ralleLia.gp.events;

import java.util.EventObject;

public class GPDoneEvent extends EventObject
{
	public GPDoneEvent(Object source)
	{
		super(source);
	}
}
