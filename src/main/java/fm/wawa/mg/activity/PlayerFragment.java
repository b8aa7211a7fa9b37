/*
 * Shows a web page for the currently playing track inside a pull-to-refresh WebView, building its
 * address from the "url" argument plus the selected track's id. The page reloads on
 * pull-to-refresh and on each EventBus TRACK_CHANGE notification, with registration in onCreate
 * and unregistration in onDestroy. Page script calls back through an object exposed as
 * "javaObject" to close the activity, enlarge pictures or open ad and notice pages, and its onLoad
 * call stores the page id that statPageSelected later reports.
 */
package fm.wawa.mg.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.stat.WaStatInterface;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.PullRefreshWebView;

public class PlayerFragment extends Fragment {
	private WebView mWebView;
	private PullRefreshWebView refreshWebView;

	private String url;
	public static boolean isLoaded;
	/**
	 * Starts at "0", which statPageSelected treats as no page id, so nothing is reported until the
	 * page's onLoad supplies a real one.
	 */
	private String nid = "0";
	private String tag;

	/**
	 * WebView runs bridge methods on a background thread, so the callbacks below post through this
	 * handler to do their work on the thread that created the fragment.
	 */
	Handler mHandler = new Handler();

	public static PlayerFragment newInstance(String url) {
		PlayerFragment f = new PlayerFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Expects the fragment to come from newInstance; the id is appended to this value by
		// getUri.
		url = bundle.getString("url");
		registerEvent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_webview, null);
		refreshWebView = (PullRefreshWebView) view.findViewById(R.id.webview);
		refreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
					@Override
					public void onRefresh(PullToRefreshBase<WebView> refreshView) {
						mWebView.loadUrl(getUri());
						// Called right after loadUrl starts, so the refresh indicator hides
						// without waiting for the page to finish loading.
						refreshWebView.onRefreshComplete();
					}
				});
		mWebView = refreshWebView.getRefreshableView();
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		String cacheDirPath = getActivity().getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setAppCachePath(cacheDirPath);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"javaObject");

		mWebView.loadUrl(getUri());
		return view;

	}

	private void registerEvent() {
		// Names the handler method and event type explicitly, so only MessageNotify posts reach
		// onEvent.
		EventBus.getDefault().register(this, "onEvent", MessageNotify.class);
	}

	public void onEvent(MessageNotify state) {
		// Only TRACK_CHANGE is handled; every other MessageNotify value is ignored.
		switch (state) {
		case TRACK_CHANGE:
			LogUtis.log("----壹说：" + getUri());
			mWebView.loadUrl(getUri());
			break;
		}
	}

	/**
	 * Concatenates with no separator, so url must end where an id value belongs; e.g. selected
	 * track id 42 yields url + "42&wwplatform=yyandroid", and a null or empty playlist yields the
	 * id 0.
	 */
	private String getUri() {
		int pid = 0;
		MgApplication app = MgApplication.getInstance();
		Playlist playlist = app.getPlayerEngineInterface().getPlaylist();
		if (playlist != null && !playlist.isEmpty()) {
			pid = playlist.getSelectedTrack().getTrack().getId();
		}
		return url + pid + "&wwplatform=yyandroid";
	}

	public class JavaScriptInterface {
		JavaScriptInterface() {
		}

		// 关闭播放器
		@JavascriptInterface
		public void onClosePlayer() {
			getActivity().finish();
		}

		// 关闭页面
		@JavascriptInterface
		public void onClose() {
			getActivity().finish();
		}

		// 查看图片
		@JavascriptInterface
		public void onEnlargePic(String pictureUrl) {
			GalleryActivity.launch(getActivity(), pictureUrl);
		}

		@JavascriptInterface
		public void onSkinAdvert(final String url,
				final String counttag, final String id) {
			// Stat call and activity launch run on the handler's thread rather than the bridge
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
	                WaStatInterface.statADClick(id, counttag); 
					BuyActivity.lanuch(getActivity(), url, "壹品", "1",id);
				}
			});
		}

		@JavascriptInterface
		public void onSkinNotice(final String ntype, final String url,
				final String counttag, final String id) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {	
					// Skips both the stat and the launch when id is empty or "0", matching the
					// check in statPageSelected.
					if(!StringUtils.isEmpty(id)&&!id.equals("0")){
					WaStatInterface.statNoticeClick(id, counttag);                                      
					BuyActivity.lanuch(getActivity(), url, "壹说", ntype,id);
					}
				}
			});
		}

		// 页面加载结束
		@JavascriptInterface
		public void onLoad(final String id, final String tag) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// These fields are written only on the handler's thread, the same thread that
					// reads nid in statPageSelected.
					nid = id;
					PlayerFragment.this.tag = tag;
				}
			});
		}
	}

	/**
	 * Position 0 is reported as left and any other position as right, using the id stored by
	 * onLoad.
	 */
	public void statPageSelected(int pos) {
		if (!StringUtils.isEmpty(nid) && !nid.equals("0")) {
			if (pos == 0) {
				WaStatInterface.statPlayerLeft(nid);
			} else {
				WaStatInterface.statPlayerRight(nid);
			}
		}

	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			LogUtis.log(message + "-------------------------------------");
			// Confirming dismisses the alert without showing a dialog, and returning true tells
			// WebView it was handled.
			result.confirm();
			return true;
		}
	}

	final class MyWebViewClient extends WebViewClient {

		public MyWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Util.openOffSite decides each navigation; returning true stops this WebView from
			// loading the link itself.
			return Util.openOffSite(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Replaces the failed page with empty HTML so WebView's built-in error page is not
			// shown.
			view.loadData("", "text/html", "utf-8");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering events to the
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
	}
}
