// Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine that keeps
// the registrations for as long as it runs. Start it with: java stubs/server/backend/BackendServer.java
// POST /register (url-encoded country, number, gender) stores a number once; GET /numbers lists them as
// [{"name":"<number without +>"}, ...] in the order registered.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer
{
	
	// The port of the url and urlRetrive strings in src/main/res/values/strings.xml.
	public static final int PORT = 8089;
	
	public static HttpServer start(int port) throws IOException
	{
		
		// number -> its registration, in the order registered
		final Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		
		server.createContext("/register", exchange ->
		{
			Map<String, String> fields = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2)
				{
					fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
				}
			}
			String number = fields.get("number");
			if (!"POST".equals(exchange.getRequestMethod()) || number == null || number.isEmpty())
			{
				reply(exchange, 400, "false : number is required");
				return;
			}
			synchronized (registrations)
			{
				registrations.putIfAbsent(number, fields);
			}
			reply(exchange, 200, "Saved " + number + ", country " + fields.get("country") + ", " + fields.get("gender"));
		});
		
		server.createContext("/numbers", exchange ->
		{
			StringBuilder json = new StringBuilder("[");
			synchronized (registrations)
			{
				for (String number : registrations.keySet())
				{
					String name = number.replace("+", "").replace("\\", "\\\\").replace("\"", "\\\"");
					json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(name).append("\"}");
				}
			}
			reply(exchange, 200, json.append("]").toString());
		});
		
		server.start();
		return server;
		
	}
	
	private static void reply(HttpExchange exchange, int status, String body) throws IOException
	{
		
		byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
		
	}
	
	public static void main(String[] args) throws IOException
	{
		
		start(PORT);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + PORT);
		
	}
}
