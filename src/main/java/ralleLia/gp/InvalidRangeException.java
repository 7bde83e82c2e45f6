/*
 * Checked exception whose fixed message requires a positive maximum greater than a positive
 * minimum.
 */
package ralleLia.gp;

public class InvalidRangeException extends Exception
{
    @Override
    public String getMessage()
    {
        return "Range is invalid. Maximum must be greater than minimum and both must be positive values.";
    }
    
}
