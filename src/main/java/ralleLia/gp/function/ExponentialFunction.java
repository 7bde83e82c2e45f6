/*
 * One-input e to the x; when the result overflows to infinity, roughly for x above 709, it returns
 * 0 instead, and a NaN input also yields 0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class ExponentialFunction extends OneInputFunction {
	public ExponentialFunction() {
		this.complexity = 2;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();

		double outputVal = Math.exp(inputs[0]);
		if (Double.isInfinite(outputVal) || Double.isNaN(outputVal))
			outputVal = 0;
		return outputVal;
	}

	public String toString() {
		return "exp";
	}
}
