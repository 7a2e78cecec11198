/*
 * Client for the customer-service server. Every public call gives post a path, a Parser for the
 * answer's "result" value, and name/value pairs. post builds the JSON body on a new thread, writes
 * it to serverUrl plus the path, and hands deliver either the parsed result or an error. deliver
 * runs the callback on the main looper. The address is process-wide static state, so setServerUrl
 * must run before the first call. Attachment files are read and Base64-encoded on the request
 * thread through a Callable.
 */
package com.zaldavan.sdk.cservice.c;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.zaldavan.sdk.cservice.d.Attachment;
import com.zaldavan.sdk.cservice.d.ChatMessage;
import com.zaldavan.sdk.cservice.d.FaqItem;
import com.zaldavan.sdk.cservice.d.QuestionDetail;
import com.zaldavan.sdk.cservice.d.RecommendDetail;
import com.zaldavan.sdk.cservice.j.LanguageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The customer-service server's calls. Each posts a JSON object to the server's address plus its path, off the
 * main thread; the server answers {"result": …}, or an error status with its message. Callbacks run on the main
 * thread.
 */
public class CServiceApi {
	/** The code of a failure to reach the server or to read its answer. */
	public static final int ERROR_NETWORK = -1;

	/**
	 * Read when each request thread builds its URL, not when the call is made.
	 */
	private static String serverUrl;

	/** The server's address, ending with "/"; the host app sets it before it opens a screen. */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * Turns the "result" value of a successful answer into the callback's type; any exception it
	 * throws, such as a failed cast, reaches the callback as ERROR_NETWORK.
	 */
	private interface Parser<T> {
		T parse(Object result) throws JSONException;
	}

	/**
	 * For calls whose result is a status or an id; any value becomes its String.valueOf form, e.g.
	 * the number 6 becomes "6".
	 */
	private static final Parser<String> STRING = new Parser<String>() {
		@Override
		public String parse(Object result) {
			return String.valueOf(result);
		}
	};

