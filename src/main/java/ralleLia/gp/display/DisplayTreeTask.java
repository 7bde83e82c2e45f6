package ralleLia.gp.display;

import ralleLia.gp.Constant;
import ralleLia.gp.Individual;
import ralleLia.gp.IndividualDescriptor;
import ralleLia.gp.Input;
import ralleLia.gp.InvalidFractionException;
import ralleLia.gp.function.Function;

import java.util.TimerTask;

/**
 * This class defines a task for the DisplayTree class
 * that draws a randomly grown tree.
 *
 */
class DisplayTreeTask extends TimerTask {
    /**
     * The arrays are kept by reference, so changes the caller makes to them show up in trees grown
     * on later runs.
     */
    final Function[] functions;
    final Input[] inputs;
    final Constant[] constants;

    /**
     * Constructs a timer task with all the elements needed to grow and draw a tree.
     * @param functions           Array of functions available for the problem
     * @param inputs              Array of inputs to the problem
     * @param constants           Array of constants to the problem
     */
    DisplayTreeTask(Function[] functions, Input[] inputs, Constant[] constants) {
        super();
        this.functions = functions;
        this.inputs = inputs;
        this.constants = constants;
    }

    @Override
    public void run() {
        // Each timer tick grows a separate random individual and opens a new TreeFrame for it.
        try {
            // Create a new random individual whose sole purpose is to be drawn for the user
            Individual individual = new Individual(IndividualDescriptor.IndividualGrowMethod.GROW, 5, 2,
                    functions, inputs, constants, 0.8);

            // Let the TreeFrame class draw the tree
            new TreeFrame(individual, "Best tree");
        } catch (InvalidFractionException e) {
            // The exception is only printed, so run returns normally and the timer keeps
            // scheduling this task.
            e.printStackTrace();
        }

    }
}
