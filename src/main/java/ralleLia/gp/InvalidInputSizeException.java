/*
 * Checked exception with a fixed message reporting a wrong number of inputs.
 */
package ralleLia.gp;

public class InvalidInputSizeException extends Exception
{
    
    @Override
    public String getMessage()
    {
        return "Number of inputs is incorrect.";
    }
    
}
