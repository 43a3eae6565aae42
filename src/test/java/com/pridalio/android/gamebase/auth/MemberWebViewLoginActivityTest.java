package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MemberWebViewLoginActivityTest {

    @Test
    public void callbackUrlReturnsTheSession() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberWebViewLoginActivity.class)
                .putExtra("url", "https://login.example/member")
                .putExtra("title", "Login")
                .putExtra("titleBgColor", "#202020")
                .putExtra("titleTextColor", "#FFFFFF")
                .putExtra("serviceCallbackUrl", "https://game.example/callback");
        MemberWebViewLoginActivity activity = Robolectric.buildActivity(MemberWebViewLoginActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        final Uri callback = Uri.parse("https://game.example/callback?session=S1&code=C1");

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return callback; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("S1", shadow.getResultIntent().getStringExtra("authSession"));
        assertEquals("C1", shadow.getResultIntent().getStringExtra("authCode"));
    }
}
