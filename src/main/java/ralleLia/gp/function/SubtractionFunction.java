package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

/**
 * Implements a two-input subtraction function.
 */

public class SubtractionFunction extends TwoInputFunction
{
    /** Main constructor */
    public SubtractionFunction()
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
	// A two-element input is required, as for every two-input function.
	if (input.length != 2)
	    throw new InvalidInputSizeException();
	// Order matters here: the second input is subtracted from the first.
	double output = input[0] - input[1];
	// Overflow to infinity or NaN inputs collapse to 0.0 so one bad branch cannot poison the whole
	// expression.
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
	return "-";
    }

    /** 
     * Returns whether this function is commutative, i.e. if
     * a op b = b op a.
     * @return whether this function is commutative
     */

    public boolean isCommutative()
    {
	// Subtraction is not commutative, since 3 - 1 differs from 1 - 3.
	return false;
    }
}
