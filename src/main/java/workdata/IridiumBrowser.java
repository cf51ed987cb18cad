/*
 * Shows a full-screen in-app web browser as a dialog over the given activity and reports its page
 * events to IridiumLib. open builds the dialog on the UI thread: a toolbar with back, forward,
 * title and close controls above a WebView. A static flag blocks a second open until closeDialog
 * clears it. InAppBrowserClient watches each navigation: it hides the toolbar on certain store
 * pages, passes host and path of the two custom schemes to IridiumLib and closes, and also closes
 * when a finished URL carries the close marker. Closing first loads a blank page, and only when
 * that load finishes is the dialog dismissed and the WebView destroyed.
 */
package workdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetra.i3pro_v200.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public class IridiumBrowser {

    private static final String TAG = "IridiumBrowser";
    /**
     * Static, so every instance shares it. open sets it, and closeDialog and the constructor clear
     * it; while it is true, further open calls are ignored.
     */
    private static boolean mBrowserOpened = false;
    private Activity mActivity;
    private IridiumBrowser.InAppBrowserDialog mDialog;
    private LinearLayout mMain;
    private WebView mInAppWebView;
    private RelativeLayout mToolbar;
    private boolean openWindowHidden = false;
    /**
     * Read by the dialog's onBackPressed: while true, the hardware back key steps back through
     * history before it closes the browser.
     */
    private boolean hardwareBackButton = true;

    /**
     * Toolbar title label. onPageFinished fills it with the page title, so it must exist before
     * the first page finishes loading.
     */
    private TextView mTextView = null;


    /**
     * Creating an instance clears the shared open flag, so a new browser can open even if an
     * earlier one was never closed.
     */
    public IridiumBrowser(Activity activity) {
        this.mActivity = activity;
        mBrowserOpened = false;
    }


    /**
     * The flag is set as soon as showWebPage has posted its work, so the dialog itself appears a
     * moment later on the UI thread. A second call made in between is still refused.
     */
    public void open(String url) {
        if (!mBrowserOpened) {
            Log.d("IridiumBrowser.open", url);
            showWebPage(url);
            mBrowserOpened = true;
        }
    }

    public void close() {
        closeDialog();
    }

    @JavascriptInterface
    private void showWebPage(final String url)
    {
        // All views are created inside this runnable because Android views must be built on the UI
        // thread, and open may be called from any thread.
        this.mActivity.runOnUiThread(new Runnable() {

            // Converts density-independent pixels to device pixels. For example, the 44 dp toolbar
            // height becomes 88 px on a screen with a density of 2.0.
            private int dpToPixels(int dipValue) {
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, mActivity.getResources().getDisplayMetrics());
            }

            public void run() {
                Log.d("IridiumBrowser.run", "showWebPage");

                // Let's create the main dialog
                mDialog = new  IridiumBrowser.InAppBrowserDialog(mActivity, android.R.style.Theme_NoTitleBar);
                mDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setCancelable(true);
                // The back-reference lets the dialog's onBackPressed route the back key to goBack
                // or closeDialog instead of just dismissing.
                mDialog.setInAppBrowser(getInAppBrowser());

                // Main container layout
                mMain = new LinearLayout(mActivity);
                mMain.setOrientation(LinearLayout.VERTICAL);

                // Toolbar layout
                mToolbar = new RelativeLayout(mActivity);
                mToolbar.setBackgroundColor(android.graphics.Color.LTGRAY);
                mToolbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPixels(44)));
                mToolbar.setPadding(this.dpToPixels(2), this.dpToPixels(2), this.dpToPixels(2), this.dpToPixels(2));
                mToolbar.setHorizontalGravity(Gravity.LEFT);
                mToolbar.setVerticalGravity(Gravity.TOP);

                //Action Layout
                RelativeLayout actionLayout = new RelativeLayout(mActivity);
                actionLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                actionLayout.setHorizontalGravity(Gravity.LEFT);
                actionLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);

                //Back button
                Button backButton = new Button(mActivity);
                RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                backLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                backButton.setLayoutParams(backLayoutParams);
                backButton.setContentDescription("Back Button");
                Resources activityRes = mActivity.getResources();
                // The icons are looked up by name at run time. If a drawable of that name is
                // missing, the id is 0 and getDrawable throws Resources.NotFoundException, which
                // aborts building the whole dialog.
                int backResId = activityRes.getIdentifier("ic_action_previous_item", "drawable", mActivity.getPackageName());
                Drawable backIcon = activityRes.getDrawable(backResId);
                // The generated id must be set before the forward button's RIGHT_OF rule below
                // reads it, or that rule would point at no view.
                backButton.setId(View.generateViewId());
                backButton.setBackground(backIcon);
                backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // On the first page of the history this closes the browser rather than
                        // doing nothing.
                        goBack();
                    }
                });

                //Forward button
                Button forwardButton = new Button(mActivity);
                RelativeLayout.LayoutParams forwardLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                forwardLayoutParams.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
                forwardButton.setLayoutParams(forwardLayoutParams);
                forwardButton.setContentDescription("Forward Button");
                int fwdResId = activityRes.getIdentifier("ic_action_next_item", "drawable", mActivity.getPackageName());
                Drawable fwdIcon = activityRes.getDrawable(fwdResId);

                forwardButton.setBackground(fwdIcon);
                forwardButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        goForward();
                    }
                });


                mTextView = new TextView(mActivity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule( RelativeLayout.RIGHT_OF, 1 );
                layoutParams.addRule( RelativeLayout.LEFT_OF, RelativeLayout.ALIGN_LEFT );

                mTextView.setGravity(Gravity.CENTER);
                mTextView.setLayoutParams(layoutParams);
                mTextView.setSingleLine(true);
                mTextView.setTextColor(Color.BLUE);
                mTextView.setTextSize(14);


                // Close/Done button
                Button closeButton = new Button(mActivity);
                RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeButton.setLayoutParams(closeLayoutParams);
                closeButton.setContentDescription("Close Button");
                int closeResId = activityRes.getIdentifier("ic_action_remove", "drawable", mActivity.getPackageName());
                Drawable closeIcon = activityRes.getDrawable(closeResId);

                // setBackground only exists from API 16, so older devices use the earlier
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    closeButton.setBackgroundDrawable(closeIcon);
                }
                else {
                    closeButton.setBackground(closeIcon);
                }
                closeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        closeDialog();
                    }
                });

                // WebView
                mInAppWebView = new WebView(mActivity);
                // Above API 18 the WebView draws into a hardware layer; on API 18 and below it
                // uses a software layer.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) { //18 - jelly bean
                    mInAppWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    mInAppWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                mInAppWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The client keeps a reference to this browser so that it can call close and reach
                // the toolbar and title label.
                final IridiumBrowser.InAppBrowserClient client = new IridiumBrowser.InAppBrowserClient(getInAppBrowser());

                mInAppWebView.setWebViewClient(client);
                mInAppWebView.setWebChromeClient(new WebChromeClient());
                WebSettings settings = mInAppWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setBuiltInZoomControls(false);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                // Every open wipes all WebView cookies, so no cookie from an earlier session
                // reaches the page. Lollipop and later use the asynchronous removeAllCookies, and
                // earlier versions use the older removeAllCookie.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookie();
                }
                else {
                    CookieManager.getInstance().removeAllCookies(null);
                }

                // Loading is asynchronous: the client callbacks run later on the UI thread, after
                // the views below have been added to the dialog.
                mInAppWebView.loadUrl(url);
                mInAppWebView.setId(View.generateViewId());
                mInAppWebView.requestFocus();
                mInAppWebView.requestFocusFromTouch();

                // Add the back and forward buttons to our action button container layout
                actionLayout.addView(backButton);
                actionLayout.addView(forwardButton);

                // Add the views to our toolbar
                mToolbar.addView(closeButton);
                mToolbar.addView(actionLayout);
                mToolbar.addView(mTextView);

                mMain.addView(mToolbar);
                mMain.addView(mInAppWebView);

                // The current window attributes are copied and widened to MATCH_PARENT. They are
                // applied after show so that the dialog window fills the screen in both
                // directions.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                mDialog.setContentView(mMain);
                mDialog.show();
                mDialog.getWindow().setAttributes(lp);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // the goal of openhidden is to load the url and not display it
                if ( openWindowHidden ) {
                    mDialog.hide();
                }

                // The slide-in animation runs on the content container, not on the dialog window.
                Animation slideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in);
                mMain.startAnimation(slideUp);
            }
        });
    }


    /**
     * Clears the open flag at once, but the teardown is posted to the UI thread. That teardown
     * swaps in a plain WebViewClient, loads about:blank, and only in that page's onPageFinished
     * dismisses the dialog and destroys the view. Swapping the client first keeps the blank page
     * from reaching InAppBrowserClient and its IridiumLib callbacks. If no WebView was ever built,
     * the method returns early and IridiumLib is not notified either.
     */
    private void closeDialog() {
        mBrowserOpened = false;
        Log.d(TAG, "closeDialog");
        final WebView childView = mInAppWebView;

        if(childView == null){
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            public void run() {

                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        view.destroy();
                    }
                });
                // Dismiss the dialog once the blank page has loaded
                childView.loadUrl("about:blank");
            }
        });


        // IridiumLib hears of the close right away, before the posted teardown has run on the UI
        // thread.
        Log.i("iRidium", "CloseBrowser");
        IridiumLib.onBrowserClosed();
    }

    /**
     * Shared by the toolbar back button and the hardware back key. Once the history has nothing
     * left behind the current page, going back closes the browser.
     */
    private void goBack() {
        if (this.mInAppWebView.canGoBack()) {
            this.mInAppWebView.goBack();
        } else {
            closeDialog();
        }
    }

    private boolean canGoBack() {
        return this.mInAppWebView.canGoBack();
    }

    private boolean hardwareBack() {
        return hardwareBackButton;
    }

    /**
     * At the newest page of the history this does nothing.
     */
    private void goForward() {
        if (this.mInAppWebView.canGoForward()) {
            this.mInAppWebView.goForward();
        }
    }

    /**
     * Gives the anonymous classes above access to the outer instance, since inside them "this"
     * means the Runnable or the listener.
     */
    private IridiumBrowser getInAppBrowser() {
        return this;
    }

    /**
     * The back key here goes through the browser. With no browser set it just dismisses. When
     * hardwareBackButton is true and there is history, it steps back. Otherwise it runs the full
     * closeDialog, so the open flag is cleared and IridiumLib is told.
     */
    private class InAppBrowserDialog extends Dialog {
        private IridiumBrowser inAppBrowser = null;

        InAppBrowserDialog(Context context, int theme) {
            super(context, theme);
        }

        final void setInAppBrowser(IridiumBrowser browser) {
            inAppBrowser = browser;
        }

        public void onBackPressed() {
            Log.d(TAG, "onBackPressed");
            if (inAppBrowser == null) {
                dismiss();
            }
            else if (inAppBrowser.hardwareBack() && inAppBrowser.canGoBack()) {
                inAppBrowser.goBack();
            } else {
                inAppBrowser.closeDialog();
            }
        }
    }


    /**
     * The webview client receives notifications about appView
     */
    private class InAppBrowserClient extends WebViewClient {
        private IridiumBrowser inAppBrowser = null;

        InAppBrowserClient(IridiumBrowser browser) {

            inAppBrowser = browser;
        }

        /**
         * Runs at each page start. The toolbar is hidden only when the URL begins with one of the
         * three listed origins and its path starts with /store; for example, /store/item on one of
         * those origins hides it, while the same path on any other host shows it again.
         */
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            // A URL that cannot be parsed lands in the first catch and leaves the toolbar as it
            // was. A URL with no scheme makes scheme null, so equals throws and the second catch
            // takes it. In both cases IridiumLib.onPageStarted still runs below.
            URI uri = null;
            try {
                uri = new URI(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();

                if((url.startsWith("https://iridi.com")
                        || url.startsWith("https://www.iridiummobile.net")
                        || url.startsWith("https://www.iridiummobile.ru")
                ) &&
                        (path.startsWith("/store") || path.startsWith("/store/styles"))) {
                    mToolbar.setVisibility(View.GONE);
                }
                else{
                    mToolbar.setVisibility(View.VISIBLE);
                }


                if (scheme.equals(URI_BONGO) || scheme.equals(URI_PHILLIPS_HUE)) {
                    IridiumLib.onBrowserGetData(host, path);
                    inAppBrowser.close();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            Log.i("IridiumBrowser.onPageS", url);
            IridiumLib.onPageStarted(url);
        }

        /**
         * Runs when a page finishes loading. It forces the WebView visible, closes on the close
         * marker and puts the page title in the toolbar.
         */
        @Override
        public final void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            // The marker may appear anywhere in the URL, typically as its fragment. Even when it
            // closes, the title is still set and IridiumLib.onPageFinished still runs for this
            // URL, because the teardown is only posted.
            if (url.contains("#close-browser")) {
                Log.i("IridiumBrowser.onPageF", "CloseBrowser " + url);
                inAppBrowser.close();
            }
            mTextView.setText(view.getTitle());
            Log.d("IridiumBrowser.onPageFd", url);
            IridiumLib.onPageFinished(url);
        }

        /**
         * This is the older four-argument error callback; it passes the failing URL, code and
         * description straight through to IridiumLib.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            IridiumLib.onPageError(failingUrl, errorCode, description);
        }

        /**
         * This older overload loads every requested URL in this same WebView and returns true, so
         * links never hand off to another app.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            super.shouldOverrideUrlLoading(webView, url);

            webView.loadUrl(url);
            return true;
        }

        /**
         * For the request-based overload, a URL whose scheme is URI_BONGO returns false, which
         * lets the WebView load it so that onPageStarted sees the scheme. All other schemes defer
         * to the base class.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (!Objects.equals(request.getUrl().getScheme(), URI_BONGO)) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            return false;
        }

        /**
         * Asks the user how to handle a certificate error. The message is chosen by the primary
         * error; for example, SSL_EXPIRED gives "The certificate has expired. Do you want to
         * continue anyway?", and other codes keep the generic text. The load waits until one of
         * the buttons calls proceed or cancel on the handler.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }

            message += " Do you want to continue anyway?";
            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // A dead WebView can't load the blank page that dismisses the dialog; it is destroyed.
            mDialog.dismiss();
            view.destroy();
            // In both branches the dialog has already been dismissed and the view destroyed; close
            // then clears the open flag and notifies IridiumLib. Returning true tells the system
            // that the app handled the loss, so the app's own process is not killed.
            if (!detail.didCrash()) {
                Log.e(TAG, "System killed the WebView rendering process " +
                        "to reclaim memory. Recreating...");

                if (inAppBrowser.mInAppWebView != null) {
                    inAppBrowser.close();
                }
                return true; // The app continues executing.
            }

            Log.e(TAG, "The WebView rendering process crashed!");
            inAppBrowser.close();
            return true; // The app continues executing.
        }
    }


    /**
     * These are compared with the parsed URI scheme using exact, case-sensitive equals.
     */
    private static final String URI_BONGO = "bongo";
    private static final String URI_PHILLIPS_HUE = "phhueapp";
}
