package ralleLia.gp;

import ralleLia.gp.dataAnalysis.DataAcquirer;
import ralleLia.gp.function.AdditionFunction;
import ralleLia.gp.function.DivisionFunction;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.MultiplicationFunction;
import ralleLia.gp.function.OneInputFunction;
import ralleLia.gp.function.SubtractionFunction;
import ralleLia.gp.function.TwoInputFunction;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * Individual represented by a combination of functions and terminals 
 * saved as a binary tree.
 */
public class Individual {
    private Function[] functions;
    private Terminal[] terminals;
    private Vector<Integer> backupLevels = new Vector<Integer>();
    private Vector<Component> nodes = new Vector<Component>();
    private int maxInitialDepth = 10;
    private int treeDepth = 0;
    private Random rand = new Random();
    private double growFunctionProportion = 0.7;
    private double savedThreshold = Double.NaN;
    private double savedAUROC = Double.NaN;
    private double savedAOREC = Double.NaN;
    private double savedCombinedError = Double.NaN;
    private double[] savedCentroids = null;
    private double[][] savedRegressionCoeffs = null;
    private int noClusters = 3;
    private int[] classificationData = null;
    private double[] poissonRoulette = null;
    private Vector<Vector<Integer>> depthInfo = null;
    
    /**
     * Create individual using given descriptor and grow method.
     * 
     * @param individualDescriptor
     * @throws InvalidFractionException 
     */
    public Individual(IndividualDescriptor individualDescriptor) throws InvalidFractionException{
        this(individualDescriptor.getGrowMethod(),
                individualDescriptor.getMaxTreeDepth(),
                individualDescriptor.getMinTreeDepth(),
                individualDescriptor.getFunctions(),
                individualDescriptor.getInputs(),
                individualDescriptor.getConstants(),
                individualDescriptor.getGrowFunctionProportion());
    }
    
    /**
     * Create Individual from given input, function and constant sets.
     * @param growMethod
     * @param maxDepth The maximum depth of any of the branches.
     * @param minDepth The minimum depth of any of the branches.
     * @param functions
     * @param inputs
     * @param constants
     * @throws InvalidFractionException 
     */
    public Individual(IndividualDescriptor.IndividualGrowMethod growMethod, int maxDepth, int minDepth, 
            Function[] functions, Input [] inputs, Constant [] constants, double growFunctionProportion) throws InvalidFractionException {
        setComponents(functions, inputs, constants);
        //Must be set first as it can affect first grow.
        setGrowFunctionProportion(growFunctionProportion);
        switch(growMethod){
            case GROW:
                growIndividual(maxDepth, minDepth);
                break;
            case FULL:
                fullIndividual(maxDepth);
                break;
        }
    }
    
    public Individual(int maxDepth, 
            Function[] functions, Input [] inputs, Constant [] constants, double growFunctionProportion) throws InvalidFractionException{
        this(IndividualDescriptor.IndividualGrowMethod.GROW, maxDepth, 0, functions, inputs, constants, growFunctionProportion);
    }
    
    /**
     * This overload leaves the grow proportion at its default of 0.7 and does no fraction check.
     */
    public Individual(IndividualDescriptor.IndividualGrowMethod growMethod, int maxDepth, int minDepth, 
            Function[] functions, Input [] inputs, Constant [] constants) {
        setComponents(functions, inputs, constants);
        switch(growMethod){
            case GROW:
                growIndividual(maxDepth, minDepth);
                break;
            case FULL:
                fullIndividual(maxDepth);
                break;
        }
    }
    
    /**
     * Read an individual from the string provided and with the specified
     * components.
     * @param stringIndividual
     * @param functions
     * @param inputs
     * @param constants
     * @return 
     */
    public static Individual getIndividualFromString(String stringIndividual, Function [] functions, 
            Input [] inputs, Constant [] constants){
        String [] strings = stringIndividual.split(",");
        Vector<Component> nodes = new Vector<Component>();
        Vector<Constant> uniqueConstants = new Vector<Constant>();
        for(int i = 0 ; i < strings.length; i++){
            boolean found = false;
            for(int j = 0; j < functions.length; j++){
                String fString = strings[i].trim();
                // The ASCII forms "*" and "/", and the two-character forms read through a
                // mismatched text encoding, are mapped to the multiplication and division signs
                // that the function objects print.
                if(fString.equals("*") || fString.equals("Ã—")){
                    fString = "\u00D7";
                } else if(fString.equals("/") || fString.equals("Ã·")){
                    fString = "\u00F7";
                }
                if(fString.equals(functions[j].toString())){
                    nodes.add(functions[j]);
                    found = true;
                    break;
                }
            }
            if(!found){
                for(int j = 0; j < inputs.length; j++){
                    if(strings[i].trim().equals(inputs[j].toString())){
                        nodes.add(inputs[j]);
                        found = true;
                        break;
                    }
                }
            }
            if(!found){
                for(int j = 0 ; j < constants.length; j++){
                    if(strings[i].trim().equals(constants[j].toString())){
                        nodes.add(constants[j]);
                        found = true;
                        break;
                    }
                }
            }
            if(!found){
                // A token that is not a function, an input or a listed constant is parsed as a
                // number. If the token is not numeric, NumberFormatException propagates.
                Constant uniqueConstant = new Constant(Double.parseDouble(strings[i]));
                uniqueConstants.add(uniqueConstant);
                nodes.add(uniqueConstant);
            }
        }
        if(uniqueConstants.size() > 0){
            // The array is sized from nodes.size() instead of uniqueConstants.size(). Slots after
            // the appended constants stay null.
            Constant [] allConstants = new Constant[constants.length + nodes.size()];
            for(int i = 0 ; i < constants.length; i++){
                allConstants[i] = constants[i];
            }
            for(int i = 0 ; i < uniqueConstants.size(); i++){
                allConstants[i + constants.length] = uniqueConstants.get(i);
            }
            constants = allConstants;
        }
        return new Individual(nodes, inputs, constants);
    }
    
    /**
     * Set the components (i.e. functions and terminals) to be used by the tree.
     * @param functions
     * @param inputs
     * @param constants 
     */
    private void setComponents(Function [] functions, Input [] inputs, Constant [] constants){
        int inputsLength = inputs.length;
        int constantsLength = constants.length;
        terminals = new Terminal[inputsLength + constantsLength];
        for(int i = 0 ; i < inputsLength; i++){
            terminals[i] = inputs[i];
        }
        for(int i = 0 ; i < constantsLength; i++){
            terminals[i + inputsLength] = constants[i];
        }
        this.functions = functions;
    }
    
    /**
     * Set the components (i.e. functions and terminals) to be used by the tree.
     * @param functions
     * @param termComponents 
     */
    private void setComponents(Function [] functions, Terminal [] termComponents){
        this.terminals = termComponents;
        this.functions = functions;
    }
    
    private void setComponents(Input [] inputs, Constant [] constants){
        int inputsLength = inputs.length;
        int constantsLength = constants.length;
        terminals = new Terminal[inputsLength + constantsLength];
        for(int i = 0 ; i < inputsLength; i++){
            terminals[i] = inputs[i];
        }
        for(int i = 0 ; i < constantsLength; i++){
            terminals[i + inputsLength] = constants[i];
        }
    }
    
    @Override
    public Individual clone(){
        // The clone shares the component objects and the terminals array, copying only the node
        // Vector. It carries the saved threshold, AUROC, AOREC and classification counts, but not
        // the combined error.
        Individual clone = new Individual((Vector<Component>)nodes.clone(), terminals);
        clone.setClassificationData(classificationData);
        clone.setSavedValues(savedThreshold, savedAUROC, savedAOREC);
        return clone;
    }
    
