package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

/**
 * Implements a one-input unipolar sigmoid function.
 */

public class UnipolarSigmoidFunction extends OneInputFunction
{
    /** Main constructor */
    public UnipolarSigmoidFunction()
    {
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
	// This is 1/(1+e^x), which falls as x grows: an input of 0 gives 0.5, and large positive
	// inputs approach 0.
	double output = 1.0 / (1 + Math.exp(input[0]));
	// If exp overflows, the division yields 0.0 anyway; this guard only maps NaN input to 0.0.
	if ((Double.isInfinite(output)) || (Double.isNaN(output)))
	    return 0.0;
	return output;
    }

    /** 
     * Returns the name of the function as a string.
     * @return the name of the function as a string
     */

    public String toString()
    {
	return "uniSig";
    }
}
