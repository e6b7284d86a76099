/*
 * Relays page-load events from a WebView to an optional UrlLoadHandler and logs each one. The
 * WebView calls shouldOverrideUrlLoading on navigation, onPageStarted and onPageFinished around
 * each load, and onReceivedError on failure. Each of these passes the URL or the error fields on
 * to the handler if one was given. A lost render process is absorbed so that it does not end the
 * app.
 */
package com.quaberix.flexcoder2.items.webview;

import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaberix.flexcoder2.tools.Logger;

public class WebViewDefaultClient extends WebViewClient
{
    /**
     * onReceivedError fills this with the error code, description and failing URL, in that order,
     * for the error log.
     */
    private final String ERROR_DETAIL_FORMAT = "Code = %d, Desc = %s, Url = %s";

    /**
     * May be null; every callback checks it before forwarding, so with no handler the events are
     * only logged.
     */
    private UrlLoadHandler mHandler;

    public WebViewDefaultClient(UrlLoadHandler callback)
    {
        mHandler = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Logger.debug("WebViewDefaultClient_shouldOverrideUrlLoading; url => " + url);
        if(mHandler != null)
        {
            mHandler.onRedirect(url);
        }
        // The handler only observes the redirect; returning the base result lets the WebView load
        // the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        Logger.debug("WebViewDefaultClient_shouldOverrideUrlLoading; url => " + url);
        if(mHandler != null)
        {
            mHandler.onLoadBegan(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        Logger.debug("WebViewDefaultClient_shouldOverrideUrlLoading; url => " + url);
        if(mHandler != null)
        {
            mHandler.onLoadFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        String errorDetail = String.format(ERROR_DETAIL_FORMAT, errorCode, description, failingUrl);
        Logger.error("WebViewDefaultClient_onReceivedError; error detail => " + errorDetail);
        if(mHandler != null)
        {
            mHandler.onError(errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
    {
        // Returning true reports the lost renderer as handled, so the app process is not killed
        // along with it.
        return true;
    }

    /**
     * Callbacks the client forwards to; each one receives the URL the WebView reported.
     */
    public interface UrlLoadHandler
    {
        void onLoadBegan(String url);

        void onLoadFinished(String url);

        void onRedirect(String url);

        void onError(int errorCode, String description, String url);
    }
}
