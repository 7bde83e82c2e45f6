/*
 * Builds a random tree from seven functions, ten inputs and ten constants, shows it in a window,
 * then has a timer swap in a fresh random tree every three seconds. The timer task gets the same
 * three arrays, so each redrawn tree uses the same building blocks.
 */
package ralleLia.gp.display;

import ralleLia.gp.Constant;
import ralleLia.gp.Individual;
import ralleLia.gp.IndividualDescriptor;
import ralleLia.gp.Input;
import ralleLia.gp.InvalidFractionException;
import ralleLia.gp.function.AdditionFunction;
import ralleLia.gp.function.CosineFunction;
import ralleLia.gp.function.DivisionFunction;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.LogFunction;
import ralleLia.gp.function.MultiplicationFunction;
import ralleLia.gp.function.SineFunction;
import ralleLia.gp.function.SubtractionFunction;

import java.util.Timer;

public class DisplayTree {
	public static void main(String[] args) {
		Function[] functions = new Function[] { new MultiplicationFunction(), new AdditionFunction(),new DivisionFunction(), new SubtractionFunction(), new SineFunction(), new CosineFunction(), new LogFunction() };
		Input[] inputs = new Input[10];
		Constant[] constants = new Constant[10];
		// The loop counts from 1 so input names and constant values start at 1 while array slots
		// start at 0.
		for (int i = 1; i <= 10; i++) {
			inputs[i-1] = new Input("X" + i);
			constants[i-1] = new Constant(i);
		}

		Individual ind = null;
		TreeFrame tf = null;

		try {
			ind = new Individual(
					IndividualDescriptor.IndividualGrowMethod.GROW, 5, 2,
					functions, inputs, constants, 0.8);
			tf = new TreeFrame(ind, "Best tree");
		} catch (InvalidFractionException e) {
			e.printStackTrace();
		}

		Timer timer = new Timer();
		// The first update comes 3000 ms after scheduling and then repeats every 3000 ms.
		timer.schedule(new UpdateFrame(tf, functions, inputs, constants), 3000,3000);
	}
}
