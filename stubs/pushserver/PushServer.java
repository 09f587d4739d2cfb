// Stand-in for the push server, which can't be had here: it answers the page request from a folder
// of pages and serves the template files from that folder.
//   pages.properties: <page id>.pageDesc and <page id>.templateId for each page
//   <template id>.xml: the templates
// Start: see README.md. Pages added to the folder are served without a restart.
package pushserver;

import com.arellomobile.android.push.request.RequestManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServer
{
	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Push server stand-in on http://localhost:" + server.getAddress().getPort() + " serving " + args[0]);
	}

	/** Port 0 takes a free port. */
	public static HttpServer start(File folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/json/1.3/getPage", exchange -> {
			try
			{
				String id = new JSONObject(new String(RequestManager.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getString("richPageId");
				Properties pages = new Properties();
				try (InputStream in = new FileInputStream(new File(folder, "pages.properties")))
				{
					pages.load(in);
				}
				if (pages.getProperty(id + ".templateId") == null)
				{
					send(exchange, 404, "{\"status_message\":\"unknown page " + id + "\"}");
					return;
				}
				send(exchange, 200, new JSONObject().put("pageDesc", pages.getProperty(id + ".pageDesc", ""))
						.put("templateId", pages.getProperty(id + ".templateId")).toString());
			}
			catch (JSONException e)
			{
				send(exchange, 400, "{\"status_message\":\"bad request\"}");
			}
		});
		server.createContext("/RichPush/Android/", exchange -> {
			File template = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (template.isFile())
			{
				send(exchange, 200, Files.readAllBytes(template.toPath()));
			}
			else
			{
				send(exchange, 404, "not found");
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException
	{
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
