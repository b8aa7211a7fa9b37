/*
 * Answers the app's API calls and the WeChat OAuth sign-in calls from one loopback server, using
 * data.json and state held only in memory. Unlike WeChat, the sign-in never checks a code, appid
 * or secret against anything: any non-empty values are accepted.
 */
package fm.wawa.mg.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's own content server (api.example, with the reward pay endpoint on
 * music.example) and for the WeChat sign-in endpoints (wx.example), which can't be had here.
 * Every answer is computed from data.json beside it and the request: lists paged by page and
 * pagesize, filtered by cid or uid; lyrics by track id; statistics counted, the signed ones only
 * with a right sign; rewards and logins registered. The pay endpoint answers unpaid. /img/RRGGBB.png
 * is a solid-colour PNG, /audio/NAME a short WAV tone; /stop stops it.
 * Run: java -cp CLASSPATH fm.wawa.mg.stub.ContentServer [port], from the project directory.
 */
public class ContentServer implements HttpHandler {

	private static final String API = "/app/api.php/";

	private final JsonObject mData;

	private final Map<Integer, JsonObject> mTracks = new HashMap<Integer, JsonObject>();

	private final Map<String, Integer> mCounts = new TreeMap<String, Integer>();

	/** access_token → openid of the WeChat sign-ins. */
	private final Map<String, String> mTokens = new HashMap<String, String>();

	/** openid → registered account. */
	private final Map<String, JsonObject> mUsers = new HashMap<String, JsonObject>();

	private final JsonArray mRewards = new JsonArray();

	private HttpServer mServer;

