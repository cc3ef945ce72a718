package brilaTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a named file over the REST interop API using Basic authentication on every request.
 */
public class DownloadFile {

    private static String dbUrl;
	private static String apiVersion = "v1";
	private String userName;
	private String password;
	private static String filename;


	/**
	 * Downloads a file from the server
	 *
	 * @param fileName - file asked of the server, and the local file its content is written to
	 */
	public static void downloadFile(String dbUrl, String userName, String password, String fileName) throws Exception {
		// Three requests in sequence. The contents endpoint returns links, and links[1].href is
		// followed. That reply's links[1].href is then read as a stream into a local file. dbUrl
		// here is the service base URL.
		HttpClient cl = HttpClient.newHttpClient();

		try
		{
			//Get parent uri for File Contents
			HttpRequest req = HttpRequest.newBuilder()
					.uri(new URI(dbUrl + "/interop/rest/v1/applicationsnapshots/" + fileName + "/contents"))
					.header("Authorization", "Basic "
							+ Base64.getEncoder().encodeToString((userName + ":" + password).getBytes()))
					.headers("Content-Type", "application/json")
					.build();

			HttpResponse<String> response = cl.send(req, HttpResponse.BodyHandlers.ofString());

			//Get the Uri at index 1 of the links array
			String r1 = response.body();
			// A non-JSON body, or a reply with fewer than two links, makes this parsing throw.
			JSONObject jObject  = new JSONObject(r1);
			JSONArray data = jObject.getJSONArray("links");
			// Index 1 is the second entry of links.
			JSONObject d1 = data.getJSONObject(1);
			String req1 = (String) d1.get("href");

			//Request the linked resource
			HttpRequest req2 = HttpRequest.newBuilder()
					.uri(new URI(req1))
					.header("Authorization", "Basic "
							+ Base64.getEncoder().encodeToString((userName + ":" + password).getBytes()))
					.headers("Content-Type", "application/json")
					.build();

			HttpResponse<String> res2 = cl.send(req2, HttpResponse.BodyHandlers.ofString());
			String r2 = res2.body();

			JSONObject jObject1  = new JSONObject(r2);
			JSONArray data1 = jObject1.getJSONArray("links");
			JSONObject d2 = data1.getJSONObject(1);
			String req3 = (String) d2.get("href");
			System.out.println(req3);

			//URI to download the file contents
			HttpRequest req4 = HttpRequest.newBuilder()
					.uri(new URI(req3))
					.header("Authorization", "Basic "
							+ Base64.getEncoder().encodeToString((userName + ":" + password).getBytes()))
					.headers("Content-Type", "application/json")
					.build();

			//Handle the response - download the contents
			HttpResponse<InputStream> res3 = cl.send(req4, HttpResponse.BodyHandlers.ofInputStream());

			// Writes into the working directory under fileName, replacing any existing file.
			FileOutputStream fos = new FileOutputStream(new File(fileName));
			InputStream res4 = res3.body();

			// Copy the response stream to the file byte by byte
			int inByte;
			// read() returns one byte per call and -1 at end of stream.
			while ((inByte = res4.read()) != -1) {
				fos.write(inByte);
			}
			res4.close();
			fos.close();



		} catch (Exception e)
		{
			// The exception is printed, then rethrown to the caller.
			System.out.println(e);
			throw e;
		}

	}


}
