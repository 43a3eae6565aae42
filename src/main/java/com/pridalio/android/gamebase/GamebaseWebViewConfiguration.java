package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The configurations for the Gamebase's WebView.
 *
 * <p>Create the configuration using {@link GamebaseWebViewConfiguration.Builder} and use this object to control various settings.
 */
public class GamebaseWebViewConfiguration extends ValueObject {

    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final boolean mNavigationBarVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    private final int mBackButtonImageResource;
    private final int mCloseButtonImageResource;
    private final int mPopupCalcRule;
    private final float mPopupWidthRatio;
    private final float mPopupHeightRatio;
    private final int mPopupWidthDp;
    private final int mPopupHeightDp;

    private GamebaseWebViewConfiguration(Builder builder) {
        this.mStyle = builder.mStyle;
        this.mScreenOrientation = builder.mScreenOrientation;
        this.mBackgroundColor = builder.mBackgroundColor;
        this.mNavigationBarColor = builder.mNavigationBarColor;
        this.mBackButtonVisible = builder.mBackButtonVisible;
        this.mNavigationBarVisible = builder.mNavigationBarVisible;
        this.mNavigationBarHeight = builder.mNavigationBarHeight;
        this.mTitleText = builder.mTitleText;
        this.mBackButtonImageResource = builder.mBackButtonImageResource;
        this.mCloseButtonImageResource = builder.mCloseButtonImageResource;
        this.mPopupCalcRule = builder.mPopupCalcRule;
        this.mPopupWidthRatio = builder.mPopupWidthRatio;
        this.mPopupHeightRatio = builder.mPopupHeightRatio;
        this.mPopupWidthDp = builder.mPopupWidthDp;
        this.mPopupHeightDp = builder.mPopupHeightDp;
    }

    /**
     * Creates a builder required to build a {@link GamebaseWebViewConfiguration} object.
     *
     * @return A builder to build a new {@link GamebaseWebViewConfiguration}
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Creates a builder required to build a {@link GamebaseWebViewConfiguration} object.
     *
     * @param configuration A {@link GamebaseWebViewConfiguration} object
     *
     * @return A builder to build a new {@link GamebaseWebViewConfiguration}
     */
    public static Builder newBuilder(final GamebaseWebViewConfiguration configuration) {
        return Builder.from(configuration);
    }

    /**
     * Gets the Resource ID for the back button image.
     *
     * @return A Resource ID for the back button image.
     */
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    /**
     * Gets the color of the background.
     *
     * @return A color of the background
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Gets the Resource ID for the close button image.
     *
     * @return A Resource ID for the close button image
     */
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    /**
     * Gets the background color of the navigation bar.
     *
     * @return A background color of the navigation bar
     */
    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Gets the height of the navigation bar.
     *
     * @return A height of the navigation bar
     */
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    /**
     * Gets the WebView view size calculation rule for Gamebase's {@link android.app.Dialog}.
     *
     * @return A WebView's size calculation rule
     */
    public int getPopupCalcRule() {
        return mPopupCalcRule;
    }

    /**
     * Gets the height
     *
     * @return The height in the {@code DP} unit
     */
    public int getPopupHeightDp() {
        return mPopupHeightDp;
    }

    /**
     * Gets the ratio of the height.
     *
     * <p>Get the height of the {@link android.app.Dialog} of the Gamebase as a ratio.
     *
     * @return The height in the {@code ratio} unit
     */
    public float getPopupHeightRatio() {
        return mPopupHeightRatio;
    }

    /**
     * Gets the width.
     *
     * @return The width in the {@code dp} unit
     */
    public int getPopupWidthDp() {
        return mPopupWidthDp;
    }

    /**
     * Gets the width ratio.
     *
     * <p>Get the width of the {@link android.app.Dialog} of the Gamebase as a ratio.
     *
     * @return The width in the {@code ratio} unit
     */
    public float getPopupWidthRatio() {
        return mPopupWidthRatio;
    }

