package com.pridalio.android.push.message;

import android.text.Html;

/**
 * Turns a message's HTML title or body into styled text.
 */
final class HtmlCompat {
    private HtmlCompat() {
    }

    static CharSequence fromHtmlString(String source) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }
}
