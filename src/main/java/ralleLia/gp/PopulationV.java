/*
 * Runs a whole evolution on top of Population and lets listeners follow it. Callers register
 * GPEventHandler objects for per-generation and completion events, and may call stopnow from
 * elsewhere to end the run early. evolve first scores the population and optionally culls it. It
 * tunes the stopping criterion's direction, computes distances, complexities and input counts,
 * prunes dominated individuals and opens transmission logging. It then loops evolveOneGeneration
 * until a limit is hit, firing a generation event after each pass, and fires the done event
 * whether it finishes normally or on an InvalidInputSizeException.
 */
package ralleLia.gp;

import ralleLia.gp.events.GPDoneEvent;
import ralleLia.gp.events.GPEventHandler;
import ralleLia.gp.events.GPGenerationEvent;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PopulationV extends Population
{

    /**
     * Both lists are Vectors, so adds and removes are synchronized; a handler added twice is kept
     * twice and notified twice per event.
     */
    Vector<GPEventHandler> gpDoneHandlers = new Vector<GPEventHandler>();
    Vector<GPEventHandler> gpGenerationHandlers = new Vector<GPEventHandler>();
    /**
     * Volatile so a stopnow call from another thread is seen by the loop condition in evolve;
     * evolve clears it on entry, so a call made before evolve starts has no effect.
     */
    private volatile boolean stopnowflag = false;
    
    public void stopnow() {
    	stopnowflag = true;
    }
    
    public void addGPDoneHandler(GPEventHandler eh)
    {
        if(eh!=null)
            gpDoneHandlers.add(eh);
    }


    public void addGPGenerationHandler(GPEventHandler eh)
    {
        if(eh!=null)
            gpGenerationHandlers.add(eh);
    }

    /**
     * Vector.remove drops only the first matching entry, so a handler registered twice stays
     * registered once.
     */
    public void removeGPDoneHandler(GPEventHandler eh)
    {
        if(eh!=null)
            gpDoneHandlers.remove(eh);
    }

    public void removeGPGeneration(GPEventHandler eh)
    {
        if(eh!=null)
            gpGenerationHandlers.remove(eh);
    }

    /**
     * Notifies handlers in registration order with one shared event whose source is this
     * population.
     */
    void fireGPDoneEvent( )
    {
        GPDoneEvent e = new GPDoneEvent( this );

        Enumeration en = gpDoneHandlers.elements();
        while( en.hasMoreElements() )
        {
            (  (GPEventHandler)en.nextElement()).GPDone( e );
        }
    }

    void fireGPGenerationEvent(GPGenerationEvent e)
    {
        Enumeration en = gpGenerationHandlers.elements();
        while( en.hasMoreElements() )
        {
            (  (GPEventHandler)en.nextElement()).GPGeneration( e );
        }
    }
     
    
    /**
     * Builds the generation event from the current best individual, best training and validation
     * fitness and generation number, so it must run after those fields are refreshed for the
     * generation.
     */
    protected void fireGen()
    {
        GPGenerationEvent ge = new GPGenerationEvent( this );
        ge.setBestIndividual( this.getBestIndividual() );
        ge.setBestTrainingFitness( this.bestTrainFitness );
        ge.setBestValidationfitness( this.bestValidationFitness );
        ge.setGenerationNumber( this.generationNumber );
        
        fireGPGenerationEvent( ge );

    }
    
    public PopulationV(int startSize, PopulationDescriptor popDes)
    {
        super(startSize, popDes);
    }

    public boolean evolve(boolean usePop, SelectionMethod method, 
            double[][] trainData, double[] targetData, 
            double[][] validationData, double[] validationTargetData,
            StoppingCriterion stop)
    {
        // Resetting both counters lets the same population object be evolved more than once.
        evolutionNumber=0;
        stopnowflag=false;
        if (printInfo)
            System.out.println("Population evolving.");
        
        try
        {
            Individual[] individuals;
         

            // Brood crossover evaluates offspring itself, so it needs the training data and
            // fitness function before any generation runs.
            if (crossover.getBroodUse())
            {
                crossover.setData(trainData, targetData);
                crossover.setFitnessFunction(fitnessFunction);
            }
            
            if (printInfo)
                System.out.println("Setting fitness vals");
            setFitnessValues(trainData, targetData);
            
            if (printInfo)
                System.out.println("Finished setting fitness vals");
            int initialSelectionPressure = popDescriptor.getInitialSelectionPressure();

            // keep only the fittest fraction of the initial population
            if (initialSelectionPressure>1)
            {
                // The sort result's first element is taken as the fittest-first array; fitness
                // is set again for the individuals kept.
                individuals=(Individual[])ShellSortIndividuals()[0];
                // Integer division: with popSize 500 and pressure 4 only the first 125 sorted
                // individuals survive; a pressure of 1 or less skips the cull.
                popSize/=initialSelectionPressure;
                startingPopSize/=initialSelectionPressure;
                this.individuals=new Individual[popSize];
                for (int a=0; a<popSize; a++)
                    this.individuals[a]=individuals[a];
                // Rescoring after the cull keeps the summary fitness values in step with the
                // smaller array.
                setFitnessValues(trainData, targetData);
            }                                                                   
                                                                                
            if (stop instanceof EvaluativeStoppingCriterion)
            {
            	
            	// Error-type fitness functions are minimised and count or rate functions are
            	// maximised; any fitness function not listed leaves the criterion's direction as
            	// it was.
            	switch(fitnessFunction)
            	{
            		case MSE:
            		case RMSE:
            		case ABSOLUTE_ERROR:
            		case AOREC:
            		case COMBINED_CLASSIFICATION_ERROR:
                    case CLUSTERED_REGRESSION:
            			((EvaluativeStoppingCriterion)stop).setMaximise(false);
            			break;
            		case NUMBER_CORRECT_BINARY:
            		case AUROC:
            		case SENSITIVITY:
            		case SPECIFICITY:
            		case PPV:
            		case NPV:
            			((EvaluativeStoppingCriterion)stop).setMaximise(true);
            			break;
            	}
            	
            	if (printInfo)
                    System.out.println("Setting validation fitness vals");
                if (((EvaluativeStoppingCriterion)stop).usesValidation())
                    setValidationFitnessValues(validationData, validationTargetData);
                
                if (printInfo)
                    System.out.println("Finished setting validation fitness vals");

                // Saving before the loop gives the stagnation restore at the end a population to
                // fall back on even if no generation improves.
                if (stop instanceof StagnationStoppingCriterion)
                {
                    super.savePopulation();
                }
                    
            }
            
            runtime.gc();
            
            // Tracks whether distances were already computed, so the gene-distance fitness sharing
            // checks below do not compute them a second time.
            boolean distancesSet=false;
            
            if (performanceFunctions!=null)
            {
            	if (printInfo)
                    System.out.println("Setting performance functions");
            	for (int a=0; a<performanceFunctions.length; a++)
            	{
            		switch(performanceFunctions[a])
            		{
            			case DIVERSITY_DISTANCE:
            				setAllDistances();
            				distancesSet=true; 
            				break;
            			case FUNCTION_COMPLEXITY:
            				setAllComplexities();
            				break;
            			case VARIABLE_MAX:
            			case VARIABLE_MIN:
            				setAllNumberOfInputsUsed();
            				break;
            				
            		}
            	}
            	
            	if (fitnessShare!=null && shareType.equals(FitnessShare.ShareType.GENE_DISTANCE) && !distancesSet)
            	{
            		setAllDistances();
				    distancesSet=true;
            	}
            	
            	if (printInfo)
                    System.out.println("Finished setting performance functions");
                
                if (isMultiObjective)
                {
                	if (printInfo)
                        System.out.println("Removing dominated and duplicated individuals");
                	// Duplicates are dropped before the dominance matrix is built, so the matrix
                	// and the later removal of dominated individuals work on the deduplicated
                	// population.
                	if (!keepDominatedIndividuals)
                		super.removeDuplicatedIndividuals();
                    
                	setDominatedMatrix();
                    
                    if (!keepDominatedIndividuals)
                    	super.removeDominatedIndividuals();
                    
                    if (printInfo)
                        System.out.println("Finished removing dominated and duplicated individuals");
                    
                }
               
            }
            
            // Covers gene-distance sharing when no performance functions are set, since the
            // earlier check sits inside that branch.
            if (fitnessShare!=null && shareType.equals(FitnessShare.ShareType.GENE_DISTANCE) && !distancesSet)
            {
            	setAllDistances();
            }
            
            
            if (printInfo)
            {
                System.out.println("Generation "+generationNumber+", Mean Fitness= " + averageTrainFitness +
                        ". Best fitness=" + bestTrainFitness);
                System.out.println("Mean val Fitness= " + averageValidationFitness +
                        ". Best val fitness=" + bestValidationFitness);
                System.out.println("average length="+this.getAverageIndividualLength());
            }
            
            // This early exit returns true without firing the done event; no transmission writer
            // exists yet at this point.
            if (stop.stopIfNoDiversity() && this.hasNoDiversity())
            	return true;
            
            if (collectTransmissionInfo) {
            	transmissionInfo=new Vector<Vector<double []>>();
				if (transmissionInfoFile!=null)
				{
					try {
						// If the file cannot be opened, both the file and writer are cleared so
						// the flush and close steps later are skipped and the run continues
						// without file output.
						transmissionWriter=new BufferedWriter(new FileWriter(transmissionInfoFile));
					} catch (IOException e) {
						System.err.println("Exception creating transmission writer.");
						transmissionInfoFile=null;
						transmissionWriter=null;
					}						
				}
				cumulativeCutDepthCorrelation=new double[8];
				cutDepthCorrCount=new int[8];
				allCutDepthCorrelations=new Vector<double []>();
            }
            
            boolean stoppedForNoDiversity=false;
            
            // The criterion is asked before every generation, so stateful criteria such as
            // stagnation are updated once per pass.
            while ((generationNumber < maxGenerations) && (!stop.stopReached(this) && !stopnowflag))
            {
            	if (collectTransmissionInfo)
	            {
	            	// Each generation gets its own vector appended to transmissionInfo, so entries
	            	// line up with generation order.
	            	currentTransmissionVector=new Vector<double []>();
	            	transmissionInfo.add(currentTransmissionVector);
	            }
                if (stop instanceof EvaluativeStoppingCriterion)
                {
                    if (((EvaluativeStoppingCriterion)stop).usesValidation())
                    {
                        setValidationFitnessValues(validationData, validationTargetData);
                    }
                }

                if(stop instanceof StagnationStoppingCriterion)
                {
                    // A stagnation criterion that saw an improvement on its last check keeps a
                    // copy of the current population as the best one so far.
                    if(((StagnationStoppingCriterion)stop).lastGenerationWasImproved())
                    {
                        savePopulation();
                    }
                }
                
                evolveOneGeneration(usePop, method, trainData, targetData);
                // Validation fitness is recomputed after every generation, regardless of the
                // criterion, so fireGen reports current validation values.
                setValidationFitnessValues(validationData, validationTargetData);
                fireGen();


                
                if (printInfo)
                	System.out.println("pop size = "+popSize);
                
                if (stop.stopIfNoDiversity() && this.hasNoDiversity())
                {
                	stoppedForNoDiversity=true;
                	break;
                }
            }

            // the saved population is only restored when a stopping condition was reached
            if (!stoppedForNoDiversity)
            {
                // This branch runs whenever the loop did not break for lost diversity, including
                // when it ends on maxGenerations or stopnow; the population then reverts to the
                // last saved copy, and popSize follows the saved array's length.
                if (stop instanceof StagnationStoppingCriterion)
                {
                    this.individuals = savedPopulation;
                    allFitnesses = savedFitnesses;
                    popSize = savedPopulation.length;
                    setSummaryFitnessValues();
                }

    
                // Validation fitness is recomputed for whichever population is now current,
                // including a restored one.
                setValidationFitnessValues(validationData, validationTargetData);
            }

        }
        catch (InvalidInputSizeException e)
        {
            e.printStackTrace();
            // The log is flushed and closed here as well, so an input size failure still leaves
            // what was written on disk.
            if (transmissionWriter!=null)
    		{
    			try {
    				transmissionWriter.flush();
    				transmissionWriter.close();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    		}

            // Handlers receive the done event on failure too; the false return is the only sign of
            // the failure.
            this.fireGPDoneEvent( );
            return false;
        }

		if (transmissionWriter!=null)
		{
			try {
				transmissionWriter.flush();
				transmissionWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

        this.fireGPDoneEvent( );
        return true;
    }


    
}
