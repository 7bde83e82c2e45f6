/*
 * A two-input AND over signs: it returns 1.0 only when both inputs are strictly positive and -1.0
 * otherwise, so (2, 0) gives -1.0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class ANDFunction extends TwoInputFunction {
	public ANDFunction() {
		this.complexity = 0;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();

		if (inputs[0] > 0 && inputs[1] > 0)
			return 1.0;
		else
			return -1.0;
	}

	public String toString() {
		return "AND";
	}

	public boolean isCommutative() {
		return true;
	}
}
