/*
 * The base for single-argument functions, which fixes the input count at 1; the second constructor
 * also sets complexity.
 */
package ralleLia.gp.function;

public abstract class OneInputFunction extends Function {
	public OneInputFunction() {
		this.noOfInputs = 1;
	}

	public OneInputFunction(int complexity) {
		this();
		this.complexity = complexity;
	}
}
