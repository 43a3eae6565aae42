package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamebaseWebViewTest {
    /**
     * Each URL handed to onEvent, in arrival order. JUnit makes a new test instance per test, so
     * every test starts with this list empty and can compare it to an exact list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each exception handed to onClose; a null element records a close without an error.
     */
    private final List<GamebaseException> closes = new ArrayList<>();

    private final GamebaseCallback onClose = new GamebaseCallback() {
        @Override
        public void onCallback(GamebaseException exception) {
            closes.add(exception);
        }
    };
    /**
     * Keeps only the URL, so tests compare plain lists of URLs.
     */
    private final GamebaseDataCallback<String> onEvent = new GamebaseDataCallback<String>() {
        @Override
        public void onCallback(String url, GamebaseException exception) {
            events.add(url);
        }
    };

    /** The page asks to go to the URL, as a link or a script would. */
    public static boolean navigate(WebView webView, final String url) {
        // A main-frame GET with a user gesture and no headers, as a tapped link would produce;
        // only getUrl carries test data.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
        // The client's handling may post closing and callback work to the main looper, so the
        // looper is drained before returning.
        idle();
        return handled;
    }

    /** The terms page's "agree all and close": both contents agreed, push agreement ALL. */
    static void agreeAllAndClose(WebView termsPage) throws UnsupportedEncodingException {
        // Two terms contents, sequences 1 and 2, both agreed; the JSON is URL-encoded below so its
        // braces and quotes survive inside the queryterms parameter.
        String answers = "{\"contents\":[{\"termsContentSeq\":1,\"agreed\":true},{\"termsContentSeq\":2,\"agreed\":true}]}";
        navigate(termsPage, "gamebase://termsclose?agreepush=ALL&showtermsflag=false&termsseq=1"
                + "&termsversion=1.0&queryterms=" + URLEncoder.encode(answers, "UTF-8"));
    }

    /**
     * Idles the main looper twenty times with 5 ms sleeps, about 100 ms in all, so work posted
     * from other threads between passes is still run.
     */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The popup's web view, or null when no popup is shown over the activity. */
    static WebView popupWebView(Activity activity) {
        // Searches the whole decor view, so it finds a web view added over the activity's content.
        return activity.getWindow().getDecorView().findViewById(R.id.webview);
    }

    @Test
    public void fullScreenWebViewTellsSchemesAndClosesBackThroughOnActivityResult() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.WebView.showWebView(game, "https://example.com/event", null, onClose,
                Arrays.asList("mygame://"), onEvent);

        // The full-screen form starts an activity for a result instead of adding a view, so the
        // test reads the recorded intent and builds that activity itself.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GamebaseWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<GamebaseWebViewActivity> controller =
                Robolectric.buildActivity(GamebaseWebViewActivity.class, started.intent).setup();
        WebView webView = controller.get().findViewById(R.id.webview);
        // The activity reads the URL from its intent and loads it during setup.
        assertEquals("https://example.com/event", shadowOf(webView).getLastLoadedUrl());

        navigate(webView, "https://example.com/next");
        navigate(webView, "mygame://reward?id=7");
        assertEquals(Collections.singletonList("mygame://reward?id=7"), events);

        // gamebase://dismiss on the page closes it as Gamebase.WebView.closeWebView does.
        assertTrue(navigate(webView, "gamebase://dismiss"));
        assertTrue(controller.get().isFinishing());
        // Finishing alone does not fire onClose; the close callback waits for the activity result.
        assertTrue(closes.isEmpty());
        // Forwards the request code and the result code the finishing activity set, as a game's
        // own onActivityResult would.
        Gamebase.onActivityResult(started.requestCode, shadowOf(controller.get()).getResultCode(), null);
        assertEquals(1, closes.size());
        // A dismiss from the page is a normal close, so the reported error is null.
        assertNull(closes.get(0));

        // The plain forms open the same activity with the default configuration.
        Gamebase.WebView.showWebView(game, "https://example.com/plain");
        Intent plain = shadowOf(game).getNextStartedActivityForResult().intent;
        // WebViewIntent reads the URL back out of the started intent's extras.
        assertEquals("https://example.com/plain", new WebViewIntent(plain).getUrl());
    }

    @Test
    public void popupWebViewTellsSchemesAndClosesByTheDismissSchemeOrCloseWebView() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Style 1 selects the popup form, which shows the web view inside the game activity
        // instead of starting a new one.
        GamebaseWebViewConfiguration popup = GamebaseWebViewConfiguration.newBuilder().setStyle(1).build();

        Gamebase.WebView.showWebView(game, "https://example.com/popup", popup, onClose,
                Arrays.asList("mygame://"), onEvent);
        // The popup is added through posted work, so the looper must run before the view can be
        // found.
        idle();
        WebView webView = popupWebView(game);
        assertNotNull(webView);
        assertEquals("https://example.com/popup", shadowOf(webView).getLastLoadedUrl());
        navigate(webView, "mygame://reward?id=8");
        assertEquals(Collections.singletonList("mygame://reward?id=8"), events);
        assertTrue(navigate(webView, "gamebase://dismiss"));
        // navigate already drained the looper, so the popup view has been removed by now.
        assertNull(popupWebView(game));
        assertEquals(Collections.singletonList((GamebaseException) null), closes);

        // This form passes no callbacks; the popup is closed from the game side with closeWebView
        // below.
        Gamebase.WebView.showWebView(game, "https://example.com/second", popup);
        idle();
        assertNotNull(popupWebView(game));
        Gamebase.WebView.closeWebView(game);
        // The removal is posted as well, so the looper is drained again before checking.
        idle();
        assertNull(popupWebView(game));
    }

    @Test
    public void openWebBrowserStartsTheBrowser() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The browser is opened with a plain ACTION_VIEW intent, not for a result, so
        // getNextStartedActivity is the one that sees it.
        Gamebase.WebView.openWebBrowser(game, "https://example.com/news");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/news"), browser.getData());
    }
}
