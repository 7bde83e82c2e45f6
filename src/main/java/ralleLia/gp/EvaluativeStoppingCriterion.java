/*
 * Abstract stopping criterion that stores a maximise flag and flags for which data it evaluates
 * on.
 */
package ralleLia.gp;

public abstract class EvaluativeStoppingCriterion extends StoppingCriterion {
	
	boolean maximiseValue = false;
	/**
	 * Both data flags start false, since no constructor or setter here assigns them.
	 */
	boolean useValidationData;
	boolean useTrainingData;

	public void setMaximise(boolean maximise) {
		this.maximiseValue = maximise;
	}
	
	public boolean usesValidation() {
		return useValidationData;
	}
}
