/*
 * Holds the settings for building program trees: grow method, depth limits, and the pools of
 * functions, inputs and constants that nodes are drawn from. Setters clamp depths to at least 1
 * and print warnings to standard error rather than throwing. The arrays are stored and returned as
 * given.
 */
package ralleLia.gp;

import ralleLia.gp.function.Function;

public class IndividualDescriptor 
{
    public enum IndividualGrowMethod
    {
        GROW,
        FULL
    }
    
    private IndividualGrowMethod growMethod;
    private int maxDepth;
    /**
     * Stays 0 until setMinTreeDepth is called, since the constructor sets only the maximum.
     */
    private int minDepth = 0;
    private Function[] functions;
    private Input[] inputs;
    private Constant[] constants;
    
    
    /**
     * Fixed at 0.7 with no setter; read only through getGrowFunctionProportion.
     */
    private double functionProportion = 0.7;
    
    public IndividualDescriptor(IndividualGrowMethod growMethod, int maxDepth, Function[] functions, Input[] inputs, 
                                Constant[] constants)
    {
        this.growMethod = growMethod;
        this.maxDepth = maxDepth;
        this.functions = functions;
        this.inputs = inputs;
        this.constants = constants;
    }

    
    public IndividualGrowMethod getGrowMethod() {
        return growMethod;
    }
    
    /**
     * Does not compare against minDepth, so lowering the maximum can leave minDepth above it.
     */
    public void setMaxTreeDepth(int maxDepth)
    {
        if (maxDepth < 1)
        {
            System.err.println("Attempt to set maximum tree depth below 1 in Individual.");
            this.maxDepth = 1;
        }
        else
            this.maxDepth = maxDepth;
    }
    
    public int getMaxTreeDepth() 
    {
        return maxDepth;
    }
    
    /**
     * Checked against the current maxDepth, so set the maximum first. With maxDepth 6: 0 becomes
     * 1, 4 is kept, 8 is rejected and minDepth stays unchanged.
     */
    public void setMinTreeDepth(int minDepth) 
    {
        if (minDepth <= this.maxDepth)
        {
            if (minDepth < 1)
            {
                System.err.println("Attempt to set minimum tree depth below 1 in Individual.");
                this.minDepth = 1;
            }
            else
            {
                this.minDepth = minDepth;
            }
        }
        else
        {
            System.err.println("IndividualDescriptor: Attempt to set minDepth less than maxDepth");
        }
    }
    
    public int getMinTreeDepth() {
        return minDepth;
    }
    
    public Function[] getFunctions() {
        return functions;
    }
    
    public Input[] getInputs() {
        return inputs;
    }
    
    public Constant[] getConstants() {
        return constants;
    }
    
    public double getGrowFunctionProportion()
    {
        return functionProportion;
    }
}