	public static void getFaqList(String key, ResultCallback<List<FaqItem>> callback) {
		post("faq/list", new Parser<List<FaqItem>>() {
			@Override
			public List<FaqItem> parse(Object result) throws JSONException {
				// The result must be an array; one item lacking a title field makes the whole call
				// fail, not just that item.
				JSONArray array = (JSONArray) result;
				List<FaqItem> items = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					FaqItem item = new FaqItem();
					item.id = json.getString("id");
					item.titleSimplified = json.getString("titleSimplified");
					item.titleTraditional = json.getString("titleTraditional");
					item.titleEnglish = json.getString("titleEnglish");
					items.add(item);
				}
				return items;
			}
		}, callback, "key", key);
	}

	public static void getFaqDetail(Context context, String id, ResultCallback<RecommendDetail> callback) {
		post("faq/detail", new Parser<RecommendDetail>() {
			@Override
			public RecommendDetail parse(Object result) {
				RecommendDetail detail = new RecommendDetail();
				// optString gives "" for a missing field, so an FAQ without an answer parses to an
				// empty answer instead of failing.
				detail.question = ((JSONObject) result).optString("question");
				detail.answer = ((JSONObject) result).optString("answer");
				return detail;
			}
		}, callback, "id", id, "language", LanguageUtil.getLanguage(context).name());
	}

	public static void evaluateFaq(String id, boolean useful, ResultCallback<String> callback) {
		post("faq/evaluate", STRING, callback, "id", id, "useful", useful);
	}

	public static void getQuestionDetail(long id, ResultCallback<QuestionDetail> callback) {
		post("question/detail", new Parser<QuestionDetail>() {
			@Override
			public QuestionDetail parse(Object result) throws JSONException {
				JSONObject json = (JSONObject) result;
				QuestionDetail detail = new QuestionDetail();
				detail.status = json.getString("status");
				// optBoolean defaults to false and a missing attachments array gives an empty
				// list, so only status, type, chats and each chat's type and content are required.
				detail.evaluated = json.optBoolean("evaluated");
				detail.type = json.getString("type");
				JSONArray chats = json.getJSONArray("chats");
				for (int i = 0; i < chats.length(); i++) {
					JSONObject chatJson = chats.getJSONObject(i);
					ChatMessage chat = new ChatMessage();
					chat.type = chatJson.getString("type");
					chat.content = chatJson.getString("content");
					chat.attachments = new ArrayList<>();
					JSONArray files = chatJson.optJSONArray("attachments");
					for (int j = 0; files != null && j < files.length(); j++) {
						chat.attachments.add(files.getString(j));
					}
					detail.chats.add(chat);
				}
				return detail;
			}
		}, callback, "id", id);
	}

	/** An empty questionId asks a new question, whose id is the result. */
	public static void appendQuestion(final Context context, String questionId, List<Attachment> attachments, String categoryId, String subCategoryId, Object type, String title, String content, ResultCallback<String> callback) {
		// The copy lets the screen clear its list right after calling without changing what the
		// request thread reads.
		final List<Attachment> files = new ArrayList<>(attachments);
		Callable<JSONArray> readFiles = new Callable<JSONArray>() {
			@Override
			public JSONArray call() throws Exception {
				JSONArray array = new JSONArray();
				for (Attachment file : files) {
					Uri uri = Uri.parse(file.getPath());
					// Each file is read whole into memory and Base64-encoded without line breaks.
					// Its name is the Uri's last path segment, so a file Uri ending in
					// "/shot1.png" sends "shot1.png".
					String data = Base64.encodeToString(read(context.getContentResolver().openInputStream(uri)), Base64.NO_WRAP);
					array.put(new JSONObject().put("name", uri.getLastPathSegment()).put("data", data));
				}
				return array;
			}
		};
		// The Callable is a value like the others and is run only inside post's thread, so opening
		// the images never blocks the caller.
		post("question/append", STRING, callback, "id", questionId, "categoryId", categoryId, "subCategoryId", subCategoryId, "type", type, "title", title, "content", content, "attachments", readFiles);
	}

	public static void solveQuestion(String id, ResultCallback<String> callback) {
		post("question/solve", STRING, callback, "id", id);
	}

	public static void evaluateQuestion(String id, boolean satisfied, ResultCallback<String> callback) {
		post("question/evaluate", STRING, callback, "id", id, "satisfied", satisfied);
	}

	/** Posts the names and values; a Callable's value is taken on the request's thread. */
	private static <T> void post(final String path, final Parser<T> parser, final ResultCallback<T> callback, final Object... params) {
		// One new thread per call with no queue, so two calls can reach the server in either
		// order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					// params must come as pairs, a String name then its value, e.g. "id", id.
					for (int i = 0; i < params.length; i += 2) {
						Object value = params[i + 1];
						body.put((String) params[i], value instanceof Callable ? ((Callable<?>) value).call() : value);
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
					// Enabling output makes HttpURLConnection send the request as a POST.
					connection.setDoOutput(true);
					connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
					int code = connection.getResponseCode();
					// Statuses from 400 up carry a message, not {"result":…}. A missing error
					// stream gives "", which still counts as a failure because deliver only tests
					// msg for null.
					if (code >= 400) {
						InputStream error = connection.getErrorStream();
						deliver(callback, null, error == null ? "" : new String(read(error), "UTF-8"), code);
					} else {
						String answer = new String(read(connection.getInputStream()), "UTF-8");
						// Success needs a JSON object with a "result" key; anything else throws
						// and ends as ERROR_NETWORK.
						deliver(callback, parser.parse(new JSONObject(answer).get("result")), null, 0);
					}
				} catch (Exception e) {
					// Every exception, whether from connecting, reading a file or parsing, reaches
					// the callback with code -1 and the exception's text.
					deliver(callback, null, String.valueOf(e), ERROR_NETWORK);
				}
			}
		}).start();
	}

	private static <T> void deliver(final ResultCallback<T> callback, final T result, final String msg, final int code) {
		// A non-null msg always means failure, which is why the error paths pass "" rather than
		// null.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (msg == null) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(msg, code);
				}
			}
		});
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies 8 KB at a time until read returns -1, then closes the stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
