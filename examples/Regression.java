/*
 * Reads a numeric CSV file and uses every column but the last as inputs and the last as the
 * target. It builds a grow descriptor from the four arithmetic functions, one named input per
 * input column and three constants. It then evolves 100 individuals for 10 generations with
 * tournament selection. Finally it writes the results to the second argument's path and prints the
 * best tree and the fitnesses read back from that file.
 */
import ralleLia.gp.AbstractPopulation.SelectionMethod;
import ralleLia.gp.Constant;
import ralleLia.gp.FixedGenerationsStoppingCriterion;
import ralleLia.gp.Input;
import ralleLia.gp.Population;
import ralleLia.gp.PopulationDescriptor;
import ralleLia.gp.StoppingCriterion;
import ralleLia.gp.function.AdditionFunction;
import ralleLia.gp.function.DivisionFunction;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.MultiplicationFunction;
import ralleLia.gp.function.SubtractionFunction;
import ralleLia.gp.io.CSVReader;
import ralleLia.gp.io.NumericData;
import ralleLia.gp.io.ResultWriter;
import ralleLia.gp.postProcess.PostProcessor;

import java.util.Arrays;

/**
 * Symbolic regression on a CSV file whose last column is the target.
 * Usage: java -cp target/classes examples/Regression.java examples/data.csv results.txt
 */
public class Regression {
	public static void main(String[] args) throws Exception {
		NumericData data = CSVReader.readFile(args[0], false);
		String[] names = data.getNames();
		// The header's last name is the target, so a file headed X1,X2,Y gives numInputs 2.
		int numInputs = names.length - 1;
		double[][] rows = data.getData();
		double[][] inputs = new double[rows.length][];
		double[] targets = new double[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Arrays.copyOf keeps only the first numInputs values, which drops the target column
			// from each input row.
			inputs[i] = Arrays.copyOf(rows[i], numInputs);
			targets[i] = rows[i][numInputs];
		}

		Function[] functions = { new AdditionFunction(), new SubtractionFunction(),
				new MultiplicationFunction(), new DivisionFunction() };
		Input[] in = new Input[numInputs];
		// Naming each Input after its header column makes printed trees use the CSV's names.
		for (int j = 0; j < numInputs; j++)
			in[j] = new Input(names[j]);
		Constant[] constants = { new Constant(0.5), new Constant(1), new Constant(2) };

		// The constructor can reject its 2 and 5 with InvalidRangeException, which main passes on
		// through its throws clause.
		PopulationDescriptor descriptor = new PopulationDescriptor(
				PopulationDescriptor.PopulationGrowMethod.RAMPED_HALF_AND_HALF, 2, 5,
				functions, in, constants);
		Population population = new Population(100, descriptor);
		population.setPrintStatus(false);
		StoppingCriterion stop = new FixedGenerationsStoppingCriterion(10);
		population.evolve(true, SelectionMethod.TOURNAMENT, inputs, targets, null, null, stop);

		// The same stop object used in evolve is handed to the writer.
		new ResultWriter().writeResults(args[1], population, stop, true, 5, inputs, targets, null, null);
		System.out.println("Best individual: " + population.getBestIndividual().toStringFunction());
		// The fitnesses are parsed from the file written just above, so the write must come first.
		System.out.println("Fitnesses (training, validation, test): "
				+ Arrays.toString(PostProcessor.getAllFitnesses(args[1], true)));
	}
}