    /**
     * Create Individual from the given nodes and terminals.
     * @param nodes The tree nodes in stored order.
     * @param terminals
     */
    public Individual(Vector<Component> nodes, Terminal[] terminals) {
        // This rebuilds treeDepth from a prefix-order node list. Each node is one level deeper
        // than the previous one. A two-input function records its level so that, after a terminal
        // closes a left branch, the walk jumps back to that level for the right sibling. For
        // "+,x,*,y,2", the levels are 1, 2 (x, back to 1), 2, 3 (y, back to 2), 3, so the depth is
        // 3.
        this.terminals = terminals;
        int level = 0;
        this.nodes = new Vector<Component>();

        for(int i = 0 ; i < nodes.size(); i++){
            Component temp = nodes.get(i);
            level++;
            if(level > treeDepth){
                treeDepth = level;
            }
            if(temp instanceof TwoInputFunction){
                backupLevels.add(level);
            }
            this.nodes.add(temp);
            // The last node is skipped because it has no sibling to rewind to. A well-formed
            // prefix list leaves backupLevels empty at that point, and a malformed one makes the
            // get throw.
            if(i < nodes.size() - 1 && (temp instanceof Terminal)){
                level = backupLevels.get(backupLevels.size() - 1);
                backupLevels.remove(backupLevels.size() - 1);
            }
        }

    }
    
    /**
     * Create Individual from the given nodes, inputs and constants.
     * @param nodes The tree nodes in stored order.
     * @param inputs - CHECK no clashes between constants and inputs.
     * @param constants
     */
    public Individual(Vector<Component> nodes, Input[] inputs, 
            Constant[] constants) {
        // Only terminals are set here and functions stays null. An individual built this way can
        // be evaluated, but it cannot grow new trees.
        setComponents(inputs, constants);

        int level = 0;
        this.nodes = new Vector<Component>();

        for(int i = 0 ; i < nodes.size(); i++){
            Component temp = nodes.get(i);
            level++;
            if(level > treeDepth){
                treeDepth = level;
            }
            if(temp instanceof TwoInputFunction){
                backupLevels.add(level);
            }
            this.nodes.add(temp);
            if(i < nodes.size() - 1 && (temp instanceof Terminal)){
                level = backupLevels.get(backupLevels.size() - 1);
                backupLevels.remove(backupLevels.size() - 1);
            }
        }

    }
    
    /**
     * Get RMSE for prediction values.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getRMSE(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        return Math.sqrt(getMSE(inputs, labels));
    }
    
    /**
     * Get mean squared error for prediction values.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getMSE(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();

        double mse = 0;

        for(int i = 0; i < len; i++){
            mse += getSquaredError(inputs[i], labels[i]);
        }
        return mse/((double)len);
    }
    
    /**
     * Get absolute error for prediction values.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getAbsoluteError(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();

        double error = 0;

        for(int i = 0; i < len; i++){
            error += getAbsoluteError(inputs[i], labels[i]);
        }
        return error/((double)len);
    }
    
    /**
     * Get number of correctly classified examples.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getNumberCorrectBinary(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        return getNumberCorrectBinary(inputs, labels, 0);
    }
    
    /**
     * Get number of correctly classified examples given the specified threshold.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getNumberCorrectBinary(double [][] inputs, double [] labels, double threshold) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double numCorrect = 0; 

        for(int i = 0; i < len; i++){
            double output = getOutput(inputs[i]) - threshold;
            // A label above 0 counts as positive. An output exactly at the threshold counts as
            // negative, and this matches the sensitivity and specificity methods.
            if((output > 0 && labels[i] > 0)||(output <= 0 && labels[i] <= 0)){
                numCorrect++;
            }
        }
        
        return numCorrect;
    }
    
    /**
     * Get number of true positives, false positives, true negatives, false negatives.
     * @param inputs
     * @param labels
     * @param threshold
     * @param returnSaved
     * @param saveResult
     * @return
     * @throws InvalidInputSizeException 
     */
    public int [] getAllClassificationData(double [][] inputs, double [] labels, double threshold, boolean returnSaved, boolean saveResult) throws InvalidInputSizeException{
        // When the saved counts are returned, inputs, labels and threshold are ignored, so callers
        // must pass the same data that was saved.
        if(returnSaved && classificationData!=null) return classificationData;
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        int tPos = 0, fPos = 0, tNeg = 0, fNeg = 0;

        for(int i = 0; i < len; i++){
            double out = getOutput(inputs[i]) - threshold;
            if(labels[i] > 0){
                if(out>0){
                    tPos++;
                }else{
                    fNeg++;
                }
            }else{
                if(out>0){
                    fPos++;
                }else{
                    tNeg++;
                }
            }
        }
        
        // The counts are ordered {tPos, fPos, tNeg, fNeg}. The saved copy is a separate array, so
        // changes a caller makes to the returned array do not touch the cache.
        int [] output = {tPos,fPos,tNeg,fNeg};
        if(saveResult) classificationData = new int[]{tPos,fPos,tNeg,fNeg}; 
        
        return output;
    }
    
    
    /**
     * Get sensitivity given the data and labels. Assume class boundary at 
     * zero.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getSensitivity(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        return getSensitivity(inputs, labels, 0);
    }
    
    /**
     * Get sensitivity given the dataset used and the given threshold.
     * @param inputs
     * @param labels
     * @param threshold
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getSensitivity(double [][] inputs, double [] labels, double threshold) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double tPos = 0, actualPos = 0; 

        for(int i = 0; i < len; i++){
            if(labels[i] > 0){
                actualPos++;
                double output = getOutput(inputs[i]) - threshold;
                if(output > 0){
                    tPos++;
                }
            }
        }
        
        if(actualPos > 0){
            return tPos/actualPos;
        }
        
        return 0;
    }
    
    /**
     * Get specificity given the data and labels. Assume class boundary at 
     * zero.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getSpecificity(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        return getSpecificity(inputs, labels, 0);
    }
    
    /**
     * Get specificity given the data, labels and threshold.
     * @param inputs
     * @param labels
     * @param threshold
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getSpecificity(double [][] inputs, double [] labels, double threshold) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double tNeg = 0, actualNeg = 0; 

        for(int i = 0; i < len; i++){
            if(labels[i] <= 0){
                actualNeg++;
                double output = getOutput(inputs[i]) - threshold;
                if(output <= 0){
                    tNeg++;
                }
            }
        }
        
        if(actualNeg > 0){
            return tNeg/actualNeg;
        }
        
        return 0;
    }
    
    /**
     * Get positive predictive value given the data and labels. 
     * Assume class boundary at zero.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getPositivePredictiveValue(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        return getPositivePredictiveValue(inputs, labels, 0);
    }
    
    /**
     * Get positive predictive value given the data, labels and threshold.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getPositivePredictiveValue(double [][] inputs, double [] labels, double threshold) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double tPos = 0, predictedPos = 0; 

        for(int i = 0; i < len; i++){
            double output = getOutput(inputs[i]) - threshold;
            if(output > 0){
                predictedPos++;
                if(labels[i] > 0){
                    tPos++;
                }
            }
        }
        
        if(predictedPos > 0){
            return tPos/predictedPos;
        }
        
        return 0;
    }
    
    /**
     * Get negative predictive value given the data and labels. 
     * Assume class boundary at zero.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getNegativePredictiveValue(double [][] inputs, double [] labels) throws InvalidInputSizeException{
        return getNegativePredictiveValue(inputs, labels, 0);
    }
    
    /**
     * Get negative predictive value given the data, labels and threshold.
     * @param inputs
     * @param labels
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getNegativePredictiveValue(double [][] inputs, double [] labels, double threshold) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double tNeg = 0, predictedNeg = 0; 

        for(int i = 0; i < len; i++){
            double output = getOutput(inputs[i]) - threshold;
            if(output <= 0){
                predictedNeg++;
                if(labels[i] <= 0){
                    tNeg++;
                }
            }
        }
        
        if(predictedNeg > 0){
            return tNeg/predictedNeg;
        }
        
        return 0;
    }
    
    /**
     * Get an estimate of the AUROC given the data and labels using triangulation.
     * @param inputs
     * @param labels
     * @param sampleSize Number of samples for estimate.
     * @throws InvalidInputSizeException 
     */
    public double getAUROC(double[][] inputs, double[] labels, int sampleSize) throws InvalidInputSizeException{
        return getAUROC(inputs, labels, sampleSize, false, false);
    }
    
