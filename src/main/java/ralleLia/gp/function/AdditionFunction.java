/*
 * A two-input sum that turns an infinite or NaN result into 0, so overflow such as
 * Double.MAX_VALUE plus Double.MAX_VALUE yields 0 rather than infinity.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class AdditionFunction extends TwoInputFunction {
	public AdditionFunction() {
		this.complexity = 0;
	}
	
	@Override
	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();
		
		double result = inputs[0] + inputs[1];
		if (Double.isInfinite(result) || Double.isNaN(result))
			result = 0;
		return result;
	}

	@Override
	public String toString() {
		return "+";
	}

	public boolean isCommutative() {
		return true;
	}
}
