package ralleLia.gp.io;

import ralleLia.gp.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * This class provides methods to read a general-delimited
 * text file. This is useful for reading in any format of file
 * and it will split the file according to a given delimiter
 * and add all data to a internal format such as a NumericData object
 * which is used throughout the library.
 */

public class TextReader
{
    /**
     * This function reads in a general delimited file. The first
     * line is taken as a header if it is not numeric. All the
     * columns apart from the label column are expected to be in
     * numeric form. If hasLabels is set, the first column is read
     * as the labels.
     * @param filename filename of the file to be parsed
     * @param delimiter the delimiter of the file (for example ",")
     * @param hasLabels whether the data has labels as the first object or not
     * @throws FileNotFoundException
     * @throws IOException
     * @throws NumberFormatException
     * @return a NumericData object from the file information
     */

    public static NumericData readFile(String filename, String delimiter, boolean hasLabels) throws FileNotFoundException, IOException, NumberFormatException
    {
        // An empty file makes line null, and the trim call that follows throws.
        BufferedReader fbr = new BufferedReader(new FileReader(filename));
        String line = fbr.readLine();
        String[] s = line.trim().split(delimiter);
        String[] names = null;
        Vector<double[]> v1 = new Vector<double[]>();
        Vector<String> v2 = null;
        // The column count is fixed by the first line; longer later rows are truncated.
        int columns = s.length;
        int pos;
        if (hasLabels)
        {
            columns--;
            v2 = new Vector<String>();
        }
        double[] double_s = new double[columns];
        try
        {
            for (pos=0;pos<columns;pos++)
            {
                String val;
                if (hasLabels)
                {
                    try
                    {
                        // A missing trailing cell with labels present is replaced by "1".
                        val = s[pos+1].trim();
                    }
                    catch(Exception e)
                    {
                        System.err.println("EXCEPTION");
                        val = "1";
                    }
                }
                else
                    val = s[pos].trim();
                // Empty cells become NaN instead of failing to parse.
                if (val.equals(""))
                    double_s[pos] = Double.NaN;
                else
                    double_s[pos] = Double.parseDouble(val);
            }
            // The buffer is cloned because double_s is reused for every row.
            v1.add(double_s.clone());
            if (hasLabels)
                v2.add(s[0].trim());
        }
        catch(NumberFormatException e)
        {
            // The first line is taken as a header if any cell fails to parse, and is then not kept
            // as data.
            names = new String[columns];
            for (pos=0;pos<columns;pos++)
            {
                if (hasLabels)
                    names[pos] = s[pos+1];
                else
                    names[pos] = s[pos];
            }
        }
        line = fbr.readLine();
        while (line != null)
        {
            // Without labels, a short row throws an out-of-bounds exception, since there is no
            // catch on that branch.
            s = line.trim().split(delimiter);
            if (hasLabels)
                v2.add(s[0].trim());
            for (pos=0;pos<columns;pos++)
            {
                String val;
                if (hasLabels)
                {
                    try
                    {
                        val = s[pos+1].trim();
                    }
                    catch(Exception e)
                    {
                        System.err.println("EXCEPTION");
                        val = "1";
                    }
                }
                else
                    val = s[pos].trim();
                if (val.equals(""))
                    double_s[pos] = Double.NaN;
                else
                    double_s[pos] = Double.parseDouble(val);
            }
            v1.add(double_s.clone());
            line = fbr.readLine();
        }
        fbr.close();

        String[] label_s = null;
        if (hasLabels)
        {
            label_s = new String[v2.size()];
            for (int i=0;i<v2.size();i++)
                label_s[i] = v2.get(i);
        }

        double[][] data = new double[v1.size()][columns];
        v1.toArray(data);
        return new NumericData(names, data, label_s);
    }

    /**
     * This function reads in a general-delimited file where
     * the columns are of any format as the data is stored as Strings.
     * If hasNames is set, the first line is taken as the variable names.
     * If hasLabels is set, the first column is read as the labels.
     * @param filename filename of the file to be parsed
     * @param delimiter the delimiter of the file (for example ",")
     * @param hasNames whether the file has variable names or not
     * @param hasLabels whether the file has labels or not
     * @throws FileNotFoundException
     * @throws IOException
     * @return a StringData object from the file information
     */

