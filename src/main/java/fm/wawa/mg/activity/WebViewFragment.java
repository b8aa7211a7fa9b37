/*
 * Abstract fragment whose whole view is a PullRefreshWebView built in code. onCreateView creates
 * the view and a main-thread handler, then configures the WebView with JavaScript, DOM storage and
 * two nested clients. A pull calls the subclass's onWebviewRefresh, and each finished page stops
 * the spinner and posts setWebViewTitle through mHandler. Unlike WebViewActivity, it has no title
 * bar and ignores load errors.
 */
package fm.wawa.mg.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.PullRefreshWebView;

/**
 * 简单的Webview显示界面。
 */
public abstract class WebViewFragment extends Fragment {

    protected PullRefreshWebView mRefreshWebView;
    protected Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // A new view is built on each onCreateView, so every view recreation gets fresh clients
        // and a fresh refresh listener.
        mRefreshWebView = new PullRefreshWebView(getActivity());
        // Created before initViews because MyWebViewClient posts to it.
        mHandler = new Handler();
        initViews();
        return mRefreshWebView;
    }

    private void initViews() {
        WebView webView = mRefreshWebView.getRefreshableView();
        WebSettings settings = mRefreshWebView.getRefreshableView().getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        // getActivity() is available here because onCreateView runs while the fragment is
        // attached.
        String appCacheDir = getActivity().getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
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
                        onWebviewRefresh(refreshView.getRefreshableView());
                    }
                });
    }


    /**
     * Called on each pull-to-refresh with the inner WebView.
     */
    public abstract void onWebviewRefresh(WebView appWebview);


    /**
     * Called on the main thread after each finished page load.
     */
    public abstract void setWebViewTitle(WebView appWebview);

    /**
     * Usable only after onCreateView has built mRefreshWebView.
     */
    protected void addJavascriptInterface(Object obj, String name) {

        mRefreshWebView.getRefreshableView().addJavascriptInterface(obj, name);
    }

    final class MyWebChromeClient extends WebChromeClient {
        /**
         * Logs and confirms JavaScript alerts; returning true stops WebView from showing a dialog.
         */
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            LogUtis.log("======" + message);
            result.confirm();
            return true;
        }

    }


    final class MyWebViewClient extends WebViewClient {
        private PullRefreshWebView refreshWebView;

        public MyWebViewClient(PullRefreshWebView refreshWebView) {

            this.refreshWebView = refreshWebView;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // true means the URL was handled elsewhere, and false lets WebView load it.
            return Util.openOffSite(view, url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

            super.onPageFinished(view, url);
            refreshWebView.onRefreshComplete();
            mHandler.post(new Runnable() {
                public void run() {

                    setWebViewTitle(view);
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
          
        }

    }




}
