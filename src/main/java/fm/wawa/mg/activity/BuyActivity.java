/*
 * Shows a web page in the inherited refreshable WebView and lets the page's JavaScript control the
 * music player, the clipboard, navigation and sharing through an object exposed as "javaObject".
 * The page calls onPlay with a track as JSON. The activity then either pauses that track through
 * checkPlayerIcon or builds a playlist and hands it to the PlayerEngine. That playlist is a single
 * track, or a musician's list fetched by uid and delivered to the shared response handler.
 * PlayState events, registered in onCreate and unregistered in onDestroy, push play/pause status
 * back into the page as javascript: URLs. onSetData stores one of three share beans keyed by a
 * tag, which the share methods read later, so the page must call it before sharing.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.JSObject;
import fm.wawa.mg.beam.OneSpeakingBean;
import fm.wawa.mg.beam.PlayState;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.beam.WebViewDataBean;
import fm.wawa.mg.beam.YinYueRenBean;
import fm.wawa.mg.beam.YueRenBean;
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

public class BuyActivity extends WebViewActivity {

    private String tag;
    private Track mTrack;
    private JSObject mJsObject;
    private Handler mHandler = new Handler();
    private String mTitleStr;
    private String mContentUrl;
    private String titleName;
    private String bid;

    private String mid;
    private String playId = "";

    private YueRenBean mYueRen = null;
    private YinYueRenBean yinYueRenBean = null;
    private OneSpeakingBean speakingBean = null;
    private WebViewDataBean dataBean;
    /**
     * Starts at a value no share switch matches, so share calls made before onSetData do nothing.
     * The Weibo share still opens its screen, but without a "data" extra.
     */
    private int sharedTag = 10000;

    /**
     * Packs the extras that onCreate reads back; "nid" is stored in bid. ctx must be an Activity,
     * because it is cast to one to apply the slide-in transition; any other Context throws
     * ClassCastException.
     */
    public static void lanuch(Context ctx, String url, String titleName, String tag, String nid) {
        Intent intent = new Intent(ctx, BuyActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("nid", nid);
        intent.putExtra("title", titleName);
        intent.putExtra("tag", tag);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fake);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only PlayState events are delivered, to onEvent; onDestroy unregisters so events stop
        // reaching a finished activity.
        EventBus.getDefault().register(this, "onEvent", PlayState.class);
        mContentUrl = getIntent().getStringExtra("url");
        titleName = getIntent().getStringExtra("title");
        tag = getIntent().getStringExtra("tag");
        bid = getIntent().getStringExtra("nid");
        System.out.print(tag);
        // Registered before the first load below, so scripts on the initial page can already reach
        // javaObject.
        addJavascriptInterface(new JavaScriptInterface(),
                "javaObject");
        onWebviewRefresh(mRefreshWebView.getRefreshableView());
        showTitle();

    }

    private PlayerEngine getPlayerEngine() {
        return MgApplication.getInstance().getPlayerEngineInterface();
    }

    private void playMusic(Playlist playlist) {
        PlayerEngine engine = getPlayerEngine();
        engine.openPlaylist(playlist);
        engine.play();

    }

    @Override
    public void onWebviewRefresh(WebView webView) {
        if (!StringUtils.isEmpty(tag)) {
            if (tag.equals("0")) {
                String url = mContentUrl
                        + "&wwplatform=yyandroid";
                webView.loadUrl(url);
                LogUtis.log("buyactivity:" + url);
            } else {
                webView.loadUrl(mContentUrl);
            }
        } else {
            webView.loadUrl(mContentUrl);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The in-page navigations below all launch with an empty title, so those screens show the
     * page's own title.
     */
    @Override
    public void setWebViewTitle(WebView webview) {
        if (StringUtils.isEmpty(titleName)) {
            setTitle(webview.getTitle());
        } else {
            setTitle(titleName);
        }
    }

    /**
     * Events may arrive off the main thread, so the WebView update is posted to the main looper.
     * Only PLAY, PAUSE and STOP refresh the page; other states are ignored.
     */
    public void onEvent(PlayState state) {
        switch (state) {
            case PLAY:
            case PAUSE:
            case STOP:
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

    // 更新网页中对应歌曲的播放状态
    protected void checkStatus(Track track) {
        // Acts only when the given track is the engine's selected track. It then calls the page's
        // playStatus(id) or pauseStatus(id), so the page's icon follows the engine state.
        if (track != null) {
            Playlist playlist = getPlayerEngine().getPlaylist();
            if (playlist != null && playlist.size() > 0) {
                Track cTrack = playlist.getSelectedTrack().getTrack();
                if (cTrack.getId() == track.getId()) {
                    if (getPlayerEngine().isPlaying()) {
                        mRefreshWebView.getRefreshableView().loadUrl(
                                "javascript:playStatus(" + mTrack.getId() + ")");

                    } else {
                        mRefreshWebView.getRefreshableView().loadUrl(
                                "javascript:pauseStatus(" + mTrack.getId() + ")");

                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Its methods are invoked on the WebView's JavaScript thread, not the main thread. That is why
     * the player and navigation work is posted to mHandler, which is created on the main thread
     * when the activity is constructed.
     */
    public class JavaScriptInterface {

        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void onPlay(String json) {
            // mTrack is replaced before checkPlayerIcon runs, so the check compares the newly
            // tapped track with the one the engine holds.
            mTrack = new Gson().fromJson(json, Track.class);
            // true means the tapped track was already playing and has just been paused. Only
            // otherwise is playback started.
            if (!checkPlayerIcon(true)) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mTrack != null) {
                            int uid = 0;
                            // parseInt throws NumberFormatException for null, empty or non-numeric
                            // text, so uid then stays 0 and the single-track path is taken.
                            try {
                                uid = Integer.parseInt(mTrack.getUid());
                            } catch (NumberFormatException e) {
                                // no musician's uid: the track alone
                            }
                            // A positive uid plays the musician's whole list. The request is
                            // asynchronous, and its result arrives in handler, which reads mTrack
                            // at that later time.
                            if (uid > 0) {
                                playId = uid + "";
                                Util.getPlayListByUid(BuyActivity.this, uid, handler);

                            } else {
                                // Without a musician, a one-track playlist named after the singer
                                // is played right away.
                                List<Track> tracks = new ArrayList<Track>();
                                tracks.add(mTrack);
                                Playlist playlist = Util.createPlayList(tracks);
                                playlist.setName(mTrack.getSonger());
                                playMusic(playlist);
                                LogUtis.showTast(BuyActivity.this, "正在播放-" + mTrack.getName());
                            }
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onCopy(String text) {
            LogUtis.log("-----------" + text);
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
            LogUtis.showTast(BuyActivity.this, "复制成功");
        }

        @JavascriptInterface
        public void onHrefUrl(String url, String tag) {
            // Opens the link in a new BuyActivity with tag "0", so onWebviewRefresh appends the
            // platform parameter. The empty title makes the page's own title show.
            BuyActivity.lanuch(BuyActivity.this, url, "", "0", "");
        }

        @JavascriptInterface
        public void onEnlargePic(String url) {
            GalleryActivity.launch(BuyActivity.this, url);
        }

        @JavascriptInterface
        public void onSkinUrl(String url) {
            LogUtis.log("BuyActivty_url_:" + url);
            // singId stays 0 when nothing is playing. With track 42 playing, "u?x=1" becomes
            // "u?x=1&wwplatform=yyandroid&wwplay=42". The empty tag keeps onWebviewRefresh from
            // appending the parameter a second time.
            int singId = 0;
            if (getPlayerEngine().isPlaying()) {
                singId = getPlayerEngine().getPlaylist().getSelectedTrack().getTrack().getId();
            }
            url = url + "&wwplatform=yyandroid&wwplay=" + singId;
            LogUtis.log(url);
            BuyActivity.lanuch(BuyActivity.this, url, "", "", "");

        }

        @JavascriptInterface
        public void onSkinNotice(final String tag, final String url, final String counttag,
                final String id) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Clicks with an empty id or id "0" are dropped entirely. Otherwise the click
                    // is counted, and the page opens with the given tag and with id as nid.
                    if (!StringUtils.isEmpty(id) && !id.equals("0")) {
                        WaStatInterface.statNoticeClick(id, counttag);
                        BuyActivity.lanuch(BuyActivity.this, url, "", tag, id);
                    }
                }
            });

        }

        @JavascriptInterface
        public void onSkinAdvert(final String url, final String counttag, final String id) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Every advert click is counted. Tag "1" makes the target URL load unchanged.
                    WaStatInterface.statADClick(id, counttag);
                    BuyActivity.lanuch(BuyActivity.this, url, "", "1", "");
                }
            });

        }

        @JavascriptInterface
        public void onSetData(String json) {
            // The JSON is parsed twice: first as the generic bean to read its tag, then as the
            // bean that tag selects. A tag outside 0–2 still replaces sharedTag but leaves the
            // stored beans as they were.
            dataBean = new Gson().fromJson(json, WebViewDataBean.class);
            sharedTag = dataBean.getTag();
            switch (sharedTag) {
                case 0:
                    yinYueRenBean = new Gson().fromJson(json, YinYueRenBean.class);
                    break;
                case 1:
                    mYueRen = new Gson().fromJson(json, YueRenBean.class);
                    break;
                case 2:
                    speakingBean = new Gson().fromJson(json, OneSpeakingBean.class);
                    break;
            }
        }

        @JavascriptInterface
        public void onSkinMusician(String url) {
            LogUtis.log("跳转乐人" + url);
            // The platform parameter is appended here, so the launch uses an empty tag to avoid a
            // second append.
            BuyActivity.lanuch(BuyActivity.this, url + "&wwplatform=yyandroid", "", "", "");
        }

        @JavascriptInterface
        public void onShareQQ() {
            // sharedTag, set by onSetData, picks which stored bean is shared; any other value does
            // nothing.
            switch (sharedTag) {
            // 音悦人分享
                case 0:
                    QQShareActivity.launch(BuyActivity.this, yinYueRenBean, "9");
                    break;
                // 乐人分享
                case 1:
                    QQShareActivity.launch(BuyActivity.this, mYueRen, "0");
                    break;
                // 一言一语分享
                case 2:
                    QQShareActivity.launch(BuyActivity.this, speakingBean, "1");
                    break;
            }
        }

        // 发送到微信
        @JavascriptInterface
        public void onShareWeixin() {
            LogUtis.log("分享微信好友");
            // The false flag here and the true flag in onSharePyq are the only difference between
            // sharing to a WeChat friend and sharing to Moments.
            switch (sharedTag) {
            // 音悦人分享
                case 0:
                    MyShareContentUtils.shareToWechat(BuyActivity.this, yinYueRenBean, false);
                    break;
                // 乐人分享
                case 1:
                    MyShareContentUtils.shareToWechat(BuyActivity.this, mYueRen, false);
                    break;
                // 一言一语分享
                case 2:
                    MyShareContentUtils.shareToWechat(BuyActivity.this, speakingBean, false);
                    break;
            }

        }

        // 发送到朋友圈
        @JavascriptInterface
        public void onSharePyq() {
            LogUtis.log("分享微信朋友圈");
            switch (sharedTag) {
            // 音悦人分享
                case 0:
                    MyShareContentUtils.shareToWechat(BuyActivity.this, yinYueRenBean, true);
                    break;
                // 乐人分享
                case 1:
                    MyShareContentUtils.shareToWechat(BuyActivity.this, mYueRen, true);
                    break;
                // 一言一语分享
                case 2:
                    MyShareContentUtils.shareToWechat(BuyActivity.this, speakingBean, true);
                    break;
            }
        }

        @JavascriptInterface
        public void onShareWeibo() {
            // 微博认证activity
            Intent intent = new Intent(BuyActivity.this, WBAuthActivity.class);
            // 分享类型
            switch (sharedTag) {
            // 音悦人分享
                case 0:
                    intent.putExtra("data", yinYueRenBean);
                    break;
                // 乐人分享
                case 1:
                    intent.putExtra("data", mYueRen);

                    break;
                // 一言一语分享
                case 2:
                    intent.putExtra("data", speakingBean);
                    break;
            }
            intent.putExtra("rtype", "1");
            // 是否为海报
            intent.putExtra("isImage", false);
            startActivity(intent);

        }

    }

    /**
     * Returns true only when mTrack is the engine's selected track and the engine is playing; it
     * pauses that track when isPause is true, and the page is told the matching status. If it is
     * the same track but not playing, the page shows paused and false is returned, so the caller
     * starts playback. A different track, no playlist or a null mTrack also return false.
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
                                    mRefreshWebView.getRefreshableView().loadUrl(
                                            "javascript:pauseStatus(" + mTrack.getId() + ")");
                                } else {
                                    mRefreshWebView.getRefreshableView().loadUrl(
                                            "javascript:playStatus(" + mTrack.getId() + ")");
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

    /**
     * Receives the result of Util.getPlayListByUid started in onPlay. It uses the current mTrack
     * for the starting track id, the playlist name and the play count.
     */
    HttpUtils.BaseHttpResponseHandler<List<Track>> handler = new HttpUtils.BaseHttpResponseHandler<List<Track>>() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                List<Track> response) {
            Playlist playlist = Util.createPlayList(response, mTrack.getId(),
                    Playlist.PlayListType.MUSICIAN);
            playlist.setName(mTrack.getSonger());
            playlist.setTypeName("乐人");
            playlist.setPlayCount(mTrack.getPlay_count());
            playMusic(playlist);
            LogUtis.showTast(BuyActivity.this, "正在播放-" + mTrack.getName());
            LogUtis.log("result:" + response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                String rawJsonData, List<Track> errorResponse) {
            // On failure only a retry toast is shown; the player is left as it was.
            LogUtis.showTast(BuyActivity.this, "乐人歌曲获取失败,请重试");

        }

    };
}
