/*
 * Describes one terms item from a query result; GamebaseTermsContent.from keeps only its
 * termsContentSeq and agreed flag. The sequence and both depth positions default to -1 when not
 * given.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
<PRE>
<SPAN STYLE="font-weight: bold">Gamebase terms content detail.</SPAN>
</PRE>
 */
data class GamebaseTermsContentDetail(
    val termsContentSeq: Int = -1, val name: String?, val required: Boolean,
    val agreePush: String?, val agreed: Boolean, val node1DepthPosition: Int = -1,
    val node2DepthPosition: Int = -1, val detailPageUrl: String?
) : ValueObject() {
    override fun toString(): String {
        return toJsonString() ?: "null"
    }
}
