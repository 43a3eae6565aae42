package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
<PRE>
<SPAN STYLE="font-weight: bold">Gamebase terms content.</SPAN>

<SPAN STYLE="font-weight: bold">Usage:</SPAN>
<PRE>{@code
 GamebaseTermsContent content = GamebaseTermsContent.from(contentDetail);
 }</PRE>
<SPAN STYLE="font-weight: bold">Sample:
</SPAN>
<SPAN STYLE="font-style: italic">JSON Data</SPAN>
<PRE>{@code
 {
     "termsContentSeq": -1,
     "agreed": false
 }
 }</PRE>
</PRE>
 */
data class GamebaseTermsContent(val termsContentSeq: Int = -1, var agreed: Boolean) :
    ValueObject() {
    companion object {
        /**
         * Creates a terms content from the given content detail, or returns null if it is null.
         */
        @JvmStatic
        fun from(detail: GamebaseTermsContentDetail?): GamebaseTermsContent? {
            // Only the sequence number and agreed flag are copied; the detail's name, URL and
            // position fields are dropped.
            return if (detail == null) {
                null
            } else GamebaseTermsContent(
                detail.termsContentSeq, detail.agreed)
        }
    }

    /**
     * toString never returns null; when serialization gives nothing it returns the text "null".
     */
    override fun toString(): String {
        return toJsonString() ?: "null"
    }
}
