/*
 * Each public call builds RequestParams, picks a Type for the answer and sends the request through
 * the shared client. handler() wraps the ICallBack in a BaseHttpResponseHandler, whose type field
 * steers parsing. Parsing turns the body into a Gson object, a list through TypeToken, or an
 * org.json object, and postRunnable moves the resulting callback onto the main looper.
 */
package fm.wawa.mg.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.beam.MusicianBean;
import fm.wawa.mg.beam.RecommendSongBean;
import fm.wawa.mg.beam.Result;
import fm.wawa.mg.beam.RewardListBean;
import fm.wawa.mg.beam.RingSwitchBean;
import fm.wawa.mg.beam.SongLyricBean;
import fm.wawa.mg.beam.UserInfo;
import fm.wawa.mg.beam.WXAccessToken;
import fm.wawa.mg.beam.WeixinUser;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The calls to the app's server and to the WeChat sign-in. Every answer reaches its callback on
 * the main thread: the result on onResult, a failed request or an unreadable answer on onError.
 */
public class HttpUtils {

	/**
	 * Base of the app-server calls, and endpoints append a controller and an action, such as
	 * "Magazine/lists".
	 */
	public static final String HOST = "http://api.example:9090/app/api.php/";

	/**
	 * Base of the WeChat OAuth and user-info calls.
	 */
	private static final String WX_HOST = "http://wx.example:9090/sns/";

	/** One client for the whole app: its pool runs every request. */
	private static AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * Parses the answer with Gson into the type it is given (an org.json JSONObject as such), and
	 * hands both callbacks to the main thread.
	 */
	public static abstract class BaseHttpResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {

		/**
		 * Set by get or post just before sending, so a handler reused for a second request parses
		 * with the last type set.
		 */
		private Type mType;

		@SuppressWarnings("unchecked")
		@Override
		protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			// A failed request never parses its body, so errorResponse is always null, and with no
			// type a success delivers null too.
			if (isFailure || mType == null) {
				return null;
			}
			if (mType == JSONObject.class) {
				return (T) new JSONObject(rawJsonData);
			}
			return new Gson().fromJson(rawJsonData, mType);
		}

