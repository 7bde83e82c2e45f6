/*
 * A timer task that on each tick grows a new random individual with the settings DisplayTree uses
 * for its first tree, then hands it to the frame to redraw. The constructor keeps the
 * building-block arrays by reference.
 */
package ralleLia.gp.display;

import ralleLia.gp.Constant;
import ralleLia.gp.Individual;
import ralleLia.gp.IndividualDescriptor;
import ralleLia.gp.Input;
import ralleLia.gp.InvalidFractionException;
import ralleLia.gp.function.Function;

import java.util.TimerTask;

public class UpdateFrame extends TimerTask {
	private Individual ind = null;
	private TreeFrame tf = null;
	private Function[] functions;
	private Input[] inputs;
	private Constant[] constants;

	public UpdateFrame(TreeFrame tf, Function[] functions, Input[] inputs,
			Constant[] constants) {
		this.tf = tf;
		this.functions = functions;
		this.inputs = inputs;
		this.constants = constants;
	}

	public void run() {
		try {
			// generate a new individual and update the frame
			ind = new Individual(
					IndividualDescriptor.IndividualGrowMethod.GROW, 5, 2,
					functions, inputs, constants, 0.8);
			// This runs on the java.util.Timer thread, not the Swing event thread.
			tf.update(ind);
		} catch (InvalidFractionException e) {
			e.printStackTrace();
		}

	}
}