    /**
     * Gets the screen orientation.
     *
     * @return A screen orientation
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Gets the style value of Gamebase webview dialog.
     *
     * <p>See {@link GamebaseWebViewConfiguration.Builder#setStyle} for details.
     *
     * @return A style value
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * Gets the title text.
     *
     * @return The title text
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Gets the status of the back button.
     *
     * @return The display status of the back button
     */
    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     * Gets the status of the navigation bar.
     *
     * @return The display status of the navigation bar
     */
    public boolean isNavigationBarVisible() {
        return mNavigationBarVisible;
    }

    /**
     * The Builder class that manages {@link GamebaseWebViewConfiguration} object.
     */
    public static class Builder {
        private int mStyle = 0;
        private int mScreenOrientation = 0;
        private int mBackgroundColor = -1;
        private int mNavigationBarColor = -1;
        private boolean mBackButtonVisible = true;
        private boolean mNavigationBarVisible = true;
        private int mNavigationBarHeight = -1;
        private String mTitleText = null;
        private int mBackButtonImageResource = 0;
        private int mCloseButtonImageResource = 0;
        private int mPopupCalcRule = 0;
        private float mPopupWidthRatio = 1.0F;
        private float mPopupHeightRatio = 1.0F;
        private int mPopupWidthDp = -1;
        private int mPopupHeightDp = -1;

        public static Builder from(final GamebaseWebViewConfiguration configuration) {
            final Builder builder = GamebaseWebViewConfiguration.newBuilder();

            builder.mStyle = configuration.mStyle;
            builder.mScreenOrientation = configuration.mScreenOrientation;
            builder.mBackgroundColor = configuration.mBackgroundColor;
            builder.mNavigationBarColor = configuration.mNavigationBarColor;
            builder.mBackButtonVisible = configuration.mBackButtonVisible;
            builder.mNavigationBarVisible = configuration.mNavigationBarVisible;
            builder.mNavigationBarHeight = configuration.mNavigationBarHeight;
            builder.mTitleText = configuration.mTitleText;
            builder.mBackButtonImageResource = configuration.mBackButtonImageResource;
            builder.mCloseButtonImageResource = configuration.mCloseButtonImageResource;
            builder.mPopupCalcRule = configuration.mPopupCalcRule;
            builder.mPopupWidthRatio = configuration.mPopupWidthRatio;
            builder.mPopupHeightRatio = configuration.mPopupHeightRatio;
            builder.mPopupWidthDp = configuration.mPopupWidthDp;
            builder.mPopupHeightDp = configuration.mPopupHeightDp;

            return builder;
        }

        /**
         * Creates {@link GamebaseWebViewConfiguration} and returns the object.
         *
         * @return A new {@link GamebaseWebViewConfiguration} created by the builder
         */
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Sets the Resource ID for the back button image.
         *
         * @param backButtonImageResource A Resource ID for the back button image
         *
         * @return A builder
         */
        public Builder setBackButtonImageResource(int backButtonImageResource) {
            mBackButtonImageResource = backButtonImageResource;
            return this;
        }

        /**
         * Sets the resource name for the back button image.
         *
         * @param context A {@link Context}
         * @param backButtonImageResourceName A String that specifies the resource name for the back button image
         *
         * @return A builder
         */
        public Builder setBackButtonImageResource(final Context context, final String backButtonImageResourceName) {
            mBackButtonImageResource = Utility.getResourceId(context, backButtonImageResourceName, "drawable");
            return this;
        }

        /**
         * Sets the display status of the back button.
         *
         * @param backButtonVisible A value that indicates whether the back button is displayed or not
         *
         * @return A builder
         */
        public Builder setBackButtonVisible(boolean backButtonVisible) {
            mBackButtonVisible = backButtonVisible;
            return this;
        }

