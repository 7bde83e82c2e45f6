/*
 * A one-input reciprocal 1/x, protected so that an input of 0 returns 0 instead of infinity.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class InverseFunction extends OneInputFunction {
	public InverseFunction() {
		this.complexity = 1;
	}
	
	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();
		
		// inverse of 0 is undefined so return 0
		if (inputs[0] == 0)
			return 0.0f;
		
		// Very small inputs such as 1e-320 still overflow to infinity here, and the check below
		// turns that into 0.
		double outputVal = 1/inputs[0];
		if (Double.isInfinite(outputVal) || Double.isNaN(outputVal))
			outputVal = 0;
		return outputVal;
	}

	public String toString() {
		return "inv";
	}
}
