/*
 * Checked exception with a fixed message for mutation or reproduction rates, single or combined,
 * outside 0.0 to 1.0.
 */
package ralleLia.gp;

public class IllegalMutationReproductionRatesException extends Exception
{
    
    @Override
    public String getMessage()
    {
        return "Attempt to apply illegal mutation or reproduction rates. Both rates must be 0.0 and 1.0 (inclusive) as must "+
               "the combined mutation/reproduction rate.";
    }
    
}
