package ralleLia.gp;

import ralleLia.gp.IndividualDescriptor.IndividualGrowMethod;
import ralleLia.gp.function.Function;
import ralleLia.gp.function.OneInputFunction;
import ralleLia.gp.function.TwoInputFunction;

import java.util.Random;
import java.util.Vector;

/** Implements the genetic algorithm operation of mutation as a number
 * of possible mutation types
 */
public class Mutation {

    public enum MutationOperator {
        SUBTREE_REPLACEMENT,POINT_REPLACEMENT,HOIST,SHRINK,EXPAND,SWAP,CONSTANT
    }
    
    /* The random number generator that governs mutation decisions */
    private static Random rand = new Random();
    private MutationOperator[] operators = null;
    
    /* The number of attempts before an unsuccessful mutation gives up */
    private int noOfTries = 5;
    
    /** The step size for the Gaussian mutation of constants */
    private double constantMutationStep = 0.1;
    
    /* The depth of random tree built by the expand mutation */
    private int maximumExpandDepth = 4;
    
    /* The maximum depth set for replacement subtrees */
    private int maximumReplacementDepth = 15;
    
    /* Whether to collect information about the transmission of fitness
     * during the mutation */
    private boolean collectTransmissionInfo = false;
    
    /* An array containing the information collected about transmission
     * of fitness
     * 
     * [0]  operator type
     *      -1 unsuccessful (old individual passed down as new)
     *      0  subtreeReplacement
     *      1  pointReplacement
     *      2  hoist
     *      3  shrink
     *      4  expand
     *      5  swap
     *      6  constant
     * [1]  depth of the old individual
     * [2]  depth of the mutated subtree
     * [3]  depth of the new subtree
     * [4]  change in length
     */
    private Vector<double[]> transmissionInfo = null;
    
    /* Whether to sample the mutation points from a Poisson distribution
     * at specific depth rather than uniformly at random */
    private boolean useExpectedDepth = false;
    
    /* The expected depth to use if sampling mutation points from a
     * Poisson distribution */
    private double expectedDepth = 0.5;
        
    /** Creates a mutation object given an array of operators that
     *  might be performed in (roughly) equal proportion
     *
     *  @param operators an array containing the mutation operators to
     *         be used
     */
    public Mutation(MutationOperator[] operators){
        this.operators = operators;
    }
    
    /** Change the default set up for mutation to bias the selection of
     * mutation points at a given depth, following a Poisson distribution.
     * Values outside the open interval (0,1) switch the bias off.
     * @param expectedDepth an expected depth between 0 and 1 (i.e. 0<depth<1)
     */
    public void setExpectedMutationDepth(double expectedDepth){
        if (expectedDepth <= 0 || expectedDepth >= 1){
            useExpectedDepth = false;
        } else {
            useExpectedDepth = true;
            this.expectedDepth = expectedDepth;
        }
    }
   
    /** Decides whether the mutation operations should gather information
     * about the transmission of fitness
     * 
     * @param collectTransmissionInfo if true the operations will record
     *          information about fitness transmission
     */
    public void collectTransmissionInfo(boolean collectTransmissionInfo){
        this.collectTransmissionInfo = collectTransmissionInfo;
        if (collectTransmissionInfo){
            transmissionInfo = new Vector<double[]>();
        }
    }
    
    /** Returns information brought back about the transmission of fitness
     * 
     * @return a vector containing information about the transmission of
     *         fitness
     */
    public Vector<double[]> getTransmissionInfo(){
        return transmissionInfo;
    }
    