    /**
     * Get an estimate of the AUROC given the data and labels using triangulation.
     * @param inputs
     * @param labels
     * @param sampleSize Number of samples for estimate.
     * @param useSaved whether or not to use saved value for AUROC.
     * @param storeResult Whether or not to store the result of the operation.
     * @throws InvalidInputSizeException 
     */
    public double getAUROC(double[][] inputs, double[] labels, int sampleSize, boolean useSaved, boolean storeResult) throws InvalidInputSizeException{
        if(useSaved && !Double.isNaN(savedAUROC)){
            return savedAUROC;
        }
        int dataSize = inputs.length;
        // When the sample would be as large as the data, the exact all-points AUROC is used
        // instead.
        if(sampleSize >= dataSize){
            return getAUROC(inputs, labels, useSaved, storeResult);
        }
        int [] dataIndices = Utils.getRandomIndices(dataSize, sampleSize);
        double [][] sampleInputs = new double[sampleSize][];
        double [] sampleLabels = new double[sampleSize];
        for(int i = 0 ; i < sampleSize; i++){
            sampleInputs[i] = inputs[dataIndices[i]];
            sampleLabels[i] = labels[dataIndices[i]];
        }
        
        Point2D.Double[] points = this.getAllROCCoordinates(sampleInputs, sampleLabels);
        
        double auc = 0;
        
        if(points == null) return Double.NaN;
        
        if(storeResult){
            // The threshold is taken before sorting, because sorting reorders points and then they
            // no longer line up with the sampleInputs indices.
            savedThreshold = this.getBestROCThreshold(points, sampleInputs);
        }
        
        Individual.ShellSortPoints(points);  
        
        // After sorting by x, the area is built from trapezoids: (0,0) to the first point, then
        // between neighbouring points, then the last point to (1,1). Each term is twice the
        // trapezoid area, hence the halving below. For the single point (0.5,1), this gives 0.5 +
        // (2·0.5) = 1.5, halved to 0.75.
        auc += points[0].y*points[0].x;
        for(int i = 1 ; i< sampleSize; i++){
            auc += (points[i].y + points[i-1].y)*(points[i].x - points[i-1].x);
        }
        
        auc += (1 + points[sampleSize -1].y)*(1 - points[sampleSize -1].x);
        
        auc = auc/2;
        
        if(storeResult) savedAUROC = auc;
        
        return auc;
    }
    
    /**
     * Get an estimate of the AUROC given the data and labels using triangulation.
     * @param inputs
     * @param labels
     * @throws InvalidInputSizeException 
     */
    public double getAUROC(double[][] inputs, double[] labels) throws InvalidInputSizeException{
        return getAUROC(inputs, labels, false, false);
    }
    
    /**
     * Get an estimate of the AUROC given the data and labels using triangulation.
     * @param inputs
     * @param labels
     * @param useSaved whether or not to use saved value for AUROC.
     * @param storeResult Whether or not to store the result of the operation.
     * @throws InvalidInputSizeException 
     */
    public double getAUROC(double[][] inputs, double[] labels, boolean useSaved, boolean storeResult) throws InvalidInputSizeException{
        if(useSaved && !Double.isNaN(savedAUROC)){
            return savedAUROC;
        }
        Point2D.Double[] points = null;
        points = this.getAllROCCoordinates(inputs, labels);
        double auc = 0;
        
        if(points == null) return Double.NaN;
        
        if(storeResult){
            savedThreshold = this.getBestROCThreshold(points, inputs);
        }
        
        Individual.ShellSortPoints(points);  
        
        auc += points[0].y*points[0].x;
        for(int i = 1 ; i< inputs.length; i++){
            auc += (points[i].y + points[i-1].y)*(points[i].x - points[i-1].x);
        }
        
        auc += (1 + points[inputs.length -1].y)*(1 - points[inputs.length -1].x);
        
        auc = auc/2;
        
        if(storeResult) savedAUROC = auc;
        
        return auc;
    }
    
    /**
     * Get combined classification error given the data and labels. Returns sqrt of sum
     * of squares of threshold adjusted specificity and sensitivity.
     * @param inputs
     * @param labels
     * @param sampleSize Number of samples to be used in the function.
     * @param useSavedValues whether or not to use saved classification value.
     * @param useSavedThreshold whether or not to use saved threshold value.
     * @param storeResult Whether or not to store the result of the operation.
     * @throws InvalidInputSizeException 
     */
    public double getCombinedClassificationError(double [][] inputs, double [] labels, int sampleSize, boolean useSavedValues, 
            boolean useSavedThreshold, boolean storeResult) throws InvalidInputSizeException{
        int dataSize = inputs.length;
        // A sampleSize outside 1..dataSize falls back to using every example.
        if(sampleSize > dataSize || sampleSize < 1){
            return getCombinedClassificationError(inputs, labels, useSavedValues, useSavedThreshold, storeResult);
        }
        int [] selectedIndices = Utils.getRandomIndices(dataSize, sampleSize);
        double [][] sampleInputs = new double[sampleSize][];
        double [] sampleLabels = new double[sampleSize];
        for(int i = 0 ; i < sampleSize; i++){
            sampleInputs[i] = inputs[selectedIndices[i]];
            sampleLabels[i] = labels[selectedIndices[i]];
        } 
        return getCombinedClassificationError(sampleInputs, sampleLabels, useSavedValues, useSavedThreshold, storeResult);
    }
    
    /**
     * Get combined classification error given the data and labels. Returns sqrt of sum
     * of squares of threshold adjusted specificity and sensitivity.
     * @param inputs
     * @param labels
     * @param useSavedValues whether or not to use saved classification value.
     * @param useSavedThreshold whether or not to use saved threshold value.
     * @param storeResult Whether or not to store the result of the operation.
     * @throws InvalidInputSizeException 
     */
    public double getCombinedClassificationError(double [][] inputs, double [] labels, boolean useSavedValues, 
            boolean useSavedThreshold, boolean storeResult) throws InvalidInputSizeException{
        
        double classError = Double.NaN;
        
        if(useSavedValues && !Double.isNaN(savedCombinedError))return savedCombinedError;
        
        Point2D.Double[] points = null;
        points = this.getAllROCCoordinates(inputs, labels);
        
        if(points == null) return classError;
        
        
        int bestROCPoint = this.getBestROCPoint(points);
        // A saved threshold is reused only when requested. Otherwise the output of the example at
        // the best ROC point becomes the threshold.
        double bestThreshold = (useSavedThreshold && !Double.isNaN(savedThreshold))?savedThreshold:this.getOutput(inputs[bestROCPoint]);

        // The error is the Euclidean distance from the best point to the ideal (0,1). For example,
        // the point (0.2,0.8) gives sqrt(0.04 + 0.04) ≈ 0.283.
        classError = Math.sqrt(Math.pow(points[bestROCPoint].x, 2)+Math.pow(1 - points[bestROCPoint].y, 2));
        
        if(storeResult){
            savedThreshold = bestThreshold;
            savedCombinedError = classError;
        }
        
        return classError;
    }
    
    /**
     * Get the most suitable threshold given the data and labels over which
     * the Individual's output will be used to make a classification.
     * @param inputs
     * @param labels
     * @return the threshold.
     * @throws InvalidInputSizeException 
     */
    public double getBestROCThreshold(double [][]inputs, double [] labels) throws InvalidInputSizeException{
        savedThreshold = getBestROCThreshold(getAllROCCoordinates(inputs, labels), inputs);
        
        return savedThreshold;
    }
    
    /**
     * Get the most suitable threshold which can be used to make an ROC classification 
     * on the given values.
     * @param values
     * @param labels
     * @return the threshold.
     * @throws InvalidInputSizeException 
     */
    public double getBestROCThreshold(double [] values, double [] labels) throws InvalidInputSizeException{
        Point2D.Double[] points = this.getAllROCCoordinates(values, labels);
        int bestROCPoint = this.getBestROCPoint(points);
        // When there are no positive or no negative labels, points is null and bestROCPoint is -1,
        // so NaN is returned.
        if(bestROCPoint < 0) return Double.NaN;
        return values[bestROCPoint];
    }
    
    public double getBestROCThreshold(double [][]inputs, double [] labels, boolean useSavedThreshold) throws InvalidInputSizeException{
        if(useSavedThreshold && !Double.isNaN(savedThreshold)) return savedThreshold;
        savedThreshold = getBestROCThreshold(inputs, labels);
        
        return savedThreshold;
    }
    
    /**
     * Given an array of ROC points and the inputs which produced them,
     * returns the threshold above which the example belong to class/cluster 1.
     * @param points
     * @param inputs
     * @throws InvalidInputSizeException
     * @return threshold
     */
    private double getBestROCThreshold(Point2D.Double[] points, double [][] inputs) throws InvalidInputSizeException{
        if(points == null) return Double.NaN;
        
        int bestROCPoint = this.getBestROCPoint(points);
        return this.getOutput(inputs[bestROCPoint]);
    }
    
