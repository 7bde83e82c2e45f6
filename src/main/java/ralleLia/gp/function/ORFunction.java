/*
 * A two-input OR over signs: it returns 1.0 when either input is strictly positive and -1.0 when
 * neither is, so (0, -2) gives -1.0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class ORFunction extends TwoInputFunction {
	public ORFunction()
	{
		this.complexity = 0;
	}
		
	
	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 2)
			throw new InvalidInputSizeException();
		
		if (inputs[0] > 0 || inputs[1] > 0)
			return 1.0;
		else
			return -1.0;
	}

	public String toString() {
		return "OR";
	}


	public boolean isCommutative() {
		return true;
	}
}
