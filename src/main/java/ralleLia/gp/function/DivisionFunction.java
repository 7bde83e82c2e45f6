/*
 * Protected division of the first input by the second, so argument order matters; any NaN or
 * infinite quotient becomes 0, so both 5/0 and 0/0 return 0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class DivisionFunction extends TwoInputFunction {
	public DivisionFunction() {
		this.complexity = 0;
	}

	@Override
	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();

		double result = inputs[0] / inputs[1];
		if (Double.isNaN(result) || Double.isInfinite(result))
			result = 0;
		return result;
	}

	@Override
	public String toString() {
		return "\u00F7";
	}

	public boolean isCommutative() {
		return false;
	}
}