		@Override
		protected void postRunnable(Runnable runnable) {
			// Every callback runnable goes to the main looper, whatever thread started the
			// request.
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static <T> void get(Context context, String url, RequestParams params, BaseHttpResponseHandler<T> handler, Type type) {
		handler.mType = type;
		// The context lets AsyncHttpClient group requests for cancellation, and the private
		// overloads pass null.
		mClient.get(context, url, params, handler);
	}

	public static <T> void post(Context context, String url, RequestParams params, BaseHttpResponseHandler<T> handler, Type type) {
		handler.mType = type;
		mClient.post(context, url, params, handler);
	}

	/**
	 * Passes the handler straight to the client, so none of the parsing above applies unless it is
	 * a BaseHttpResponseHandler, and then its type stays unset.
	 */
	public static void get(Context context, String url, ResponseHandlerInterface handler) {
		mClient.get(context, url, handler);
	}

	/**
	 * Builds a fresh handler for each request, so concurrent calls never share a type.
	 */
	private static <T> BaseHttpResponseHandler<T> handler(final ICallBack<T> callBack) {
		return new BaseHttpResponseHandler<T>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
				// response is what parseResponse built, or null when no type was set.
				callBack.onResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
				// The status code and body are dropped, and the callback sees only the throwable.
				callBack.onError(throwable);
			}
		};
	}

	private static <T> void get(String url, RequestParams params, Type type, ICallBack<T> callBack) {
		get(null, url, params, handler(callBack), type);
	}

	/**
	 * Mirrors the private get, but as a POST with a null context.
	 */
	private static <T> void post(String url, RequestParams params, Type type, ICallBack<T> callBack) {
		post(null, url, params, handler(callBack), type);
	}

	private static RequestParams page(int pageNo, int pageSize) {
		RequestParams params = new RequestParams();
		// For example, page(2, 20) sends page=2 and pagesize=20, and callers add their own keys to
		// the same params.
		params.put("page", pageNo);
		params.put("pagesize", pageSize);
		return params;
	}

	/**
	 * 猎乐期刊列表
	 */
	public static void getAlbums(int pageNo, int pageSize, ICallBack<List<Album>> callBack) {
		get(HOST + "Magazine/lists", page(pageNo, pageSize), new TypeToken<List<Album>>() {
		}.getType(), callBack);
	}

	/**
	 * 乐文列表, cid 是栏目id
	 */
	public static void getArticles(int cid, int pageNo, int pageSize, ICallBack<List<Article>> callBack) {
		RequestParams params = page(pageNo, pageSize);
		params.put("cid", cid);
		get(HOST + "Article/lists", params, new TypeToken<List<Article>>() {
		}.getType(), callBack);
	}

	/**
	 * 音乐人列表
	 */
	public static void getMusicianListInfo(int type, int pageNo, int pageSize, ICallBack<List<MusicianBean>> callBack) {
		RequestParams params = page(pageNo, pageSize);
		params.put("type", type);
		get(HOST + "Musician/lists", params, new TypeToken<List<MusicianBean>>() {
		}.getType(), callBack);
	}

	/**
	 * 遇见歌单列表
	 */
	public static void getMeet(int pageNo, int pageSize, ICallBack<List<MeetBean>> callBack) {
		get(HOST + "Meet/lists", page(pageNo, pageSize), new TypeToken<List<MeetBean>>() {
		}.getType(), callBack);
	}

	/**
	 * 推荐彩铃
	 */
	public static void getRecommendRingListInfo(ICallBack<List<RecommendSongBean>> callBack) {
		get(HOST + "Ring/recommend", null, new TypeToken<List<RecommendSongBean>>() {
		}.getType(), callBack);
	}

	/**
	 * 彩铃开关
	 */
	public static void getRingSwitchInfo(ICallBack<RingSwitchBean> callBack) {
		get(HOST + "Ring/onoff", null, RingSwitchBean.class, callBack);
	}

	/**
	 * 歌词
	 */
	public static void getCurrentSongLyric(Context context, String songId, ICallBack<SongLyricBean> callBack) {
		RequestParams params = new RequestParams();
		// Unlike the paged lists, this call and the reward calls take a context, which goes to
		// AsyncHttpClient with the request.
		params.put("id", songId);
		get(context, HOST + "Song/lyric", params, handler(callBack), SongLyricBean.class);
	}

	/**
	 * 音乐人收到的打赏
	 */
	public static void getRewardMusicianList(Context context, String uid, ICallBack<List<RewardListBean>> callBack) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		get(context, HOST + "Reward/lists", params, handler(callBack), new TypeToken<List<RewardListBean>>() {
		}.getType());
	}

	/**
	 * 记录一次打赏, money 单位元
	 */
	public static void countRewardUserNum(Context context, String type, String trackId, String uid, String tradeId,
			int money, ICallBack<Result> callBack) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("track_id", trackId);
		params.put("uid", uid);
		params.put("trade_id", tradeId);
		params.put("money", money);
		// Sent as POST form data, unlike the list calls, which are GET queries.
		post(context, HOST + "Reward/count", params, handler(callBack), Result.class);
	}

	/**
	 * 应用配置, 按配置id
	 */
	public static void getAppConfig(ICallBack<JSONObject> callBack) {
		get(HOST + "Config/appconfig", null, JSONObject.class, callBack);
	}

	/**
	 * 最新版本: version, url, desc
	 */
	public static void getNewVersion(ICallBack<JSONObject> callBack) {
		RequestParams params = new RequestParams();
		// The answer is a plain JSONObject, and VersionManager reads version, url and desc from
		// it.
		params.put("platform", "android");
		get(HOST + "Version/newest", params, JSONObject.class, callBack);
	}

	/**
	 * 微信授权码换取access_token
	 */
	public static void getWeiXinToken(String appId, String secret, String code, String grantType,
			ICallBack<WXAccessToken> callBack) {
		RequestParams params = new RequestParams();
		params.put("appid", appId);
		params.put("secret", secret);
		params.put("code", code);
		// Sent as query parameters of a GET, and grant_type comes from the caller unchanged.
		params.put("grant_type", grantType);
		get(WX_HOST + "oauth2/access_token", params, WXAccessToken.class, callBack);
	}

	/**
	 * 微信用户信息
	 */
	public static void getWeixinUserinfo(String accessToken, String openid, ICallBack<WeixinUser> callBack) {
		RequestParams params = new RequestParams();
		params.put("access_token", accessToken);
		// Both values go as query parameters of a GET to the WeChat base.
		params.put("openid", openid);
		get(WX_HOST + "userinfo", params, WeixinUser.class, callBack);
	}

	/**
	 * 注册或登录
	 */
	public static void regAndLogin(String nickname, String openid, String unionid, String sex, String userClient,
			String city, String clientInfo, String headimgurl, ICallBack<UserInfo> callBack) {
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		params.put("openid", openid);
		params.put("unionid", unionid);
		params.put("sex", sex);
		params.put("user_client", userClient);
		params.put("city", city);
		params.put("client_info", clientInfo);
		params.put("headimgurl", headimgurl);
		// A POST like the reward count, and the answer parses into UserInfo.
		post(HOST + "User/regAndLogin", params, UserInfo.class, callBack);
	}
}
