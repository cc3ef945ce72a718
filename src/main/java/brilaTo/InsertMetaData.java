/*
 * Brings a target table in line with a source staging table, with SQL built by joining schema,
 * table and column names, and writes a single row into an EPM1_ table. insertMetaData matches rows
 * by HK: it first copies each changed column value onto existing target rows, then logs status
 * rows, then inserts source rows whose HK is absent from the target. oracleStageWriteTable picks a
 * column list by dimension name and inserts one row built from a caller-supplied VALUES string.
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

 public  class InsertMetaData {
	 
	public static void insertMetaData(String dbUrl, String username, String pwd, String ssc, String stname, String tsc, String ttname, String hname){
	Connection con1;
	  
        try {
		con1 = DriverManager.getConnection(dbUrl, username,pwd);		
	  //get MetaData
		List ll=GetColumns.getColumns(dbUrl, username, pwd, ttname);
	  // get column names
		String c = StringUtils.join(ll, ",");
		// Turns the joined list into a select list: for columns HK,NAME, c is "HK,NAME" and cl is
		// "HK, s.NAME", so "s."+cl gives "s.HK, s.NAME".
		String cl = c.replace(",", ", s.");
		List<String> cl1 = new ArrayList<String>(Arrays.asList(c.split(",")));

		String sql1 = "insert into "+tsc+"."+ttname.toUpperCase()+" t ("+c+") select Distinct s."+cl+" from "+ssc+"."+stname.toUpperCase()  + " s  where s.hk not in (SELECT HK from "+tsc+"."+ttname+")";
		String sql5 = "Insert into "+tsc+"."+ttname.toUpperCase()+"_stat t (HK, STATUS, REC_SRC) select Distinct s.HK, 'I','EPM' from "+ssc+"."+stname.toUpperCase()  + " s  where s.hk not in (SELECT HK from "+tsc+"."+ttname+")";
		
		 System.out.println(sql1);
		int j=0;
		
		

		// Runs once per target column. The MINUS query returns source (hk, value) pairs with a
		// matching target HK whose value differs from the target's value in that column.
		while(cl1.size()!=j){
			Connection con2 = DriverManager.getConnection(dbUrl, username,pwd);
			// rows whose value in this column differs between source and target
			String sql2 = "Select s.hk,s." + cl1.get(j) + " from "
					+ ssc + "." + stname.toUpperCase() + " s, " + tsc + "."
					+ ttname.toUpperCase() + " t where s.hk = t.hk minus Select t.hk,t." + cl1.get(j) + " from "
					+ ssc + "." + stname + " s, " + tsc
					+ "."  + ttname + " t where s.hk = t.hk";
			Statement s3 = con2.createStatement();
			ResultSet rs = s3.executeQuery(sql2);
			while (rs.next()) {
				Connection con3 = DriverManager.getConnection(dbUrl, username,pwd);
				String sql3 = "Update " + tsc + "." + ttname.toUpperCase() + " t Set t." + cl1.get(j) + " = ?"
						+ " where t.hk = ?";

				String sql4 = "Insert into " + tsc + "." + ttname.toUpperCase()
						+ "_STAT t (HK, STATUS, REC_SRC) values (?, 'U','EPM')";
				PreparedStatement s4 = con3.prepareStatement(sql3);
				// The first parameter is the new value from the source column and the second is
				// the HK, matching the order of the placeholders in sql3.
				s4.setString(1, rs.getString(2));
				s4.setString(2, rs.getString(1));
				s4.executeUpdate();
				PreparedStatement s5 = con3.prepareStatement(sql4);
				s5.setString(1, rs.getString(1));
				// A status row of 'U' is written only for tables whose name contains "S_", but the
				// update above runs for every table.
				if (ttname.contains("S_")) {
					s5.executeUpdate();
				}

				con3.close();

			}
			j++;
			con2.close();
		
		}
		
		
		Statement s6 = con1.createStatement();
		// sql5 must run before sql1, because once sql1 has inserted the new HKs the NOT IN filter
		// would match nothing and no 'I' status rows would be written.
		if (ttname.contains("S_")) {
			s6.executeUpdate(sql5);
		}
		Statement s2 = con1.createStatement();
		s2.executeUpdate(sql1);
		con1.close();
	}
        catch(SQLException e) {
		// Any SQLException prints the error and ends the whole JVM with status -1.
		System.out.println("error: "+e);
		System.exit(-1);
	  }
	
     }
     
  /**
   * The st string is pasted in as the VALUES list, so it must hold literals in the same count and
   * order as the column list chosen below.
   */
  public static void oracleStageWriteTable(String dbUrl, String username, String pwd, String st, String dim,  String cube) {
  
     Connection con1;
     try {
	con1 = DriverManager.getConnection(dbUrl, username,pwd);
	String sql = "";
	
		String dimension=dim.toUpperCase();
		// ACCOUNT is tested before PERIOD, so a name containing both takes the ACCOUNT list. The
		// cube name is placed inside the per-cube column names, so a cube of X gives
		// "PLAN_TYPE_(X)".
		if(dimension.contains("ACCOUNT")){
			
		
	     sql = "INSERT INTO EPM1_"+dim.toUpperCase()+"(\""+dim.toUpperCase()+"\", \"PARENT\", \"ALIAS:_DEFAULT\", \"LOAD_DTS\", \"HK\", \"VALID_FOR_CONSOLIDATIONS\", \"TWO_PASS_CALCULATION\", \"DESCRIPTION\", \"FORMULA\", \"FORMULA_DESCRIPTION\", \"UDA\", \"SMART_LIST\", \"DATA_TYPE\", \"ACCOUNT_TYPE\", \"TIME_BALANCE\", \"SKIP_VALUE\",\"REC_SRC\",  \"EXCHANGE_RATE_TYPE\", \"VARIANCE_REPORTING\",\"DATA_STORAGE\", \"SOURCE_PLAN_TYPE\", \"PLAN_TYPE_("+cube+")\", \"AGGREGATION_("+cube+")\", \"SOLVE_ORDER_("+cube+")\") VALUES ("+st+")";
		}
		else if(dimension.contains("PERIOD"))
		{
		sql= "INSERT INTO EPM1_"+dim.toUpperCase()+"(\""+dim.toUpperCase()+"\",\"PARENT\", \"ALIAS:_DEFAULT\", \"LOAD_DTS\", \"HK\", \"TWO_PASS_CALCULATION\", \"DESCRIPTION\", \"FORMULA\", \"FORMULA_DESCRIPTION\", \"UDA\", \"SMART_LIST\", \"DATA_TYPE\", \"HIERARCHY_TYPE\", \"TYPE\", \"START_PERIOD\", \"END_PERIOD\", \"REC_SRC\", \"DTS_GENERATION\",\"PLAN_TYPE_("+cube+")\", \"AGGREGATION_("+cube+")\",\"DATA_STORAGE\",\"SOLVE_ORDER_("+cube+")\") VALUES ("+st+")";
		}
		else
		{
		sql = "INSERT INTO EPM1_"+dim.toUpperCase()+"(\""+dim.toUpperCase()+"\",\"PARENT\", \"ALIAS:_DEFAULT\", \"LOAD_DTS\", \"HK\", \"VALID_FOR_CONSOLIDATIONS\", \"TWO_PASS_CALCULATION\", \"DESCRIPTION\", \"FORMULA\", \"FORMULA_DESCRIPTION\", \"UDA\", \"SMART_LIST\", \"DATA_TYPE\", \"REC_SRC\",\"PLAN_TYPE_("+cube+")\", \"AGGREGATION_("+cube+")\",\"DATA_STORAGE\",\"SOLVE_ORDER_("+cube+")\") VALUES ("+st+")";
		}
	  Statement s1 = con1.createStatement();
	  s1.executeUpdate(sql);
	  con1.close();

     }
    
     catch(SQLException e) {
	 // Any SQLException prints its stack trace and ends the whole JVM with status -1.
	 e.printStackTrace();
	 System.exit(-1);
     }
	   
  }

}
