/*
 * Stand-in for the EPM Cloud (Planning) REST service, which can't be had here; it is not that service.
 * It answers the calls of UploadFile, DownloadFile and OracleEPMCloudHelper on a folder of files: an upload
 * stores the file, the list names the files, the download chain serves one, a delete removes one. A job is
 * only kept, in the order received, and answered as completed. A call without Basic authorization gets 401.
 * Start: EpmCloudStandIn <port> <folder>
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpmCloudStandIn {
	private static final String BASE = "/interop/rest/v1/";
	public final List<JSONObject> jobs = Collections.synchronizedList(new ArrayList<>());
	public final HttpServer server;
	private final Path folder;

	public EpmCloudStandIn(int port, Path folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(BASE, this::handle);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("EPM Cloud stand-in at " + new EpmCloudStandIn(Integer.parseInt(args[0]), Path.of(args[1])).url());
	}

	private void handle(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Any Basic header passes here, whatever its user and password. The real service rejects
		// wrong credentials with 401.
		if (auth == null || !auth.startsWith("Basic ")) {
			send(ex, 401, "{\"status\":401,\"details\":\"Unauthorized\"}".getBytes());
			return;
		}
		String method = ex.getRequestMethod();
		String[] path = ex.getRequestURI().getPath().substring(BASE.length()).split("/");
		String snapshots = "http://" + ex.getRequestHeaders().getFirst("Host") + BASE + "applicationsnapshots/";
		JSONObject out = new JSONObject();
		if (path[0].equals("jobs") && method.equals("POST")) {
			jobs.add(new JSONObject(new String(ex.getRequestBody().readAllBytes())));
			out.put("jobId", jobs.size()).put("status", 0).put("details", "Completed");
		} else if (path.length == 1) {
			JSONArray items = new JSONArray();
			try (Stream<Path> files = Files.list(folder)) {
				files.sorted().forEach(f -> items.put(new JSONObject().put("name", f.getFileName().toString())));
			}
			out.put("items", items);
		} else {
			Path file = folder.resolve(path[1]);
			boolean contents = path.length > 2;
			if (contents && method.equals("POST")) {
				Files.write(file, ex.getRequestBody().readAllBytes());
				out.put("status", 0).put("details", "Uploaded " + path[1]);
			} else if (!Files.exists(file)) {
				out.put("status", 8).put("details", "No file " + path[1]);
			} else if (method.equals("DELETE")) {
				Files.delete(file);
				out.put("status", 0).put("details", "Deleted " + path[1]);
			} else if (contents && "download".equals(ex.getRequestURI().getQuery())) {
				send(ex, 200, Files.readAllBytes(file));
				return;
			} else {
				String next = snapshots + path[1] + (contents ? "" : "/contents?download");
				out.put("links", new JSONArray().put(new JSONObject().put("rel", "self").put("href", snapshots + path[1]))
						.put(new JSONObject().put("rel", contents ? "details" : "download").put("href", next)));
			}
		}
		send(ex, 200, out.toString().getBytes());
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