    /**
     * Given an array of ROC points, return the index of the point
     * which is most suitable - i.e. closest to imagined ideal (0,1).
     * @param points
     * @return the index of the most suitable ROC point.
     */
    private int getBestROCPoint(Point2D.Double[] points){
        if(points == null) return -1;
        
        int bestROCPoint = -1;
        double metric = Double.MAX_VALUE;
        int len = points.length;
        for(int i = 0 ; i < len; i++){
            // The squared distance to (0,1) is compared, which picks the same point as the real
            // distance. Ties keep the earliest index.
            double tempMetric = (Math.pow(points[i].x,2)+Math.pow(1 - points[i].y, 2));
            if(tempMetric < metric){
                bestROCPoint = i;
                metric = tempMetric;
            }
        }
        
        return bestROCPoint;
    }
    
    /**
     * Get ROC coordinates (1-specificity, sensitivity) for every
     * point in the dataset. Not suitable for large datasets due to 
     * quadratic growth. Returns null if there are no positive or
     * no negative examples.
     * @param inputs
     * @param labels
     * @throws InvalidInputSizeException 
     */
    public Point2D.Double[] getAllROCCoordinates(double[][] inputs, double[] labels) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double [] A = new double[len];
        for(int i = 0; i < len; i++){
            A[i] = getOutput(inputs[i]);
        }
        
        int [] lpCount = new int[len];
        int [] lnCount = new int[len];
        
        double posEg = 0, negEg = 0;
        
        // For every threshold point j, this counts positives and negatives whose output is
        // strictly greater than A[j]. That gives (FPR, TPR) for "output > A[j] is positive". The
        // cost is O(n²).
        for(int i = 0 ; i < len; i++){
            if(labels[i] > 0) posEg++;
            else negEg++;
            double temp = A[i];
            for(int j = 0; j < len; j++){
                if(temp > A[j]){
                    if(labels[i]>0) lpCount[j]++;
                    else lnCount[j]++;
                }
            }
        }
        
        // Any label at or below 0 counts as negative. A one-class set has no ROC curve, so null is
        // returned.
        if(posEg == 0 || negEg == 0) {
            System.err.println("getAllROCCords returning null."+(posEg==0));
            int ones = 0;
            
            for(int i = 0 ; i < labels.length; i++){
                if(labels[i] == 1) ones++;
            }
            
            return null;
        }
        
        Point2D.Double[] points = new Point2D.Double[len];
        
        for(int i = 0; i < len; i++){
            points[i] = new Point2D.Double(lnCount[i]/negEg, lpCount[i]/posEg);
        }
        
