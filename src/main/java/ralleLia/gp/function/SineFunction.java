package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

/**
 * Implements a one-input sine function.
 */

public class SineFunction extends OneInputFunction
{
    /** Main constructor */
    public SineFunction()
    {
	// Trig functions get a higher complexity weight than the arithmetic ones, which are set to
	// zero.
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
	// Only a one-element input is accepted; a longer or empty array throws.
	if (input.length != 1)
	    throw new InvalidInputSizeException();
	// Math.sin returns NaN for NaN or infinite input, and that NaN passes through unfiltered.
	return Math.sin(input[0]);
    }

    /** 
     * Returns the name of the function as a string.
     * @return the name of the function as a string
     */

    public String toString()
    {
	return "sin";
    }
}