        /**
         * Sets the color of the background.
         *
         * @param backgroundColor A color value that specifies a background color
         *
         * @return A builder
         */
        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the Resource ID for the close button image.
         *
         * @param closeButtonImageResource A Resource ID for the close button image
         *
         * @return A builder
         */
        public Builder setCloseButtonImageResource(int closeButtonImageResource) {
            mCloseButtonImageResource = closeButtonImageResource;
            return this;
        }

        /**
         * Sets the resource name for the close button image.
         *
         * @param context A {@link Context}
         * @param closeButtonImageResourceName A String that specifies the resource name for the close button image
         *
         * @return A builder
         */
        public Builder setCloseButtonImageResource(final Context context, final String closeButtonImageResourceName) {
            mCloseButtonImageResource = Utility.getResourceId(context, closeButtonImageResourceName, "drawable");
            return this;
        }

        /**
         * Sets the background color of the navigation bar.
         *
         * @param navigationBarColor A color value that specifies a background color of the navigation bar
         *
         * @return A builder
         */
        public Builder setNavigationBarColor(int navigationBarColor) {
            mNavigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * Sets the height of the navigation bar.
         *
         * @param navigationBarHeight A height of the navigation bar
         *
         * @return A builder
         */
        public Builder setNavigationBarHeight(int navigationBarHeight) {
            mNavigationBarHeight = navigationBarHeight;
            return this;
        }

        /**
         * Sets the display status of the navigation bar.
         *
         * @param navigationBarVisible A value that indicates whether the navigation bar is displayed or not
         *
         * @return A builder
         */
        public Builder setNavigationBarVisible(boolean navigationBarVisible) {
            mNavigationBarVisible = navigationBarVisible;
            return this;
        }

        /**
         * Sets the WebView view size calculation rule for Gamebase's {@link android.app.Dialog}.
         *
         * @param popupCalcRule A {@code WebView}'s size calculation rule
         *
         * @return A builder
         */
        public Builder setPopupCalcRule(final int popupCalcRule) {
            mPopupCalcRule = popupCalcRule;
            return this;
        }

        /**
         * Sets the height.
         *
         * @param height A height of the {@link android.app.Dialog}, in {@code DP} unit
         *
         * @return A builder
         */
        public Builder setPopupHeightDp(final int height) {
            mPopupHeightDp = height;
            return this;
        }

        /**
         * Sets the ratio of the height.
         *
         * <p>Set the height of the {@link android.app.Dialog} of the Gamebase as a ratio.
         *
         * @param height A height ratio of the {@link android.app.Dialog} against the device screen
         *
         * @return A builder
         */
        public Builder setPopupHeightRatio(final float height) {
            mPopupHeightRatio = height;
            return this;
        }

        /**
         * Sets the width.
         *
         * @param width A width of the {@link android.app.Dialog}, in {@code DP} unit
         *
         * @return A builder
         */
        public Builder setPopupWidthDp(final int width) {
            mPopupWidthDp = width;
            return this;
        }

        /**
         * Sets the ratio of the width.
         *
         * <p>Set the width of the {@link android.app.Dialog} of the Gamebase as a ratio.
         *
         * @param width A width ratio of the {@link android.app.Dialog} against the device screen
         *
         * @return A builder
         */
        public Builder setPopupWidthRatio(final float width) {
            mPopupWidthRatio = width;
            return this;
        }

        /**
         * Sets the screen orientation.
         *
         * @return A builder
         * @param screenOrientation A screen orientation value
         */
        public Builder setScreenOrientation(int screenOrientation) {
            mScreenOrientation = screenOrientation;
            return this;
        }

        /**
         * Sets the style of the Gamebase webview dialog.
         *
         * @return A builder
         *
         * @param style A style value
         */
        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        /**
         * Sets the title text.
         *
         * @param titleText The title text to be displayed on the navigation bar
         *
         * @return A builder
         */
        public Builder setTitleText(String titleText) {
            mTitleText = titleText;
            return this;
        }
    }
}
