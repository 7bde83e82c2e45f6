/*
 * A two-input power that raises the first input to the second. NaN or infinite results become 0,
 * so both (-8, 0.5) and (0, -1) return 0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class PowerFunction extends TwoInputFunction {
	public PowerFunction() {
		this.complexity = 3;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();

		double result = Math.pow(inputs[0], inputs[1]);
		if (Double.isInfinite(result) || Double.isNaN(result))
			result = 0;
		return result;
	}

	public String toString() {
		return ("^");
	}

	public boolean isCommutative() {
		return false;
	}
}
