/*
 * Tests UploadFile, DownloadFile, OracleEPMCloudHelper and Main's integration scenarios against
 * EpmCloudStandIn, a local HTTP server whose file store is the temp folder served. Local files to
 * upload are written to up/ in the working folder, and downloads land in the working folder
 * itself. The server only records posted jobs, so each scenario test seeds served with any file an
 * export would make. It then checks the recorded job list in order.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brilaTo.DownloadFile;
import brilaTo.OracleEPMCloudHelper;
import brilaTo.UploadFile;

/** The EPM Cloud jobs against the stand-in; local files are relative to the test run's folder, as Main's are. */
class EpmCloudTest {
	/**
	 * Any values work, because the server only checks that the Authorization header starts with
	 * Basic.
	 */
	static final String U = "epm_user", P = "epm_pass";
	@TempDir
	Path served;
	EpmCloudStandIn epm;
	String url;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, and url reads the one actually bound.
		epm = new EpmCloudStandIn(0, served);
		url = epm.url();
		Files.createDirectories(Path.of("up"));
	}

	@AfterEach
	void stop() {
		epm.server.stop(0);
	}

	static byte[] local(String name) throws Exception {
		Files.deleteIfExists(Path.of(name));
		// Writes up/<name> with the name as its content and deletes any copy in the working
		// folder, so a later download check cannot pass on a leftover file. Returns the expected
		// bytes.
		Files.write(Path.of("up", name), name.getBytes());
		return name.getBytes();
	}

	String jobs() {
		// optString gives an empty string for a missing jobName and optJSONObject gives null. So a
		// CUBE_REFRESH job with neither renders as "CUBE_REFRESH  null", with two spaces.
		return epm.jobs.stream().map(j -> j.optString("jobType") + " " + j.optString("jobName") + " " + j.optJSONObject("parameters"))
				.collect(Collectors.joining("; "));
	}

	String listed() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			OracleEPMCloudHelper.listFiles(url, U, P);
		} finally {
			// Restored in finally so that a failing listFiles does not leave System.out captured.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void fileCalls() throws Exception {
		byte[] account = local("Account.zip"), entity = local("Entity.zip");
		UploadFile.uploadFile(url, U, P, "up/Account.zip");
		UploadFile.uploadFile(url, U, P, "up/Entity.zip");
		assertTrue(listed().contains("Account.zip") && listed().contains("Entity.zip"));

		DownloadFile.downloadFile(url, U, P, "Entity.zip");
		assertArrayEquals(entity, Files.readAllBytes(Path.of("Entity.zip")));
		OracleEPMCloudHelper.deleteFile(url, U, P, "Entity.zip");
		assertFalse(listed().contains("Entity.zip"));
		// Deleting Entity.zip left the uploaded Account.zip intact, byte for byte, on the server.
		assertArrayEquals(account, Files.readAllBytes(served.resolve("Account.zip")));

		assertThrows(Exception.class, () -> DownloadFile.downloadFile(url, U, P, "Missing.zip"));
		// The missing download throws, but deleteFile only prints the reply's status 8 and
		// returns.
		OracleEPMCloudHelper.deleteFile(url, U, P, "Missing.zip");
		assertFalse(Files.exists(Path.of("Missing.zip")));

		epm.server.stop(0);
		// With the server stopped, each call fails to connect, prints the error and rethrows it.
		assertThrows(Exception.class, () -> UploadFile.uploadFile(url, U, P, "up/Account.zip"));
		assertThrows(Exception.class, () -> OracleEPMCloudHelper.listFiles(url, U, P));
		assertThrows(Exception.class, () -> OracleEPMCloudHelper.executeJob(url, U, P, "CUBE_REFRESH", null, null));
		assertThrows(Exception.class, () -> OracleEPMCloudHelper.deleteFile(url, U, P, "Account.zip"));
	}

	@Test
	void importMetadataIntoApplication() throws Exception {
		byte[] account = local("Account.zip");
		Main.integrationScenarioImportMetadataIntoApplication(U, P, url, "v3", "Vision", "up/", "Account");
		assertArrayEquals(account, Files.readAllBytes(served.resolve("Account.zip")));
		// Account gives the job AccountMetadata with Account.zip, followed by a CUBE_REFRESH with
		// no name or parameters.
		assertEquals("IMPORT_METADATA AccountMetadata {\"importZipFileName\":\"Account.zip\"}; CUBE_REFRESH  null", jobs());
	}

	@Test
	void importDataRunCalcCopyToAso() throws Exception {
		local("Accountdata.csv");
		Main.integrationScenarioImportDataRunCalcCopyToAso(U, P, url, "v3", "Vision", "up/", "Account");
		assertTrue(Files.exists(served.resolve("Accountdata.csv")));
		assertEquals("IMPORT_DATA loadingq1data {\"importFileName\":\"Accountdata.csv\"}; CUBE_REFRESH  null; "
				+ "PLAN_TYPE_MAP CampaignToReporting {\"clearData\":false}", jobs());
	}

	@Test
	void exportMetadataAndDataAndDownloadFiles() throws Exception {
		// Seeds served with the files the export jobs would make. local also deletes the working
		// copies, so only the downloads can recreate them.
		Files.write(served.resolve("AccountMetadata.zip"), local("AccountMetadata.zip"));
		Files.write(served.resolve("Infinitydata.zip"), local("Infinitydata.zip"));
		Main.integrationScenarioExportMetadataAndDataAndDownloadFiles(U, P, url, "v3", "Vision", "up/", "Account");
		assertEquals("EXPORT_METADATA AccountMetadata {\"exportZipFileName\":\"AccountMetadata.zip\"}; "
				+ "EXPORT_DATA Infinitydata {\"exportFileName\":\"Infinitydata.zip\"}", jobs());
		assertEquals("AccountMetadata.zip", Files.readString(Path.of("AccountMetadata.zip")));
		assertEquals("Infinitydata.zip", Files.readString(Path.of("Infinitydata.zip")));
	}

	@Test
	void removeUnnecessaryFiles() throws Exception {
		for (String name : new String[] { "AccountMetadata.csv", "Infinitydata.csv", "Account.zip" }) {
			Files.write(served.resolve(name), name.getBytes());
		}
		Main.integrationScenarioRemoveUnnecessaryFiles(U, P, url, "v3", "Vision", "up/", "Account");
		// Only the two exported files are removed; Account.zip stays.
		assertEquals("Account.zip", listed().trim());
	}

	@Test
	void exportDataAndDownloadFiles() throws Exception {
		Files.write(served.resolve("Infinitydata.zip"), local("Infinitydata.zip"));
		Main.integrationScenarioExportDataAndDownloadFiles(U, P, url, "v3", "Vision", "up/", "Account");
		// This scenario also runs EXPORT_METADATA, though only the data file is checked.
		assertEquals("EXPORT_METADATA AccountMetadata {\"exportZipFileName\":\"AccountMetadata.zip\"}; "
				+ "EXPORT_DATA Infinitydata {\"exportFileName\":\"Infinitydata.zip\"}", jobs());
		assertEquals("Infinitydata.zip", Files.readString(Path.of("Infinitydata.zip")));
	}

	@Test
	void refreshTheApplication() throws Exception {
		local("accounts.zip");
		Main.integrationScenarioRefreshTheApplication(U, P, url, "v3", "Vision", "up/", "Account");
		assertTrue(Files.exists(served.resolve("accounts.zip")));
		// The file and job names are the lower-case accounts.zip and accountMetadata, even though
		// the dimension passed is Account.
		assertEquals("IMPORT_METADATA accountMetadata {\"importZipFileName\":\"accounts.zip\"}; CUBE_REFRESH  null", jobs());
	}
}
