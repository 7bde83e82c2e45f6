package ralleLia.gp.events;

import ralleLia.gp.Individual;

import java.util.EventObject;

/**
 * Holds one generation's best fitness values, its best individual and the generation number.
 */
public class GPGenerationEvent extends EventObject {
	private double BestTrainingFitness;
	private double BestValidationFitness;
	private int GenerationNumber;
	private Individual BestIndividual;

	public GPGenerationEvent(Object source) {
		super(source);
	}

	public double getBestTrainingFitness() {
		return BestTrainingFitness;
	}

	public double getBestValidationfitness() {
		return BestValidationFitness;
	}

	public int getGenerationNumber() {
		return GenerationNumber;
	}

	public Individual getBestIndividual() {
		return BestIndividual;
	}

	public void setBestTrainingFitness(double fitness) {
		BestTrainingFitness = fitness;
	}

	public void setBestValidationfitness(double fitness) {
		BestValidationFitness = fitness;
	}

	public void setGenerationNumber(int generationNumber) {
		GenerationNumber = generationNumber;
	}

	/**
	 * Stores a clone, so later changes to the population don't alter the reported individual; a
	 * null argument throws.
	 */
	public void setBestIndividual(Individual individual) {
		BestIndividual = individual.clone();
	}
}
