/*
 * A one-input protected natural log of the absolute value, so an input of -e gives 1. An input of
 * 0, or a NaN or infinite result, gives 0.
 */
package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

public class LogFunction extends OneInputFunction {
	public LogFunction() {
		this.complexity = 2;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();
		
		double result;
		if(inputs[0] == 0) result = 0;
		else 
		{
			result = Math.log(Math.abs(inputs[0]));
			if (Double.isInfinite(result) || Double.isNaN(result))
				result = 0;
		}
			
		return result;
	}

	public String toString() {
		return "ln";
	}
}
