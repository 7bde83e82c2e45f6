package ralleLia.gp.io;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

/**
 * This class is used to read in data in the form of a spreadsheet
 * based on one worksheet.
 */

public class ExcelReader
{
    /**
    * Read an Excel worksheet into a NumericData object.
    *
    * @param wbk_name Excel workbook name to open.
    * @param wks_name Name of the worksheet within the workbook.
    * @param hasLabels if labels are included in the worksheet (in the first column)
    * @return worksheet values as a NumericData object, or null on error.
    */
    public static NumericData readWorksheet(String wbk_name, String wks_name, boolean hasLabels)
    {
        Connection con = null;
        Statement st = null;
        String columnNames[] = null;
        double dataValues[][] = null;
        Vector<double[]> vt = new Vector<double[]>();
        int columns = 0;
        int rows = 0;
        String[] stringLabels = null;
        Vector<String> labels = new Vector<String>();
        try
        {
            // This loads the JDBC-ODBC bridge driver by name; the call throws where the driver is
            // absent, and the method then returns null.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");

            // The workbook name is used as the ODBC data source name, with an empty user and
            // password.
            con = DriverManager.getConnection("jdbc:odbc:"+wbk_name, "", "");
            st = con.createStatement();
            // closing brackets in the sheet name are doubled so it stays one identifier
            ResultSet rs = st.executeQuery("select * from ["+String.valueOf(wks_name).replace("]", "]]")+"$];");
            ResultSetMetaData rsmd = rs.getMetaData();

            columns = rsmd.getColumnCount();
            // When labels are present, the first column holds them and is left out of the data.
            if (hasLabels)
                columns--;

            columnNames = new String[columns];
            // Result set columns are 1-based; with labels, every data column is shifted one to the
            // right.
            for (int i=1;i<=columns;i++)
            {
                if (hasLabels)
                    columnNames[i-1] = rsmd.getColumnName(i+1);
                else
                    columnNames[i-1] = rsmd.getColumnName(i);
            }

            while (rs.next())
            {
                double temp[] = new double[columns];
                if (hasLabels)
                {
                    labels.add(rs.getString(1));
                    for (int i=1;i<=columns;i++)
                        temp[i-1] = rs.getDouble(i+1);
                }
                else
                {
                    for (int i=1;i<=columns;i++)
                        temp[i-1] = rs.getDouble(i);
                }
                vt.add(temp);
                rows++;
            }

            dataValues = new double[rows][columns];
            // The vector fills the preallocated array, replacing its rows with the stored row
            // arrays.
            vt.toArray(dataValues);

            if (hasLabels)
            {
                stringLabels = new String[labels.size()];
                for (int i=0;i<labels.size();i++)
                    stringLabels[i] = labels.get(i);
            }
            return new NumericData(columnNames, dataValues, stringLabels);
        }
        catch(Exception e)
        {
            // Every failure is printed and turned into a null return.
            System.err.println(e);
            return null;
        }
        finally
        {
            try
            {
                // If the connection was never made, st is null and the resulting exception is only
                // printed.
                st.close();
                con.close();
            }
            catch(Exception e)
            {
                System.err.println(e);
	    }
        }
    }
}
