/*
 * Tests Gamebase Terms against a server whose app features show terms at TERMS_URL. Before each
 * test those features are set, Gamebase is initialized again so it reads them, and the user is
 * logged out; after each test the features are cleared. One test agrees on the terms page while
 * logged out and checks that the answers reach the server at login. Another sends answers with
 * updateTerms. The third checks that terms, contact and image notice calls fail with code 1 while
 * the core is marked not initialized.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContentDetail;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.stubs.gamebase.FeatureApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebaseTermsTest {
    private static final String TERMS_URL = "https://example.com/terms";
    private FeatureApis.Features features;
    private Activity activity;

    @Before
    public void termsToShowAndLoggedOut() throws Exception {
        // The features are set before initialize, which always initializes again and so reads them
        // as they are now.
        features = GamebaseTestSupport.server().app(APP_ID).features;
        features.showTermsFlag = true;
        features.termsUrl = TERMS_URL;
        GamebaseTestSupport.initialize(GamebaseTestSupport.configuration(APP_ID).build());
        activity = GamebaseTestSupport.activity();
        // Logging out lets the first test show and agree to the terms before any login.
        GamebaseTestSupport.login(activity, false);
    }

    @After
    public void noTermsToShow() {
        // Clearing the flag and URL keeps later tests on the shared server from being shown terms.
        features.showTermsFlag = false;
        features.termsUrl = null;
    }

    /**
     * Queries the terms as the logged-in user and returns each content's agreed flag in order. It
     * asserts seq 1 and version "1.0", so it fails on any other terms.
     */
    private List<Boolean> agreed() {
        Result<GamebaseQueryTermsResult> query = new Result<>();
        Gamebase.Terms.queryTerms(activity, query);
        assertNull(query.await().error);
        assertEquals(1, query.data.getTermsSeq());
        assertEquals("1.0", query.data.getTermsVersion());
        List<Boolean> agreed = new ArrayList<>();
        for (GamebaseTermsContentDetail content : query.data.getContents()) {
            agreed.add(content.getAgreed());
        }
        return agreed;
    }

    @Test
    public void termsAgreedOnThePageBeforeLoginReachTheServerAtLogin() throws Exception {
        Result<GamebaseDataContainer> shown = new Result<>();
        Gamebase.Terms.showTermsView(activity, shown);
        // idle lets the popup web view appear and load, and popupWebView then finds it on the
        // activity.
        GamebaseWebViewTest.idle();
        WebView page = GamebaseWebViewTest.popupWebView(activity);
        assertEquals(TERMS_URL, org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());

        // Agreeing on the page and closing it completes the callback with
        // "{\"agreePush\":\"ALL\"}"; afterwards no popup web view remains.
        GamebaseWebViewTest.agreeAllAndClose(page);
        assertNull(shown.await().error);
        assertEquals("{\"agreePush\":\"ALL\"}", shown.data.getData());
        GamebaseWebViewTest.idle();
        assertNull(GamebaseWebViewTest.popupWebView(activity));

        // Agreed now: the view is not shown again.
        Result<GamebaseDataContainer> again = new Result<>();
        Gamebase.Terms.showTermsView(activity, again);
        // Once the terms are agreed, showTermsView answers "{}" without showing the page.
        assertEquals("{}", again.await().data.getData());

        GamebaseTestSupport.login(activity, true);
        // The answers given before login reach the server only after login, asynchronously, so the
        // test waits until both contents read as agreed.
        assertTrue(LoggerTestSupport.await(() -> agreed().equals(Arrays.asList(true, true))));
    }

    @Test
    public void updateTermsSendsTheLoggedInUsersAnswers() {
        GamebaseTestSupport.login(activity, true);
        Result<Void> update = new Result<>();
        // The terms are seq 1, version "1.0"; content 1 is agreed and content 2 is not, so
        // agreed() returns [true, false].
        Gamebase.Terms.updateTerms(activity, GamebaseUpdateTermsConfiguration.newBuilder(1, "1.0",
                Arrays.asList(new GamebaseTermsContent(1, true), new GamebaseTermsContent(2, false))).build(), update);
        assertNull(update.await().error);
        assertEquals(Arrays.asList(true, false), agreed());
    }

    @Test
    public void termsContactAndImageNoticesAnswerNotInitializedBeforeInitialize() {
        // The initialized flag is cleared directly and set back in finally, so Gamebase stays
        // initialized for later tests.
        GamebaseCore.getInstance().initialized = false;
        try {
            List<GamebaseException> errors = new ArrayList<>();
            Gamebase.Terms.queryTerms(activity, (data, error) -> errors.add(error));
            Gamebase.Terms.showTermsView(activity, (data, error) -> errors.add(error));
            Gamebase.Terms.updateTerms(activity, GamebaseUpdateTermsConfiguration.newBuilder(1, "1.0",
                    new ArrayList<>()).build(), errors::add);
            Gamebase.Contact.openContact(activity, errors::add);
            Gamebase.Contact.requestContactURL((data, error) -> errors.add(error));
            Gamebase.ImageNotice.showImageNotices(activity, errors::add);
            // The errors are counted with no waiting, so each of the six calls must answer at
            // once, and each answers with code 1.
            assertEquals(6, errors.size());
            for (GamebaseException error : errors) {
                assertEquals(1, error.getCode());
            }
        } finally {
            GamebaseCore.getInstance().initialized = true;
        }
    }
}
