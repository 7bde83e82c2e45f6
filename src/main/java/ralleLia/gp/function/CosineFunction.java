/*
 * One-input cosine of a value in radians; an infinite or NaN input gives NaN, which is passed
 * through unchanged.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class CosineFunction extends OneInputFunction {
	public CosineFunction() {
		this.complexity = 2;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();
		
		return Math.cos(inputs[0]);
	}

	public String toString() {
		return "cos";
	}
}
