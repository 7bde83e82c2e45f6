/*
 * A one-input negation over signs: it returns 1.0 for zero or negative input and -1.0 otherwise,
 * including NaN.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class NOTFunction extends OneInputFunction {
	public NOTFunction()
	{
		this.complexity = 0;
	}
		
	
	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();
		
		if (inputs[0] <= 0)
			return 1.0;
		else
			return -1.0;
	}

	public String toString() {
		return "NOT";
	}

}
