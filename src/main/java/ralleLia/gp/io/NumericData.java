/*
 * Holds a table of rows by columns of doubles, with optional column names and row labels, and
 * rescales its columns linearly into a chosen range. Each normaliseData call that reads the
 * table's own data works out one offset and factor per column and keeps them in normFactors. The
 * later normaliseData(double[][]) and both denormaliseData methods reuse those stored factors, so
 * one of those normalising calls must come first, and the most recent one decides which factors
 * are applied.
 */
package ralleLia.gp.io;

/**
 * This class holds all the data that was passed in by
 * the user. Also performs data manipulation like normalisation
 * and scaling across an interval.
 */

public class NumericData
{
    /**
     * Column names, kept as given; the readers pass null when the file has no header.
     */
    private String[] names;
    private double[][] data;
    private String[] labels;
    /**
     * One {offset, factor} pair per normalised column, set by the latest normaliseData call that
     * scans the data; null until then.
     */
    private double[][] normFactors;
    private int dimensionality;
    private int dataLength;

    /**
     * Main constructor
     * @param names the variable names (if needed)
     * @param data the data itself
     * @param labels the labels of the data
     */

    public NumericData(String[] names, double[][] data, String[] labels)
    {
        this.names = names;
        this.data = data;
        this.labels = labels;
        dataLength = data.length;
        // The width is taken from the first row, so an empty data array fails here and all rows
        // are assumed to have this length.
        dimensionality = data[0].length;
    }

    public double[][] getData()
    {
        return this.data;
    }

    /**
     * Builds a new array holding only the chosen columns, in the order given; an index may repeat,
     * and the stored data is left untouched.
     */
    public double[][] getData(int[] indices)
    {
        int ind_length = indices.length;
        double[][] newData = new double[dataLength][ind_length];
        for (int i=0;i<dataLength;i++)
        {
            for (int j=0;j<ind_length;j++)
                newData[i][j] = data[i][indices[j]];
        }
        return newData;
    }

    public int getDataLength()
    {
        return this.dataLength;
    }

    public int getDimensionality()
    {
        return this.dimensionality;
    }

    public String[] getNames()
    {
        return this.names;
    }

    public String[] getLabels()
    {
        return this.labels;
    }

    public double[][] normaliseData()
    {
        return normaliseData(-1.0, 1.0);
    }

    /**
     * Maps each column so its minimum becomes newMin and its maximum becomes newMax, through value
     * * factor - offset, and returns a new array.
     */
    public double[][] normaliseData(double newMin, double newMax)
    {
        double[][] results = new double[dataLength][dimensionality];
        normFactors = new double[dimensionality][2];
        double maxVal, minVal, factor, offset;
        for (int j=0;j<dimensionality;j++)
        {
            maxVal = -Double.MAX_VALUE;
            minVal = Double.MAX_VALUE;
            for (int i=0;i<dataLength;i++)
            {
                if (data[i][j]>maxVal)
                    maxVal = data[i][j];
                if (data[i][j]<minVal)
                    minVal = data[i][j];
            }
            // With column minimum 0, maximum 10 and range -1 to 1: factor = 2 / 10 = 0.2 and
            // offset = (10 * 0.2 - 0) / 2 = 1, so 0 maps to -1 and 10 maps to 1.
            factor = (newMax-newMin) / (maxVal-minVal);
            offset = (((maxVal+minVal)*factor)-(newMax+newMin)) / 2.0;
            normFactors[j] = new double[] {offset, factor};
        }
        for (int j=0;j<dimensionality;j++)
        {
            for (int i=0;i<dataLength;i++)
                results[i][j] = (data[i][j] * normFactors[j][1]) - normFactors[j][0];
        }
        return results;
    }

    public double[][] normaliseData(int[] indices)
    {
        return normaliseData(-1,1,indices);
    }

    /**
     * Same mapping but only over the chosen columns; normFactors is then indexed by position in
     * indices, not by original column number.
     */
    public double[][] normaliseData(double newMin, double newMax, int[] indices)
    {
        int ind_length = indices.length;
        double[][] results = new double[dataLength][ind_length];
        normFactors = new double[ind_length][2];
        double maxVal, minVal, factor, offset;
        for (int j=0;j<ind_length;j++)
        {
            maxVal = -Double.MAX_VALUE;
            minVal = Double.MAX_VALUE;
            for (int i=0;i<dataLength;i++)
            {
                if (data[i][indices[j]]>maxVal)
                    maxVal = data[i][indices[j]];
                if (data[i][indices[j]]<minVal)
                    minVal = data[i][indices[j]];
            }
            factor = (newMax-newMin) / (maxVal-minVal);
            offset = (((maxVal+minVal)*factor)-(newMax+newMin)) / 2.0;
            normFactors[j] = new double[] {offset, factor};
        }
        for (int j=0;j<ind_length;j++)
        {
            for (int i=0;i<dataLength;i++)
                results[i][j] = (data[i][indices[j]] * normFactors[j][1]) - normFactors[j][0];
        }
        return results;
    }

    /**
     * Scales unseen rows with the stored factors, so the earlier call must have covered every
     * column; newData rows need at least dimensionality entries.
     */
    public double[][] normaliseData(double[][] newData)
    {
        int size = newData.length;
        double[][] results = new double[size][this.dimensionality];
        for (int j=0;j<this.dimensionality;j++)
        {
            for (int i=0;i<size;i++)
                results[i][j] = newData[i][j]*normFactors[j][1] - normFactors[j][0];
        }
        return results;
    }

    /**
     * Undoes the mapping with (value + offset) / factor; column j of oldData is paired with
     * normFactors[j].
     */
    public double[][] denormaliseData(double[][] oldData)
    {
        int size1 = oldData.length;
        int size2 = oldData[0].length;
        double[][] results = new double[size1][size2];
        for (int i=0;i<size1;i++)
        {
            for (int j=0;j<size2;j++)
                results[i][j] = (oldData[i][j] + normFactors[j][0]) / normFactors[j][1];
        }
        return results;
    }

    /**
     * Treats arr as one row: element j is restored with the factors of column j.
     */
    public double[] denormaliseData(double[] arr, int dim)
    {
        int size = arr.length;
        double[] temp = new double[size];
        for (int j=0;j<size;j++)
            temp[j] = (arr[j] + normFactors[j][0]) / normFactors[j][1];
        return temp;
    }
}
