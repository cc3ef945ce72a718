/*
 * Exports every row of the OA_PLAN_ODS.VW_EXPORT_DATA view into a pipe-delimited file named
 * Import_Data.csv in the working directory. createFile opens its own JDBC connection, runs the
 * query, streams the result set through a Super CSV result-set writer using the PIPE preference,
 * then closes the writer and the connection.
 */
package brilaTo;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvResultSetWriter;
import org.supercsv.io.ICsvResultSetWriter;
import org.supercsv.prefs.CsvPreference;

public class CreateData {
	private static final CsvPreference PIPE = new CsvPreference.Builder('"', '|', "\n").build();
	
    public static void createFile(String dbUrl, String username, String pwd, String dim, String cube) throws IOException {
		
		try {
	    	String sql = "select * from OA_PLAN_ODS.VW_EXPORT_DATA";
	    	Connection con1 = DriverManager.getConnection(dbUrl, username, pwd);
	    	Statement s1 = con1.createStatement();
	    	ResultSet rs = s1.executeQuery(sql);
	    	// FileWriter truncates any existing Import_Data.csv, so each call replaces the
	    	// previous export.
	    	ICsvResultSetWriter rsw = new CsvResultSetWriter(new FileWriter("Import_Data.csv"), PIPE);
	

	    	final CellProcessor[] processors = getProcessors();
	    	rsw.write(rs, processors);
	    	rsw.close();
	    	con1.close();
			
			
		} catch (SQLException e) {
            // SQL and I/O failures are rethrown unchecked, so the declared IOException never
            // escapes this method.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } 
    	
	}
    
    
    /**
     * Optional passes a null cell through instead of rejecting it; the writer expects one
     * processor per column of the view.
     */
    private static CellProcessor[] getProcessors() {
        final CellProcessor[] processors = new CellProcessor[] {
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        };

        return processors;
    }
    
}
