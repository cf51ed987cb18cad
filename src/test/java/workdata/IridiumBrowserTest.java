/*
 * Drives IridiumBrowser through Robolectric. Each test launches the app, opens the browser and
 * finds its buttons, title and WebView by walking the dialog's view tree. The first test checks
 * several things in turn: a second open while the dialog shows is ignored, and page events reach
 * the engine log. It also checks that a link is loaded by the client itself, and that a non-web
 * url becomes onBrowserGetData and closes the browser. The second test runs five close paths, each
 * on a fresh browser with a reset log, and expects the dialog gone and onBrowserClosed logged.
 */
package workdata;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welnetra.mobile.i3_proas.AppStart;
import com.welnetra.mobile.i3_proas.IridiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static com.welnetra.mobile.i3_proas.AppStart.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IridiumBrowserTest {

    private IridiumActivity activity;

    @Before
    public void startApp() {
        activity = AppStart.launch().get();
    }

    /**
     * A depth-first walk that adds a view before its children, so indexes follow layout order.
     * Button extends TextView, so a TextView search also returns the three buttons, at indexes 0
     * to 2, ahead of the title at 3.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    /**
     * Throws IndexOutOfBoundsException when fewer than index + 1 matching views exist.
     */
    private static <T extends View> T view(Dialog dialog, Class<T> type, int index) {
        return views(dialog.getWindow().getDecorView(), type, new ArrayList<>()).get(index);
    }

    private static void idle() {
        // Runs all work queued on the main looper. The tests call it after open and after actions
        // whose effects arrive later, before they inspect the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's WebView runs a page's client callbacks only for the loads after this. */
    private static WebView loadingPages(Dialog dialog) {
        WebView webView = view(dialog, WebView.class, 0);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        return webView;
    }

    @Test
    public void browserShowsThePageReportsItAndCloses() {
        IridiumBrowser browser = new IridiumBrowser(activity);
        browser.open("https://example.com/");
        // This second open comes while the first dialog is up and is dropped. Only one dialog is
        // shown, and it loads the first url.
        browser.open("https://example.org/");
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        WebView webView = loadingPages(dialog);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(3, views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>()).size());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling the client directly stands in for the WebView's own page events, which drive the
        // engine calls checked below.
        client.onPageStarted(webView, "https://example.com/", null);
        client.onPageFinished(webView, "https://example.com/");
        // The title after the three buttons; Robolectric's WebView titles a page by its url.
        assertEquals("https://example.com/", view(dialog, TextView.class, 3).getText().toString());
        // The engine log carries the failing url, then the code, then the description, in that
        // order.
        client.onReceivedError(webView, -2, "host lookup", "https://example.com/missing");
        // A followed link is loaded once, by the client; true keeps the WebView from loading it again.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://example.com/next"));
        // The proxy answers every WebResourceRequest method with the same Uri, so this works only
        // while shouldOverrideUrlLoading reads nothing but getUrl from the request.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());
        assertTrue(engineCalls().contains("onPageStarted https://example.com/"));
        assertTrue(engineCalls().contains("onPageFinished https://example.com/"));
        assertTrue(engineCalls().contains("onPageError https://example.com/missing -2 host lookup"));

        // A url whose scheme is not http or https is not shown. Its host and path go to the engine
        // as onBrowserGetData, the WebView loads about:blank, and the dialog closes. idle() lets
        // the queued close run before the checks.
        client.onPageStarted(webView, "bongo://bridge/light/on", null);
        idle();
        assertTrue(engineCalls().contains("onBrowserGetData bridge /light/on"));
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
        assertTrue(engineCalls().contains("onBrowserClosed"));
    }

    @Test
    public void eachClosePathClosesTheBrowser() {
        // Every entry closes the browser a different way; the loop below gives each one its own
        // freshly opened dialog.
        List<Consumer<Dialog>> closePaths = new ArrayList<>();
        // The toolbar's buttons: close, then back and forward. No page has history here.
        closePaths.add(dialog -> view(dialog, Button.class, 0).performClick());
        closePaths.add(dialog -> view(dialog, Button.class, 1).performClick());
        // The back key closes the browser when the page has no history.
        closePaths.add(Dialog::onBackPressed);
        closePaths.add(dialog -> {
            WebView webView = view(dialog, WebView.class, 0);
            // A finished page whose url ends in the #close-browser fragment closes the browser.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/#close-browser");
        });
        closePaths.add(dialog -> {
            WebView webView = view(dialog, WebView.class, 0);
            shadowOf(webView).getWebViewClient().onRenderProcessGone(webView, new RenderProcessGoneDetail() {
                @Override
                public boolean didCrash() {
                    return true;
                }

                @Override
                public int rendererPriorityAtExit() {
                    return 0;
                }
            });
            // A dead WebView loads no blank page: the dialog goes at once and the view is destroyed.
            assertFalse(dialog.isShowing());
            assertTrue(shadowOf(webView).wasDestroyCalled());
        });
        for (Consumer<Dialog> closePath : closePaths) {
            // Reset so the onBrowserClosed check below sees only this path's calls, not those of
            // an earlier iteration.
            ShadowLog.reset();
            new IridiumBrowser(activity).open("https://example.com/");
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each path acts through the WebView client or the dialog, so client callbacks must be
            // enabled first.
            loadingPages(dialog);
            closePath.accept(dialog);
            idle();
            assertFalse(dialog.isShowing());
            assertTrue(engineCalls().contains("onBrowserClosed"));
        }
    }
}
