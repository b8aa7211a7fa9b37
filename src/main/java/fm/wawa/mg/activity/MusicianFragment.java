/*
 * Hosts a musician's web page in the refreshable WebView and bridges it to the app's music player.
 * The page calls into `JavaScriptInterface` (registered as "javaObject") to play tracks, open
 * purchase and share screens, copy text and pass page data. The fragment calls back into the page
 * through `javascript:playStatus(id)` and `javascript:pauseStatus(id)` so the page's icons follow
 * the player. Player state reaches it both from these bridge calls and from `PlayState` events on
 * `EventBus`. `mTrack` and `mYinYueRenBean` are the state shared between the bridge calls and the
 * status updates.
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
import fm.wawa.mg.beam.JSObject;
import fm.wawa.mg.beam.PlayState;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.beam.YinYueRenBean;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.stat.WaStatInterface;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MyShareContentUtils;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MusicianFragment extends WebViewFragment {
	private JSObject mJsObject;
	/**
	 * Last track the page asked to play; every status update compares it with the player's
	 * selected track by id.
	 */
	private Track mTrack;
	/**
	 * Musician id read from the arguments in `onCreate`; `getUrl` puts it into the page address.
	 */
	private String uid;
	private String playId;

	/**
	 * Page data stored by `onSetData`; the share and advert handlers read it.
	 */
	private YinYueRenBean mYinYueRenBean;

	public static MusicianFragment getInstance(String uid) {
		MusicianFragment fragment = new MusicianFragment();
		Bundle bn = new Bundle();
		bn.putString("uid", uid);
		fragment.setArguments(bn);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes `onEvent` to `PlayState` events only; `onDestroy` unregisters, so the bus
		// does not keep calling a destroyed fragment.
		EventBus.getDefault().register(this, "onEvent", PlayState.class);

		Bundle bd = getArguments();
		uid = bd.getString("uid");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isAdded()) {
			String url = getUrl();
			// The bridge is added before the page loads, because a JavaScript interface only
			// becomes visible to pages loaded after it is added.
			addJavascriptInterface(new JavaScriptInterface(), "javaObject");
			mRefreshWebView.getRefreshableView().loadUrl(url);
			LogUtis.log("=====音乐人="+url);
			onWebviewRefresh(mRefreshWebView.getRefreshableView());
		}

	}

	public void onEvent(PlayState state) {
		switch (state) {
		case PLAY:
		case PAUSE:
		case STOP:
			// Bus events may arrive off the UI thread, so the WebView call is posted to the main
			// looper.
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {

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

	/**
	 * Tells the page whether `track` is playing, but only when it is the player's selected track;
	 * a null track or an empty playlist does nothing.
	 */
	protected void checkStatus(Track track) {
		if (track != null) {
			Playlist playlist = getPlayerEngine().getPlaylist();
			if (playlist != null && playlist.size() > 0) {
				Track cTrack = playlist.getSelectedTrack().getTrack();
				if (cTrack.getId() == track.getId()) {
					if (getPlayerEngine().isPlaying()) {
						mRefreshWebView.getRefreshableView().loadUrl(
								"javascript:playStatus(" + this.mTrack.getId()+ ")");
					} else {
						mRefreshWebView.getRefreshableView().loadUrl(
								"javascript:pauseStatus(" + this.mTrack.getId() + ")");
					}
				}
			}
		}
	}

	private PlayerEngine getPlayerEngine() {
		return MgApplication.getInstance().getPlayerEngineInterface();
	}

	private void playMusic(Playlist playlist) {
		PlayerEngine playerEngine = getPlayerEngine();
		playerEngine.openPlaylist(playlist);

		playerEngine.play();
	}

	/**
	 * Returns true only when `mTrack` is already the selected track and is playing; with `isPause`
	 * set it also pauses it, so a second tap on the same song toggles it off. When the track
	 * matches but is stopped, it marks it paused and returns false, letting the caller start
	 * playback.
	 */
	public boolean checkPlayerIcon(final boolean isPause) {
		if (mTrack != null) {
			Playlist playlist = getPlayerEngine().getPlaylist();
			if (playlist != null) {
				Track t = playlist.getSelectedTrack().getTrack();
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
									mRefreshWebView
											.getRefreshableView()
											.loadUrl(
													"javascript:pauseStatus("
															+ mTrack.getId()
															+ ")");
								} else {
									mRefreshWebView
											.getRefreshableView()
											.loadUrl(
													"javascript:playStatus("
															+ mTrack.getId()
															+ ")");
								}
							}
						});
						return true;
					} else {
						mHandler
								.post(new Runnable() {
									@Override
									public void run() {
										mRefreshWebView
												.getRefreshableView()
												.loadUrl(
														"javascript:pauseStatus("
																+ mTrack.getId()
																+ ")");
									}
								});
					}
				}
			}
		}
		return false;
	}

	/**
	 * A playing track's id is sent as `wwplay` so the page can mark it; with nothing playing it
	 * sends 0. For example, uid "42" while track 7 plays gives `uid=42&wwplay=7`.
	 */
	public String getUrl() {
		int songId = 0;
		if (getPlayerEngine().isPlaying()) {
			songId = getPlayerEngine().getPlaylist().getSelectedTrack().getTrack().getId();
		}
		String url = "http://musicsite.example/webview/yuyin_musician_site.html?wwplatform=yyandroid&uid=" + uid + "&wwplay=" + songId;
		LogUtis.log("音乐人页面链接：" + url);
		return url;
	}

	@Override
	public void setWebViewTitle(WebView webview) {
	}

	@Override
	public void onWebviewRefresh(WebView webView) {
		String url = getUrl();
		webView.loadUrl(url);
	}

	public class JavaScriptInterface {

		/**
		 * Receives the musician's track list requested in `onPlay`; it reads `mTrack` when the
		 * response arrives, not when the request was made.
		 */
		HttpUtils.BaseHttpResponseHandler<List<Track>> handler = new HttpUtils.BaseHttpResponseHandler<List<Track>>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					List<Track> response) {
				// The tapped track's id is passed along with the fetched list, and the playlist is
				// named after its singer.
				Playlist playlist = Util.createPlayList(response, mTrack.getId(),Playlist.PlayListType.MUSICIAN);
				playlist.setName(mTrack.getSonger());
				playlist.setTypeName("乐人");
				playlist.setPlayCount(mTrack.getPlay_count());
				playMusic(playlist);
				LogUtis.showTast(getActivity(), "正在播放-" + mTrack.getName());
				LogUtis.log("result:" + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, List<Track> errorResponse) {
				LogUtis.showTast(getActivity(), "乐人歌曲获取失败,请重试");
			}
		};

		JavaScriptInterface() {
		}

		/**
		 * 播放
		 * 
		 * @param json
		 */
		@JavascriptInterface
		public void onPlay(String json) {
			LogUtis.log("henghgneghahahahha" + json);
			// Bridge calls arrive off the UI thread; `mTrack` is replaced before `checkPlayerIcon`
			// so the toggle test uses the new track.
			mTrack = new Gson().fromJson(json, Track.class);

			if (!checkPlayerIcon(true)) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mTrack != null) {
							int uid = 0;

							if (!StringUtils.isEmpty(mTrack.getUid())) {
								try {
									// A uid such as "15" makes `playId` "15" and fetches that
									// musician's list; an empty or non-numeric uid stays 0 and the
									// track plays alone.
									uid = Integer.parseInt(mTrack.getUid());
								} catch (NumberFormatException e) {
									// no musician's uid: the track alone
								}
							}

							if (uid > 0) {
								playId = uid + "";
								Util.getPlayListByUid(getActivity(), uid,
										handler);
								return;
							} else {
								List<Track> tracks = new ArrayList<Track>();
								tracks.add(mTrack);
								Playlist playlist = Util.createPlayList(tracks);
								playlist.setName(mTrack.getSonger());
								playMusic(playlist);
								LogUtis.showTast(getActivity(), "正在播放-"
										+ mTrack.getName());
							}
						}

					}
				});
			}
		}

		@JavascriptInterface
		public void onSetData(String json) {
			LogUtis.log(json.toString());
			mYinYueRenBean = new Gson().fromJson(json, YinYueRenBean.class);
		}

		@JavascriptInterface
		public void onCopy(String url) {
			LogUtis.log("-----------"+url);
			ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
			cmb.setText(url);
			LogUtis.showTast(getActivity(), "复制成功");
		}

		/**
		 * 跳转购买地址
		 * 
		 * @param url
		 */
		@JavascriptInterface
		public void onSkinUrl(String url) {
			LogUtis.log("MusicianFragment_url_:"+url);
			int singId = 0;
			if (getPlayerEngine().isPlaying()) {
				singId = getPlayerEngine().getPlaylist().getSelectedTrack().getTrack().getId();
			}
			// The given url must already hold a query string, since parameters are appended with
			// '&'; with nothing playing it ends in `&wwplay=0`.
			url = url + "&wwplatform=yyandroid&wwplay="+singId;

			LogUtis.log(url);
			BuyActivity.lanuch(getActivity(), url, "", "", "");
		}

		/**
		 * 乐人H5页面跳转到购买页面
		 * 
		 * @param url
		 * @param counttag
		 * @param id
		 */
		@JavascriptInterface
		public void onSkinAdvert(final String url, final String counttag,
				final String id) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Nothing opens until `onSetData` has stored page data with a non-empty id;
					// that id, not the `id` argument, goes to `BuyActivity`.
					if (mYinYueRenBean == null
							|| StringUtils.isEmpty(mYinYueRenBean.getId())) {
						return;
					}
					WaStatInterface.statADClick(id, counttag);
					BuyActivity.lanuch(getActivity(), url, "壹品", "1",
							mYinYueRenBean.getId());

				}
			});
		}

		/**
		 * 乐人H5页面跳转到购买页面
		 * 
		 * @param url
		 * @param counttag
		 * @param id
		 * @param ntype
		 */
		@JavascriptInterface
		public void onSkinNotice(final String ntype, final String url,
				final String counttag, final String id) {

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Unlike `onSkinAdvert`, this checks and forwards the `id` passed by the page.
					if (mYinYueRenBean == null || StringUtils.isEmpty(id)) {
						return;
					}
					WaStatInterface.statNoticeClick(id, counttag);

					BuyActivity.lanuch(getActivity(), url, "壹说", ntype, id);

				}
			});
		}

		@JavascriptInterface
		public void onShareQQ() {
			// The share handlers pass whatever `onSetData` last stored.
			QQShareActivity.launch(getActivity(), mYinYueRenBean, "0");
		}

		@JavascriptInterface
		public void onShareWeixin() {
			MyShareContentUtils.shareToWechat(getActivity(), mYinYueRenBean,
					false);
		}

		@JavascriptInterface
		public void onSharePyq() {
			MyShareContentUtils.shareToWechat(getActivity(), mYinYueRenBean,
					true);
		}

		@JavascriptInterface
		public void onShareWeibo() {
			Intent starter = new Intent(getActivity(), WBAuthActivity.class);
			starter.putExtra("data", mYinYueRenBean);
			starter.putExtra("rtype", "0");
			starter.putExtra("isImage", false);
			getActivity().startActivity(starter);
		}

		@JavascriptInterface
		public void onSkinMusician(String url) {
			LogUtis.log("跳转乐人" + url);
			BuyActivity.lanuch(getActivity(), url + "&wwplatform=yyandroid", "", "", "");
		}

		/**
		 * 图片放大
		 * 
		 * @param url
		 */
		@JavascriptInterface
		public void onEnlargePic(String url) {
			GalleryActivity.launch(getActivity(), url);
		}

		@JavascriptInterface
		public void onHrefUrl(String url, String tag) {
			BuyActivity.lanuch(getActivity(), url, "", "1", "");
		}

		
		@JavascriptInterface
		public void onDownLoad(String url){
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
		}
		
        @JavascriptInterface
        public void onLoadFinished(final String json) {
        	// Parsing is posted to `mHandler`, so `mJsObject` changes on that handler's thread and
        	// not on the bridge thread.
        	mHandler
			.post(new Runnable() {

				@Override
				public void run() {
					LogUtis.log("---------------json---------------------->>"+json);
					Gson gson = new Gson();
					mJsObject = gson.fromJson(json, JSObject.class);
				}
			});
        	
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
