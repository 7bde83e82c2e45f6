/*
 * Named terminal whose value is set from outside; Input(3) is named "I3", and toString returns the
 * name.
 */
package ralleLia.gp;

public class Input extends Terminal 
{
    private String inputName;
    
    public Input(String inputName)
    {
        this.inputName = inputName;
    }

    public Input(int inputNumber)
    {
        this.inputName = "I" + inputNumber;
    }
    
    public void setValue(double value) 
    {
        this.value = value;
    }
    @Override
    public String toString()
    {
        return inputName;
    }
    
}
