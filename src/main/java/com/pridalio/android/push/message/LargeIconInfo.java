/*
 * Holds the single required source string of a notification's large icon. It is parsed by `from`
 * from the payload's JSON and passed around as a Parcelable that contains only that string.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

public class LargeIconInfo implements Parcelable {
    private static final String TAG = LargeIconInfo.class.getSimpleName();

    private static final String sourceKey = "source";

    public static final Parcelable.Creator<LargeIconInfo> CREATOR = new Parcelable.Creator<LargeIconInfo>() {
        @Override
        public LargeIconInfo createFromParcel(Parcel source) {
            return new LargeIconInfo(source);
        }

        @Override
        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };

    private String source;


    protected LargeIconInfo(Parcel in) {
        source = in.readString();
    }

    private LargeIconInfo(String source) {
        this.source = source;
    }

    /**
     * Returns null when the object is null or its "source" is missing or empty. Any non-empty
     * string is accepted as is, with no further format check.
     */
    public static LargeIconInfo from(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        String source = jsonObject.optString(sourceKey);
        if (TextUtils.isEmpty(source)) {
            PushLog.e(TAG, "largeIcon.source is invalid : " + source);
            return null;
        }

        return new LargeIconInfo(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The source string is shown inside single quotes. An empty source is therefore visible as ''
     * rather than blank text.
     */
    @Override
    public String toString() {
        return "LargeIconInfo{" +
                "source='" + source + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }
}
