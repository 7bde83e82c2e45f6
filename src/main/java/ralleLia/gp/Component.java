/*
 * Abstract base that forces each subclass to give its own string form.
 */
package ralleLia.gp;

public abstract class Component {

	public abstract String toString();
}
