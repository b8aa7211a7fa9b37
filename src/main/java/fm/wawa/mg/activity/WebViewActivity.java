/*
 * Abstract base screen that hosts a pull-to-refresh WebView under a title bar with a back button.
 * onCreate inflates the layout and wires the title bar, then configures the inner WebView with
 * JavaScript, DOM storage and two nested clients. A pull gesture calls the subclass's
 * onWebviewRefresh. When a page finishes, the client stops the refresh spinner and posts
 * setWebViewTitle to the main-thread handler. Link clicks go through Util.openOffSite, and failed
 * loads are replaced by a bundled asset page.
 */
package fm.wawa.mg.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.R;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.PullRefreshWebView;

/**
 * 简单的Webview显示界面。
 */
public abstract class WebViewActivity extends BaseActivity {

    protected PullRefreshWebView mRefreshWebView;
    /**
     * Main-thread handler that defers setWebViewTitle until onPageFinished has returned.
     */
    private Handler mHandler;
    private TextView back;
    private TextView webTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview);
        // initTitle must run first, because setTitle and setBack use the views it looks up.
        initTitle();
        mRefreshWebView = (PullRefreshWebView) findViewById(R.id.webview);
        // Created before initViews attaches MyWebViewClient, whose onPageFinished posts to it.
        mHandler = new Handler();
        initViews();
    }

    /**
     * Empty, so a view bound to onBack does nothing on this screen; the title_back listener set in
     * initTitle closes it instead.
     */
    @Override
    public void onBack(View view){

    }

    private void initTitle(){
        back = (TextView) findViewById(R.id.title_back);
        webTitle = (TextView) findViewById(R.id.webTitle);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() to set the exit animation to a slide out to the bottom; 0
                // means no enter animation.
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
            }
        });
    }

    private void initViews() {
        WebView webView = mRefreshWebView.getRefreshableView();
        WebSettings settings = mRefreshWebView.getRefreshableView().getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        String appCacheDir = getApplicationContext()
                .getDir("cache", MODE_PRIVATE).getPath();
        // 1024 * 1024 * 8 bytes is 8 MB. The size and path matter only while the app cache is on,
        // and setAppCacheEnabled(false) below keeps it off.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCachePath(appCacheDir);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new MyWebViewClient(mRefreshWebView));

        webView.getSettings().setDomStorageEnabled(true);

        mRefreshWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<WebView> refreshView) {
                        // Delegates to the subclass. The spinner stops when the next page load
                        // reaches onPageFinished.
                        onWebviewRefresh(refreshView.getRefreshableView());
                    }
                });
    }


    /**
     * Called on each pull-to-refresh with the inner WebView.
     */
    public abstract void onWebviewRefresh(WebView appWebview);


    /**
     * Called on the main thread after each finished page load, the error page included.
     */
    public abstract void setWebViewTitle(WebView appWebview);

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    /**
     * Usable only after onCreate, since mRefreshWebView is assigned there.
     */
    protected void addJavascriptInterface(Object obj, String name) {

        mRefreshWebView.getRefreshableView().addJavascriptInterface(obj, name);
    }
    public void onRightClick(View view) {
        PlayerActivity.launch(WebViewActivity.this);
    }

    final class MyWebChromeClient extends WebChromeClient {
        /**
         * Swallows JavaScript alerts: the message is logged and confirmed, and returning true
         * stops WebView from showing its own dialog.
         */
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            LogUtis.log(message + "-------------------------------------");
            result.confirm();
            return true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    final class MyWebViewClient extends WebViewClient {
        private PullRefreshWebView refreshWebView;

        public MyWebViewClient(PullRefreshWebView refreshWebView) {

            this.refreshWebView = refreshWebView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The helper's result decides the load: true means the URL was handled elsewhere, and
            // false lets WebView load it.
            return Util.openOffSite(view, url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

            super.onPageFinished(view, url);
            refreshWebView.onRefreshComplete();
            // Posted rather than called directly, so the title is read after this callback has
            // returned.
            mHandler.post(new Runnable() {
                public void run() {

                    setWebViewTitle(view);
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            LogUtis.log("-------------------------------------onReceivedError");
            // Replaces any failed load with a bundled page. That page's own onPageFinished still
            // stops the spinner and triggers setWebViewTitle.
            view.loadUrl("file:///android_asset/default.html");
        }

    }

    public void showTitle(){
        findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
    }

    /**
     * An empty title leaves the current text unchanged.
     */
    public void setTitle(String title){
        if (!StringUtils.isEmpty(title))
            webTitle.setText(title);
    }

    public void setBack(){
        back.setVisibility(View.VISIBLE);
    }


}
