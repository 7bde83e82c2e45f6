/*
 * A two-input minimum passed straight to Math.min; a NaN in either input yields NaN, and infinite
 * inputs pass through.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class MinFunction extends TwoInputFunction {
	public MinFunction() {
		this.complexity = 0;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();

		return Math.min(inputs[0], inputs[1]);
	}

	public String toString() {
		return "MIN";
	}

	public boolean isCommutative() {
		return true;
	}
}
