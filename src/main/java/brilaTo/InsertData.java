/*
 * Merges rows from a staging table into a target table and logs each change in the target's _STAT
 * table. insertData reads both column lists through GetColumns, drops fixed positions, sorts the
 * rest so the lists pair up by name, and builds an insert for stage rows whose HK is new. It first
 * updates DATA on existing rows whose stage value differs and logs 'U' for each, then logs 'I' for
 * new HKs and only afterwards inserts them. oracleStageWriteTable inserts one prebuilt VALUES list
 * into an EPM1_ dimension table.
 */
package brilaTo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InsertData {

	public static void insertData(String dbUrl, String username, String pwd, String ssc, String stname, 
			String tsc, String ttname, String hname) {
		 
		try {
			
			Connection con1 = DriverManager.getConnection(dbUrl, username, pwd);
			List ll = GetColumns.getColumns(dbUrl, username, pwd, ttname);
			List sl = GetColumns.getColumns(dbUrl, username, pwd, stname);
			
			
			String c = StringUtils.join(ll, ",");
			String sc = StringUtils.join(sl, ",");
			
			
			List<String> scl = new ArrayList<String>(Arrays.asList(sc.split(",")));
	    	List<String> cl = new ArrayList<String>(Arrays.asList(c.split(",")));
			
			
			List<String> cl1 = new ArrayList<String>(Arrays.asList(c.split(",")));
			List<String> scl1 = new ArrayList<String>(Arrays.asList(sc.split(",")));
	    	// Each remove shifts later entries left, so the target list loses original entries 4,
	    	// 10 and 11 and the stage list original entries 0, 5 and 8; both lists must end with
	    	// the same count, since they are paired by sorted position.
	    	cl1.remove(4);
	    	cl1.remove(9);
	    	cl1.remove(9);
	    	scl1.remove(0);
	    	scl1.remove(4);
	    	scl1.remove(6);
	    	
	    	List<String> cl2 = new ArrayList<String>(cl1);
	    	List<String> scl2 = new ArrayList<String>(scl1);
	    	
	    	// Sorting by name lines the target columns up with the stage select list; e.g.
	    	// "MARKET","ACCOUNT" and "ACCOUNT","MARKET" both become "ACCOUNT","MARKET".
	    	cl2.sort(Comparator.naturalOrder());
	    	scl2.sort(Comparator.naturalOrder());
	    	String cl3 = StringUtils.join(cl2, ",");
	    	String scl3 = StringUtils.join(scl2, ",");
		
			// Only stage HKs absent from the target are inserted, with HK, DATA and REC_SRC named
			// explicitly around the sorted lists.
			String sql1 = "insert into " + tsc + "." + ttname + " t " + 
		    		  	  "(\"HK\"," + cl3 + ", \"DATA\"," + 
		    		  	  "\"REC_SRC\" ) " +
		    		  	  "select Distinct \"HK\"," + 
		    		  				scl3 + ", \"DATA\","  +
		    		  				"\"REC_SRC\" " + 
		    		  				"from " + ssc + "." + stname + " s " + 
		    		  				" where s.hk not in (SELECT HK from " + tsc + "." + ttname + ")";		
			// Shares sql1's NOT IN condition, so it must run before sql1; once the new HKs are
			// inserted they no longer qualify and no 'I' rows would be logged.
			String sql5 = 
					"Insert into " + tsc + "." + ttname + "_stat t "
					+ "(HK, STATUS, REC_SRC) "
					+ "select Distinct s.HK, 'I','EPM' "
					+ "from " + ssc + "." + stname + " s "
					+ " where s.hk not in (SELECT HK from " + tsc + "." + ttname + ")";

			//Update the rows whose DATA differs between stage and target

			Connection con2 = DriverManager.getConnection(dbUrl, username, pwd);
			String sql2 = "";
			// MINUS keeps stage (hk, DATA) pairs with no equal target pair; e.g. stage (K1, 5)
			// against target (K1, 7) yields (K1, 5), equal values yield nothing, and HKs only in
			// the stage are dropped by the join.
			sql2 = "Select s.hk,s.DATA from " + ssc + "." + stname + " s, " + tsc + "." + ttname + " t where s.hk = t.hk minus "
					+ "Select t.hk,t.DATA from " + ssc + "." + stname + " s, " + tsc + "." + ttname + " t where s.hk = t.hk";

			System.out.println(sql2);
			Statement s3 = con2.createStatement();
			ResultSet rs = s3.executeQuery(sql2);
			while (rs.next()) {

				// Each differing row gets its own connection, an update of DATA to the stage value
				// and a 'U' status row.
				Connection con3 = DriverManager.getConnection(dbUrl,username,pwd);

				String sql3 = "Update " + tsc + "." + ttname + " t " + 
		    		  	  	"Set DATA  = ?" + 
		    		  			" where t.hk = ?"; 
						
				String sql4 = "Insert into "+ tsc + "." + ttname + "_STAT t "
						+ "(HK, STATUS, REC_SRC) "
						+ "values "
						+ "(?, 'U','EPM')";

				System.out.println(sql3);
				PreparedStatement s4 = con3.prepareStatement(sql3);
				// Parameter 1 is the new DATA from result column 2, parameter 2 the HK from column
				// 1.
				s4.setString(1, rs.getString(2));
				s4.setString(2, rs.getString(1));
				s4.executeUpdate();
				PreparedStatement s5 = con3.prepareStatement(sql4);
				s5.setString(1, rs.getString(1));
				s5.executeUpdate();
				con3.close();
			}

			con2.close();

			// These run after the update loop, so rows inserted now are not compared in this run.
			Statement s6 = con1.createStatement();
			s6.executeUpdate(sql5);
			Statement s2 = con1.createStatement();
			s2.executeUpdate(sql1);
			con1.close();
		} catch (SQLException e) {
			System.out.println("error: " + e);

            // Any SQL error ends the JVM with status -1; statements already executed are not
            // undone here.
            System.exit(-1);
		}
		
		
	}
	
	/**
	 * st must already be a comma-separated SQL values list matching the column order below: 24
	 * values for ACCOUNT, 16 for other dimensions.
	 */
	public static void oracleStageWriteTable(String dbUrl, String username, String pwd, String st, String dim) {
		
		String sql;
		try {
			Connection con1 = DriverManager.getConnection(dbUrl, username, pwd);
			sql = "";
			
			// The ACCOUNT check ignores case; other dimensions use dim as given in the table name
			// but upper-cased for the member column.
			if (dim.toUpperCase().equals("ACCOUNT")) {
				sql = "INSERT INTO EPM1_" + dim.toUpperCase() + "(\"" + dim.toUpperCase() + "\", \"PARENT\", \"ALIAS:_DEFAULT\", "
						+ "\"LOAD_DTS\", \"HK\", \"VALID_FOR_CONSOLIDATIONS\", \"TWO_PASS_CALCULATION\", \"DESCRIPTION\", "
						+ "\"FORMULA\", \"FORMULA_DESCRIPTION\", \"UDA\", \"SMART_LIST\", \"DATA_TYPE\", \"ACCOUNT_TYPE\", "
						+ "\"TIME_BALANCE\", \"SKIP_VALUE\",\"REC_SRC\", "
						+ " \"EXCHANGE_RATE_TYPE\", \"VARIANCE_REPORTING\","
						+ "\"DATA_STORAGE\", \"SOURCE_PLAN_TYPE\", \"PLAN_TYPE_(EPBCS)\", \"AGGREGATION_(EPBCS)\", \"SOLVE_ORDER_(EPBCS)\")"
						+ " VALUES (" + st + ")";
	    	} else {
	    		sql = "INSERT INTO EPM1_" + dim + "(\"" + dim.toUpperCase() + "\",\"PARENT\", \"ALIAS:_DEFAULT\", "
	    				+ "\"LOAD_DTS\", \"HK\", \"VALID_FOR_CONSOLIDATIONS\", \"TWO_PASS_CALCULATION\", \"DESCRIPTION\", "
	    				+ "\"FORMULA\", \"FORMULA_DESCRIPTION\", \"UDA\", \"SMART_LIST\", \"DATA_TYPE\", "
	    				+ "\"PLAN_TYPE_(EPBCS)\", \"AGGREGATION_(EPBCS)\",\"REC_SRC\")"
	    				+ " VALUES (" + st + ")";
	    	}
			Statement s1 = con1.createStatement();
			s1.executeUpdate(sql);
	    	con1.close();
		} catch (SQLException e) {
			e.printStackTrace();

            System.exit(-1);
		}
    	
	}
}