        return points;
    }
    
    /**
     * Get ROC coordinates (1-specificity, sensitivity) for every
     * point in the array of outputs. 
     * Not suitable for large datasets due to quadratic growth. Returns null 
     * if there are no positive or no negative examples.
     * @param testVals
     * @param labels
     * @throws InvalidInputSizeException 
     */
    public Point2D.Double[] getAllROCCoordinates(double[] testVals, double[] labels) throws InvalidInputSizeException{
        int len = testVals.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double [] A = new double[len];
        for(int i = 0; i < len; i++){
            A[i] = testVals[i];
        }
        
        int [] lpCount = new int[len];
        int [] lnCount = new int[len];
        
        double posEg = 0, negEg = 0;
        
        for(int i = 0 ; i < len; i++){
            if(labels[i] > 0) posEg++; 
            else negEg++;
            double temp = A[i];
            for(int j = 0; j < len; j++){
                if(temp > A[j]){
                    if(labels[i]>0) lpCount[j]++;
                    else lnCount[j]++;
                }
            }
        }
        
        if(posEg == 0 || negEg == 0) {
            System.err.println("getAllROCCords returning null."+(posEg==0));
            int ones = 0;
            
            for(int i = 0 ; i < labels.length; i++){
                if(labels[i] == 1) ones++;
            }
            
            
            return null;
        }
        
        Point2D.Double[] points = new Point2D.Double[len];
        
        for(int i = 0; i < len; i++){
            points[i] = new Point2D.Double(lnCount[i]/negEg, lpCount[i]/posEg);
        }
        
        return points;
    }
    
    
    /**
     * Get ROC coordinates (1-specificity, sensitivity) for thresholds taken
     * from a randomly selected subset of the datapoints.
     * @param inputs
     * @param labels
     * @throws InvalidInputSizeException 
     */
    public Point2D.Double[] getROCCoordinates(double[][] inputs, double[] labels, int len) throws InvalidInputSizeException{
        int dataSize = inputs.length;
        if(dataSize!= labels.length)throw new InvalidInputSizeException();
        
        int [] indicies = Utils.getRandomIndices(dataSize, len);
        
        double [] A = new double[len];
        for(int i = 0; i < len; i++){
            A[i] = getOutput(inputs[indicies[i]]);
        }
        
        int [] lpCount = new int[len];
        int [] lnCount = new int[len];
        
        double posEg = 0, negEg = 0;
        
        // Unlike the all-points version, this comparison uses >=, so the threshold example counts
        // itself as positive. This version also does not check for a single class, so a zero count
        // gives NaN or infinite coordinates.
        for(int i = 0 ; i < dataSize; i++){
            if(labels[i] > 0) posEg++;
            else negEg++;
            double temp = getOutput(inputs[i]);
            for(int j = 0; j < len; j++){
                if(temp >= A[j]){
                    if(labels[i]>0) lpCount[j]++;
                    else lnCount[j]++;
                }
            }
        }
        
        Point2D.Double[] points = new Point2D.Double[len];
        
        for(int i = 0; i < len; i++){
            points[i] = new Point2D.Double(lnCount[i]/negEg, lpCount[i]/posEg);
        }
        
        return points;
    }
    
    /**
     * Get an approximation of the area under the regression error characteristic produced
     * using the supplied examples. Implements the trapezoid rule.
     * @param inputs
     * @param labels
     * @param fitnessFunction. Must be either MSE, RMSE or absolute error.
     * @return approximate area under REC.
     * @throws InvalidInputSizeException 
     */
    public double getAOREC(double [][]inputs, double []labels, int len, AbstractPopulation.FitnessFunction fitnessFunction) throws InvalidInputSizeException{
        return getAOREC(inputs, labels, len, fitnessFunction, false);
    }
    
    /**
     * Get an approximation of the area under the regression error characteristic produced
     * using the supplied examples. Implements the trapezoid rule.
     * @param inputs
     * @param labels
     * @param fitnessFunction. Must be either MSE, RMSE or absolute error.
     * @return approximate area under REC.
     * @throws InvalidInputSizeException
     */
    public double getAOREC(double [][]inputs, double []labels, int len, AbstractPopulation.FitnessFunction fitnessFunction, boolean useSaved) throws InvalidInputSizeException{
        if(useSaved && !Double.isNaN(savedAOREC)) return savedAOREC;
        if(len>=inputs.length) return this.getAOREC(inputs, labels, fitnessFunction);
        
        Point2D.Double [] points = this.getRECCoordinates(inputs, labels, len, fitnessFunction);
        double maxResidual = this.getMaxNullResidual(labels, fitnessFunction);
        
        // When even the smallest error exceeds the null model's largest residual, the whole range
        // is treated as above the curve and maxResidual is returned.
        if(points[0].x > maxResidual){
            return maxResidual;
        }
        
        double aoc = points[0].y*points[0].x;
        double span = points[points.length -1].x;
        for(int i = 1 ; i< points.length; i++){
            // The curve is clipped at maxResidual, with the y value found by linear interpolation
            // on the crossing segment. The added term is width·(y_prev + y_interp), a trapezoid
            // doubled like the others, so it is halved together with them.
            if(points[i].x >= maxResidual){
                aoc += (maxResidual - points[i-1].x)*(2*points[i-1].y + 
                        (points[i].y - points[i-1].y)*(maxResidual - points[i-1].x)/
                            (points[i].x - points[i-1].x));
                span = maxResidual;
                break;
            }
            aoc += (points[i].y + points[i-1].y)*(points[i].x - points[i-1].x);
        }
        
        aoc = aoc/2;
        
        // The area over the curve is the x span, up to the last point or to maxResidual where the
        // curve was clipped, minus the area under it. It is always cached, whatever the value of
        // useSaved.
        savedAOREC = span - aoc;
        
        return savedAOREC;
    }
    
    /**
     * Get an approximation of the area under the regression error characteristic produced
     * using the supplied examples. Implements the trapezoid rule.
     * @param inputs
     * @param labels
     * @param fitnessFunction. Must be either MSE, RMSE or absolute error.
     * @return approximate area under REC.
     * @throws InvalidInputSizeException 
     */
    public double getAOREC(double [][]inputs, double []labels, AbstractPopulation.FitnessFunction fitnessFunction) throws InvalidInputSizeException{
        return getAOREC(inputs, labels, fitnessFunction, false);
    }
    
    /**
     * Get an approximation of the area under the regression error characteristic produced
     * using the supplied examples. Implements the trapezoid rule.
     * @param inputs
     * @param labels
     * @param fitnessFunction. Must be either MSE, RMSE or absolute error.
     * @return approximate area under REC.
     * @throws InvalidInputSizeException
     */
    public double getAOREC(double [][]inputs, double []labels, AbstractPopulation.FitnessFunction fitnessFunction, boolean useSaved) throws InvalidInputSizeException{
        if(useSaved && !Double.isNaN(savedAOREC)) return savedAOREC;
        Point2D.Double [] points = this.getAllRECCoordinates(inputs, labels, fitnessFunction);
        double maxResidual = this.getMaxNullResidual(labels, fitnessFunction);
        
        if(points[0].x > maxResidual){
            return maxResidual;
        }
        
        double aoc = points[0].y*points[0].x;
        double span = points[points.length -1].x;
        for(int i = 1 ; i< points.length; i++){
            if(points[i].x >= maxResidual){
                aoc += (maxResidual - points[i-1].x)*(2*points[i-1].y + 
                        (points[i].y - points[i-1].y)*(maxResidual - points[i-1].x)/
                            (points[i].x - points[i-1].x));
                span = maxResidual;
                break;
            }
            aoc += (points[i].y + points[i-1].y)*(points[i].x - points[i-1].x);
        }
        
        aoc = aoc/2;
        
        savedAOREC = span - aoc;
        
        return savedAOREC;
    }
    
    private double getMaxNullResidual(double[] labels, AbstractPopulation.FitnessFunction fitnessFunction){
        double maxValue = -Double.MAX_VALUE;
        double minValue = Double.MAX_VALUE;
        double meanValue = 0;
        for(int i = 0 ; i < labels.length ; i++){
            meanValue += labels[i];
            if(labels[i] > maxValue) maxValue = labels[i];
            if(labels[i] < minValue) minValue = labels[i];
        }
        meanValue = meanValue/((double)labels.length);
        
        // maxDeviation is the larger distance from the mean to either extreme. For labels {0,1,5},
        // the mean is 2, so it is 3, and MSE uses 9.
        double maxDeviation = maxValue - meanValue;
        if((meanValue - minValue) > maxDeviation) maxDeviation = meanValue - minValue;
        
        switch(fitnessFunction){
            case MSE:
                return Math.pow(maxDeviation, 2);
            case RMSE:
            case ABSOLUTE_ERROR:
                return maxDeviation;
            default:
                return Double.NaN;
        }
    }
    
    /**
     * Returns list of error coordinates for points on the 
     * regression error characteristic generated when all datapoints
     * are used.
     * @param inputs
     * @param labels
     * @param fitnessFunction Can be either MSE, RMSE or absolute error.
     * @return
     */
    public Point2D.Double[] getAllRECCoordinates(double[][] inputs, double[] labels, AbstractPopulation.FitnessFunction fitnessFunction) throws InvalidInputSizeException{
        int len = inputs.length;
        if(len != labels.length)throw new InvalidInputSizeException();
        
        double [] A = new double[len];
        
        for(int i = 0; i < len; i++){
            switch(fitnessFunction){
                case MSE:
                    A[i] = getSquaredError(inputs[i], labels[i]);
                    break;
                case RMSE:
                    A[i] = Math.sqrt(getSquaredError(inputs[i], labels[i]));
                    break;
                case ABSOLUTE_ERROR:
                    A[i] = getAbsoluteError(inputs[i], labels[i]);
                    break;
                default:
                    System.err.println("Attempt to apply getAllRECCoordinates to "+fitnessFunction+" fitness function.");
                    return null;
            }
        }
        
        Arrays.sort(A);
        Point2D.Double[] tempPoints = new Point2D.Double[len];
        int numPoints = 0;
        
        // After sorting, numPoints only advances when the next error is larger, so an equal
        // error overwrites the same slot and the highest y for that x is kept. An error of 0 is
        // kept like any other.
        for(int i = 0; i < len; i++){
            // The y value is the fraction of examples with an error at or below A[i]. For example,
            // the third of four errors gives 0.75.
            tempPoints[numPoints] = new Point2D.Double(A[i], ((double)(i+1)/(double)len));
            if(i == len - 1 || A[i + 1] > A[i]){
                numPoints++;
            }
        }
        //Only use unique error values.
        Point2D.Double[] points = tempPoints;
        if(numPoints<len){
            points = new Point2D.Double[numPoints];
            for(int i = 0 ; i < numPoints; i++){
                points[i] = tempPoints[i];
            }
        }
        
        return points;
    }
    
    /**
     * Returns list of error coordinates for points on the 
     * regression error characteristic generated when len
     * datapoints are used to construct the REC. 
     * @param inputs
     * @param labels
     * @param fitnessFunction Can be either MSE, RMSE or absolute error.
     * @return
     */
    public Point2D.Double[] getRECCoordinates(double[][] inputs, double[] labels, int len, AbstractPopulation.FitnessFunction fitnessFunction) throws InvalidInputSizeException{
        int dataSize = inputs.length;
        if(dataSize != labels.length)throw new InvalidInputSizeException();
        
        int [] indicies = Utils.getRandomIndices(dataSize, len);
        
        double [] A = new double[len];
        
        for(int i = 0; i < len; i++){
            switch(fitnessFunction){
                case MSE:
                    A[i] = getSquaredError(inputs[indicies[i]], labels[indicies[i]]);
                    break;
                case RMSE:
                    A[i] = Math.sqrt(getSquaredError(inputs[indicies[i]], labels[indicies[i]]));
                    break;
                case ABSOLUTE_ERROR:
                    A[i] = getAbsoluteError(inputs[indicies[i]], labels[indicies[i]]);
                    break;
                default:
                    System.err.println("Attempt to apply getRECCoordinates to "+fitnessFunction+" fitness function.");
                    return null;
            }
        }
        
        Arrays.sort(A);
        Point2D.Double[] tempPoints = new Point2D.Double[len];
        int numPoints = 0;
        
        for(int i = 0; i < A.length; i++){
            tempPoints[numPoints] = new Point2D.Double(A[i], ((double)(i+1)/(double)len));
            if(i == A.length - 1 || A[i + 1] > A[i]){
                numPoints++;
            }
        }
        //Only use unique error values.
        Point2D.Double[] points = tempPoints;
        if(numPoints<len){
            points = new Point2D.Double[numPoints];
            for(int i = 0 ; i < numPoints; i++){
                points[i] = tempPoints[i];
            }
        }
        
        return points;
    }
    
    /**
     * Get the squared error of an Individual's prediction on a single set of inputs.
     * @param inputs
     * @param label
     * @throws InvalidInputSizeException 
     */
    public double getSquaredError(double[] inputs, double label) throws InvalidInputSizeException{
        return Math.pow((getOutput(inputs) - label), 2);
    }
    
    /**
     * Get the absolute error of an Individual's prediction on a single set of inputs.
     * @param inputs
     * @param label
     * @throws InvalidInputSizeException 
     */
    public double getAbsoluteError(double[] inputs, double label) throws InvalidInputSizeException{
        return Math.abs(getOutput(inputs) - label);
    }
    
    /**
     * Get the threshold adjusted output for an input set.
     * @param inputs
     * @return
     * @throws InvalidInputSizeException 
     */
    public double getThresholdAdjustedOutput(double [] inputs) throws InvalidInputSizeException{
        // NaN means no threshold has been stored yet. The output is returned without adjustment.
        if(Double.isNaN(savedThreshold)){
            System.err.println("Threshold not set. Individual returning unadjusted output.");
            return getOutput(inputs);
        }else{
            return getOutput(inputs) - savedThreshold;
        }
    }
    
    /**
     * Get the output for an array of inputs.
     * @param inputs
     * @return Output for the Individual.
     * @throws InvalidInputSizeException.
     */
    public double getOutput(double[] inputs) throws InvalidInputSizeException{
        //Inject inputs.
        for(int i = 0 ; i < inputs.length; i++){
            try{
                ((Input)terminals[i]).setValue(inputs[i]);
            } catch(Exception e){
                throw new InvalidInputSizeException();
            }
        }

        // A single terminal tree returns at once. The stack loop below assumes at least one
        // function node.
        if(nodes.get(0) instanceof Terminal){
            return ((Terminal)nodes.get(0)).getValue();
        }

        // The nodes are stored in prefix order, so a right-to-left scan with a value stack
        // evaluates the tree: each function finds its operands already on the stack. For "+,x,2"
        // the scan pushes 2, then x, then replaces both with x + 2.
        int i = nodes.size() - 1;
        Vector<Double> vals = new Vector<Double>();
        Component temp = null;

        try{

            while(i >= 0){
                temp = nodes.get(i);
                
                if(temp instanceof Terminal){
                    vals.add(((Terminal)temp).getValue());
                } else if(temp instanceof TwoInputFunction){
                    // The top of the stack holds the first (left) child, because in prefix order
                    // it lies nearer the operator. So the operand order is {top, second}, which
                    // matters for subtraction and division. The result overwrites the second slot
                    // and the top is then removed.
                    vals.set(vals.size() - 2, 
                        ((Function)temp).getOutput(
                            new double[]{vals.get(vals.size() - 1),
                                         vals.get(vals.size() - 2)}));
                    vals.remove(vals.size() - 1);                
                } else {
                    vals.set(vals.size() - 1, 
                        ((Function)temp).getOutput(
                            new double[]{vals.get(vals.size() - 1)}));
            
                }
                i--;

            }

        }catch(Exception e){
            e.printStackTrace();
            System.err.println("failed ind:" + this.toString());
        }

        return vals.get(0);

    }
    
    public String getExpandedStringFunction(){
        int inputLen = 0;
        for(int k = 0 ; k< terminals.length; k++){
            if(terminals[k] instanceof Input){
                inputLen ++;
            }
        }
        if(nodes.get(0) instanceof Terminal){
            return ((Terminal)nodes.get(0)).toString();
        }
        
        int i = nodes.size() - 1;
        Vector<Vector> vals = new Vector<Vector>();
        Component temp = null;

        try{
            
            while(i >= 0){
                temp = nodes.get(i);
                
                if(temp instanceof Terminal){
                    // Each term is [coefficient, exponent per input]. An input contributes
                    // coefficient 1 with exponent 1 in its column, and a constant contributes only
                    // a coefficient.
                    double [] term = new double[inputLen + 1];
                    if(temp instanceof Constant){
                        term[0] = ((Constant)temp).getValue();
                    } else {
                        int count = 0;
                        for(int k = 0 ; k< terminals.length; k++){
                            if(temp.equals(terminals[k])){
                                term[0] = 1;
                                term[count + 1] = 1;
                                break;
                            }
                            if(terminals[k] instanceof Input){
                                count ++;
                            }
                        }
                    }
                    
                    Vector termsVect = new Vector();
                    termsVect.add(term);
                    vals.add(termsVect);
                } else if(temp instanceof AdditionFunction){
                    Vector vPr1 = vals.get(vals.size() - 1);
                    Vector vPr2 = vals.get(vals.size() - 2);
                    Vector vNew = new Vector(vPr1);
                    for(int j = 0; j < vPr2.size(); j++){
                       double [] tempVect = (double [])vPr2.get(j);
                       boolean foundExist = false;
                       for(int k = 0; k < vNew.size(); k++){
                           boolean foundSame = true;
                           double [] existVect = (double [])vNew.get(k);
                           for(int l = 1; l < tempVect.length; l++){
                               if(tempVect[l] != existVect[l]){
                                   foundSame = false;
                                   break;
                               }
                           }
                           if(foundSame){
                               foundExist = true;
                               existVect[0] = existVect[0] + tempVect[0];
                               break;
                           }
                       }
                       if(!foundExist){
                           vNew.add(tempVect);
                       }
                    }
                    vals.set(vals.size() - 2, vNew);  
                    vals.remove(vals.size() - 1);                
                } else if(temp instanceof SubtractionFunction){
                    Vector vPr1 = vals.get(vals.size() - 1);
                    Vector vPr2 = vals.get(vals.size() - 2);
                    Vector vNew = new Vector(vPr1);
                    for(int j = 0; j < vPr2.size(); j++){
                       double [] tempVect = (double [])vPr2.get(j);
                       tempVect[0] = -tempVect[0];
                       boolean foundExist = false;
                       for(int k = 0; k < vNew.size(); k++){
                           boolean foundSame = true;
                           double [] existVect = (double [])vNew.get(k);
                           for(int l = 1; l < tempVect.length; l++){
                               if(tempVect[l] != existVect[l]){
                                   foundSame = false;
                                   break;
                               }
                           }
                           if(foundSame){
                               foundExist = true;
                               existVect[0] = existVect[0] + tempVect[0];
                               break;
                           }
                       }
                       if(!foundExist){
                           vNew.add(tempVect);
                       }
                    }
                    vals.set(vals.size() - 2, vNew);  
                    vals.remove(vals.size() - 1);                
                } else if(temp instanceof MultiplicationFunction){
                    Vector vPr1 = vals.get(vals.size() - 1);
                    Vector vPr2 = vals.get(vals.size() - 2);
                    Vector vNew = new Vector();
                    
                    for(int j = 0; j < vPr1.size(); j++){
                        double [] tempArr = (double [])vPr1.get(j);
                        for(int k = 0; k < vPr2.size(); k++){
                            double [] tempArr2 = (double [])vPr2.get(k);
                            double [] valTemp = new double[inputLen + 1];
                            // Multiplying two terms multiplies the coefficients and adds the
                            // exponents. Terms with matching exponents are then merged.
                            valTemp[0] = tempArr[0]*tempArr2[0];
                            for(int l = 1 ; l<inputLen + 1; l++){
                                valTemp[l] = tempArr[l] + tempArr2[l];
                            }
                            //Check if it has been multiplied out - if so, add to value of old group.
                            boolean mergedTerm = false;
                            for(int l = 0 ; l < vNew.size(); l++){
                                boolean foundMatch = true;
                                
                                double [] oldValTemp = (double [])vNew.get(l);
                                for(int m = 1; m < oldValTemp.length; m++){
                                    if(oldValTemp[m] != valTemp[m]){
                                        foundMatch = false;
                                        break;
                                    }
                                }
                                if(foundMatch){oldValTemp[0] = oldValTemp[0] + valTemp[0]; mergedTerm = true;}
                            }
                            if(!mergedTerm){
                                vNew.add(valTemp);
                            }
                        }
                    }
                    
                    vals.set(vals.size() - 2, vNew);  
                    vals.remove(vals.size() - 1);                
                } else if(temp instanceof DivisionFunction){
                    Vector vPr1 = vals.get(vals.size() - 1);
                    Vector vPr2 = vals.get(vals.size() - 2);
                    Vector vNew = new Vector();
                    //Only division by a single term is expanded: coefficients divide and
                    //exponents subtract.
                    if(vPr2.size() == 1){
                        double [] tempVal = (double [])vPr2.get(0);
                        for(int j = 0; j < vPr1.size(); j++){
                            double [] tempArr = (double [])vPr1.get(j);
                            double [] valTemp = new double[tempArr.length];
                            valTemp[0] = tempArr[0] / tempVal[0];
                            for(int l = 1 ; l<tempVal.length; l++){
                                if(l<tempArr.length){
                                    valTemp[l] = tempArr[l] - tempVal[l];
                                }else{
                                    valTemp[l] = -tempVal[l];
                                }
                            }
                            vNew.add(valTemp);
                        } 
                        vals.set(vals.size() - 2, vNew);  
                        vals.remove(vals.size() - 1);
                    } else {
                        System.err.println("WARNING: attempt to use getExpandedStringFunction with division by more than one term. Returning empty string.");
                        return "";
                    }
                } else {
                    System.err.println("WARNING: attempt to use getExpandedStringFunction with Individual containing complex operators. Returning empty string.");
                    return "";
                }
                
                i--;

            }
            
        }catch(Exception e){
            e.printStackTrace();
            System.err.println("failed ind:" + this.toString());
        }

        Vector vals2 = vals.get(0);
        
        // Each term is its coefficient followed by each input with a non-zero power.
        String [] inputNames = new String[inputLen];
        int count = 0;
        for(int k = 0 ; k< terminals.length; k++){
            if(terminals[k] instanceof Input){
                inputNames[count++] = terminals[k].toString();
            }
        }
        String expanded = "";
        for(int j = 0; j < vals2.size(); j++){
            double [] term = (double [])vals2.get(j);
            if(j > 0){
                expanded += " + ";
            }
            expanded += term[0];
            for(int l = 1; l < term.length; l++){
                if(term[l] == 1){
                    expanded += " \u00D7 " + inputNames[l - 1];
                } else if(term[l] != 0){
                    expanded += " \u00D7 " + inputNames[l - 1] + "^" + (int) term[l];
                }
            }
        }
        return expanded;
    }


    public int getModificationPointFromPoissonDistribution(double lambda, boolean fromBottom){
        if(poissonRoulette == null){
            // The roulette is built once and cached, based on treeDepth and the lambda and
            // fromBottom values at the first call. Later calls with other parameters reuse it.
            // Entries are cumulative probabilities for depths 1..treeDepth, reversed when
            // fromBottom is set.
            double [] rouletteObject = DataAcquirer.getPoissonDistribution(lambda*treeDepth,1,treeDepth);
            poissonRoulette = new double[treeDepth];
            double total = 0;
            for(int i = 0; i < treeDepth; i++){
                if(fromBottom){
                    poissonRoulette[i] = total + rouletteObject[treeDepth - 1 - i];
                } else {
                    poissonRoulette[i] = total + rouletteObject[i];
                }
                total = poissonRoulette[i];
            }
        }
        // The draw lies in (0,1]. binarySearch returns the insertion point for a missing key,
        // which gives the first level whose cumulative value reaches the draw. If total rounding
        // falls below 1, a draw beyond it yields treeDepth and indexes past the end.
        double index = 1 - rand.nextDouble();
        int selectedLevel = Arrays.binarySearch(poissonRoulette, index);
        if(selectedLevel < 0) selectedLevel = -(selectedLevel + 1);
        return selectNodeFromDepth(selectedLevel + 1);
    }
    
    public int getModificationPointFromPoissonDistribution(double lambda, Vector<Integer> allowedNodes, boolean fromBottom){
        if(poissonRoulette == null){
            double [] rouletteObject = DataAcquirer.getPoissonDistribution(lambda*treeDepth,1,treeDepth);
            poissonRoulette = new double[treeDepth];
            double total = 0;
            for(int i = 0; i < treeDepth; i++){
                if(fromBottom){
                    poissonRoulette[i] = total + rouletteObject[treeDepth - 1 - i];
                } else {
                    poissonRoulette[i] = total + rouletteObject[i];
                }
                total = poissonRoulette[i];
            }
        }
        double index = 1 - rand.nextDouble();
        int selectedLevel = Arrays.binarySearch(poissonRoulette, index);
        if(selectedLevel < 0) selectedLevel = -(selectedLevel + 1);
        
        return selectNodeFromDepth(allowedNodes, selectedLevel + 1);
    }
    
    private int selectNodeFromDepth(int level){
        // The depth-to-node index is cached on first use. It becomes stale if nodes is later
        // modified through getNodes().
        if(depthInfo==null){
            //First instance.
            depthInfo = new Vector<Vector<Integer>>();
            for(int i = 0 ; i < treeDepth; i++){
                depthInfo.add(new Vector<Integer>());
            }
            int currentLevel = 0;
            for(int i = 0 ; i < nodes.size(); i++){
                Component comTemp = nodes.get(i);
                currentLevel++;
                depthInfo.get(currentLevel - 1).add(i);
                
                if(comTemp instanceof TwoInputFunction){
                    backupLevels.add(currentLevel);
                }
                if(i < nodes.size() - 1 && (comTemp instanceof Terminal)){
                    currentLevel = backupLevels.get(backupLevels.size() - 1);
                    backupLevels.remove(backupLevels.size() - 1);
                }
            }
        }
        //Get vector of the potential selection objects (i.e. indicies in nodes vector).
        Vector<Integer> nodesVect = depthInfo.get(level - 1);
        // Every level from 1 to treeDepth holds at least one node, so the list is never empty for
        // a level within range.
        int selIndex = nodesVect.get((int)(rand.nextDouble()*nodesVect.size()));
        
        if(selIndex < 0|| selIndex >= nodes.size()){
            System.err.println("("+selIndex+","+nodes.size()+")");
        }
        return selIndex;
    }
    private int selectNodeFromDepth(Vector<Integer> allowedNodes, int level){
        if(depthInfo==null){
            //First instance.
            depthInfo = new Vector<Vector<Integer>>();
            for(int i = 0 ; i < treeDepth; i++){
                depthInfo.add(new Vector<Integer>());
            }
            int currentLevel = 0;
            for(int i = 0 ; i < nodes.size(); i++){
                Component comTemp = nodes.get(i);
                currentLevel++;
                depthInfo.get(currentLevel - 1).add(i);
                
                if(comTemp instanceof TwoInputFunction){
                    backupLevels.add(currentLevel);
                }
                if(i < nodes.size() - 1 && (comTemp instanceof Terminal)){
                    currentLevel = backupLevels.get(backupLevels.size() - 1);
                    backupLevels.remove(backupLevels.size() - 1);
                }
            }
        }
        //Get vector of the potential selection objects (i.e. indicies in nodes vector).
        Vector<Integer> nodesVect = depthInfo.get(level - 1);
        Vector<Integer> shortlist = new Vector<Integer>();
        for(int i = 0; i < allowedNodes.size(); i++){
            int t = allowedNodes.get(i);
            if(nodesVect.contains(t)){
                shortlist.add(t);
            }
        }
        int selIndex;
        if(shortlist.size()>0){
            selIndex = shortlist.get((int)(rand.nextDouble()*shortlist.size()));
            if(selIndex < 0|| selIndex >= nodes.size()){
                System.err.println("("+selIndex+","+nodes.size()+")");
            }
        } else {
            // When no allowed node lies at the chosen depth, any allowed node is picked instead.
            // An empty allowedNodes list throws.
            selIndex = allowedNodes.get((int)(rand.nextDouble()*allowedNodes.size()));
            if(selIndex < 0|| selIndex >= nodes.size()){
                System.err.println("("+selIndex+","+nodes.size()+")");
            }
        }
        
        return selIndex;
    }
    
    /**
     * Get the number of nodes (i.e. functions + terminals) in the Individual.
     * @return
     */
    public int getLength(){
        return nodes.size();
    }
    
    /**
     * Get the depth of the whole Individual.
     * @return tree depth.
     */
    public int getDepth(){
        return treeDepth;
    }

    /**
     * Set how likely growing Individual is to use
     * a function (Double 0 < p < 1).
     * @param growFunctionProportion 
     */
    public void setGrowFunctionProportion(double growFunctionProportion) throws InvalidFractionException{
        // Both 0 and 1 are rejected, so grow mode can always pick either a function or a terminal.
        if(growFunctionProportion <= 0.0 || growFunctionProportion >= 1.0){
            throw new InvalidFractionException();
        }
        this.growFunctionProportion = growFunctionProportion;
    }
    
    /**
     * How likely growing Individual is to use
     * a function (Double 0 < p < 1).
     */
    public double getGrowFunctionProportion(){
        return growFunctionProportion;
    }
    
    /**
     * Ensure that Individual has a minimum of minDepth and a 
     * maximum depth of maxInitialDepth.
     * @param maxInitialDepth
     * @param minDepth 
     */
    private void growIndividual(int maxInitialDepth, int minDepth){
        if(minDepth<1){
            System.err.println("Attempt to grow Individual with minimum tree depth below 1 in Individual.");
            minDepth=1;
        }
        this.maxInitialDepth = maxInitialDepth;
        // Grow mode keeps regrowing from scratch until the random tree reaches minDepth. A stack
        // overflow shrinks the depth cap and retries. minDepth values above the cap would never
        // end the loop.
        while(treeDepth < minDepth){
            try{
                growTree(false);
            }catch(StackOverflowError e){
                System.err.println("StackOverflowError. TreeDepth="+this.maxInitialDepth+". Reducing tree depth.");
                this.maxInitialDepth--;
            }
        }
    }
    
    /**
     * Set Individual to be a full tree with given depth.
     * @param maxInitialDepth 
     */
    private void fullIndividual(int maxInitialDepth){
        this.maxInitialDepth = maxInitialDepth;
        // A full tree reaches exactly maxInitialDepth, because every level below the cap is a
        // function.
        this.treeDepth = maxInitialDepth;
        try{
            growTree(true);
        }catch(StackOverflowError e){
            System.err.println("StackOverflowError. Reducing tree depth.");
            fullIndividual(maxInitialDepth-1);
        }
    }


    /**
     * Grow new tree structure using the saved components.
     */
    private void growTree(boolean isFull) throws StackOverflowError{
        nodes.clear();
        backupLevels.clear();
        treeDepth = 0;
        addTreeToEnd(1, isFull);
    }

    /**
     * Adds the nth level of a tree getting from the backupLevels vector
     * the amount of levels to backupTrack. This is a recursive function.
     */
    private void addTreeToEnd(int level, boolean isFull){
        // This recursion rebuilds the pending right branches one by one. Every level saved in
        // backupLevels is consumed exactly once, so the node list comes out in prefix order.
        if(level <= 0){
            return;
        }
        if(level > treeDepth){
            treeDepth = level;
        }
        //select a component
        Component temp = selectNode(level, isFull);
        //add selected element to tree
        nodes.add(temp);

        //add elements while it can be expanded
        while(!isTerminal(temp)){
            //increase level
            level++;
            if(level > treeDepth){
                treeDepth = level;
            }
            // Only functions with two inputs leave a second branch to build. A one-input function
            // just continues the chain downward.
            if(!((temp instanceof OneInputFunction))){
                //save level to backtrack
                backupLevels.add(level);
            }
            //select next node
            temp = selectNode(level, isFull);
            //add to tree
            nodes.add(temp);
        }
        //if this branch has finished backtrack to a previous one
        //and continue building using a recursive aproach.
        int k = backupLevels.size();
        if (k > 0){
            //take the most recently saved backup level
            int bl = backupLevels.lastElement();
            backupLevels.remove(k - 1);
            addTreeToEnd(bl, isFull);
        }

    }

    /**
     * Depending on a probability, randomly selects a function
     * or a terminal. A function is selected if growFunctionProportion
     * is greater than the random value.
     * @param level
     * @return
     */
    private Component selectNode(int level, boolean isFull){

        // Reaching maxInitialDepth forces a terminal, which caps the depth of every branch. In
        // full mode every shallower level is a function.
        if(level == maxInitialDepth){
            return selectTerminal();
        }
        if(isFull){
            return selectFunction();
        }
        //select a Function with growFunctionProportion probability
        double r = 0;
        try{
            r = rand.nextDouble();
        }catch(Exception e){
            e.printStackTrace();
        }

        if(r < growFunctionProportion){
            return selectFunction();
        } else {
           return selectTerminal();
        }
    }

    /**
     * Randomly select a function from the functions vector (components).
     * @return a Function.
     */
    private Function selectFunction(){
            double r = rand.nextDouble();
            // The random value lies in [0,1), so the index stays within 0..length-1. An empty
            // array throws.
            return functions[(int)(r * functions.length)];
    }

    /**
     * Randomly select a Terminal from the terminals vector (components).
     * @return
     */
    private Terminal selectTerminal(){
            double r = rand.nextDouble();
            return terminals[(int)(r * terminals.length)];
    }

    /**
     * Check if a element is a Terminal.
     * @param c
     * @return
     */
    private static boolean isTerminal(Component c){
        if(c instanceof Terminal){
            return true;
        }
        return false;
    }

    /**
     * Get nodes in order as they are stored.
     * @return
     */
    public Vector<Component> getNodes(){
            return nodes;
    }

    /**
     * Get comma seperated label of the Individual.
     * @return a String - each node is given a label.
     */
    @Override
    public String toString(){
        String label = nodes.get(0).toString();
        for(int i = 1; i < nodes.size(); i++){
                label += "," + nodes.get(i).toString();
        }

        return label;
    }

    /**
     * Get readable string function from the Individual
     * @return the function.
     */
    public String toStringFunction(){
            int i = nodes.size() - 1;
            Component temp = null;
            Vector<String> vals = new Vector<String>();
            String output = "";


            while(i >= 0){
                    temp = nodes.get(i);
                    if(temp instanceof Terminal){
                            vals.add(temp.toString());
                    } else if(temp instanceof TwoInputFunction){
                            // The root expression is left without outer parentheses, and every
                            // inner two-input node is wrapped in them.
                            if(i == 0){
                                    vals.set(vals.size() - 2,
                                                    vals.get(vals.size() - 1)
                                                    + " " 
                                                    +temp.toString()
                                                    + " " 
                                                    + vals.get(vals.size() - 2));
                            } else {
                                    vals.set(vals.size() - 2, 
                                                    "(" + vals.get(vals.size() - 1)
                                                    + " " 
                                                    + temp.toString()
                                                    + " " 
                                                    + vals.get(vals.size() - 2) + ")");
                            }

                            vals.remove(vals.size() - 1);                
                    } else {
                            vals.set(vals.size() - 1, temp.toString() 
                                            + "(" 
                                            +vals.get(vals.size() - 1) + ")");

                    }
                    i--;
            }
            return vals.get(0);
    }

    /**
     * Tests if an Individual is an equivalent tree structure.
     * @param ind
     * @return 
     */
    public boolean equals(Individual ind){
        // This compares node by node in prefix order, which means the two trees have the same
        // shape and the same components. It overloads equals rather than overriding Object.equals.
        int length = this.getLength(),
            length2 = ind.getLength();

        if(length != length2)return false;

        Vector<Component> nodes2 = ind.getNodes();

        for(int i = 0 ; i < length; i++){
            if(!this.nodes.get(i).equals(nodes2.get(i))){
                return false;
            }
        }

        return true;
    }
    
    
    void setClassificationData(int [] classData){
        // Only null or four-count arrays are accepted, and any other length is silently ignored.
        if(classData == null || classData.length == 4) classificationData = classData;
    }
    
    void setSavedValues(double savedThreshold, double savedAUROC, double savedAOREC){
        this.savedThreshold = savedThreshold;
        this.savedAUROC = savedAUROC;
        this.savedAOREC = savedAOREC;
    }
    
    /**
    This performs a ShellSort on an array using the increments
    1, 4, 13, 40, 121, 364, 1093, ..., (3^N-1)/2, ...
    @param arr - The array to be sorted
    */
    private static void ShellSortPoints(Point2D.Double[] arr)
    {
       // Set the increment
       int N = arr.length;
       int h = 1;
       int s[] = new int[N];
       for(int i = 0; i < N; i++){
          s[i] = i;
       }
       // The Knuth gap sequence is 1, 4, 13, 40 and so on, taking the largest gap with 3h+1 < N.
       // Points are ordered by x and then by y. The array s tracks the original positions, but it
       // is not returned.
       while((h * 3 + 1) < N)
         h = 3 * h + 1;
       while( h > 0 )
       {
          // The loop starts at h-1 rather than h. For h>1, the first iteration has j < h and does
          // no shifting.
          for(int i = (h - 1); i < N; i++)
          {
             // Temp variable to hold value
             Point2D.Double key = new Point2D.Double(arr[i].x, arr[i].y);
             int valIndex = s[i];
             int j = i;
             while((j >= h) && (
                     (arr[j - h].x > key.x) 
                     || (
                     (arr[j - h].x == key.x) && (arr[j-h].y > key.y)))){
                arr[j] = arr[j-h];
                s[j] = s[j-h];
                j = j - h;
             }
             arr[j] = key;
             s[j] = valIndex;
          }
          h = h/3;
       }
    }
}
