package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

/**
 * Implements a one-input tan function.
 */

public class TanFunction extends OneInputFunction
{
    /** Main constructor */
    public TanFunction()
    {
	// Given the same weight as sine.
	complexity = 2;
    }

    /** 
     * Get the output of this function given the input.
     * @param input the input to the function (array of size 1)
     * @return the double output of the function
     * @throws InvalidInputSizeException
     */

    public double getOutput(double[] input) throws InvalidInputSizeException
    {
	if (input.length != 1)
	    throw new InvalidInputSizeException();
	// Near odd multiples of pi/2 the result can become very large, and it is returned unfiltered.
	return Math.tan(input[0]);
    }

    /** 
     * Returns the name of the function as a string.
     * @return the name of the function as a string
     */

    public String toString()
    {
	return "tan";
    }
}
