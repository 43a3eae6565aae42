/*
 * Covers an activity with a transparent full-screen layer holding a centered animated indicator,
 * and removes it again. Both show and hide post their work to the main looper, so either may be
 * called from any thread and they run there in call order. Fields keep what show built so hide can
 * stop and detach it.
 */
package com.pridalio.android.gamebase.webview.loading

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.pridalio.android.gamebase.R

open class LoadingOverlay {
    private var container: FrameLayout? = null
    private var indicator: ImageView? = null
    private var animation: AnimationDrawable? = null

    fun hide() {
        Handler(Looper.getMainLooper()).post {  // on UI thread
            animation?.stop()
            container?.visibility = View.INVISIBLE
            container?.removeView(indicator)
            (container?.parent as ViewManager?)?.removeView(container)
        }
    }

    /**
     * Overridable; show casts the result's background to AnimationDrawable, so the resource must
     * be an animation list.
     */
    open fun getBackgroundResId() = R.drawable.gamebase_member_webview_login_loading_animation

    fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).post {  // on UI thread
            container = FrameLayout(activity).also {
                activity.addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                it.setBackgroundColor(Color.TRANSPARENT)
            }

            indicator = ImageView(activity).also {
                // Size is 100 by 100 pixels, centered in the container.
                container?.addView(it, FrameLayout.LayoutParams(100, 100, Gravity.CENTER))
                it.setBackgroundResource(getBackgroundResId())
                animation = it.background as AnimationDrawable
            }

            animation?.start()
        }
    }
}
