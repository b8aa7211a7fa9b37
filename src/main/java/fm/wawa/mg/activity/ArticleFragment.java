/*
 * Shows an article page in the refreshable web view and links it to the native player. The page
 * calls methods on the object registered as javaObject. Those methods parse JSON into shared
 * fields (mTrack, mYueRen, mJsObject), then start playback, open screens, copy text or share.
 * State also flows back: PlayState events and onResume compare the player's selected track with
 * mTrack, then run the page's playStatus or pauseStatus script with that track's id. onCreate must
 * read the Article argument before the view is built, because getUrl needs its id.
 */
package fm.wawa.mg.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.JSObject;
import fm.wawa.mg.beam.PlayState;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.beam.YueRenBean;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.stat.WaStatInterface;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MyShareContentUtils;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ArticleFragment extends WebViewFragment {

	/**
	 * Read from the arguments in onCreate; its id picks the page that getUrl loads.
	 */
	private Article mArticle;


	/**
	 * The last track the page asked to play through onPlay; while it is null, checkStatus and
	 * checkPlayerIcon do nothing.
	 */
	private Track mTrack = null;
	/**
	 * Set by onSetData; the advert and notice callbacks do nothing while it is null, and the share
	 * callbacks pass it on as it stands.
	 */
	private YueRenBean mYueRen = null;
	/**
	 * Id of the player's selected track when getUrl last ran; with no playlist it keeps its
	 * previous value, starting at 0.
	 */
	private int id = 0;
	private JSObject mJsObject;
	private String playId = "";
	
	private PlayerEngine getPlayerEngine()
	{
		return MgApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * The article travels in a Bundle under "data", the key onCreate reads back.
	 */
	public static ArticleFragment getInstance(Article article) {
		ArticleFragment fragment = new ArticleFragment();
		Bundle data = new Bundle();
		data.putSerializable("data", article);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArticle = (Article) getArguments().getSerializable("data");
		// Registered here and unregistered in onDestroy, so PlayState events reach this fragment
		// between those two calls.
		registerEvent();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(isAdded()){
			String url = getUrl();
			// Added before loadUrl so the loaded page can reach javaObject.
			addJavascriptInterface(new JavaScriptInterface(), "javaObject");
			mRefreshWebView.getRefreshableView().loadUrl(url);
			LogUtis.log("=====乐人=" + url);
			onWebviewRefresh(this.mRefreshWebView.getRefreshableView());

		}
	}

	@Override
	public void setWebViewTitle(WebView webview) {
	}

	@Override
	public void onWebviewRefresh(WebView mWebview) {
		String url =getUrl();
		mWebview.loadUrl(url);
	}

	/**
	 * Builds the page address from the article id and the selected track id. For example, article
	 * 12 with track 305 selected gives ...?id=12&wwplatform=yyandroid&wwplay=305.
	 */
	public String getUrl(){
		if (getPlayerEngine().getPlaylist() != null) {
			id = getPlayerEngine().getPlaylist().getSelectedTrack().getTrack().getId();
		}
		String url = "http://music.example/webview/yuyin_musician.html?id=" + mArticle.getId() + "&wwplatform=yyandroid&wwplay=" + id;
		return url;
	}

	private void playMusic(Playlist playlist){
		PlayerEngine mPlayerEngineInterface = getPlayerEngine();
		mPlayerEngineInterface.openPlaylist(playlist);
		mPlayerEngineInterface.play();
	}

	private void registerEvent(){
		// Delivers PlayState events to the method named onEvent.
		EventBus.getDefault().register(this,"onEvent",PlayState.class);
	}

	public void onEvent(PlayState state){
		switch (state) {
			case PLAY:
			case PAUSE:
			case STOP:
				// The event may arrive off the main thread, while the WebView must be used on it,
				// so the check is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						
						checkStatus(mTrack);
					}
				});
				break;

			default:
				break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// With false it never pauses; it only brings the page's icon for mTrack in line with the
		// player after returning.
		checkPlayerIcon(false);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Acts only when the selected track of a non-empty playlist has the same id as track; the page
	 * is then shown playing or paused for it.
	 */
	protected void checkStatus(Track track) {
		if (track != null) {
			Playlist cplayList = getPlayerEngine().getPlaylist();
			if (cplayList != null && cplayList.size() > 0) {
				Track cTrack = cplayList.getSelectedTrack().getTrack();
				if (cTrack.getId() == track.getId()) {
					if (getPlayerEngine().isPlaying()) {
						mRefreshWebView.getRefreshableView().loadUrl("javascript:playStatus(" + mTrack.getId() + ")");
					} else {
						mRefreshWebView.getRefreshableView().loadUrl("javascript:pauseStatus(" + mTrack.getId() + ")");
					}
				}
			}
		}

	}

	/**
	 * Returns true only when mTrack is the selected track and is playing. With isPause true it
	 * also pauses the player and tells the page, so onPlay works as a toggle. If mTrack is
	 * selected but not playing, it shows pause and returns false, which lets onPlay start it
	 * again.
	 */
	public boolean checkPlayerIcon(final boolean isPause) {
		if (mTrack != null) {

			Playlist cplayList = getPlayerEngine().getPlaylist();
			if(cplayList!=null){
				Track t = cplayList.getSelectedTrack().getTrack();
				if (t.getId() == mTrack.getId()) {
					if (getPlayerEngine().isPlaying()) {
						if (isPause) {
							getPlayerEngine().pause();
						}
						LogUtis.log("document:pause");
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (isPause) {
									mRefreshWebView.getRefreshableView().loadUrl("javascript:pauseStatus(" + mTrack.getId() + ")");
								} else{
									mRefreshWebView.getRefreshableView().loadUrl("javascript:playStatus(" + mTrack.getId() + ")");
								}
							}
						});
						return true;

					} else {
						
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mRefreshWebView.getRefreshableView().loadUrl(
										"javascript:pauseStatus(" + mTrack.getId() + ")");
							}
						});

					}
				}
			}
		}
		return false;
	}
	
	public class JavaScriptInterface {

		/**
		 * Receives the musician's track list requested in onPlay. It builds a musician playlist,
		 * passing mTrack's id, names and counts it from mTrack, then plays it.
		 */
		HttpUtils.BaseHttpResponseHandler<List<Track>> handler = new HttpUtils.BaseHttpResponseHandler<List<Track>>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<Track> response) {
				Playlist mPlaylist = Util.createPlayList(response, mTrack.getId(), Playlist.PlayListType.MUSICIAN);
				mPlaylist.setName(mTrack.getSonger());
				mPlaylist.setTypeName("乐人");
				mPlaylist.setPlayCount(mTrack.getPlay_count());
				playMusic(mPlaylist);
				LogUtis.showTast(getActivity(), "正在播放-" + mTrack.getName());
				LogUtis.log("result:" + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<Track> errorResponse) {
				// On failure only a message is shown; playback is left unchanged.
				LogUtis.showTast(getActivity(), "乐人歌曲获取失败,请重试");
			}

		};

		JavaScriptInterface() {
		}

		/**
		 * The page sends a track as JSON. If that track is already playing, checkPlayerIcon pauses
		 * it; otherwise playback is posted to mHandler.
		 */
		@JavascriptInterface
		public void onPlay(String json) {
			LogUtis.log("乐文:" + json);
			Gson mGson = new Gson();
			mTrack = mGson.fromJson(json, Track.class);
			if (!checkPlayerIcon(true)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mTrack != null) {

							int uid = 0;
							try {
								// A uid above 0 fetches the musician's whole list into handler,
								// for example "42" loads uid 42's tracks; a uid such as "abc"
								// stays 0.
								uid = Integer.parseInt(mTrack.getUid());
							} catch (NumberFormatException e) {
								// no musician's uid: the track alone
							}
							// 如果uid大于0
							if(uid > 0){
								playId = uid+"";
								Util.getPlayListByUid(getActivity(), uid, handler);
							}else{
								List<Track> tracks = new ArrayList<Track>();
								tracks.add(mTrack);
								Playlist mPlayList = Util.createPlayList(tracks);
								mPlayList.setName(mTrack.getSonger());
								playMusic(mPlayList);
								LogUtis.showTast(getActivity(), "正在播放-" + mTrack.getName());
							}
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void onCopy(String json) {
			LogUtis.log("-----------" + json);
			// Puts the page's text on the system clipboard as plain text.
			ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
			cmb.setText(json); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可

			LogUtis.showTast(getActivity(), "复制成功");

		}

		@JavascriptInterface
		public void onSetData(String json) {
			Gson mGson = new Gson();
			mYueRen = mGson.fromJson(json, YueRenBean.class);

		}

		@JavascriptInterface
		public void onSkinUrl(String str) {
			// Unlike getUrl, this checks isPlaying rather than whether a playlist exists, so a
			// paused track sends wwplay=0. The suffix starts with &, so str is expected to carry a
			// query already.
			int singId = 0;
			if (getPlayerEngine().isPlaying()) {
				singId = getPlayerEngine().getPlaylist().getSelectedTrack().getTrack().getId();
			}
			String url = str + "&wwplatform=yyandroid&wwplay=" + singId;
			LogUtis.log(url);
			BuyActivity.lanuch(getActivity(), url, "", "", "");
		}

		@JavascriptInterface
		public void onSkinAdvert(final String data, final String counttag, final String id) {
			// Posted to mHandler, and opens the link only after onSetData has supplied a YueRen
			// with a non-empty id.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mYueRen != null && !StringUtils.isEmpty(mYueRen.getId())) {
						// The click is counted before the screen opens, using the page's id and
						// counttag.
						WaStatInterface.statADClick(id, counttag);
						BuyActivity.lanuch(getActivity(), data, "壹品", "1", mYueRen.getId());
					}
				}
			});
		}

		@JavascriptInterface
		public void onSkinNotice(final String mid, final String data, final String counttag, final String id) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Needs the id passed by the page, not mYueRen's own id.
					if (mYueRen != null && !StringUtils.isEmpty(id)) {
						WaStatInterface.statNoticeClick(id, counttag);
						BuyActivity.lanuch(getActivity(), data, "壹说", mid, id);
					}
				}
			});

		}


		@JavascriptInterface
		public void onSkinMusician(String url) {
			LogUtis.log("跳转乐人"+url);
			// Adds only the platform flag, not wwplay.
			BuyActivity.lanuch(getActivity(), url+"&wwplatform=yyandroid", "", "", "");
		}

		@JavascriptInterface
		public void onShareQQ() {
			QQShareActivity.launch(getActivity(), mYueRen, "0");
		}

		@JavascriptInterface
		public void onShareWeixin() {
			MyShareContentUtils.shareToWechat(getActivity(), mYueRen, false);
		}

		@JavascriptInterface
		public void onSharePyq() {
			MyShareContentUtils.shareToWechat(getActivity(), mYueRen, true);
		}

		@JavascriptInterface
		public void onShareWeibo() {
			Intent mIntent = new Intent(getActivity(), WBAuthActivity.class);
			mIntent.putExtra("data", mYueRen);
			mIntent.putExtra("rtype", "0");
			mIntent.putExtra("isImage", false);
			getActivity().startActivity(mIntent);
		}

		@JavascriptInterface
		public void onEnlargePic(String data) {
			GalleryActivity.launch(getActivity(), data);
		}

		@JavascriptInterface
		public void onHrefUrl(String data, String tag) {
			BuyActivity.lanuch(getActivity(), data, "", "1", "");
		}

		@JavascriptInterface
		public void onDownLoad(String data) {
			// Hands the link to any app that can view it, such as a browser.
			Uri uri = Uri.parse(data);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

		@JavascriptInterface
		public void onLoadFinished(final String json) {
			// Parsed on mHandler; mJsObject keeps the page's last reported data.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					LogUtis.log("---------------json---------------------->>" + json);
					Gson g = new Gson();

					mJsObject = g.fromJson(json, JSObject.class);
				}
			});

		}
	}
	
	
	/**
	 * Copies JSObject fields into a new Track, URL-decoding the photo address and casting time to
	 * int.
	 */
	private Track getTrackByJSObject(JSObject o){
		Track t = new Track();
		t.setId(o.getId());
		t.setAutor(o.getSonger());
		t.setDuration((int) o.getTime());
		t.setImage(URLDecoder.decode(o.getSongphoto()));
		t.setName(o.getSongname());
		t.setStream(o.getFilename());
		t.setIsshare(o.getIsshare());
		return t;
	}
	
	

}
