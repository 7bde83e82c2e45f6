package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

/**
 * Implements a one-input sqrt function.
 */

public class SqrtFunction extends OneInputFunction
{
    /** Main constructor */
    public SqrtFunction()
    {
	// Sqrt is weighted as cheaper than the trig functions but costlier than the arithmetic ones.
	complexity = 1;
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
	// The absolute value keeps negative inputs from yielding NaN, so sqrt(-4) gives 2.
	return Math.sqrt(Math.abs(input[0]));
    }

    /** 
     * Returns the name of the function as a string.
     * @return the name of the function as a string
     */

    public String toString()
    {
	return "sqrt";
    }
}
