/*
 * Hosts a standalone WebView page and exposes "javaObject" so the page can close the screen, pause
 * the app's player, download a song and open further help pages. onCreate reads the launch extras,
 * finds the views and adds the bridge. initViews then sets up the settings and clients before
 * loadUrl fetches the page. Download results cross from the JavaScript thread to the main thread
 * as UIHandler messages carrying the song name. isShowDlg decides whether back closes the screen
 * at once or first asks in a dialog.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.download.DownloadMiGuMusic;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.FileUtils;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;

import java.io.File;

public class CmccWebViewActivity extends BaseActivity {
    private WebView mWebView;
    private TextView back;
    private RelativeLayout layout_title;
    private Handler mHandler;
    private String title;
    private DownloadMiGuMusic httpDownloadUtil;

    private UIHandler mUIHandler = new UIHandler();
    private TextView webTitle;
    private boolean tag;
    private String url;
    private AlertDialog mDialog;
    private boolean isShowDlg;

    /**
     * context must be an Activity because of the cast used for the slide-in transition. tag true
     * makes loadUrl append the platform parameter; isShowDlg makes back ask for confirmation.
     */
    public static void launch(Context context, String url, String webTitle, boolean tag,
            boolean isShowDlg) {
        Intent intent = new Intent(context, CmccWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tag", tag);
        intent.putExtra("title", webTitle);
        intent.putExtra("isShowDlg", isShowDlg);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    public PlayerEngine getPlayerEngine() {
        return MgApplication.getInstance().getPlayerEngineInterface();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview2);
        tag = getIntent().getBooleanExtra("tag", false);
        isShowDlg = getIntent().getBooleanExtra("isShowDlg", false);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        mWebView = (WebView) findViewById(R.id.webview);
        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        back = (TextView) layout_title.findViewById(R.id.title_back);
        webTitle = (TextView) layout_title.findViewById(R.id.webTitle);
        // Added before loadUrl runs, so the first page can already call javaObject.
        mWebView.addJavascriptInterface(new JavaScriptInterface(),
                "javaObject");
        webTitle.setText(title);
        mHandler = new Handler();
        initViews();
        loadUrl(mWebView);
    }

    /**
     * JavaScript must be enabled for the page to call javaObject. DOM storage is enabled for page
     * scripts, and LOAD_DEFAULT keeps normal HTTP caching. The app-cache size is 8 MB (8 * 1024 *
     * 1024 = 8,388,608 bytes), stored under the app's private "cache" directory.
     */
    private void initViews() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(appCacheDir);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        mWebView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Same rule as in BuyActivity: "p?id=5" becomes "p?id=5&wwplatform=yyandroid" when tag is
     * true; otherwise the URL is loaded unchanged.
     */
    private void loadUrl(WebView webView) {
        if (tag) {
            String webUrl = url + "&wwplatform=yyandroid";
            webView.loadUrl(webUrl);
            LogUtis.log("cmcc_web:" + webUrl);
        } else {
            webView.loadUrl(url);
        }

    }

    final class MyWebViewClient extends WebViewClient {
        private WebView refreshWebView;

        public MyWebViewClient(WebView refreshView) {
            refreshWebView = refreshView;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The decision is delegated to Util.openOffSite. When it returns true, the WebView
            // does not load the URL itself.
            return Util.openOffSite(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            LogUtis.log("-------------------------------------onReceivedError");
            // Any load error replaces the page with the bundled default.html asset.
            view.loadUrl("file:///android_asset/default.html");

        }

    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtis.log(message + "-------------------------------------");
            result.confirm();
            return true;
        }
    }

    public class JavaScriptInterface {

        public JavaScriptInterface() {
            LogUtis.log("JavaScriptInterface");
        }

        @JavascriptInterface
        public void onClose() {
            // Closes with the slide-out animation that matches the slide-in used in launch.
            finish();
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
        }

        @JavascriptInterface
        public void onPause() {
            boolean isPlaying = getPlayerEngine().isPlaying();
            if (isPlaying) {
                getPlayerEngine().pause();
            }
        }

        @JavascriptInterface
        public void onDlRing(String songUrl, String songName) {
            LogUtis.log("onDlRing" + songUrl);
            if (StringUtils.isEmpty(songUrl)) {
                return;
            }

            httpDownloadUtil = new DownloadMiGuMusic();
            String fileName = new File(String.valueOf(songName)).getName() + ".mp3";
            int res = httpDownloadUtil.downFile(songUrl, fileName);
            if (res == 1) {
                mUIHandler.obtainMessage(UIHandler.MSG_DOWN_RESULT_OK, songName)
                        .sendToTarget();
            } else if (res == 0) {
                mUIHandler.obtainMessage(UIHandler.MSG_DOWN_RESULT_ZERO, songName)
                        .sendToTarget();
            } else if (res == -1) {
                mUIHandler.obtainMessage(UIHandler.MSG_DOWN_RESULT_FAIL, songName)
                        .sendToTarget();
            }
        }

        @JavascriptInterface
        public void onSkinUrl(String url) {
            LogUtis.log("skinUrl" + url);
            // Opens the link in a new instance with tag true, so the platform parameter is
            // appended, and with no exit dialog.
            CmccWebViewActivity.launch(CmccWebViewActivity.this, url, "常见问题", true, false);
        }

    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can show toasts for downloads reported from the JavaScript thread.
     */
    private class UIHandler extends Handler {
        public static final int MSG_SHOW_SAVE_PATH = 0x1;
        public static final int MSG_DOWN_RESULT_OK = 0x2;
        public static final int MSG_DOWN_RESULT_ZERO = 0x3;
        public static final int MSG_DOWN_RESULT_FAIL = 0x4;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_SAVE_PATH:
                case MSG_DOWN_RESULT_OK:
                case MSG_DOWN_RESULT_ZERO:
                    // A zero result shows the same save-location toast as a success, with the song
                    // name from msg.obj.
                    Toast.makeText(CmccWebViewActivity.this,
                            "《" + msg.obj + "》将保存至\n" + FileUtils.SDPath + "wwMg", Toast.LENGTH_LONG)
                            .show();
                    break;
                case MSG_DOWN_RESULT_FAIL:
                    Toast.makeText(CmccWebViewActivity.this, "《" + msg.obj + "》下载失败", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    }

    @Override
    public void onBack(View view) {
        super.onBack(view);

        // With isShowDlg set, back opens a custom confirmation dialog instead of closing the
        // screen.
        if (isShowDlg) {
            // The dialog is shown before its window receives the custom layout and size, because
            // the window's content is replaced only after show().
            mDialog = new AlertDialog.Builder(this).create();
            mDialog.show();
            Window window = mDialog.getWindow();
            Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            p.height = (int) (height * 0.15); // 高度设置为屏幕的0.15
            p.width = (int) (width * 0.7); // 宽度设置为屏幕的0.7
            mDialog.getWindow().setAttributes(p); // 设置生效
            window.setContentView(R.layout.exit_cmcc_layout);
            window.setGravity(Gravity.CENTER);
            window.findViewById(R.id.sure).setOnClickListener(new ExitDialogClickListener(0));
            window.findViewById(R.id.cancel).setOnClickListener(new ExitDialogClickListener(1));
        } else {
            finish();
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
        }
    }

    /**
     * Decides by the id of the clicked view: "sure" finishes the activity and dismisses the
     * dialog, "cancel" only dismisses it.
     */
    public class ExitDialogClickListener implements View.OnClickListener {

        int button;

        public ExitDialogClickListener(int button) {
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sure:
                    finish();
                    mDialog.dismiss();
                    break;
                case R.id.cancel:
                    mDialog.dismiss();
                    break;

            }
        }

    }
}
