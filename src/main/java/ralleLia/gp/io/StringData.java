/*
 * Holds a table of text cells with optional column names and row labels, and turns chosen columns
 * into a NumericData. Cells are either parsed as numbers or looked up in a caller's table of
 * numeric codes. getNumericIndices picks the columns that can be parsed, which callers can pass
 * back to the parsing conversion. The labels array is handed to the new object as is, not copied.
 */
package ralleLia.gp.io;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class holds data which is not in numeric form.
 * Data can be turned into numeric form by parsing it or by
 * mapping each value to a number.
 */

public class StringData
{
    private String[] names;
    private String[][] data;
    private String[] labels;
    private int dimensionality;
    private int dataLength;

    /**
     * Main constructor
     * @param names the variable names (if available)
     * @param data the data itself
     * @param labels the data labels
     */

    public StringData(String[] names, String[][] data, String[] labels)
    {
        this.names = names;
        this.data = data;
        this.labels = labels;
        dataLength = data.length;
        // The width comes from the first row, so an empty data array fails here.
        dimensionality = data[0].length;
    }

    public String[][] getData()
    {
        return this.data;
    }

    public String[] getNames()
    {
        return this.names;
    }

    public String[] getLabels()
    {
        return this.labels;
    }

    /**
     * Parses every chosen cell; any cell that is not a number throws NumberFormatException. Names
     * follow the same column order as indices.
     */
    public NumericData toNumericData(int[] indices) throws NumberFormatException
    {
        int len = indices.length;
        double[][] newData = new double[dataLength][len];
        for (int i=0;i<dataLength;i++)
        {
            for (int j=0;j<len;j++)
                newData[i][j] = Double.parseDouble(data[i][indices[j]]);
        }
        String[] newNames = null;
        if (this.names!=null)
        {
        	newNames = new String[len];
        	for (int i=0;i<len;i++)
        		newNames[i] = this.names[indices[i]];
        }
        System.err.println("Returning data");
        return new NumericData(newNames, newData, labels);
    }

    /**
     * Each cell is replaced by its value in addHash; a cell with no entry gives null, which throws
     * NullPointerException when unboxed to double.
     */
    public NumericData toNumericData(int[] indices, Hashtable<String,Double> addHash)
    {
        int len = indices.length;
        double[][] newData = new double[dataLength][len];
        for (int i=0;i<dataLength;i++)
        {
            for (int j=0;j<len;j++)
                newData[i][j] = addHash.get(data[i][indices[j]]);
        }
        String[] newNames = null;
        if (this.names!=null)
        {
        	newNames = new String[len];
        	for (int i=0;i<len;i++)
        		newNames[i] = this.names[indices[i]];
        }
        return new NumericData(newNames, newData, labels);
    }

    /**
     * A column counts as numeric when its cell in the second row (index 1) parses, so the table
     * needs at least two rows and later rows are not checked.
     */
    public int[] getNumericIndices()
    {
        Vector<Integer> vector = new Vector<Integer>();
        for (int i=0;i<dimensionality;i++)
        {
            try
            {
                Double.parseDouble(data[1][i]);
                vector.add(i);
            }
            catch(NumberFormatException e) { }
        }
        int size = vector.size();
        int[] indices = new int[size];
        for (int i=0;i<size;i++)
            indices[i] = vector.get(i);
        return indices;
    }

    public int getDimensionality()
    {
        return this.dimensionality;
    }

    public int getDataLength()
    {
        return this.dataLength;
    }
}
