/*
 * Leaf component holding a numeric value that getValue returns unchanged.
 */
package ralleLia.gp;

public abstract class Terminal extends Component
{
    double value;

    public double getValue()
    {
        return value;
    }
}