     /** The method that actually changes the individual
     * 
     * @param individual the individual to mutate
     * @param maxLength the maximum size of the tree
     * @param maxDepth the maximum depth of the tree
     * @param descriptor the definition of the population
     * @return the mutated individual
     * @throws ralleLia.gp.InvalidFractionException if the fraction
     *          assigned to grow functions is not valid
     */
    public Individual mutate(Individual individual, int maxLength,
            int maxDepth, PopulationDescriptor descriptor)
            throws InvalidFractionException {
        /* First process the descriptor */
        Function[] functions = descriptor.getFunctions();
        Input[] inputs = descriptor.getInputs();
        Constant[] constants = descriptor.getConstants();
        double growFunctionProportion = descriptor.getGrowFunctionProportion();
        
        /* Holds the resulting individual (and the random tree built by
         * the expand mutation) */
        Individual dummyIndividual = null;
        
        /* Get some information about the individual */
        int length = individual.getLength();
        
        // A single-terminal individual is simply replaced by a new random terminal, recorded with
        // operator type 1.
        if(length == 1){
            //in this case the original individual is just a single
            //terminal
            dummyIndividual = new Individual(IndividualGrowMethod.FULL,
                    1,0,functions,inputs,constants,
                    growFunctionProportion);
            
            if (collectTransmissionInfo){
                double[] info = {1.0,1.0,1.0,0.0,0.0};
                transmissionInfo.add(info);
            }
            
        } else {
            //select at random one of the mutation operator and apply
            //it to the individual
            
            //compute the depth and tree structure
            int depth = individual.getDepth();
            Vector nodes = individual.getNodes();

            //select the mutation type
            int selector = (int) (rand.nextDouble() * operators.length);
            MutationOperator mutationOp = operators[selector];

            //the new chromosome goes in here
            Vector newNodes = new Vector(0);
            
            //depending on the operator some other structures might be needed
            Vector v = null, w = null;

            switch(mutationOp){
                case SUBTREE_REPLACEMENT:{
                    //select a point in the tree as a root and find the
                    //corresponding fragment end point
                    int fragmentStart = 0, fragmentEnd = 0;
                   
                    if (useExpectedDepth){
                        fragmentStart = individual.
                                getModificationPointFromPoissonDistribution(
                                expectedDepth,true)-1;
                        if(fragmentStart < 0){
                            //a modification at the root is not allowed
                            fragmentStart = 0;
                        }
                    } else {
                        // Drawing from length-1 slots and copying nodes 0..fragmentStart inclusive
                        // means the root is never replaced and the fragment begins at
                        // fragmentStart+1; a five-node tree gives starts 0 to 3.
                        fragmentStart = 
                                (int) (rand.nextDouble() * (length-1));
                    }
                    fragmentEnd = Utils.getEndOfFragment(nodes, 
                            fragmentStart);
                    
                    //compute a new size, between 0.5 and 1.5 times
                    //the size of the fragment actually being replaced
                    //this is done in terms of numbers of nodes
                    double proportion = 0.5 + rand.nextDouble();
                    // With a fragment span of 4 and a proportion of 1.3, the target is round(5.2)
                    // = 5 nodes.
                    int newFragmentSize = (int) (Math.round(
                            (fragmentEnd-fragmentStart) * proportion));
                    
                    //reduce the size of the of the new fragment to forbid
                    //overflowing beyond maxSize
                    int maxSize = maxLength - fragmentStart + fragmentEnd
                            - length;
                    if(newFragmentSize > maxSize){
                        // This is the same expression as maxSize, so the clamp sets the target
                        // size equal to the limit.
                        newFragmentSize = maxLength + fragmentEnd 
                                - fragmentStart - length;
                    }
                    
                    //make sure we are not working with an invalid size
                    if(newFragmentSize < 1){
                        newFragmentSize = 1;
                    }
                    
                    //compute a new target depth, analogous with that
                    //just computed for the size, with the exception
                    //that I use the actual depth (as opposed to the
                    //number of nodes) of the offspring
                    int[] fragmentDepths = Utils.getFragmentDepths(
                            nodes, fragmentStart, fragmentEnd);
                    int levelsAboveFragment = fragmentDepths[0];
                    
                    // fragmentDepths[0] is the depth above the fragment and [1] the depth reached
                    // at its bottom, so the difference is the fragment's own depth.
                    int newFragmentDepth = fragmentDepths[1] - 
                            fragmentDepths[0];
                    //given the integer operations, if the proportion is 
                    //greater than 1 the depth is increased by one level,
                    //even though for trees of depth 1 this might be wrong
                    if (proportion > 1){
                        newFragmentDepth++;
                    }
                    if (newFragmentDepth + levelsAboveFragment > maxDepth){
                        newFragmentDepth = maxDepth - 
                                levelsAboveFragment;
                    }
                    // A depth below 2 is raised to 2, even when that pushes the total beyond
                    // maxDepth; the size check that follows still applies.
                    if (newFragmentDepth < 2){
                        newFragmentDepth = 2;
                    }
                    
                    //build a new sub-tree aiming at the desired size and
                    //depth
                    Individual randomTree = null;
                    
                    int proofCount = 0;
                    while(true){
                        proofCount++;
                        
                        // The loop runs at most noOfTries attempts; after that the unchanged node
                        // list is passed down as a new individual and an unsuccessful entry is
                        // recorded.
                        if (proofCount == this.noOfTries + 1){
                            //too many tries, give up
                            if (collectTransmissionInfo){
                                double[] info = {-1.0,depth,0.0,0.0,0.0};
                                transmissionInfo.add(info);
                            }
                            return new Individual(nodes, inputs, constants);
                        } else {
                            randomTree = new Individual(
                                    IndividualGrowMethod.GROW, 
                                    newFragmentDepth, 1, functions, 
                                    inputs, constants, 
                                    growFunctionProportion);

                            int randomTreeLength = randomTree.getLength();
                            // A tree is accepted only when its length lies between the target size
                            // and maxSize, so the offspring keeps to maxLength. When the target is
                            // clamped to maxSize, only an exact length match passes.
                            if(randomTreeLength >= newFragmentSize &&
                                    randomTreeLength <= maxSize){
                                break;
                            }
                        }
                    }
                    Vector fragmentNodes = randomTree.getNodes();
                    
                    //now build the new tree
                    //first add the head of the individual
                    for(int i = 0; i <= fragmentStart; i++){
                        newNodes.add(nodes.get(i));
                    }
                    
                    //now add the new fragment
                    for (int i = 0; i < fragmentNodes.size(); i++){
                        newNodes.add(fragmentNodes.get(i));
                    }
                    
                    //this is then followed by the tail part of the old
                    //individual
                    for(int i = fragmentEnd+1; i < nodes.size(); i++){
                        newNodes.add(nodes.get(i));
                    }
                    
                    //finally I compute the change in size resulting from
                    //this mutation
                    double difs = newNodes.size() - length;
                    
                    //add the result in the transmission information
                    if (collectTransmissionInfo){
                        double[] info = {0.0,depth,
                            fragmentDepths[0],
                            newFragmentDepth,difs};
                        transmissionInfo.add(info);
                    }
                    break;
                }
                // Distinct constant values are collected together with every index where each one
                // occurs, so that all copies of one value change together.
                case CONSTANT:{
                    //this mutation causes a mean-zero Gaussian error to
                    //be added to all constants of the same value
                    Vector vals = new Vector();
                    Vector occurrences = new Vector();
                    Component aux = null;
                    int h, minDepth = Integer.MAX_VALUE;
                    int value = 0;
                    for(int i = 0; i < nodes.size(); i++){
                        aux = (Component) nodes.get(i);
                        if (aux instanceof Constant){
                            // indexOf relies on Constant equality, so equal-valued constants share
                            // one entry in vals.
                            value = vals.indexOf(aux);
                            if (value == -1){
                                //this constant was never found
                                vals.add((Constant) aux);
                                w = new Vector();
                                w.add(i);
                                occurrences.add(w);
                            } else {
                                //one more occurrence of this constant
                                w = (Vector) occurrences.get(value);
                                w.add(i);
                            }
                        }
                    }
                    
                    if (vals.size() == 0){
                        //no constants to mutate
                        if (collectTransmissionInfo){
                            double[] info = {-1.0,depth,0.0,0.0,0.0};
                            transmissionInfo.add(info);
                        }
                        return new Individual(nodes, inputs, constants);
                    } else {
                        //find the value of the constant to mutate
                        int index = (int) (rand.nextDouble() *
                                vals.size());
                        double oldValue = 
                                ((Constant) vals.get(index)).getValue();
                        //find its new value
                        double newValue = oldValue + 
                            (rand.nextGaussian()*constantMutationStep);
                        // A single new Constant object is put in place of every occurrence of the
                        // chosen value.
                        Constant newConstant = new Constant(newValue);
                        descriptor.addMutatedConstant(newValue);
                        w = (Vector) occurrences.get(index);
                        
                        for(int i = 0; i < nodes.size(); i++){
                            if(w.contains(i)){
                                newNodes.add(newConstant);
                                if (collectTransmissionInfo){
                                    //find the depth of the constant
                                    h = Utils.getDepth(nodes, i);
                                    if (h < minDepth){
                                        minDepth = h;
                                    }
                                    
                                }
                            } else {
                                //just add this node to the new structure
                                newNodes.add(nodes.get(i));
                            }
                        }
                        //finally I compute the change in size resulting from
                        //this mutation
                        double difs = newNodes.size() - length;

                        //add the result in the transmission information
                        if (collectTransmissionInfo){
                            // minDepth stays Integer.MAX_VALUE unless transmission info is being
                            // collected, and it is stored only in that case.
                            double[] info = {6,depth,minDepth,
                                0.0,difs};
                            transmissionInfo.add(info);
                        }
                    }
                    break;
                }
                case EXPAND:{
                    //In this mutation a subtree of depth maximumExpandDepth
                    //is crafted and then set up in place of a randomly
                    //selected node (which is necessarily a terminal). If
                    //the size and depth requirements are not satisfied
                    //then it repeats the process until they are
                    
                    //get the indexes of all the terminals in the individual
                    v = new Vector();
                    int noOfTerminals = 0;
                    int size = nodes.size();
                    
                    // The indexes of all terminals are gathered; at least one exists because a
                    // tree longer than one node has leaves.
                    for(int i = 0; i < nodes.size(); i++){
                        if (nodes.get(i) instanceof Terminal){
                            v.add(i);
                            noOfTerminals++;
                        }
                    }
                    
                    int depthBelowNode;
                    int modificationPoint = -1;
                    int countDepth;
                    int proofCount = 0;
                    while(true){
                        proofCount++;
                        if (proofCount == this.noOfTries + 1){
                            //too many tries, give up
                            if (collectTransmissionInfo){
                                double[] info = {-1.0,depth,0.0,0.0,0.0};
                                transmissionInfo.add(info);
                            }
                            return new Individual(nodes, inputs, constants);
                        } else {
                            if (useExpectedDepth){
                                modificationPoint = individual.
                                        getModificationPointFromPoissonDistribution(
                                        expectedDepth,v,true);
                            } else {
                                modificationPoint = (Integer) v.get((int) 
                                    (rand.nextDouble()*noOfTerminals));
                            }
                            // The parent position is passed so the first entry gives the depth
                            // above the chosen terminal.
                            depthBelowNode = Utils.
                                    getFragmentDepths(nodes, 
                                    modificationPoint - 1, 0)[0];

                            //get the maximum depth of the tree to be
                            //built by this operation
                            int maximumDepth = maximumExpandDepth;
                            // The new subtree is capped by both maximumExpandDepth and the depth
                            // remaining before maxDepth.
                            countDepth = maxDepth - depthBelowNode;
                            if (countDepth < maximumDepth){
                                maximumDepth = countDepth;
                            }
                            
                            dummyIndividual = null;
                            // Depth 1 or less leaves no room for a function, so that attempt fails
                            // and the loop tries again.
                            if (maximumDepth > 1){
                                dummyIndividual = 
                                    new Individual(IndividualGrowMethod.GROW, 
                                            maximumDepth, 1, functions, 
                                            inputs, constants, 
                                            growFunctionProportion);
                            } else {
                                dummyIndividual = null;
                            }

                            // The terminal is replaced, so the new length is the parent's size
                            // minus one plus the fragment's length.
                            if((dummyIndividual != null) &&
                                    (dummyIndividual.getLength() +
                                    size - 1 <= maxLength)){
                                break;
                            }
                        }
                    }

                    Vector fragmentNodes = dummyIndividual.getNodes();
                    
                    //now add the beginning of the parent
                    for(int i = 0; i < modificationPoint; i++){
                        newNodes.add(nodes.get(i));
                    }
                    
                    //this is then followed by the new fragment
                    for (int i = 0; i < fragmentNodes.size(); i++){
                        newNodes.add(fragmentNodes.get(i));
                    }
                    
                    //and finally the rest of the parent is added back
                    for(int i = modificationPoint+1; 
                            i < nodes.size(); i++){
                        newNodes.add(nodes.get(i));
                    }
                    
 
                    //finally I compute the change in size resulting from
                    //this mutation
                    double difs = newNodes.size() - length;

                    //add the result in the transmission information
                    if (collectTransmissionInfo){
                        double[] info = {4,depth,
                            depthBelowNode,0.0,difs};
                        transmissionInfo.add(info);
                    }
                    
                    break;
                }
                case SHRINK:{
                    //find the points in this individual with a function
                    v = new Vector();
                    for(int i = 0; i < nodes.size(); i++){
                        if(nodes.get(i) instanceof Function){
                            v.add(i);
                        }
                    }

                    //randomly select one of these points
                    int modificationPoint = 0;
                    if (useExpectedDepth){
                        modificationPoint = individual.
                                getModificationPointFromPoissonDistribution(
                                expectedDepth,v,true)-1;
                        if (modificationPoint < 0){
                            modificationPoint = 0;
                        }
                    } else {
                        // One is subtracted so the fragment taken from modificationPoint+1 is the
                        // chosen function's subtree, which is then replaced by a single terminal.
                        modificationPoint = (Integer) v.get((int)
                            (rand.nextDouble()*v.size())) - 1;
                    }
                    //find the fragment at the selected point
                    int modEnd = Utils.getEndOfFragment(nodes, 
                            modificationPoint);
                  
                    //build a vector with all inputs and constants that
                    //can substitute the selected fragment
                    v = new Vector();
                    for(int i = 0; i < inputs.length; i++){
                        v.add(inputs[i]);
                    }
                    for(int i = 0; i < constants.length; i++){
                        v.add(constants[i]);
                    }
                    
                    //randomly select one of the candidates to substitute
                    //the fragment
                    Terminal substitutionNode = (Terminal) 
                        v.get((int) (rand.nextDouble() * v.size()));
                    
                    //construct the offspring
                    for(int i = 0; i <= modificationPoint; i++){
                        newNodes.add(nodes.get(i));
                    }
                    newNodes.add(substitutionNode);
                    for(int i = modEnd+1; i < nodes.size(); i++){
                        newNodes.add(nodes.get(i));
                    }
                    
                    //finally I compute the change in size resulting from
                    //this mutation
                    double difs = newNodes.size() - length;

                    //add the result in the transmission information
                    if (collectTransmissionInfo){
                        int[] fragmentDepths = Utils.getFragmentDepths(nodes, 
                                modificationPoint, modEnd);
                        double[] info = {3,depth,fragmentDepths[0],
                            fragmentDepths[1] - fragmentDepths[0],difs};
                        transmissionInfo.add(info);
                    }
                    
                    break;
                }
                case HOIST:{
                    //randomly select a point in the tree and make the
                    //fragment at this point the new individual
                    int fragmentStart = 0,fragmentEnd = 0;
                    if (useExpectedDepth){
                        fragmentStart = individual.
                                getModificationPointFromPoissonDistribution(
                                expectedDepth, false) - 1;
                        if (fragmentStart < 0){
                            fragmentStart = 0;
                        }
                    } else {
                        // The same start convention as subtree replacement applies: the fragment
                        // begins at fragmentStart+1, so the root itself is never hoisted and the
                        // result is a proper subtree.
                        fragmentStart = 
                            (int) (rand.nextDouble()*(length-1));
                    }
                    fragmentEnd = Utils.getEndOfFragment(nodes, 
                            fragmentStart);
                    
                    //build the new tree from the fragment on the old one
                    for(int i = fragmentStart+1; i <= fragmentEnd; i++){
                        newNodes.add(nodes.get(i));
                    }
                    //finally I compute the change in size resulting from
                    //this mutation
                    double difs = newNodes.size() - length;

                    //add the result in the transmission information
                    if (collectTransmissionInfo){
                        int[] fragmentDepths = Utils.getFragmentDepths(nodes, 
                                fragmentStart, 
                                Utils.getEndOfFragment(nodes, fragmentStart));
                        double[] info = {2,depth,fragmentDepths[0],
                            fragmentDepths[1] - fragmentDepths[0],difs};
                        transmissionInfo.add(info);
                    }
                    
                    break;
                }
                case SWAP:{
                    //find the points in this individual containing a 
                    //two-argument functions
                    v = new Vector();
                    for(int i = 0; i < nodes.size(); i++){
                        if(nodes.get(i) instanceof TwoInputFunction){
                            v.add(i);
                        }
                    }
                    
                    //no two-argument functions in the individual
                    if (v.size() == 0){
                        if (collectTransmissionInfo){
                            double[] info = {-1.0,depth,0.0,0.0,0.0};
                            transmissionInfo.add(info);
                        }
                        return new Individual(nodes, inputs, constants);
                    }
                    
                    //determine which two-argument function are
                    //non-commutative
                    w = new Vector();
                    Function f;
                    for(int i = 0; i < functions.length; i++){
                        f = functions[i];
                        if(f instanceof TwoInputFunction){
                            // The check covers only the function set; a chosen node may still be
                            // commutative, in which case the swap leaves the value unchanged.
                            if(!((TwoInputFunction) f).isCommutative()){
                                w.add((TwoInputFunction) f);
                            }
                        }
                    }
                    
                    //if all two-argument functions are commutative then
                    //there is nothing to do, so pass down the original
                    //individual
                    if (w.size() == 0){
                        if (collectTransmissionInfo){
                            double[] info = {-1.0,depth,0.0,0.0,0.0};
                            transmissionInfo.add(info);
                        }
                        return new Individual(nodes, inputs, constants);
                    }
                    
                    //select one of the candidates at random
                    int modificationPoint;
                    int modificationPointEnd;
                    if (useExpectedDepth){
                        modificationPoint = 
                            individual.getModificationPointFromPoissonDistribution(
                            expectedDepth,v,true);
                    } else {
                        modificationPoint = (Integer) v.get((int)
                            (rand.nextDouble()*v.size()));
                    }
                    //find the range of their arguments
                    int modificationPointStart = Utils.getEndOfFragment(
                            nodes, modificationPoint);
                    modificationPointEnd = Utils.getEndOfFragment(nodes, 
                            modificationPointStart);

                    //build the new tree as follow:
                    //add all the nodes before the first node of
                    //the selected two-argument function
                    for(int i = 0; i <= modificationPoint; i++){
                        newNodes.add(nodes.get(i));
                    }
                    //add all the nodes in the second operand of the
                    //selected node
                    for(int i = modificationPointStart + 1;
                        i <= modificationPointEnd; i++){
                        newNodes.add(nodes.get(i));
                    }
                    //add all the nodes in the first operand of the
                    //selected node
                    for(int i = modificationPoint + 1;
                        i <= modificationPointStart; i++){
                        newNodes.add(nodes.get(i));
                    }
                    //add the remainder nodes in the old structure
                    for(int i = modificationPointEnd+1;
                        i < nodes.size(); i++){
                        newNodes.add(nodes.get(i));
                    }
                    
                    //finally I compute the change in size resulting from
                    //this mutation
                    double difs = newNodes.size() - length;

                    //add the result in the transmission information
                    if (collectTransmissionInfo){
                        int[] fragmentDepths = Utils.getFragmentDepths(nodes, 
                                modificationPoint-1, 
                                Utils.getEndOfFragment(nodes, 
                                modificationPoint-1));
                        double[] info = {5,depth,fragmentDepths[0],
                            fragmentDepths[1] - fragmentDepths[0],difs};
                        transmissionInfo.add(info);
                    }
                    
                    break;
                }
                case POINT_REPLACEMENT: {
                    
                    
                    //randomly select a node within the individual
                    
                    int replacementPoint=0;
                    if (useExpectedDepth){
                        replacementPoint = 
                            individual.getModificationPointFromPoissonDistribution(
                            expectedDepth,true);
                    } else {
                        // Unlike the other operators, any node may be chosen here, including the
                        // root.
                        replacementPoint = (int) (rand.nextDouble() *
                            length);
                    }

                    //get the type of the chosen object
                    //and make a list of replacement with the same type
                    
                    //it is necessary to take in account the number of inputs
                    //in a function
                    v = new Vector();
                    // Replacements keep the node's arity, so the tree's shape and length are
                    // unchanged.
                    if(nodes.get(replacementPoint) instanceof Terminal){
                        for(int i = 0; i < inputs.length; i++){
                            v.add(inputs[i]);
                        }
                        for(int i = 0; i < constants.length; i++){
                            v.add(constants[i]);
                        }
                    } else if(nodes.get(replacementPoint) instanceof
                            OneInputFunction){
                        for(int i = 0; i < functions.length; i++){
                            if(functions[i] instanceof OneInputFunction){
                                v.add(functions[i]);
                            }
                        }
                    } else if(nodes.get(replacementPoint) instanceof
                            TwoInputFunction){
                        for(int i = 0; i < functions.length; i++){
                            if(functions[i] instanceof TwoInputFunction){
                                v.add(functions[i]);
                            }
                        }
                    }
                    
                    //select replacement
                    int point = (int) (rand.nextDouble() * v.size());
                    
                    //build mutated structure
                    for(int i = 0; i < length; i++){
                        if(i == replacementPoint){
                            newNodes.add(v.get(point));
                        } else {
                            newNodes.add(nodes.get(i));
                        }
                    }
                    
                    //finally I compute the change in size resulting from
                    //this mutation
                    double difs = newNodes.size() - length;

                    //add the result in the transmission information
                    if (collectTransmissionInfo){
                        int[] fragmentDepths = Utils.getFragmentDepths(
                                nodes,replacementPoint - 1, 
                                Utils.getEndOfFragment(nodes, 
                                replacementPoint - 1));
                        double[] info = {1,depth,fragmentDepths[0],
                            fragmentDepths[1] - fragmentDepths[0],difs};
                        transmissionInfo.add(info);
                    }
                   
                    break;
                }
                default:{
                    break;
                }
            }

            //finally construct the mutated individual
            dummyIndividual = new Individual(newNodes, inputs, constants);
        }
        return dummyIndividual;
    }

    public void setConstantMutationStepSize(double s){
        this.constantMutationStep = s;
    }
    
    public double getConstantMutationStepSize(){
        return this.constantMutationStep;
    }
    
    public void setMaximumExpandDepth(int m){
        if (m > 0){
            this.maximumExpandDepth = m;
        } else {
            System.err.println("Attempt to set non-positive maximumExpandDepth.");
        }
    }
    
    public int getMaximumExpandDepth(){
        return this.maximumExpandDepth;
    }
    
    public void setMaximumReplacementDepth(int m){
        if (m > 0){
            this.maximumReplacementDepth = m;
        } else {
            System.err.println("Attempt to set non-positive maximumReplacmentDepth.");
        }
    }
    
    public int getMaximumReplacementDepth(){
        return this.maximumReplacementDepth;
    }
    
    public MutationOperator[] getMutationOperators(){
        return this.operators;
    }
}
