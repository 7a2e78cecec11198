// Stand-in for the customer-service server, which can't be had here: a small in-process HTTP server on the JDK's
// com.sun.net.httpserver that answers CServiceApi's calls from a JSON data file (stubs/data.json holds one).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class CServiceServer implements HttpHandler {
	/** What the server holds, laid out as stubs/data.json. */
	public final JSONObject data;
	/** FAQ ratings counted under "id:useful", such as "1:true". */
	public final Map<String, Integer> faqRatings = new HashMap<>();
	/** The attached files' contents by name. */
	public final Map<String, byte[]> files = new HashMap<>();
	private final HttpServer server;

	public CServiceServer(String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer = new JSONObject().put("result", answer(exchange.getRequestURI().getPath(), body)).toString();
		} catch (NoSuchElementException e) {
			status = 404;
			answer = e.getMessage();
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private synchronized Object answer(String path, JSONObject body) throws JSONException {
		String id = body.optString("id");
		switch (path) {
			case "/faq/list":
				String key = body.getString("key").toLowerCase();
				JSONArray found = new JSONArray();
				JSONArray faqs = data.getJSONArray("faqs");
				for (int i = 0; i < faqs.length(); i++) {
					JSONObject faq = faqs.getJSONObject(i);
					if ((faq.getString("titleSimplified") + "\n" + faq.getString("titleTraditional") + "\n" + faq.getString("titleEnglish")).toLowerCase().contains(key)) {
						found.put(faq);
					}
				}
				return found;
			case "/faq/detail":
				JSONObject faq = find("faqs", id);
				String language = body.getString("language");
				return new JSONObject().put("question", faq.getJSONObject("question").optString(language)).put("answer", faq.getJSONObject("answer").optString(language));
			case "/faq/evaluate":
				find("faqs", id);
				faqRatings.merge(id + ":" + body.getBoolean("useful"), 1, Integer::sum);
				return "ok";
			case "/question/detail":
				return find("questions", id);
			case "/question/append":
				JSONObject question;
				if (id.isEmpty()) {
					JSONArray questions = data.getJSONArray("questions");
					long next = 1;
					for (int i = 0; i < questions.length(); i++) {
						next = Math.max(next, questions.getJSONObject(i).getLong("id") + 1);
					}
					question = new JSONObject().put("id", String.valueOf(next)).put("status", "submitted").put("type", body.opt("type")).put("chats", new JSONArray());
					questions.put(question);
				} else {
					question = find("questions", id).put("status", "appended");
				}
				JSONArray names = new JSONArray();
				JSONArray attachments = body.getJSONArray("attachments");
				for (int i = 0; i < attachments.length(); i++) {
					JSONObject file = attachments.getJSONObject(i);
					files.put(file.getString("name"), Base64.getDecoder().decode(file.getString("data")));
					names.put(file.getString("name"));
				}
				question.getJSONArray("chats").put(new JSONObject().put("type", "ask").put("content", body.getString("content")).put("attachments", names));
				return question.getString("id");
			case "/question/solve":
				find("questions", id).put("status", "solved");
				return "ok";
			case "/question/evaluate":
				find("questions", id).put("status", "solved").put("evaluated", true).put("satisfied", body.getBoolean("satisfied"));
				return "ok";
			default:
				throw new NoSuchElementException("No such call: " + path);
		}
	}

	private JSONObject find(String list, String id) throws JSONException {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		throw new NoSuchElementException("No such id: " + id);
	}
}
