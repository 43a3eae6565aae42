/*
 * Robolectric tests of the customer-service contact feature. Before each test the stub server's
 * app is given a CS URL and Gamebase is initialised with it, and afterwards the URL is cleared
 * again. The tests check the query parameters that requestContactURL builds, with and without a
 * configuration and a ticket, and check that openContact shows a web page whose URL has the
 * expected prefix and reports its close only after the page returns.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.stubs.gamebase.FeatureApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GamebaseContactTest {
    private static final String CS_URL = "https://cs.example.com/contact";
    private FeatureApis.Features features;
    private Activity activity;

    @Before
    public void customerServiceSet() throws Exception {
        features = GamebaseTestSupport.server().app(APP_ID).features;
        // The URL is set before initialisation so that the launch data Gamebase reads includes it.
        features.csUrl = CS_URL;
        GamebaseTestSupport.initialize(GamebaseTestSupport.configuration(APP_ID).build());
        activity = GamebaseTestSupport.activity();
    }

    @After
    public void noCustomerService() {
        // The stub server's features are shared, so the URL is cleared to keep other tests without
        // customer service.
        features.csUrl = null;
    }

    @Test
    public void theContactUrlCarriesTheDeviceAndForALoggedInUserATicket() {
        GamebaseTestSupport.login(activity, false);
        Result<String> plain = new Result<>();
        Gamebase.Contact.requestContactURL(plain);
        Uri url = Uri.parse(plain.await().data);
        assertTrue(plain.data.startsWith(CS_URL + "?"));
        assertEquals(GamebaseTestSupport.APP_VERSION, url.getQueryParameter("clientVersion"));
        assertEquals("GG", url.getQueryParameter("storeCode"));
        // After login(activity, false), the URL carries no ticket.
        assertNull(url.getQueryParameter("ticket"));

        GamebaseTestSupport.login(activity, true);
        Result<String> configured = new Result<>();
        Gamebase.Contact.requestContactURL(ContactConfiguration.newBuilder()
                .setUserName("Kim").setAdditionalURL("/faq").build(), configured);
        url = Uri.parse(configured.await().data);
        // The additional URL is appended to the CS URL before the query string.
        assertTrue(configured.data.startsWith(CS_URL + "/faq?"));
        assertEquals("Kim", url.getQueryParameter("userName"));
        assertEquals(Gamebase.getUserID(), url.getQueryParameter("userId"));
        assertEquals("openContact", url.getQueryParameter("purpose"));
        // After login(activity, true), the URL carries a non-empty ticket along with the
        // configured user name and the user's ID.
        assertFalse(url.getQueryParameter("ticket").isEmpty());
    }

    /**
     * Opens the contact page, with the given configuration or without one, checks that the page
     * URL starts with the expected prefix, and then closes it by delivering the page's activity
     * result.
     */
    private void openedAndClosed(ContactConfiguration configuration, String url) {
        Result<Void> closed = new Result<>();
        if (configuration == null) {
            Gamebase.Contact.openContact(activity, closed);
        } else {
            Gamebase.Contact.openContact(activity, configuration, closed);
        }
        // The page starts asynchronously, so the test waits for the activity request before taking
        // it.
        assertTrue(LoggerTestSupport.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(new WebViewIntent(page.intent).getUrl().startsWith(url));
        // The callback must not fire while the page is still open.
        assertTrue(!closed.done);
        Gamebase.onActivityResult(page.requestCode, Activity.RESULT_OK, null);
        assertNull(closed.await().error);
    }

    @Test
    public void openContactShowsTheContactPageUntilItCloses() {
        openedAndClosed(null, CS_URL + "?");
        openedAndClosed(ContactConfiguration.newBuilder().setAdditionalURL("/faq").build(), CS_URL + "/faq?");
    }
}
