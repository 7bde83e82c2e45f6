/*
 * Checked exception whose fixed message requires a value strictly between 0 and 1.
 */
package ralleLia.gp;

public class InvalidFractionException extends Exception 
{
    @Override
    public String getMessage()
    {
        return "Input is invalid. It must be a value between 0 and 1 (exclusive).";
    }
    
}
