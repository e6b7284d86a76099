/*
 * Robolectric tests check that WebViewDefaultClient passes WebView page events on to a
 * UrlLoadHandler, and that it still returns its answers when built with no handler. The first test
 * records each callback as a string, in order, and compares the whole sequence. It then checks the
 * message that was logged last under Logger.TAG.
 */
package com.quaberix.flexcoder2.items.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaberix.flexcoder2.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewDefaultClientTest {

    @Test
    public void pageEventsReachTheHandler() {
        // Holds the handler callbacks in the order they arrive. It is final so the anonymous
        // handler can add to it.
        final List<String> calls = new ArrayList<String>();
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        webView.setWebViewClient(new WebViewDefaultClient(new WebViewDefaultClient.UrlLoadHandler() {
            public void onLoadBegan(String url) { calls.add("began " + url); }
            public void onLoadFinished(String url) { calls.add("finished " + url); }
            public void onRedirect(String url) { calls.add("redirect " + url); }
            public void onError(int errorCode, String description, String url) { calls.add("error " + errorCode + " " + description + " " + url); }
        }));

        WebViewClient client = webView.getWebViewClient();
        client.onPageStarted(webView, "http://localhost/a", null);
        // The client must return false here, so the WebView keeps the load, while the handler
        // still receives the URL as a redirect.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost/b"));
        client.onPageFinished(webView, "http://localhost/b");
        // ERROR_HOST_LOOKUP has the value -2, which is why the expected strings below read "error
        // -2" and "Code = -2".
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://localhost/c");
        // onRenderProcessGone with a null detail must return true and must add no entry, because
        // the expected list has only four.
        assertTrue(client.onRenderProcessGone(webView, null));

        assertEquals(List.of("began http://localhost/a", "redirect http://localhost/b", "finished http://localhost/b",
                "error -2 no host http://localhost/c"), calls);
        // Takes the newest entry for Logger.TAG. This means nothing may be logged under that tag
        // after onReceivedError, including by onRenderProcessGone.
        ShadowLog.LogItem last = ShadowLog.getLogsForTag(Logger.TAG).get(ShadowLog.getLogsForTag(Logger.TAG).size() - 1);
        assertEquals("WebViewDefaultClient_onReceivedError; error detail => Code = -2, Desc = no host, Url = http://localhost/c", last.msg);
    }

    @Test
    public void clientWithoutHandlerStillAnswers() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // With a null handler, each callback must run without throwing. The test has no assertion
        // about calls, only that it finishes and that the URL is not overridden.
        WebViewDefaultClient client = new WebViewDefaultClient(null);
        client.onPageStarted(webView, "http://localhost/a", null);
        client.onPageFinished(webView, "http://localhost/a");
        client.onReceivedError(webView, -2, "no host", "http://localhost/a");
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost/a"));
    }
}
