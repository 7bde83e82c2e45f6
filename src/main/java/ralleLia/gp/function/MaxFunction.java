/*
 * A two-input maximum with no NaN or infinity cleanup, so Math.max returns NaN if either input is
 * NaN.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class MaxFunction extends TwoInputFunction {
	public MaxFunction() {
		this.complexity = 0;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();

		return Math.max(inputs[0], inputs[1]);
	}

	public String toString() {
		return "MAX";
	}

	public boolean isCommutative() {
		return true;
	}
}
