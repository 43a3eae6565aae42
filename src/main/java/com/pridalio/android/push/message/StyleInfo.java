/*
 * Carries the one style option of a push, whether title and body should be read as HTML, parsed
 * from JSON and passed as a Parcelable.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class StyleInfo implements Parcelable {
    private static final String useHtmlStyleKey = "useHtmlStyle";

    public static final Parcelable.Creator<StyleInfo> CREATOR = new Parcelable.Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel source) {
            return new StyleInfo(source);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };

    private boolean useHtml;


    /**
     * The flag is parceled as an int: 1 means true, any other value means false.
     */
    private StyleInfo(Parcel in) {
        useHtml = in.readInt() == 1;
    }

    private StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     * Returns null only for a null object. Any other object gives a StyleInfo whose flag is false
     * unless "useHtmlStyle" is a true boolean.
     */
    public static StyleInfo from(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new StyleInfo(jsonObject.optBoolean(useHtmlStyleKey));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    @Override
    public String toString() {
        return "StyleInfo{" +
                "useHtml='" + useHtml + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(useHtml ? 1 : 0);
    }
}
