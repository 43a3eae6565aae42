/*
 * Checks that the member login web view activity turns a navigation to its service callback URL
 * into an activity result. Query values such as session, code and token come back URL-decoded as
 * extras with RESULT_OK, while a callback URL with no query ends with RESULT_FIRST_USER. Each case
 * builds a fresh activity from an intent carrying the page URL, title, colors and callback URL. It
 * then fakes the navigation through GamebaseWebViewTest.navigate, which also drains the main
 * looper.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseWebViewTest;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberWebViewLoginActivityTest {

    /** Opens the login page and then navigates to the service callback URL. */
    private static ShadowActivity navigateToCallback(String callbackUrl) {
        // The callback URLs navigated to in the tests all start with the serviceCallbackUrl given
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberWebViewLoginActivity.class)
                .putExtra("url", "https://login.example/member")
                .putExtra("title", "Login")
                .putExtra("titleBgColor", "#202020")
                .putExtra("titleTextColor", "#FFFFFF")
                .putExtra("serviceCallbackUrl", "https://game.example/callback");
        MemberWebViewLoginActivity activity = Robolectric.buildActivity(MemberWebViewLoginActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);

        GamebaseWebViewTest.navigate(webView, callbackUrl);
        return shadowOf(activity);
    }

    @Test
    public void callbackUrlReturnsTheSession() {
        // The session parameter comes back as authSession and code as authCode.
        ShadowActivity shadow = navigateToCallback("https://game.example/callback?session=S1&code=C1");
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("S1", shadow.getResultIntent().getStringExtra("authSession"));
        assertEquals("C1", shadow.getResultIntent().getStringExtra("authCode"));
    }

    @Test
    public void callbackValuesAreDecodedAndAMissingQueryIsAnError() {
        // %3D%3D is the URL encoding of ==, so the test expects values to be decoded before they
        // are stored; the token parameter is read back as accessToken.
        ShadowActivity padded = navigateToCallback("https://game.example/callback?token=T1%3D%3D&code=C1");
        assertEquals(Activity.RESULT_OK, padded.getResultCode());
        assertEquals("T1==", padded.getResultIntent().getStringExtra("accessToken"));

        // With no query there is no session or token to return, and the result is
        // RESULT_FIRST_USER instead of RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, navigateToCallback("https://game.example/callback").getResultCode());
    }
}
