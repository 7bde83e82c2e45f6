/*
 * Stand-in for the JDBC-ODBC bridge and an ODBC data source over an Excel workbook, which no Java
 * since 8 ships. It answers only what ralleLia.gp.io.ExcelReader calls: the data source name in
 * "jdbc:odbc:<name>" is the path of an .xls workbook, and "select * from [<sheet>$];" reads that
 * sheet with Apache POI, its first row as the column names and each later row as one record.
 */
package sun.jdbc.odbc;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class JdbcOdbcDriver implements Driver
{
    private static final String PREFIX = "jdbc:odbc:";

    static
    {
        try
        {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        final String workbook = url.substring(PREFIX.length());
        // Only createStatement and close are answered on the connection, and only executeQuery and
        // close on its statements; every other call throws SQLFeatureNotSupportedException, unlike
        // the real bridge.
        return proxy(Connection.class, (p, m, args) -> {
            if (m.getName().equals("createStatement"))
                return proxy(Statement.class, (p2, m2, args2) -> {
                    if (m2.getName().equals("executeQuery"))
                        return readSheet(workbook, sheetName((String) args2[0]));
                    return close(m2.getName());
                });
            return close(m.getName());
        });
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    /** The table name in "[name$]", with doubled closing brackets undone. */
    private static String sheetName(String sql) throws SQLException
    {
        int start = sql.indexOf('[');
        // The query is not run as SQL: only the sheet name between [ and $] is used, so any select
        // on a sheet returns every row and column, where the real bridge passes the statement to
        // the ODBC driver.
        int end = sql.lastIndexOf("$]");
        if (start < 0 || end < start)
            throw new SQLException("Only select * from [sheet$] is supported: " + sql);
        return sql.substring(start + 1, end).replace("]]", "]");
    }

    private static ResultSet readSheet(String workbook, String name) throws SQLException
    {
        final Vector<Object[]> rows = new Vector<Object[]>();
        try (FileInputStream in = new FileInputStream(workbook); HSSFWorkbook wb = new HSSFWorkbook(in))
        {
            Sheet sheet = wb.getSheet(name);
            if (sheet == null)
                throw new SQLException("No worksheet " + name + " in " + workbook);
            DataFormatter formatter = new DataFormatter();
            Row header = sheet.getRow(sheet.getFirstRowNum());
            int width = header == null ? 0 : header.getLastCellNum();
            for (Row row : sheet)
            {
                Object[] values = new Object[width];
                for (int i = 0; i < width; i++)
                {
                    Cell cell = row.getCell(i);
                    if (cell == null)
                        continue;
                    if (row != header && cell.getCellType() == CellType.NUMERIC)
                        values[i] = cell.getNumericCellValue();
                    else
                        values[i] = formatter.formatCellValue(cell);
                }
                rows.add(values);
            }
        }
        catch (IOException e)
        {
            throw new SQLException(e);
        }
        final Object[] names = rows.isEmpty() ? new Object[0] : rows.remove(0);
        final int[] cursor = { -1 };
        final ResultSetMetaData meta = proxy(ResultSetMetaData.class, (p, m, args) -> {
            if (m.getName().equals("getColumnCount"))
                return names.length;
            if (m.getName().equals("getColumnName"))
                return names[(Integer) args[0] - 1];
            throw new SQLFeatureNotSupportedException(m.getName());
        });
        return proxy(ResultSet.class, (p, m, args) -> {
            switch (m.getName())
            {
                case "getMetaData":
                    return meta;
                case "next":
                    return ++cursor[0] < rows.size();
                case "getString":
                case "getDouble":
                    // Columns are read only by their 1-based index; a column label in place of the
                    // index fails the Integer cast, whereas JDBC result sets accept labels too.
                    Object value = rows.get(cursor[0])[(Integer) args[0] - 1];
                    if (m.getName().equals("getString"))
                        return value == null ? null : value.toString();
                    if (value == null)
                        return 0.0;
                    return value instanceof Double ? value : Double.valueOf(((String) value).trim());
                default:
                    return close(m.getName());
            }
        });
    }

    /** Closing is all that is left to answer; every other member is not supported. */
    private static Object close(String method) throws SQLException
    {
        if (method.equals("close"))
            return null;
        throw new SQLFeatureNotSupportedException(method);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler)
    {
        return type.cast(Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
