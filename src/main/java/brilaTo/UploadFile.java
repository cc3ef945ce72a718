/*
 * Uploads one local file as an octet-stream POST to applicationsnapshots/<name>/contents with
 * Basic authorization, then prints the status and details from the JSON reply; errors are printed
 * and rethrown.
 */
package brilaTo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Base64;

import org.json.JSONObject;

public class UploadFile {

	/**
	 * Uploads a file to the server
	 *
	 * @param fileName - local file; the server stores it under its name without the folder
	 */
	public static void uploadFile(String serverUrl, String userName, String password, String fileName) throws Exception {
		HttpClient cl = HttpClient.newHttpClient();

		try
		{
			Path file = Path.of(fileName);
			// Only the last path element is sent, so "up/Account.zip" is stored as Account.zip. A
			// path with no name element, such as "/", makes getFileName return null.
			String name = file.getFileName().toString();
			// ofFile throws FileNotFoundException for a missing file before any request is made.
			HttpRequest req = HttpRequest.newBuilder()
					.uri(new URI(serverUrl + "/interop/rest/v1/applicationsnapshots/" + name + "/contents"))
					.header("Authorization", "Basic "
							+ Base64.getEncoder().encodeToString((userName + ":" + password).getBytes()))
					.headers("Content-Type", "application/octet-stream")
					.POST(HttpRequest.BodyPublishers.ofFile(file))
					.build();

			HttpResponse<String> response = cl.send(req, HttpResponse.BodyHandlers.ofString());
			JSONObject jObject = new JSONObject(response.body());
			System.out.println("Upload " + name + ": status " + jObject.get("status") + ", " + jObject.get("details"));

		} catch (Exception e)
		{
			System.out.println(e);
			throw e;
		}
	}
}
