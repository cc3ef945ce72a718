/*
 * Tests the brilaTo database jobs on a fresh in-memory HSQLDB database per test, built by
 * OracleStandIn.create with the OA_PLAN_STG user, schemas and tables. Each test stages rows in
 * OA_PLAN_STG tables, either through sql or through the staging classes, then runs a load or an
 * export. It compares query results that sql flattens into strings, and reads exports back from
 * the working folder.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brilaTo.CreateData;
import brilaTo.CreateMetadata;
import brilaTo.GetDataCSV;
import brilaTo.InsertData;
import brilaTo.InsertMetaData;

/** The database jobs against the Oracle stand-in, a new database each test; files are written to the test run's folder. */
class DatabaseTest {
	/**
	 * These are the user and password that OracleStandIn.create makes; connecting as this user
	 * resolves unqualified tables in OA_PLAN_STG.
	 */
	static final String U = "OA_PLAN_STG", P = "DB_PASSWORD";
	/**
	 * The counter is static so it outlives the per-test instances JUnit creates. A reused name
	 * would reach an existing database where CREATE USER fails.
	 */
	static int databases;
	String url;

	@BeforeEach
	void create() throws Exception {
		// The pre-increment gives the first test jdbc:hsqldb:mem:epm1 and the next epm2.
		url = "jdbc:hsqldb:mem:epm" + ++databases;
		OracleStandIn.create(url);
	}

