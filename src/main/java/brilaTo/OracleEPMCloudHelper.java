/*
 * Sends requests to the server's /interop/rest/v1/ REST API with Basic authorization: executeJob
 * posts a job as JSON to jobs, listFiles prints the name of each item under applicationsnapshots,
 * and deleteFile removes one snapshot. Each public method takes a prefilled builder from request,
 * chooses the HTTP method and passes it to send, which parses the reply as a JSON object. Every
 * failure is printed and then rethrown unchanged.
 */
package brilaTo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class OracleEPMCloudHelper {

	/**
	 * Runs a job on the server
	 *
	 * @param parameters - the job's parameters as a JSON object text, e.g. "{importZipFileName:Account.zip}", or null for none
	 */
	public static void executeJob(String serverUrl, String userName, String password, String jobType, String jobName, String parameters) throws Exception {
		try
		{
			JSONObject job = new JSONObject();
			job.put("jobType", jobType);
			job.put("jobName", jobName);
			// put drops a key whose value is null, so a null jobName leaves no jobName key in the
			// body. The parameters are parsed here, so malformed text throws before any request is
			// sent.
			if (parameters != null) {
				job.put("parameters", new JSONObject(parameters));
			}
			JSONObject jObject = send(request(serverUrl, userName, password, "jobs")
					.headers("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(job.toString())));
			// get throws if the reply lacks status or details, even though the job was already
			// posted.
			System.out.println("Job " + jobType + " " + jobName + ": status " + jObject.get("status") + ", " + jObject.get("details"));

		} catch (Exception e)
		{
			System.out.println(e);
			throw e;
		}
	}

	/**
	 * Prints the names of the files on the server
	 */
	public static void listFiles(String serverUrl, String userName, String password) throws Exception {
		try
		{
			// getJSONArray throws when the reply has no items, as with a 401 reply
			// {"status":401,...}.
			JSONArray items = send(request(serverUrl, userName, password, "applicationsnapshots").GET()).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				System.out.println(items.getJSONObject(i).get("name"));
			}

		} catch (Exception e)
		{
			System.out.println(e);
			throw e;
		}
	}

	/**
	 * Deletes a file on the server
	 */
	public static void deleteFile(String serverUrl, String userName, String password, String fileName) throws Exception {
		try
		{
			JSONObject jObject = send(request(serverUrl, userName, password, "applicationsnapshots/" + fileName).DELETE());
			System.out.println("Delete " + fileName + ": status " + jObject.get("status") + ", " + jObject.get("details"));

		} catch (Exception e)
		{
			System.out.println(e);
			throw e;
		}
	}

	private static HttpRequest.Builder request(String serverUrl, String userName, String password, String path) throws Exception {
		return HttpRequest.newBuilder()
				.uri(new URI(serverUrl + "/interop/rest/v1/" + path))
				.header("Authorization", "Basic "
						+ Base64.getEncoder().encodeToString((userName + ":" + password).getBytes()));
	}

	private static JSONObject send(HttpRequest.Builder req) throws Exception {
		// The HTTP status code is not read. Any body that parses as a JSON object is returned, so
		// error replies reach the caller as data, while a non-JSON body throws.
		HttpResponse<String> response = HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
		return new JSONObject(response.body());
	}
}
