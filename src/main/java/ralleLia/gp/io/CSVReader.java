package ralleLia.gp.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class contains function for reading in data from a CSV
 * (comma-separated value) file. All the individual methods
 * called here are actually in the TextReader class which is
 * used for reading in any general-delimited file.
 * 
 * @see ralleLia.gp.io.TextReader
 */

public class CSVReader
{
    /**
     * This function reads in a CSV file. The first line is
     * taken as a header if it is not numeric. All the columns
     * apart from the label column are expected to be in numeric form.
     * If hasLabels is set, the first column is read as the labels.
     * @param filename the filename (with path) of the data file
     * @param hasLabels whether the data has labels in the first column or not
     * @return a NumericData object from the file information
     */

    public static NumericData readFile(String filename, boolean hasLabels) throws FileNotFoundException, IOException, NumberFormatException
    {
        // The comma is passed to String.split as a regular expression; a comma has no special
        // meaning there.
        return TextReader.readFile(filename, ",", hasLabels);
    }

    /**
     * This reads every cell as a string, so non-numeric columns are kept. The first line is used
     * as the names only when hasNames is set.
     */
    public static StringData readStringFile(String filename, boolean hasNames, boolean hasLabels)
    throws FileNotFoundException, IOException
    {
        return TextReader.readStringFile(filename, ",", hasNames, hasLabels);
    }

    /**
     * This function removes any duplicate lines
     * from a file, including the first occurrence.
     * It can also treat lines with the same key
     * (the first column) as duplicates.
     * @param inputfile input file (with path)
     * @param outputfile file where no duplicates are (with path)
     * @param useKeys whether lines with the same first column count as duplicates
     * @throws IOException
     * @see ralleLia.gp.io.TextReader
     */

    public static void removeDuplicates(String inputfile, String outputfile, boolean useKeys) throws IOException
    {
        // Every copy of a duplicated line is dropped, including its first occurrence.
        TextReader.removeDuplicates(inputfile, outputfile, useKeys, ",");
    }
}
