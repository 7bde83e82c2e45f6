/*
 * A two-input product with overflow protection: an infinite or NaN product becomes 0. So 1e200
 * times 1e200 returns 0, and 0 times infinity also returns 0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class MultiplicationFunction extends TwoInputFunction {
	public MultiplicationFunction() {
		this.complexity = 0;
	}

	@Override
	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();

		double result = inputs[0] * inputs[1];
		if (Double.isInfinite(result) || Double.isNaN(result))
			result = 0;
		return result;
	}

	@Override
	public String toString() {
		return ("\u00D7");
	}

	public boolean isCommutative() {
		return true;
	}
}
