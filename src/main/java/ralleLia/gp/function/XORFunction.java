package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

/**
 * Implements a two-input XOR function (works with doubles
 * but treats all values > 0 as true and all values <= 0 as
 * false).
 */

public class XORFunction extends TwoInputFunction
{
    /** Main constructor */
    public XORFunction()
    {
	complexity = 0;
    }

    /** 
     * Get the output of this function given the input.
     * @param input the input to the function (array of size 2)
     * @return the double output of the function
     * @throws InvalidInputSizeException
     */

    public double getOutput(double[] input) throws InvalidInputSizeException
    {
	if (input.length != 2)
	    throw new InvalidInputSizeException();
	// Positive counts as true and zero or negative counts as false; exactly one true input yields
	// 1.0.
	if ((input[0] > 0) && (input[1] <= 0))
	    return 1.0;
	if ((input[0] <= 0) && (input[1] > 0))
	    return 1.0;
	// When both inputs are true or both are false, the result is -1.0, not 0.
	return -1.0;
    }

    /** 
     * Returns the name of the function as a string.
     * @return the name of the function as a string
     */

    public String toString()
    {
	return "XOR";
    }

    /** 
     * Returns whether this function is commutative, i.e. if
     * a op b = b op a.
     * @return whether this function is commutative
     */

    public boolean isCommutative()
    {
	// Swapping the inputs never changes the XOR result.
	return true;
    }
}
