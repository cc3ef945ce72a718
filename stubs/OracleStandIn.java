/*
 * Stand-in for the Oracle database, which can't be had here: HSQLDB with its Oracle syntax on. It creates
 * Main's user OA_PLAN_STG (initial schema OA_PLAN_STG), the schemas OA_PLAN_STG and OA_PLAN_ODS, runs
 * schema.sql, and adds the view ALL_TAB_COLUMNS that Oracle has and HSQLDB lacks. InsertMetaData prepares its
 * _STAT insert for every table it loads, and writes it for S_ tables only: Oracle checks the table when the
 * statement runs, HSQLDB when it is prepared, so H_ and HAL_ get an empty _STAT table here.
 * Start as a server: OracleStandIn <port>, then jdbc:hsqldb:hsql://localhost:<port>/epm
 */
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.hsqldb.server.Server;

public class OracleStandIn {

	public static void create(String dbUrl) throws Exception {
		try (Connection con = DriverManager.getConnection(dbUrl, "SA", "");
				Statement st = con.createStatement();
				InputStream schema = OracleStandIn.class.getResourceAsStream("/schema.sql")) {
			st.execute("SET DATABASE SQL SYNTAX ORA TRUE");
			st.execute("CREATE USER OA_PLAN_STG PASSWORD 'DB_PASSWORD' ADMIN");
			st.execute("CREATE SCHEMA OA_PLAN_STG AUTHORIZATION DBA");
			st.execute("CREATE SCHEMA OA_PLAN_ODS AUTHORIZATION DBA");
			for (String sql : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
			// This view has only TABLE_NAME and COLUMN_NAME across all schemas. Oracle's
			// ALL_TAB_COLUMNS also has OWNER and DATA_TYPE.
			st.execute("CREATE VIEW OA_PLAN_STG.ALL_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
					+ " ORDER BY TABLE_SCHEMA, TABLE_NAME, ORDINAL_POSITION");
			for (String dim : new String[] { "ACCOUNT", "PERIOD", "ENTITY" }) {
				for (String table : new String[] { "H_", "HAL_" }) {
					st.execute("CREATE TABLE OA_PLAN_ODS." + table + dim + "_STAT AS (SELECT * FROM OA_PLAN_ODS.S_" + dim + "_STAT) WITH NO DATA");
				}
			}
			st.execute("ALTER USER OA_PLAN_STG SET INITIAL SCHEMA OA_PLAN_STG");
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.setAddress("localhost");
		server.setPort(Integer.parseInt(args[0]));
		server.setDatabaseName(0, "epm");
		server.setDatabasePath(0, "mem:epm");
		server.start();
		create("jdbc:hsqldb:hsql://localhost:" + args[0] + "/epm");
	}
}
