package ralleLia.gp.function;

import ralleLia.gp.InvalidInputSizeException;

/**
 * Computes (1 - e^x)/(1 + e^x), with output in (-1, 1); note that it decreases as x grows.
 */
public class BipolarSigmoidFunction extends OneInputFunction {
	public BipolarSigmoidFunction() {
		this.complexity = 2;
	}

	public double getOutput(double[] inputs) throws InvalidInputSizeException {
		if (inputs.length != 1)
			throw new InvalidInputSizeException();

		double outputVal = Math.exp(inputs[0]);
		// For large x, e^x becomes infinite, and the ratio's limit there is -1. A NaN input is
		// mapped to 0.
		outputVal = Double.isInfinite(outputVal) ? -1 : (1 - outputVal) / (1 + outputVal);
		if (Double.isInfinite(outputVal) || Double.isNaN(outputVal))
			outputVal = 0;
		return outputVal;
	}

	public String toString() {
		return "BiSig";
	}
}