    public static StringData readStringFile(String filename, String delimiter, boolean hasNames, boolean hasLabels)
    throws FileNotFoundException, IOException
    {
        BufferedReader fbr = new BufferedReader(new FileReader(filename));
        String line = fbr.readLine();
        String[] s = line.trim().split(delimiter);
        String[] names = null;
        int columns = s.length;
        Vector<String> v2 = null;
        if (hasLabels)
        {
            // With labels, the first cell of every line is a label and is not counted as a column.
            columns--;
            v2 = new Vector<String>();
        }
        String[] string_s = new String[columns];
        Vector<String[]> v1 = new Vector<String[]>();
        for (int i=0;i<columns;i++)
        {
            String val;
            if (hasLabels)
                val = s[i+1].trim();
            else
                val = s[i].trim();
            string_s[i] = val;
        }
        if (hasNames)
            names = string_s.clone();
        else
        {
            if (hasLabels)
                v2.add(s[0].trim());
            v1.add(string_s.clone());
        }
        line = fbr.readLine();
        int k = 0;
        while (line != null)
        {
            s = line.trim().split(delimiter);
            if (hasLabels)
                v2.add(s[0].trim());
            for (int j=0;j<columns;j++)
            {
                try
                {
                    String val;
                    if (hasLabels)
                        val = s[j+1].trim();
                    else
                        val = s[j].trim();
                    string_s[j] = val;
                }
                catch(ArrayIndexOutOfBoundsException aioobe)
                {
                    // A missing cell becomes null, so no value is kept from the previous row in
                    // the shared buffer.
                    if (j==columns-1)
                    {
                        System.err.println("TextReader: Last element is empty");
                    }
                    string_s[j] = null;
                }
            }
            v1.add(string_s.clone());
            line = fbr.readLine();
            k++;
            // Progress is printed to stderr every 1000 lines.
            if (k%1000==0)
                System.err.println("line " + k);
        }
        fbr.close();

        String[] label_s = null;
        if (hasLabels)
        {
            label_s = new String[v2.size()];
            for (int i=0;i<v2.size();i++)
                label_s[i] = v2.get(i);
        }
        String[][] data = v1.toArray(new String[v1.size()][columns]);
        return new StringData(names, data, label_s);
    }

    /**
     * This method randomises the lines
     * of a text file. This is most useful
     * in randomising a large data file before
     * using it in evolution or training.
     * The first line can be considered a
     * header line in which case it will remain
     * in the same position.
     * @param inputfile a file (with path) for the input file
     * @param outputfile the output file (with path)
     * @param noFirst whether to ignore the first row (header) in the randomisation process
     */

    public static void randomiseLines(String inputfile, String outputfile, boolean noFirst)
    {
        String line;
        BufferedReader file = null;
        BufferedWriter file2 = null;
        try
        {
            file = new BufferedReader(new FileReader(inputfile));
            file2 = new BufferedWriter(new FileWriter(new File(outputfile)));
            Vector<String> v = new Vector<String>();
            line = file.readLine();
            // An empty input gives an empty output.
            if (line == null)
                return;
            boolean firstLine = true;
            // The header is written out first and kept out of the shuffle. Blank lines are dropped
            // only after the first line.
            if (noFirst)
            {
                file2.write(line);
                firstLine = false;
            }
            else
                v.add(line);
            line = file.readLine();
            while (line!=null)
            {
                if (!line.trim().equals(""))
                    v.add(line);
                line = file.readLine();
            }
            int size = v.size();
            int[] ran = Utils.getRandomIndices(size);
            for (int i=0;i<size;i++)
            {
                // The newline goes before each line except the first, so the file has no trailing
                // newline.
                if (firstLine)
                    firstLine = false;
                else
                    file2.newLine();
                file2.write(v.get(ran[i]));
            }
        }
        catch(IOException e) { e.printStackTrace(); }
        finally
        {
            try
            {
                // Either file may not have been opened.
                if (file != null)
                    file.close();
                if (file2 != null)
                {
                    file2.flush();
                    file2.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // A failure while closing ends the whole process.
                System.exit(1);
            }
        }
    }

    /**
     * This function removes any duplicate lines
     * from a file, including the first occurrence.
     * It can also treat lines with the same key
     * (the first column) as duplicates.
     * @param inputfile input file (with path)
     * @param outputfile file where no duplicates are (with path)
     * @param useKeys whether lines with the same first column count as duplicates
     * @param delimiter the delimiter of the file (for example ",")
     * @throws IOException
     */

    public static void removeDuplicates(String inputfile, String outputfile, boolean useKeys, String delimiter) throws IOException
    {
        String line;
        BufferedReader file = new BufferedReader(new FileReader(inputfile));

        Vector<String> v = new Vector<String>();
        Vector<String> v2 = new Vector<String>();
        line = file.readLine();
        while (line!=null)
        {
            if (useKeys)
            {
                // Here the delimiter is a regular expression, and the key is the first field of
                // the line.
                String[] splits = line.split(delimiter);
                v2.add(splits[0]);
            }
            v.add(line);
            line = file.readLine();
        }
        file.close();

        int size = v.size();
        boolean[] dup = new boolean[size];
        for (int i=0;i<size;i++)
        {
            // This is a quadratic scan; lines already marked as duplicates are skipped as the
            // outer line.
            if (!dup[i])
            {
                for (int j=i+1;j<size;j++)
                {
                    if ((useKeys&&v2.get(i).equals(v2.get(j))) || v.get(i).equals(v.get(j)))
                    {
                        // Both copies are marked, so no instance of a duplicated line or key
                        // survives.
                        dup[i] = true;
                        dup[j] = true;
                    }
                }
            }
        }

        BufferedWriter file2 = new BufferedWriter(new FileWriter(new File(outputfile)));
        boolean notWritten = true;
        for (int i=0;i<size;i++)
        {
            if (dup[i])
                continue;
            if (notWritten)
                notWritten = false;
            else
                file2.newLine();
            file2.write(v.get(i));
        }
        file2.flush();
        file2.close();
    }
}
