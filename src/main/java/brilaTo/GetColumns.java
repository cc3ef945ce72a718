/*
 * Lists a table's column names from Oracle's all_tab_columns, each wrapped in double quotes,
 * skipping names that contain LOAD_DTS. The query has no ORDER BY, so list order is whatever the
 * dictionary returns, and callers that index into the list depend on it.
 */
package brilaTo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetColumns {
	
	public static List getColumns(String dbUrl, String username, String pwd, String ttname) {
		
		List ll = new LinkedList<>();
		try {
			Connection con1 = DriverManager.getConnection(dbUrl, username, pwd);
			String sql = "select column_name from all_tab_columns where table_name= ?";
			PreparedStatement s1 = con1.prepareStatement(sql);
			s1.setString(1, ttname);
			ResultSet rs = s1.executeQuery();
			boolean match = false;
			while (rs.next()) {
				String str = rs.getString("column_name");
				// A substring match, so a column such as X_LOAD_DTS is skipped too.
				Pattern pat = Pattern.compile("LOAD_DTS");
		        Matcher mat = pat.matcher(str);
		        match = mat.find();
		        if (match == false) {
		        	ll.add("\"" + str + "\"");
		        }
			}
			con1.close();
		} catch (SQLException e) {
			System.out.println("error: " + e);

            // Any SQL error ends the whole JVM with status -1 instead of returning.
            System.exit(-1);
		}
		
		
		return ll;
	}
}
