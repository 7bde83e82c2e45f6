/*
 * A one-input sign test that returns 1.0 when the input is zero or positive and -1.0 otherwise;
 * NaN fails the comparison and gives -1.0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class GREATER_THAN_EQUAL_ZEROFunction extends OneInputFunction {
	public GREATER_THAN_EQUAL_ZEROFunction() {
		this.complexity = 0;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();

		if (inputs[0] >= 0)
			return 1.0;
		else
			return -1.0;
	}

	public String toString() {
		return ">=ZERO";
	}
}
