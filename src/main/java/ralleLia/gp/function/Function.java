package ralleLia.gp.function;

import ralleLia.gp.Component;
import ralleLia.gp.InvalidInputSizeException;

/**
 * Base of all tree operators; subclasses fix the arity and set complexity in their constructors.
 */
public abstract class Function extends Component {
	// number of inputs the function takes (should only be either 1 or 2)
	int noOfInputs;

	/**
	 * Cost weight of the operator; it is 0 for simple ones and up to 3 for power.
	 */
	int complexity;

	public abstract double getOutput(double[] inputs)
			throws InvalidInputSizeException;

	public abstract String toString();

	public int getNoOfInputs() {
		return noOfInputs;
	}

	public int getComplexity() {
		return complexity;
	}
}
