package ralleLia.gp.io;

import ralleLia.gp.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * CSVWriter provides methods to write CSV files either from arrays
 * containing the data and labels or from NumericData objects.
 */

public class CSVWriter
{
    /**
     * Write out the NumericData object in a CSV file format.
     * @param filename the filename of the output file (with path)
     * @param ndata the NumericData object containing all the data including labels and variable names
     * @param shuffle whether to shuffle the data or not
     * @param newMin the minimum of the value after normalisation (if required)
     * @param newMax the maximum of the value after normalisation (if required)
     * @throws IOException
     */

    public static void writeFile(String filename, NumericData ndata, boolean shuffle, double newMin, double newMax) throws IOException
    {
        // The normalised values are written, while the names and labels come unchanged from ndata.
        writeFile(filename, ndata.getNames(), ndata.getLabels(), ndata.normaliseData(newMin, newMax), shuffle);
    }

    /**
     * Write out the NumericData object in a CSV file format.
     * @param filename the filename of the output file (with path)
     * @param ndata the NumericData object containing all the data including labels and variable names
     * @param shuffle whether to shuffle the data or not
     * @throws IOException
     */

    public static void writeFile(String filename, NumericData ndata, boolean shuffle) throws IOException
    {
        writeFile(filename, ndata.getNames(), ndata.getLabels(), ndata.getData(), shuffle);
    }

    /**
     * Write out the data and labels in a CSV file format.
     * @param filename the filename of the output file (with path)
     * @param names the variable names (if available)
     * @param labels the data labels
     * @param data the data
     * @param shuffle whether to shuffle the data or not
     * @throws IOException
     */

    public static void writeFile(String filename, String[] names, String[] labels, double[][] data, boolean shuffle) throws IOException
    {
        // The random permutation is drawn even when shuffle is false, in which case it goes
        // unused.
        int size = data.length;
        int[] ran = Utils.getRandomIndices(size);
        BufferedWriter out = new BufferedWriter(new FileWriter(new File(filename)));
        String output = "";
        if (names!=null)
        {
            // Names are separated by commas, and the header starts with an empty cell only above
            // a label column.
            for (int j=0;j<names.length;j++)
                output += ((j>0 || labels!=null) ? "," : "") + names[j];
            out.write(output);
            out.newLine();
        }
        for (int i=0;i<size;i++)
        {
            output = "";
            if (labels!=null)
            {
                // With shuffle on, the label and the data of a row share the index ran[i], so they
                // stay paired.
                if (shuffle)
                    output += (labels[ran[i]] + ",");
                else
                    output += (labels[i] + ",");
            }
            if (shuffle)
                output+=data[ran[i]][0];
            else
                output+=data[i][0];
            // The column count is taken from the unshuffled row i; this assumes all rows have the
            // same length.
            for (int j=1;j<data[i].length;j++)
            {
                if (shuffle)
                    output += ("," + data[ran[i]][j]);
                else
                    output += ("," + data[i][j]);
            }
            out.write(output);
            out.newLine();
        }
        // A write exception skips the close call, leaving the file open.
        out.flush();
        out.close();
    }

    /**
     * Write out the data and labels in a CSV file format after they are normalised to a new range.
     * @param filename the filename of the output file (with path)
     * @param names the variable names (if available)
     * @param labels the data labels
     * @param ndata the NumericData object holding the data
     * @param shuffle whether to shuffle the data or not
     * @param newMin the minimum of the value after normalisation
     * @param newMax the maximum of the value after normalisation
     * @throws IOException
     */

    public static void writeFile(String filename, String[] names, String[] labels, NumericData ndata, boolean shuffle, double newMin, double newMax) throws IOException
    {
        // Normalising here also replaces ndata's stored normalisation factors.
        double[][] data = ndata.normaliseData(newMin, newMax);
        int size = data.length;
        int[] ran = Utils.getRandomIndices(size);
        BufferedWriter out = new BufferedWriter(new FileWriter(new File(filename)));
        String output = "";
        if (names!=null)
        {
            for (int j=0;j<names.length;j++)
                output += ((j>0 || labels!=null) ? "," : "") + names[j];
            out.write(output);
            out.newLine();
        }
        for (int i=0;i<size;i++)
        {
            output = "";
            if (labels!=null)
            {
                if (shuffle)
                    output += (labels[ran[i]] + ",");
                else
                    output += (labels[i] + ",");
            }
            if (shuffle)
                output+=data[ran[i]][0];
            else
                output+=data[i][0];
            for (int j=1;j<data[i].length;j++)
            {
                if (shuffle)
                    output += ("," + data[ran[i]][j]);
                else
                    output += ("," + data[i][j]);
            }
            out.write(output);
            out.newLine();
        }
        out.flush();
        out.close();
    }
}
