package ralleLia.gp;

/**
 * Fitness sharing: each individual's share value starts at 1 and grows by a kernel term for every
 * other individual closer than nicheSize, so crowded niches get larger share values.
 */
public class FitnessShare 
{
    public enum FitnessShareFunction
    {
        COUNT,
        QUADRATIC,
        TRIANGULAR,
        SQRT
    }
    public enum ShareType
    {
        GENE_DISTANCE,
        OBJECTIVE_FUNCTION        
    }
    

    private FitnessShareFunction shareFunction = FitnessShareFunction.TRIANGULAR;
    private double nicheSize;

    public FitnessShare(double size, FitnessShareFunction shareFunction) 
    {
        // The niche size is stored as an absolute value here, but setNicheSize stores its argument
        // unchanged.
        this.nicheSize = Math.abs(size);
        this.shareFunction = shareFunction;
    }

    /**
     * Each pair is visited once and its share is added to both members, so the result is
     * symmetric. An empty array returns an empty array, and a single value returns {1.0}.
     */
    public double[] getShareValuesFromSingleObjective(double[] values)
    {
        int length = values.length;
        double[] shareValues = new double[length];
        for (int i=0;i<length;i++)
        {
            // The 1.0 start stands for the individual's share with itself, because distance zero
            // always gives a kernel value of 1.
            shareValues[i] += 1.0;
            for (int j=i+1; j<length ;j++)
            {
                double individualShare = this.getIndividualShare(Math.abs(values[i]-values[j]));
                shareValues[i] += individualShare;
                shareValues[j] += individualShare;

            }
        }
        return shareValues;
    }
    
    /**
     * Returns the share value for an individual in the array of values
     * @param values array of values
     * @param i index of individual to get sharing value of
     * @return sharing value for individual
     */
    public double getShareValuesFromSingleObjective(double[] values, int i)
    {
        int length = values.length;
        double share = 1.0;
        // Same sum as the array version but for one index; costs O(n) per call instead of O(n^2)
        // for all.
        for (int j=0; j<length ;j++)
        {
            if (j != i)
            {
                double individualShare = this.getIndividualShare(Math.abs(values[j]-values[i]));
                share += individualShare;
            }
        }
        return share;
    }

    public void setNicheSize(double nicheSize)
    {
        this.nicheSize = nicheSize;
    }

    public double getNicheSize()
    {
        return nicheSize;
    }

    public double[] getShareValuesFromMultipleObjectives(double[][] values, double[] weights)
    {
        int length = values.length;
        double[] shareValues = new double[length];
        for (int i=0;i<length;i++)
        {
            shareValues[i] += 1.0;
            for (int j=i+1; j<length ;j++)
            {
                double distance = 0.0;
                // weights apply per objective
                if (weights != null && weights.length == values[i].length)
                {
                    distance = this.getDistance(values[i], values[j], weights);
                }
                else
                {
                     distance = this.getDistance(values[i], values[j]);
                }
                
                double individualShare = this.getIndividualShare(distance);
                shareValues[i] += individualShare;
                shareValues[j] += individualShare;

            }
        }
        return shareValues;
    }

    /**
     * Returns the share values given an array of squared distances
     * @param squaredDistances a 2D array of squared distances between elements
     * @return the share values
     */
    public double[] getShareValuesFromSquaredDistances(double[][] squaredDistances)
    {
        int length = squaredDistances.length;
        double[] shareValues = new double[length];
        for (int i=0;i<length;i++)
        {
            shareValues[i] += 1.0;
            for (int j=i+1; j<length ;j++)
            {
                // Only the upper triangle [i][j] with j > i is read, so the lower triangle and the
                // diagonal may hold anything.
                double individualShare = this.getIndividualShare( Math.sqrt(squaredDistances[i][j]) );
                shareValues[i] += individualShare;
                shareValues[j] += individualShare;
            }
        }
        return shareValues;
    }
    
    
    /**
     * Returns the share value for a single element in the squared distances matrix.
     * @param squaredDistances a 2D array of squared distances between elements
     * @param index index of the element to get the share value of
     * @return the share value for index
     */
    public double getShareValuesFromSquaredDistances(double[][] squaredDistances, int index)
    {
        int length = squaredDistances.length;
        double share = 1.0;
        //Ignore diagonal elements
        for (int i=0;i<length;i++)
        {   
            // Reads the upper-triangle entry for each pair, the same cells the full-array version
            // uses, so both overloads agree.
            if (i > index) //  top triangle
                share += this.getIndividualShare( Math.sqrt(squaredDistances[index][i]) );
            else if  (i < index) //  bottom triangle
                share += this.getIndividualShare( Math.sqrt(squaredDistances[i][index]) );
        }
        return share;                
    }
    
    /**
     * Euclidean distance over the length of d; e must be at least as long as d.
     */
    private double getDistance(double d[], double e[])
    {
        double sum = 0.0;
        for (int i=0; i<d.length ;i++)
        {
            sum += Math.pow(d[i]-e[i], 2);
        }
        return Math.sqrt(sum);
    }
    
    private double getDistance(double d[], double e[], double[] weights)
    {
        double sum = 0.0;
        for (int i=0; i<d.length ;i++)
        {
            // Each weight scales its objective's difference before squaring. For example, weight 2
            // and difference 0.5 add 1.0.
            sum += Math.pow(weights[i]*(d[i]-e[i]), 2);
        }
        return Math.sqrt(sum);
    }

    /**
     * Every kernel is 0 at or beyond nicheSize. With nicheSize 2 and distance 1: COUNT gives 1,
     * TRIANGULAR 0.5, QUADRATIC 0.75, SQRT about 0.293.
     */
    private double getIndividualShare(double distance)
    {
        switch (this.shareFunction)
        {
            case COUNT:
                return (distance < this.nicheSize) ? 1.0 : 0.0;
            case TRIANGULAR: 
                return (distance < this.nicheSize) ? ((nicheSize - distance)/nicheSize): 0.0;
            case QUADRATIC:
                return (distance < this.nicheSize) ? (1.0 - Math.pow((distance/nicheSize), 2)) : 0.0;
            case SQRT:
                return (distance < this.nicheSize) ? (1.0 - Math.sqrt( (distance/nicheSize) ) ) : 0.0;
            default:
                System.err.println("Unknown Sharing Function");
                return 0.0;
        }
    }

    @Override
    public String toString()
    {
        return "niches size: " +nicheSize + "share function: " + shareFunction;
    }
}
