/*
 * Loads a comma-separated export into EPM1_PLANNING, one row per value cell. getData reads the
 * header, splits each row's Point-of-View field into eight members, fills empty ones from the
 * dflt_ parameters, and for each value column binds the period name, the cell value and a
 * composite HK before adding a batch entry. Every member key gets an HK- prefix.
 */
package brilaTo;

import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.json.JSONException;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvMapReader;
import org.supercsv.io.ICsvMapReader;
import org.supercsv.prefs.CsvPreference;

public class GetDataCSV {
	
	public static void getData(String dbUrl, String username, String pwd, String path, String file, String dflt_PlnElmnt,
    						   String dflt_Market, String dflt_Currency, String dflt_Entity,String dflt_Period,
    						   String dflt_Product, String dflt_Scenario, String dflt_Version, String dflt_Year) throws JSONException, SQLException{
		
		String insertSql = "";
		PreparedStatement s1;
		ICsvMapReader mapReader = null;
		Map<String, Object> map = null;
		
	    try {
	    	
	    	// path and file are concatenated directly, so path must end with a separator.
	    	mapReader = new CsvMapReader(new FileReader(path+file), CsvPreference.STANDARD_PREFERENCE);
	    	
	        final String[] header = mapReader.getHeader(true);
	        // CsvMapReader needs one processor per column, so each row must have exactly 24
	        // columns.
	        final CellProcessor[] processors = getProcessors();
	        Connection con = DriverManager.getConnection(dbUrl,username,pwd); 
	        insertSql = 	"Insert into EPM1_PLANNING ("
							+ "\"ACCOUNT\",\"PLAN_ELEMENT\",\"PRODUCT\",\"MARKET\",\"ENTITY\"," 
							+ "\"YEARS\",\"SCENARIO\",\"VERSION\",\"CURRENCY\",\"REC_SRC\","
							+ "\"DATA\",\"PERIOD\",\"HK\")"
							+"values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			s1 = con.prepareStatement(insertSql);
			
	        while( (map = mapReader.read(header, processors)) != null ) {
	        	// Split limit -1 keeps trailing empty strings, so ",,,,,,," yields eight empty
	        	// members that fall back to defaults; a field with fewer than seven commas makes a
	        	// povs index below fail.
	        	String pov = map.get("Point-of-View").toString();
	         	String [] povs = pov.split(",", -1);
	         	int i = 1;
	         	// the Account header carries the UTF-8 byte order mark
	         	s1.setString(1, "HK-" + map.get("\ufeffAccount"));
	         	// Members are taken in order plan element, product, market, entity, year,
	         	// scenario, version, currency; e.g. ",P1,,,,,," binds HK-<dflt_PlnElmnt> to
	         	// PLAN_ELEMENT and HK-P1 to PRODUCT.
	         	if (povs[0].length() != 0 ) {
	         		s1.setString(2, "HK-" + povs[0]);
	         	} else {
	         		s1.setString(2, "HK-" + dflt_PlnElmnt);
	         	}
	         	if (povs[1].length() != 0 ) {
	         		s1.setString(3, "HK-" + povs[1]);
	         	} else {
	         		s1.setString(3, "HK-" + dflt_Product);
	         	}
	         	if (povs[2].length() != 0 ) {
	         		s1.setString(4, "HK-" + povs[2]);
	         	} else {
	         		s1.setString(4, "HK-" + dflt_Market);
	         	}
	         	if (povs[3].length() != 0 ) {
	         		s1.setString(5, "HK-" + povs[3]);
	         	} else {
	         		s1.setString(5, "HK-" + dflt_Entity);
	         	}
	         	if (povs[4].length() != 0 ) {
	         		s1.setString(6, "HK-" + povs[4]);
	         	} else {
	         		s1.setString(6, "HK-" + dflt_Year);
	         	}
	         	if (povs[5].length() != 0 ) {
	         		s1.setString(7, "HK-" + povs[5]);
	         	} else {
	         		s1.setString(7, "HK-" + dflt_Scenario);
	         	}
	         	if (povs[6].length() != 0 ) {
	         		s1.setString(8, "HK-" + povs[6]);
	         	} else {
	         		s1.setString(8, "HK-" + dflt_Version);
	         	}
	         	if (povs[7].length() != 0 ) {
	         		s1.setString(9, "HK-" + povs[7]);
	         	} else {
	         		s1.setString(9, "HK-" + dflt_Currency);
	         	}
	         	s1.setString(10, "EPM");
	         	
	         	// Column 0 and the last two columns are not loaded as values; with 24 columns i
	         	// runs 1 to 21, giving 21 batch entries per row. Parameters 1 to 10 stay bound
	         	// from above, only 11 to 13 change per entry.
	         	for (; i < (header.length - 2); i++) {
		         	s1.setString(12, "HK-" + header[i]);
		         	// The value is bound as text, and a null cell becomes the string "null"
		         	// through the concatenation.
		         	s1.setString(11, "" + map.get(header[i]));
		         	// The key uses the raw members, not the defaults; e.g. account 4100 with all
		         	// members empty and period Jan gives HK-4100~~~~~~~~~Jan~EPM.
		         	s1.setString(13, "HK-" + map.get("\ufeffAccount") + "~" +
		         					 povs[0] + "~" +
		         					 povs[1] + "~" +
		         					 povs[2] + "~" + 
		         					 povs[3] + "~" +
		         					 povs[4] + "~" +
		         					 povs[5] + "~" +
		         					 povs[6] + "~" +
		         					 povs[7] + "~" +
		         					 header[i] + "~" +
		         					"EPM");
		         	s1.addBatch();
	         	}
	         	
	        	// The batch runs once per file row on the single shared statement and connection.
	        	s1.executeLargeBatch();
	        }
	        con.close();
			mapReader.close();
	    }
	    catch (IOException e) {
			System.out.println("error: " + e);

            // Only I/O errors exit here with status -1; SQL errors propagate to the caller.
            System.exit(-1);
		}
    	
	}
	
    private static CellProcessor[] getProcessors() {
        final CellProcessor[] processors = new CellProcessor[] {
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        		new Optional(),
        };

        return processors;
    }
}
