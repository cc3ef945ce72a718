/*
 * Builds a pipe-delimited metadata file for one dimension. createFile first calls
 * updateMetaExportTable, which inserts a snapshot of the dimension's members (name, parent,
 * default alias, data storage, the cube's aggregation value and the current time) into
 * OA_PLAN_ODS.EXPORT_<DIM>. It then queries the view VW_EXPORT_<dim> and writes its rows to
 * Import<dim>.csv. Each step opens and closes its own connection, so the insert is finished before
 * the export query runs.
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

public class CreateMetadata {
	private static final CsvPreference PIPE = new CsvPreference.Builder('"', '|', "\n").build();
	
    public static void createFile(String dbUrl, String username, String pwd, String dim, String cube) throws IOException {
		try {
			// The filter compares against the literal text 'null', and a SQL NULL fails != as
			// well, so both are excluded; e.g. dim Account and cube Plan1 query VW_EXPORT_Account
			// on the column "Aggregation (Plan1)".
			String sql = "select * from OA_PLAN_ODS.VW_EXPORT_" + dim + " where \"Aggregation (" + cube + ")\" != 'null'";
			
			updateMetaExportTable(dbUrl, username, pwd, dim, cube);
			Connection con1 = DriverManager.getConnection(dbUrl, username, pwd);
			Statement s1 = con1.createStatement();
			ResultSet rs = s1.executeQuery(sql);
			ICsvResultSetWriter rsw = new CsvResultSetWriter(new FileWriter("Import" + dim + ".csv"), PIPE);
	

	    	final CellProcessor[] processors = getProcessors();
	    	rsw.write(rs, processors);
	    	rsw.close();
	    	con1.close();
			
			
			
		} catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } 
	}
    
    
    /**
     * One Optional per view column, letting null cells through to the writer.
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
    
    private static void updateMetaExportTable(String dbUrl, String username, String pwd, String dim, String cube) {
		Connection con2 = null;
		// Table names use dim upper-cased while the aggregation column keeps cube as given, e.g.
		// AGGREGATION_(Plan1); rows are joined on hk across the S_, HAL_ and H_ tables, and every
		// call inserts the whole join again with a new sysdate.
		String sql1 = "Insert into OA_PLAN_ODS.EXPORT_" + dim.toUpperCase() + " "
				+ "select s." + dim.toUpperCase() + ","
						+ "hr.parent, s.\"ALIAS:_DEFAULT\","
						+ "hr.DATA_STORAGE,"
								+ "s.\"AGGREGATION_(" + cube + ")\","
								+ "sysdate "
							+ "FROM oa_plan_ods.S_" + dim.toUpperCase() + " s,"
							+ "oa_plan_ods.HAL_" + dim.toUpperCase() + " hr,"
							+ " oa_plan_ods.H_" + dim.toUpperCase() + " h "
							+ "WHERE h.hk = s.hk AND h.hk = hr.hk";
		
		try {
			con2 = DriverManager.getConnection(dbUrl, username, pwd);
			Statement s1 = con2.createStatement();
			s1.executeUpdate(sql1);
			con2.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		
	}
}
