package ralleLia.gp.function;

/**
 * This class describes a general two-input function. It identifies if the function
 * is commutative.
 */

public abstract class TwoInputFunction extends Function
{
    /** Main constructor */
    public TwoInputFunction()
    {
        noOfInputs = 2;
    }

    /**
     * This sets the input count first through this(), then stores the given complexity weight.
     */
    public TwoInputFunction(int complexity) {
        this();
        this.complexity = complexity;
    }

    /** 
     * Returns whether this function is commutative, i.e. if
     * a op b = b op a.
     * @return whether this function is commutative
     */

    public abstract boolean isCommutative();
}
