/*
 * Holds the shared components, the derived descriptor and the fixture rows the tests use. It also
 * parses trees in comma-separated prefix form against those components. The population helpers
 * build populations with printing switched off. The varargs helper replaces the grown individuals
 * with parsed trees, scores them by MSE on X and Y, and then, when given an array, puts it in
 * place of those scores.
 */
package ralleLia.gp;

import ralleLia.gp.function.AdditionFunction;
import ralleLia.gp.function.DivisionFunction;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.MultiplicationFunction;
import ralleLia.gp.function.SubtractionFunction;

/**
 * Small fixed data and components shared by the tests: y = X1*X2 + X1 on 12 rows, and a binary
 * target that is 1 where X1 > 0.
 */
public final class Fixtures {
	public static final Function[] FUNCTIONS = { new AdditionFunction(), new SubtractionFunction(),
			new MultiplicationFunction(), new DivisionFunction() };
	public static final Input[] INPUTS = { new Input("X1"), new Input("X2") };
	public static final Constant[] CONSTANTS = { new Constant(0.5), new Constant(1), new Constant(2) };

	public static final double[][] X = new double[12][];
	public static final double[] Y = new double[12];
	public static final double[] BINARY = new double[12];
	static {
		for (int i = 0; i < X.length; i++) {
			// x1 runs from -2.75 in steps of 0.5 to 2.75 and never hits 0, so six rows are 0 in
			// BINARY and six are 1. x2 cycles through -1.5, -0.5, 0.5, 1.5 and 2.5. For example,
			// row 0 has x1 -2.75 and x2 -1.5, giving y 4.125 - 2.75 = 1.375.
			double x1 = -2.75 + 0.5 * i, x2 = (i % 5) - 1.5;
			X[i] = new double[] { x1, x2 };
			Y[i] = x1 * x2 + x1;
			BINARY[i] = x1 > 0 ? 1 : 0;
		}
	}

	private Fixtures() {
	}

	public static Individual parse(String nodes) {
		return Individual.getIndividualFromString(nodes, FUNCTIONS, INPUTS, CONSTANTS);
	}

	public static PopulationDescriptor descriptor() {
		try {
			// The constructor declares InvalidRangeException for its 2 and 4. It is wrapped
			// unchecked so that callers of descriptor() need no throws clause.
			return new PopulationDescriptor(PopulationDescriptor.PopulationGrowMethod.RAMPED_HALF_AND_HALF, 2, 4,
					FUNCTIONS, INPUTS, CONSTANTS);
		} catch (InvalidRangeException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A population of the given trees, scored by MSE on the fixture data, or given the fitnesses. */
	public static Population population(double[] fitnesses, String... trees) throws InvalidInputSizeException {
		// The population holds exactly trees.length slots, and each slot's grown individual is
		// overwritten by the parsed tree in the same order.
		Population population = population(trees.length, AbstractPopulation.FitnessFunction.MSE);
		for (int i = 0; i < trees.length; i++)
			population.individuals[i] = parse(trees[i]);
		population.setFitnessValues(X, Y);
		if (fitnesses != null)
			population.allFitnesses = fitnesses;
		return population;
	}

	public static Population population(int size, AbstractPopulation.FitnessFunction fitnessFunction) {
		Population population = new Population(size, descriptor());
		population.setPrintStatus(false);
		population.setFitnessFunction(fitnessFunction);
		return population;
	}
}
