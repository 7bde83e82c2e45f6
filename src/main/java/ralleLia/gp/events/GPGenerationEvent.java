/*
 * A per-generation report that holds a generation number, the best training and validation
 * fitness, and the best individual. Setters fill these fields after construction, and handlers
 * read them back through the getters.
 */
package ralleLia.gp.events;

import ralleLia.gp.Individual;

import java.util.EventObject;

public class GPGenerationEvent extends EventObject {
	private double bestTrainingFitness;
	private double bestValidationFitness;
	private int generationNumber;
	private Individual bestIndividual;

	public GPGenerationEvent(Object source) {
		super(source);
	}

	public double getBestTrainingFitness() {
		return bestTrainingFitness;
	}

	public double getBestValidationfitness() {
		return bestValidationFitness;
	}

	public int getGenerationNumber() {
		return generationNumber;
	}

	public Individual getBestIndividual() {
		return bestIndividual;
	}

	public void setBestTrainingFitness(double fitness) {
		bestTrainingFitness = fitness;
	}

	public void setBestValidationfitness(double fitness) {
		bestValidationFitness = fitness;
	}

	public void setGenerationNumber(int generationNumber) {
		this.generationNumber = generationNumber;
	}

	/**
	 * Stores a clone, so later changes to the caller's individual do not alter the event; a null
	 * argument throws.
	 */
	public void setBestIndividual(Individual individual) {
		bestIndividual = individual.clone();
	}
}
