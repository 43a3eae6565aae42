/*
 * Robolectric tests of image notices. Before each test the stub server's app is given one notice
 * page with an image and a click scheme, and afterwards the list is cleared. The tests check that
 * the notice popup's web view loads the image, reports a tap on the click scheme to the event
 * callback, and closes through closeImageNotices or its close button, and that nothing is shown
 * when the server has no notices.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.stubs.gamebase.FeatureApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamebaseImageNoticeTest {
    private FeatureApis.Features features;
    private Activity activity;

    @Before
    public void aNoticeToShow() throws Exception {
        GamebaseTestSupport.initialize();
        features = GamebaseTestSupport.server().app(APP_ID).features;
        Map<String, Object> page = new HashMap<>();
        page.put("imageNoticeId", 1);
        page.put("imageUrl", "https://example.com/notice1.png");
        page.put("clickScheme", "mygame://notice/1");
        // The notice is added to the shared server features, so the @After method clears the list
        // again.
        features.imageNotices.add(page);
        activity = GamebaseTestSupport.activity();
    }

    @After
    public void noNotices() {
        features.imageNotices.clear();
    }

    /**
     * The popup appears asynchronously, so the test waits for its web view and then returns it.
     */
    private WebView shown() {
        assertTrue(LoggerTestSupport.await(() -> GamebaseWebViewTest.popupWebView(activity) != null));
        return GamebaseWebViewTest.popupWebView(activity);
    }

    @Test
    public void imageNoticesShowTheirImagesTellATapAndClose() {
        Result<Void> closed = new Result<>();
        List<String> events = new ArrayList<>();
        Gamebase.ImageNotice.showImageNotices(activity, new ImageNoticeConfiguration(), closed,
                (url, error) -> events.add(url));
        WebView page = shown();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("src=\"https://example.com/notice1.png\""));
        // Navigation to the click scheme is intercepted and reported as one event, while the
        // ordinary URL on the next line is neither intercepted nor reported.
        assertTrue(GamebaseWebViewTest.navigate(page, "mygame://notice/1"));
        assertEquals(Collections.singletonList("mygame://notice/1"), events);
        assertFalse(GamebaseWebViewTest.navigate(page, "https://example.com/other"));

        Gamebase.ImageNotice.closeImageNotices(activity);
        assertNull(closed.await().error);
        // Runs the pending close work so that the popup's web view has left the activity.
        GamebaseWebViewTest.idle();
        assertNull(GamebaseWebViewTest.popupWebView(activity));

        // The plain form, closed by its close button.
        Result<Void> closedByButton = new Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, closedByButton);
        shown();
        // The plain form shows the same popup, and its close button completes the callback with no
        // error.
        activity.getWindow().getDecorView().findViewById(R.id.close_button).performClick();
        assertNull(closedByButton.await().error);
    }

    @Test
    public void withoutNoticesNothingIsShown() {
        // Clears the page added in setUp, so the server has no notices to return.
        features.imageNotices.clear();
        Result<Void> closed = new Result<>();
        Gamebase.ImageNotice.showImageNotices(activity, closed);
        // With no notices, the callback completes with no error and no popup is ever shown.
        assertNull(closed.await().error);
        assertNull(GamebaseWebViewTest.popupWebView(activity));
    }
}
