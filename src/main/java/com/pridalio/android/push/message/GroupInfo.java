/*
 * Parses the grouping part of a rich push payload into a required key plus an optional
 * description, and carries it as a Parcelable. `from` rejects a missing key by returning null.
 * Parceling writes and reads the key before the description.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

public class GroupInfo implements Parcelable {
    private static final String TAG = GroupInfo.class.getSimpleName();

    private static final String keyKey = "key";
    private static final String descriptionKey = "description";

    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    private String key;
    private String description;


    /**
     * The read order must mirror `writeToParcel`, which writes the key first and the description
     * second.
     */
    protected GroupInfo(Parcel in) {
        key = in.readString();
        description = in.readString();
    }

    private GroupInfo(String key, String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * Returns null for a null object or an empty or missing key, logging the latter. A group needs
     * nothing else to be accepted.
     */
    public static GroupInfo from(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        String key = jsonObject.optString(keyKey);
        if (TextUtils.isEmpty(key)) {
            PushLog.e(TAG, "group.key is invalid : " + key);
            return null;
        }

        // The description is optional. An absent field ends up as an empty string, so a group
        // built here never holds a null description.
        String description = jsonObject.optString(descriptionKey);
        if (description == null) {
            description = "";
        }

        return new GroupInfo(key, description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "GroupInfo{" +
                "key='" + key + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(description);
    }
}
