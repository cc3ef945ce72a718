import brilaTo.DownloadFile;
import brilaTo.InsertData;
import brilaTo.OracleEPMCloudHelper;
import brilaTo.UploadFile;

import java.time.LocalDateTime;

/**
 * Entry point. main runs only the staging-to-target merge. The integrationScenario methods are
 * static and take every connection setting as a parameter rather than reading the fields below.
 */
public class Main {
    private static String userName;
    private static String password;
    private static String serverUrl;
    private static String apiVersion;
    private String applicationName;
    private static String path;
    private static String dim;
    private static String cube;


    public static void main(String[] args) {
        try {
        	System.out.println("Start time = "+ LocalDateTime.now());
            // Arguments in order: JDBC URL (system property db.url, else the default shown), user,
            // password, source schema, source table, target schema, target table, and hname, which
            // insertData never reads. insertData calls System.exit on a SQLException, so in that
            // case neither the catch below nor the End time line runs.
            InsertData.insertData(System.getProperty("db.url", "jdbc:oracle:thin:@db.example:1521/orclpdb"), "OA_PLAN_STG", "DB_PASSWORD", "OA_PLAN_STG", "EPM1_PLANNING", "OA_PLAN_ODS", "L_EPM_DATA", null);
            
            
        } catch (Throwable x) {
            // Any Throwable, Errors included, is reduced to its message. main then carries on and
            // still prints End time.
            System.err.println("Error: " + x.getMessage());
        }
        System.out.println("End time = "+ LocalDateTime.now());
    }

    /**
     * Stores the connection settings
     *
     * @param userName - user name
     * @param password - user password
     * @param serverUrl - server URL
     * @param apiVersion - API Version
     */
    private void PbcsRestSamples(String userName, String password, String serverUrl, String apiVersion, String applicationName, String path, String dim) throws Exception {

        // These fields are static except applicationName, so assigning through this writes values
        // shared by every instance.
        this.userName = userName;
        this.password = password;
        this.serverUrl = serverUrl;
        this.apiVersion = apiVersion;
        this.applicationName = applicationName;
        this.path = path;
        this.dim = dim;
        


    }

    /**
     * Uploads a metadata file and runs a job to import metadata. Then refreshes the application cube
     */
    public static void integrationScenarioImportMetadataIntoApplication(String userName, String password, String serverUrl, String apiVersion, String applicationName, String path, String dim) throws Exception {

        //Upload metadata file
        UploadFile.uploadFile(serverUrl, userName, password, path + dim + ".zip");

        // Import metadata into applications
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "IMPORT_METADATA", dim + "Metadata", "{importZipFileName:" + dim + ".zip}");

        // Refresh the application cube
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "CUBE_REFRESH",null,null);
    }

    /**
     * Uploads a data file, loads data, refreshes the cube, and executes plan type map job to copy
     * data from BSO to ASO
     */
    public static void integrationScenarioImportDataRunCalcCopyToAso(String userName, String password, String serverUrl, String apiVersion, String applicationName, String path, String dim) throws Exception {

        //Upload data file
        UploadFile.uploadFile(serverUrl, userName, password, path + dim + "data.csv");

        // Import data into BSO cube
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "IMPORT_DATA", "loadingq1data", "{importFileName:" + dim + "data.csv}");
        
        
        // Refresh the BSO cube
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "CUBE_REFRESH", null,null);


        // Copy data from BSO cube to ASO cube
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "PLAN_TYPE_MAP", "CampaignToReporting", "{clearData:false}");

    }

    /**
     * Runs the metadata export job, exports data into a file, and downloads the files
     *
     */
    public static void integrationScenarioExportMetadataAndDataAndDownloadFiles(String userName, String password, String serverUrl, String apiVersion, String applicationName, String path, String dim) throws Exception {

        // Run the metadata export job
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "EXPORT_METADATA", dim + "Metadata", "{exportZipFileName:" + dim + "Metadata.zip}");

        // Export the data into a file
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "EXPORT_DATA", "Infinitydata", "{exportFileName:Infinitydata.zip}");

        // List the files
        OracleEPMCloudHelper.listFiles(serverUrl, userName, password);

        // Download and save the files
        DownloadFile.downloadFile(serverUrl, userName, password, dim + "Metadata.zip");
        // The file is saved in the working directory under the same name. The name must match
        // exportFileName in the EXPORT_DATA job above.
        DownloadFile.downloadFile(serverUrl, userName, password, "Infinitydata.zip");

    }


    /**
     * Use the file list call to view a list of files on the server, and use the Delete File call to
     * delete the files
     *
     */
    public static void integrationScenarioRemoveUnnecessaryFiles(String userName, String password, String serverUrl, String apiVersion, String applicationName, String path, String dim) throws Exception {

        // The listing is not captured, so it does not decide which files are deleted below.
        OracleEPMCloudHelper.listFiles(serverUrl, userName, password);

        // The name is built from dim: dim "Entity" gives "EntityMetadata.csv".
        OracleEPMCloudHelper.deleteFile(serverUrl, userName, password, dim + "Metadata.csv");
        OracleEPMCloudHelper.deleteFile(serverUrl, userName, password, "Infinitydata.csv");

    }

    /**
     * Exports metadata and data into a file, and downloads the data file
     *
     */
    public static void integrationScenarioExportDataAndDownloadFiles(String userName, String password, String serverUrl, String apiVersion, String applicationName, String path, String dim) throws Exception {

        // Export the metadata into a file
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "EXPORT_METADATA", dim + "Metadata", "{exportZipFileName:" + dim + "Metadata.zip}");

        // Export the data into a file
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "EXPORT_DATA", "Infinitydata", "{exportFileName:Infinitydata.zip}");

        // List the files
        OracleEPMCloudHelper.listFiles(serverUrl, userName, password);

        // Download and save the file
        DownloadFile.downloadFile(serverUrl, userName, password, "Infinitydata.zip");

    }

    /**
     * Uploads a metadata file and runs a job to import metadata. Then refreshes the application cube
     */
    public static void integrationScenarioRefreshTheApplication(String userName, String password, String serverUrl, String apiVersion, String applicationName, String path, String dim) throws Exception {

        // This name must match importZipFileName in the job below. Unlike the other scenarios, dim
        // is not used here.
        UploadFile.uploadFile(serverUrl, userName, password, path + "accounts.zip");

        // Import metadata into applications
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "IMPORT_METADATA", "accountMetadata", "{importZipFileName:accounts.zip}");

        // Refresh the application cube
        OracleEPMCloudHelper.executeJob(serverUrl, userName, password, "CUBE_REFRESH", null,null);

    }
}
