/*
 * A one-input test with the same mapping as GREATER_THAN_ZEROFunction: 1.0 for input above 0,
 * otherwise -1.0, including at exactly 0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class IFFunction extends OneInputFunction {
	public IFFunction() {
		this.complexity = 0;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();

		if (inputs[0] > 0)
			return 1.0;
		else
			return -1.0;
	}

	public String toString() {
		return "IF";
	}
}
