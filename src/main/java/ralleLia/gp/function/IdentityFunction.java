/*
 * A one-input pass-through that returns its single input unchanged after checking that exactly one
 * value was given.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class IdentityFunction extends OneInputFunction {
	public IdentityFunction()
	{
		this.complexity = 0;
	}
	
	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();
		
		return inputs[0];
	}

	public String toString() {
		return "ident";
	}
}
