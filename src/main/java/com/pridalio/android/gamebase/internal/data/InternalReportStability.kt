/*
 * Holds a LaunchingStability for each of alpha, beta and real, and its toString returns
 * toJsonString() output.
 */
package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

data class InternalReportStability(
    val alpha: LaunchingStability,
    val beta: LaunchingStability,
    val real: LaunchingStability
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
