/*
 * Describes the media attached to a rich push: a type, a required source string and an
 * `expandable` flag. `from` builds it from JSON and rejects UNKNOWN types or empty sources.
 * Parceling stores the type by constant name and the flag as an int. The Parcel constructor reads
 * these in the same order `writeToParcel` writes them.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

public class MediaInfo implements Parcelable {
    private static final String TAG = MediaInfo.class.getSimpleName();

    private static final String mediaTypeKey = "mediaType";
    private static final String sourceKey = "source";
    private static final String expandableKey = "expandable";

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    private MediaType mediaType;
    private String source;
    private boolean expandable;


    /**
     * Unlike the JSON path, this calls `valueOf` directly, so it relies on `writeToParcel` having
     * stored a valid constant name; any other string would throw `IllegalArgumentException`.
     */
    protected MediaInfo(Parcel in) {
        mediaType = MediaType.valueOf(in.readString());
        source = in.readString();
        // The flag is stored as an int, so 1 restores true and any other value restores false.
        expandable = in.readInt() == 1;
    }

    private MediaInfo(MediaType mediaType, String source, boolean expandable) {
        this.mediaType = mediaType;
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * The type is checked before the source, and each failure logs and returns null. For example,
     * {"mediaType":"IMAGE","source":""} passes the type check but fails on the source.
     */
    public static MediaInfo from(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        MediaType mediaType = MediaType.from(jsonObject.optString(mediaTypeKey));
        if (mediaType == MediaType.UNKNOWN) {
            PushLog.e(TAG, "media.mediaType is unknown");
            return null;
        }

        String source = jsonObject.optString(sourceKey);
        if (TextUtils.isEmpty(source)) {
            PushLog.e(TAG, "media.source is invalid : " + source);
            return null;
        }

        // `optBoolean` yields false when "expandable" is missing or not a boolean, so the flag is
        // opt-in.
        return new MediaInfo(mediaType, source, jsonObject.optBoolean(expandableKey));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getSource() {
        return source;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "mediaType='" + mediaType.name() + '\'' +
                ", source='" + source + '\'' +
                ", expandable=" + expandable +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaType.name());
        dest.writeString(source);
        dest.writeInt(expandable ? 1 : 0);
    }

    /**
     * IMAGE is the only real type. UNKNOWN is the marker that `from` returns for anything it
     * cannot match.
     */
    public enum MediaType {
        UNKNOWN, IMAGE;

        private static final String TAG = MediaType.class.getSimpleName();

        public static MediaType from(String millType) {
            if (TextUtils.isEmpty(millType)) {
                PushLog.e(TAG, "richMessage.media.mediaType cannot null or empty.");
                return UNKNOWN;
            }

            try {
                // The match is exact and case-sensitive: "IMAGE" works, while "image" logs and
                // returns UNKNOWN.
                return MediaType.valueOf(millType);
            } catch (IllegalArgumentException e) {
                PushLog.e(TAG, "richMessage.media.mediaType=" + millType + " is not supported.", e);
                return UNKNOWN;
            }
        }
    }
}