	/** Runs one statement; a query's rows come back as "cell cell|cell cell". */
	String sql(String sql, Object... values) throws Exception {
		try (Connection con = DriverManager.getConnection(url, U, P); PreparedStatement st = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setObject(i + 1, values[i]);
			}
			// execute returns false for inserts, updates and deletes, so those return null.
			if (!st.execute()) {
				return null;
			}
			ResultSet rs = st.getResultSet();
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				List<String> cells = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					cells.add(rs.getString(i));
				}
				rows.add(String.join(" ", cells));
			}
			// Example: rows (HK-1, 5) and (HK-2, 7) give "HK-1 5|HK-2 7". No rows give an empty
			// string, and a SQL NULL cell reads "null".
			return String.join("|", rows);
		}
	}

	/** The VALUES of a staged member: name, parent, alias, load time, HK, then '+' for each further column. */
	static String member(String name, String parent, String alias, int more) {
		// Example: member("4110", "IS", "Sales", 2) gives '4110', 'IS', 'Sales', SYSDATE,
		// 'HK-4110', '+', '+'.
		return "'" + name + "', '" + parent + "', '" + alias + "', SYSDATE, 'HK-" + name + "'" + ", '+'".repeat(more);
	}

	void loadAccounts() {
		for (String table : new String[] { "H_ACCOUNT", "S_ACCOUNT", "HAL_ACCOUNT" }) {
			InsertMetaData.insertMetaData(url, U, P, "OA_PLAN_STG", "EPM1_ACCOUNT", "OA_PLAN_ODS", table, null);
		}
	}

	@Test
	void mainLoadsStagedData() throws Exception {
		sql("insert into EPM1_PLANNING (HK, ACCOUNT, PERIOD, DATA, REC_SRC) values (?, ?, ?, ?, ?)", "HK-1", "HK-4110", "HK-Jan", "5", "EPM");
		sql("insert into EPM1_PLANNING (HK, ACCOUNT, PERIOD, DATA, REC_SRC) values (?, ?, ?, ?, ?)", "HK-2", "HK-4120", "HK-Jan", "7", "EPM");
		// Points Main.main at this test's database.
		System.setProperty("db.url", url);
		Main.main(new String[0]);
		String loaded = "select t.HK, t.ACCOUNT, t.PERIOD, t.DATA, t.REC_SRC, s.STATUS from OA_PLAN_ODS.L_EPM_DATA t, OA_PLAN_ODS.L_EPM_DATA_STAT s"
				+ " where s.HK = t.HK order by 1, 6";
		// After the first run, each staged row is in L_EPM_DATA with one _STAT row of status I.
		assertEquals("HK-1 HK-4110 HK-Jan 5 EPM I|HK-2 HK-4120 HK-Jan 7 EPM I", sql(loaded));

		sql("update EPM1_PLANNING set DATA = ? where HK = ?", "6", "HK-1");
		Main.main(new String[0]);
		// The second run yields three rows, not four. So L_EPM_DATA keeps one row per HK, holding
		// the new value 6, while its _STAT table adds a U row for HK-1 and leaves HK-2 alone.
		assertEquals("HK-1 HK-4110 HK-Jan 6 EPM I|HK-1 HK-4110 HK-Jan 6 EPM U|HK-2 HK-4120 HK-Jan 7 EPM I", sql(loaded));
	}

	@Test
	void getDataStagesEachAccountAndPeriod(@TempDir Path dir) throws Exception {
		// The header starts with a byte order mark and has 21 period columns, then Point-of-View
		// and Data Load Cube Name.
		StringBuilder csv = new StringBuilder("\ufeffAccount");
		for (int p = 1; p <= 21; p++) {
			csv.append(",P" + p);
		}
		csv.append(",Point-of-View,Data Load Cube Name\n");
		for (String account : new String[] { "4110", "4120" }) {
			csv.append(account);
			for (int p = 1; p <= 21; p++) {
				csv.append("," + account + "." + p);
			}
			// The Point-of-View is quoted because it holds commas; for 4120 its product and
			// currency fields are empty.
			csv.append(",\"PE1,,M1,E1,FY26,Plan,Working," + (account.equals("4110") ? "USD" : "") + "\",EPBCS\n");
		}
		Files.writeString(dir.resolve("export.csv"), csv);
		GetDataCSV.getData(url, U, P, dir + "/", "export.csv", "PE0", "M0", "USD0", "E0", "P0", "PR0", "S0", "V0", "FY0");
		// Two accounts times 21 periods give 42 staged rows.
		assertEquals("42", sql("select count(*) from EPM1_PLANNING"));
		// For 4120.21, the empty product and currency fall back to the defaults PR0 and USD0, and
		// PE1 from the Point-of-View wins over PE0. HK joins the raw fields with ~ and keeps the
		// empty ones.
		assertEquals("HK-4120 HK-PE1 HK-PR0 HK-M1 HK-E1 HK-FY26 HK-USD0 HK-P21 EPM HK-4120~PE1~~M1~E1~FY26~Plan~Working~~P21~EPM",
				sql("select ACCOUNT, PLAN_ELEMENT, PRODUCT, MARKET, ENTITY, YEARS, CURRENCY, PERIOD, REC_SRC, HK from EPM1_PLANNING where DATA = ?", "4120.21"));
	}

	@Test
	void oracleStageWriteTable() throws Exception {
		InsertMetaData.oracleStageWriteTable(url, U, P, member("4110", "IS", "Sales", 19), "Account", "EPBCS");
		InsertMetaData.oracleStageWriteTable(url, U, P, member("Jan", "Q1", "January", 17), "Period", "EPBCS");
		InsertMetaData.oracleStageWriteTable(url, U, P, member("E01", "Total", "East", 13), "Entity", "EPBCS");
		InsertData.oracleStageWriteTable(url, U, P, member("4120", "IS", "Services", 19), "Account");
		InsertData.oracleStageWriteTable(url, U, P, member("Feb", "Q1", "February", 11), "Period");
		// Rows from both staging classes land in the same EPM1_ACCOUNT table, and the trailing '+'
		// values reach columns such as SOLVE_ORDER_(EPBCS).
		assertEquals("4110 IS Sales HK-4110 +|4120 IS Services HK-4120 +",
				sql("select ACCOUNT, PARENT, \"ALIAS:_DEFAULT\", HK, \"SOLVE_ORDER_(EPBCS)\" from EPM1_ACCOUNT order by 1"));
		assertEquals("Feb Q1 February HK-Feb +|Jan Q1 January HK-Jan +",
				sql("select PERIOD, PARENT, \"ALIAS:_DEFAULT\", HK, REC_SRC from EPM1_PERIOD order by 1"));
		assertEquals("E01 Total East HK-E01 +", sql("select ENTITY, PARENT, \"ALIAS:_DEFAULT\", HK, REC_SRC from EPM1_ENTITY"));
	}

	@Test
	void insertMetaData() throws Exception {
		InsertMetaData.oracleStageWriteTable(url, U, P, member("4110", "IS", "Sales", 19), "Account", "EPBCS");
		loadAccounts();
		String loaded = "select h.ACCOUNT, s.\"ALIAS:_DEFAULT\", l.PARENT from OA_PLAN_ODS.H_ACCOUNT h, OA_PLAN_ODS.S_ACCOUNT s,"
				+ " OA_PLAN_ODS.HAL_ACCOUNT l where s.HK = h.HK and l.HK = h.HK order by 1";
		// The alias and parent of 4110 reach S_ACCOUNT and HAL_ACCOUNT under the same HK as
		// H_ACCOUNT.
		assertEquals("4110 Sales IS", sql(loaded));

		// Restaging changes the alias and parent of 4110 and adds 4120 before the second load.
		sql("delete from EPM1_ACCOUNT");
		InsertMetaData.oracleStageWriteTable(url, U, P, member("4110", "Revenue", "Net sales", 19), "Account", "EPBCS");
		InsertMetaData.oracleStageWriteTable(url, U, P, member("4120", "IS", "Services", 19), "Account", "EPBCS");
		loadAccounts();
		assertEquals("4110 Net sales Revenue|4120 Services IS", sql(loaded));
		// Each first load of an HK gets I, and the changed 4110 gets U.
		assertEquals("HK-4110 I|HK-4110 U|HK-4120 I", sql("select HK, STATUS from OA_PLAN_ODS.S_ACCOUNT_STAT order by 1, 2"));
		// The table stays empty because InsertMetaData writes _STAT rows for S_ tables only.
		assertEquals("0", sql("select count(*) from OA_PLAN_ODS.HAL_ACCOUNT_STAT"));
	}

	@Test
	void createMetadataFile() throws Exception {
		InsertMetaData.oracleStageWriteTable(url, U, P, member("4110", "IS", "Sales", 19), "Account", "EPBCS");
		InsertMetaData.oracleStageWriteTable(url, U, P, member("4120", "IS", "Services", 19), "Account", "EPBCS");
		loadAccounts();
		CreateMetadata.createFile(url, U, P, "Account", "EPBCS");
		// The second run must replace the file rather than append to it, or the body would hold
		// each member twice.
		CreateMetadata.createFile(url, U, P, "Account", "EPBCS");
		List<String> lines = Files.readAllLines(Path.of("ImportAccount.csv"));
		assertEquals("Account|Parent|Alias: Default|Data Storage|Aggregation (EPBCS)", lines.get(0));
		assertEquals(List.of("4110|IS|Sales|+|+", "4120|IS|Services|+|+"), lines.subList(1, lines.size()).stream().sorted().toList());
	}

	@Test
	void createDataFile() throws Exception {
		for (String account : new String[] { "4110", "4120" }) {
			// Rows go straight into L_EPM_DATA with HK- prefixed keys, in the shape the load
			// writes them.
			sql("insert into OA_PLAN_ODS.L_EPM_DATA (ACCOUNT, PERIOD, DATA, PLAN_ELEMENT, PRODUCT, MARKET, ENTITY, YEARS, SCENARIO, VERSION, CURRENCY)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", "HK-" + account, "HK-Jan", account + ".1", "HK-PE1", "HK-PR1", "HK-M1", "HK-E1",
					"HK-FY26", "HK-Plan", "HK-Working", "HK-USD");
		}
		CreateData.createFile(url, U, P, null, null);
		List<String> lines = Files.readAllLines(Path.of("Import_Data.csv"));
		assertEquals("Account|Period|Data|Point-of-View|Data Load Cube Name", lines.get(0));
		// The export drops the HK- prefix, joins the members other than account and period with
		// commas, and adds the cube name EPBCS.
		assertEquals(List.of("4110|Jan|4110.1|PE1,PR1,M1,E1,FY26,Plan,Working,USD|EPBCS", "4120|Jan|4120.1|PE1,PR1,M1,E1,FY26,Plan,Working,USD|EPBCS"),
				lines.subList(1, lines.size()).stream().sorted().toList());
	}
}