	private ContentServer(File data) throws IOException {
		mData = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement track : mData.getAsJsonArray("tracks")) {
			mTracks.put(track.getAsJsonObject().get("id").getAsInt(), track.getAsJsonObject());
		}
	}

	/** Serves the data on the loopback address; throws a BindException when the port is taken. */
	public static HttpServer start(int port, File data) throws IOException {
		ContentServer content = new ContentServer(data);
		content.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		content.mServer.createContext("/", content);
		content.mServer.start();
		return content.mServer;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 9090, new File("stubs/server/data.json"));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.startsWith("/img/")) {
			body = png(path.substring(5).replace(".png", ""));
			type = "image/png";
		} else if (path.startsWith("/audio/")) {
			body = wav(path.substring(7));
			type = "audio/x-wav";
		} else {
			JsonElement answer = answer(path.startsWith(API) ? path.substring(API.length()) : path, params);
			if (answer == null) {
				status = 404;
				answer = result(0, "not found");
			}
			body = answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		if (path.equals("/stop")) {
			new Thread() {
				@Override
				public void run() {
					mServer.stop(0);
				}
			}.start();
		}
	}

	private JsonElement answer(String name, Map<String, String> p) {
		switch (name.toLowerCase().replaceAll("/$", "")) {
		case "article/lists":
			JsonArray articles = mData.getAsJsonObject("articles").getAsJsonArray(p.get("cid"));
			return page(articles == null ? new JsonArray() : articles, p);
		case "magazine/lists":
			return page(withTracks(mData.getAsJsonArray("albums")), p);
		case "meet/lists":
			return page(withTracks(mData.getAsJsonArray("meet")), p);
		case "musician/lists":
			JsonArray musicians = mData.getAsJsonArray("musicians").deepCopy();
			for (JsonElement musician : musicians) {
				musician.getAsJsonObject().addProperty("total_count", musicians.size());
			}
			return page(musicians, p);
		case "musician/tracks":
			return filter(mData.getAsJsonArray("tracks"), "uid", p.get("uid"));
		case "song/lyric":
			JsonObject track = mTracks.get(number(p.get("id"), -1));
			if (track == null) {
				return JsonNull.INSTANCE;
			}
			JsonObject lyric = new JsonObject();
			lyric.add("songname", track.get("songname"));
			lyric.add("songer", track.get("songer"));
			JsonElement lyrics = mData.getAsJsonObject("lyrics").get(p.get("id"));
			lyric.addProperty("lyrics", lyrics == null ? "" : lyrics.getAsString());
			return lyric;
		case "ring/onoff":
			JsonObject ring = new JsonObject();
			ring.add("on", mData.getAsJsonObject("ring").get("on"));
			return ring;
		case "ring/recommend":
			return mData.getAsJsonObject("ring").get("recommend");
		case "reward/lists":
			return filter(mRewards, "uid", p.get("uid"));
		case "reward/count":
			if (empty(p.get("uid")) || number(p.get("money"), 0) <= 0) {
				return result(0, "打赏信息不全");
			}
			mRewards.add(object(p));
			return result(1, "打赏已记录");
		case "weixipay/pay":
			return result(0, "未支付");
		case "config/appconfig":
			return mData.get("config");
		case "version/newest":
			return mData.get("version");
		case "user/regandlogin":
			return login(p);
		// WeChat's access_token endpoint checks the code, appid and secret and also returns a
		// refresh_token. Here any non-empty values give a fresh random token for the one fixed
		// wxuser openid, and no refresh_token is returned.
		case "/sns/oauth2/access_token":
			return token(p);
		// WeChat's userinfo returns the profile of whichever user the token belongs to. Here a
		// token that matches its openid always gives the same wxuser object from data.json.
		case "/sns/userinfo":
			JsonObject user = mData.getAsJsonObject("wxuser");
			if (empty(p.get("openid")) || !p.get("openid").equals(mTokens.get(p.get("access_token")))) {
				JsonObject error = new JsonObject();
				error.addProperty("errcode", 40001);
				error.addProperty("errmsg", "invalid credential");
				return error;
			}
			return user;
		case "statics/counts":
			JsonObject counts = new JsonObject();
			for (Map.Entry<String, Integer> count : mCounts.entrySet()) {
				counts.addProperty(count.getKey(), count.getValue());
			}
			return counts;
		case "/stop":
			return result(1, "stopped");
		default:
			return name.toLowerCase().startsWith("statics/") ? count(name.substring(8).replace("/", ""), p) : null;
		}
	}

	/**
	 * Counts one statistics call; noticecount and advertcount count only with a right sign and
	 * count views (type 0) and clicks (type 1) apart.
	 */
	private JsonElement count(String stat, Map<String, String> p) {
		String key = stat;
		if (stat.equals("noticecount") || stat.equals("advertcount")) {
			TreeMap<String, String> signed = new TreeMap<String, String>(p);
			signed.remove("sign");
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, String> entry : signed.entrySet()) {
				text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
			}
			if (!md5(text.toString()).equals(p.get("sign"))) {
				return result(0, "签名错误");
			}
			key = stat + "_" + p.get("type");
		} else if (!stat.matches("statTrack|statMagazine|statShare|statPlayList")) {
			return null;
		}
		Integer count = mCounts.get(key);
		mCounts.put(key, count == null ? 1 : count + 1);
		return result(1, "统计成功");
	}

	private JsonElement token(Map<String, String> p) {
		JsonObject answer = new JsonObject();
		if (!"authorization_code".equals(p.get("grant_type")) || empty(p.get("appid")) || empty(p.get("secret"))
				|| empty(p.get("code"))) {
			answer.addProperty("errcode", 40029);
			answer.addProperty("errmsg", "invalid code");
			return answer;
		}
		String token = UUID.randomUUID().toString();
		String openid = mData.getAsJsonObject("wxuser").get("openid").getAsString();
		mTokens.put(token, openid);
		answer.addProperty("access_token", token);
		// WeChat tokens stop working after the 7200 seconds this reports. Here mTokens is never
		// cleared, so a token stays valid until the server stops.
		answer.addProperty("expires_in", 7200);
		answer.addProperty("openid", openid);
		answer.addProperty("scope", "snsapi_userinfo");
		return answer;
	}

	private JsonElement login(Map<String, String> p) {
		if (empty(p.get("openid")) || empty(p.get("nickname"))) {
			return result(0, "缺少用户信息");
		}
		JsonObject user = mUsers.get(p.get("openid"));
		JsonObject answer = result(1, user == null ? "注册成功" : "登录成功");
		if (user == null) {
			user = object(p);
			user.addProperty("uid", String.valueOf(1001 + mUsers.size()));
			mUsers.put(p.get("openid"), user);
		}
		for (String field : new String[] { "uid", "nickname", "headimgurl" }) {
			answer.add(field, user.get(field));
		}
		return answer;
	}

	private static JsonArray page(JsonArray items, Map<String, String> p) {
		int size = number(p.get("pagesize"), 10);
		int page = Math.max(1, number(p.get("page"), 1));
		JsonArray answer = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
			answer.add(items.get(i));
		}
		return answer;
	}

	private static JsonArray filter(JsonArray items, String field, String value) {
		JsonArray answer = new JsonArray();
		for (JsonElement item : items) {
			JsonElement got = item.getAsJsonObject().get(field);
			if (got != null && got.getAsString().equals(value)) {
				answer.add(item);
			}
		}
		return answer;
	}

	/** The items with their track ids replaced by the tracks. */
	private JsonArray withTracks(JsonArray items) {
		JsonArray answer = items.deepCopy();
		for (JsonElement item : answer) {
			JsonArray tracks = new JsonArray();
			for (JsonElement id : item.getAsJsonObject().getAsJsonArray("tracks")) {
				tracks.add(mTracks.get(id.getAsInt()));
			}
			item.getAsJsonObject().add("tracks", tracks);
		}
		return answer;
	}

	private static JsonObject result(int status, String message) {
		JsonObject result = new JsonObject();
		result.addProperty("status", status);
		result.addProperty("message", message);
		return result;
	}

	private static JsonObject object(Map<String, String> p) {
		JsonObject object = new JsonObject();
		for (Map.Entry<String, String> entry : p.entrySet()) {
			object.addProperty(entry.getKey(), entry.getValue());
		}
		return object;
	}

	/** The query and, for a POST, the form body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 64x64 PNG of one colour (grey for a name that is no colour). */
	private static byte[] png(String rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = rgb.matches("[0-9a-fA-F]{6}") ? new Color(Integer.parseInt(rgb, 16)) : Color.GRAY;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Half a second of 8 kHz 8-bit mono tone, its pitch taken from the name. */
	private static byte[] wav(String name) {
		int n = 4000;
		byte[] wav = new byte[44 + n];
		String header = "RIFF....WAVEfmt ";
		for (int i = 0; i < 16; i++) {
			wav[i] = (byte) header.charAt(i);
		}
		int[][] fields = { { 4, 36 + n, 4 }, { 16, 16, 4 }, { 20, 1, 2 }, { 22, 1, 2 }, { 24, 8000, 4 }, { 28, 8000, 4 },
				{ 32, 1, 2 }, { 34, 8, 2 }, { 40, n, 4 } };
		for (int[] field : fields) {
			for (int b = 0; b < field[2]; b++) {
				wav[field[0] + b] = (byte) (field[1] >> (8 * b));
			}
		}
		System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, wav, 36, 4);
		double pitch = 220 + Math.abs(name.hashCode() % 440);
		for (int i = 0; i < n; i++) {
			wav[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / 8000));
		}
		return wav;
	}
}
