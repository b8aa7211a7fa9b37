/*
 * Sends statistics calls to a remote API for track plays, magazine plays, notice and ad views and
 * clicks, third-party shares and playlist counts. Each static method builds RequestParams, a Gson
 * TypeToken for Result and an anonymous handler, then passes them with the application context to
 * HttpUtils.post or HttpUtils.get. The handlers only log, and no method returns anything. Six of
 * the eight methods send the shared deviceid field, and four of them also sign their values
 * through Util.createSign before sending.
 */
package fm.wawa.mg.stat;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.beam.Result;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.Util;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;

/**
 * 统计接口
 */
public class WaStatInterface {

	/**
	 * Computed once when the class loads and shared by all methods; it is sent as "uniqid" in the
	 * two play stats and as "unique" in the signed view and click stats.
	 */
	public static String deviceid = Util.getUUID();

	/**
	 * 单曲播放统计
	 */
	public static void statTrack(String rid) {
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		params.put("uniqid", deviceid);
		// The anonymous TypeToken subclass keeps the Result type at runtime, so the handler can
		// parse the JSON reply into a Result.
		Type t = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
				LogUtis.log("单曲播放统计结果：" + response.getMessage());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Result errorResponse) {
				LogUtis.log(throwable.getMessage());
			}
		};
		// The outcome reaches only the handler above, so callers never learn whether the count was
		// recorded.
		HttpUtils.post(MgApplication.getInstance(), "http://api.example:9090/app/api.php/Statics/statTrack", params, handler, t);
	}

	/**
	 * 期刊播放统计
	 */
	public static void statMagazine(String mid) {
		RequestParams params = new RequestParams();
		// The magazine id goes under the same "rid" key statTrack uses; only the endpoint tells
		// the two apart.
		params.put("rid", mid);
		params.put("uniqid", deviceid);
		Type t = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
				LogUtis.log("期刊统计结果:" + response.getMessage());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Result errorResponse) {
				LogUtis.log("期刊统计error:" + throwable.getLocalizedMessage());
			}
		};
		HttpUtils.post(MgApplication.getInstance(), "http://api.example:9090/app/api.php/Statics/statMagazine", params, handler, t);
	}

	/**
	 * 公告栏浏览量统计
	 */
	public static void statPlayerLeft(String id) {
		// A TreeMap keeps keys sorted (id, platforms, product, type, unique), so the order
		// createSign walks them in does not depend on the order of the put calls below.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		// The view counters send type 0, while statADClick and statNoticeClick send type 1 for
		// clicks.
		map.put("type", 0 + "");
		map.put("unique", deviceid);
		map.put("platforms", "0");
		map.put("product", "1");
		String sign = Util.createSign(map);
		// These params must carry the same values as the signed map, with ints here matching
		// strings there (0 and "0"); changing a value in only one place makes the sign describe
		// different data from what is sent.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("unique", deviceid);
		params.put("type", 0);
		params.put("platforms", 0);
		params.put("sign", sign);
		params.put("product", 1);
		Type t = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
				LogUtis.log("公告栏浏览量统计结果:" + response.getMessage());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Result errorResponse) {
				LogUtis.log(throwable.getMessage());
			}
		};
		// Sent as a GET to noticecount, the same endpoint statNoticeClick uses with type 1.
		HttpUtils.get(MgApplication.getInstance(), "http://api.example:9090/app/api.php/statics/noticecount?", params, handler, t);
	}

	/**
	 * 广告浏览量统计
	 */
	public static void statPlayerRight(String id) {
		// Builds the same signed fields as statPlayerLeft, but reports to the advert counter
		// instead of the notice counter.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		map.put("type", 0 + "");
		map.put("unique", deviceid);
		map.put("platforms", "0");
		map.put("product", "1");
		String sign = Util.createSign(map);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("unique", deviceid);
		params.put("type", 0);
		params.put("platforms", 0);
		params.put("sign", sign);
		params.put("product", 1);
		Type t = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
				LogUtis.log("广告浏览量统计结果:" + response.getMessage());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Result errorResponse) {
				LogUtis.log(throwable.getMessage());
			}
		};
		// Posts to advertcount, the same URL statADClick uses, where type 0 here separates a view
		// from a click.
		HttpUtils.post(MgApplication.getInstance(), "http://api.example:9090/app/api.php/statics/advertcount?", params, handler, t);
	}

	/**
	 * 广告点击统计
	 */
	public static void statADClick(String id, String tag) {
		// Adds tag to the signed fields, so the sorted key order becomes id, platforms, product,
		// tag, type, unique.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		map.put("type", 1 + "");
		map.put("unique", deviceid);
		map.put("platforms", "0");
		map.put("tag", tag);
		map.put("product", "1");
		String sign = Util.createSign(map);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("unique", deviceid);
		params.put("type", 1);
		params.put("platforms", 0);
		params.put("tag", tag);
		params.put("sign", sign);
		params.put("product", 1);
		Type t = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
				// Logs the status code field rather than the message, unlike the view counters.
				LogUtis.log("广告点击统计结果:" + response.getStatus());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Result errorResponse) {
				LogUtis.log(throwable.getMessage());
			}
		};
		HttpUtils.post(MgApplication.getInstance(), "http://api.example:9090/app/api.php/statics/advertcount?", params, handler, t);
	}

	/**
	 * 公告点击统计
	 */
	public static void statNoticeClick(String id, String tag) {
		// Signs the same fields as statADClick; tag is put after product here, which the TreeMap
		// makes irrelevant to the sign.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		map.put("type", 1 + "");
		map.put("unique", deviceid);
		map.put("platforms", "0");
		map.put("product", "1");
		map.put("tag", tag);
		String sign = Util.createSign(map);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("unique", deviceid);
		params.put("type", 1);
		params.put("platforms", 0);
		params.put("tag", tag);
		params.put("sign", sign);
		params.put("product", 1);
		Type t = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result response) {
				LogUtis.log("公告点击统计结果:" + response.getStatus());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Result errorResponse) {
				LogUtis.log(throwable.getMessage());
			}
		};
		// Uses GET like statPlayerLeft, while the advert counters use POST.
		HttpUtils.get(MgApplication.getInstance(), "http://api.example:9090/app/api.php/statics/noticecount?", params, handler, t);
	}

	/**
	 * 统计第三方分享次数
	 * 
	 * @param rtype
	 *            资源类型
	 * @param rid
	 *            资源id
	 */
	public static void countSharedOut(String rtype, String rid) {
		// Sends neither the device id nor a sign; only rtype, rid and the product value 1 that the
		// signed calls also use.
		RequestParams params = new RequestParams();
		params.put("rtype", rtype);
		params.put("rid", rid);
		params.put("product", 1);
		Type type = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			// Failures are ignored without even a log line, unlike the view and click counters.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result result) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result result) {
				// Only this callback and countMeet's check the parsed result before reading its
				// message.
				if (result != null) {
					LogUtis.log("外部分享统计成功：" + result.getMessage());
				}
			}
		};
		HttpUtils.post(MgApplication.getInstance(), "http://api.example:9090/app/api.php/statics/statShare", params, handler, type);
	}

	/**
	 * 歌单统计
	 * 
	 * @param playListId
	 *            歌单id
	 */
	public static void countMeet(String playListId) {
		RequestParams params = new RequestParams();
		// The user id is always sent as 0.
		params.put("uid", 0);
		params.put("playlist_id", playListId);
		Type type = new TypeToken<Result>() {
		}.getType();
		HttpUtils.BaseHttpResponseHandler<Result> handler = new HttpUtils.BaseHttpResponseHandler<Result>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result result) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Result result) {
				if (result != null) {
					LogUtis.log("歌单统计成功：" + result.getMessage());
				}
			}
		};
		// Unlike the other URLs, this one ends with a slash instead of a query mark.
		HttpUtils.post(MgApplication.getInstance(), "http://api.example:9090/app/api.php/statics/statPlayList/", params, handler, type);
	}

}
