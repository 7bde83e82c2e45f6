package ralleLia.gp;

/**
 * Terminal holding a fixed value. Constants of equal value are equal, and the text form is read
 * back by Double.parseDouble.
 */
public class Constant extends Terminal
{
    public Constant(double value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return Double.toString(value);
    }

    @Override
    public boolean equals(Object o)
    {
        // Double.compare matches Double.hashCode: NaN equals NaN, and 0.0 differs from -0.0.
        return (o instanceof Constant) && Double.compare(((Constant) o).value, value) == 0;
    }

    @Override
    public int hashCode()
    {
        return Double.hashCode(value);
    }
}
