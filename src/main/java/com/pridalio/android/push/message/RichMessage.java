/*
 * Combines the optional parts of a rich push (group, large icon, media and a list of buttons) by
 * sending each JSON sub-object to its own class's `from`. Parts that are absent or invalid become
 * null, and invalid buttons are dropped one at a time. The nested objects are parceled in a fixed
 * order: group, large icon, media, then buttons. `readParcelable` and `writeParcelable` let any of
 * the three single parts be null.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichMessage implements Parcelable {
    private static final String groupKey = "group";
    private static final String largeIconKey = "largeIcon";
    private static final String mediaKey = "media";
    private static final String buttonsKey = "buttons";

    public static final Parcelable.Creator<RichMessage> CREATOR = new Parcelable.Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel source) {
            return new RichMessage(source);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };

    private GroupInfo group;
    private LargeIconInfo largeIcon;
    private MediaInfo media;
    private List<ButtonInfo> buttons;


    /**
     * Reads the parts in the same order `writeToParcel` writes them. Each nested part uses its own
     * class's loader so `readParcelable` can find its CREATOR.
     */
    protected RichMessage(Parcel in) {
        group = in.readParcelable(GroupInfo.class.getClassLoader());
        largeIcon = in.readParcelable(LargeIconInfo.class.getClassLoader());
        media = in.readParcelable(MediaInfo.class.getClassLoader());
        // A fresh list is filled here, so `buttons` is never null after unparceling, even though
        // the JSON path can leave it null.
        buttons = new ArrayList<>();
        in.readTypedList(buttons, ButtonInfo.CREATOR);
    }

    public RichMessage(GroupInfo group, LargeIconInfo largeIconInfo, MediaInfo mediaInfo, List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIconInfo;
        this.media = mediaInfo;
        this.buttons = buttons;
    }

    /**
     * Never rejects the whole message for a bad part. Each part is checked separately, so an
     * invalid group still allows valid media and buttons to be kept.
     */
    public static RichMessage from(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // If the key exists but does not hold an object, `optJSONObject` gives null and
        // `GroupInfo.from` returns null. The same pattern applies to the large icon and the media.
        GroupInfo group = jsonObject.has(groupKey) ? GroupInfo.from(jsonObject.optJSONObject(groupKey)) : null;

        LargeIconInfo largeIcon = jsonObject.has(largeIconKey)
                ? LargeIconInfo.from(jsonObject.optJSONObject(largeIconKey))
                : null;

        MediaInfo media = jsonObject.has(mediaKey) ? MediaInfo.from(jsonObject.optJSONObject(mediaKey)) : null;

        // Three outcomes: null when "buttons" is absent, an empty list when it is present but not
        // an array or has no valid entries, and otherwise only the entries that parsed.
        List<ButtonInfo> buttons = null;
        if (jsonObject.has(buttonsKey)) {
            JSONArray jsonArray = jsonObject.optJSONArray(buttonsKey);
            buttons = new ArrayList<ButtonInfo>();
            // The null check inside the loop condition covers a "buttons" value that is not an
            // array. Without it, `jsonArray.length()` would be dereferenced on null.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                ButtonInfo button = ButtonInfo.from(jsonArray.optJSONObject(i));
                // Invalid entries are skipped without affecting later ones. For example, [valid,
                // {"buttonType":"X"}, valid] yields a list of 2 buttons.
                if (button != null) {
                    buttons.add(button);
                }
            }
        }

        return new RichMessage(group, largeIcon, media, buttons);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public void setButtons(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public void setLargeIcon(LargeIconInfo largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setMedia(MediaInfo media) {
        this.media = media;
    }

    @Override
    public String toString() {
        return "RichMessage{" +
                "group=" + group +
                ", largeIcon=" + largeIcon +
                ", media=" + media +
                ", buttons=" + buttons +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written with its class name, so the matching `readParcelable`
        // calls must keep this order and use these types.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(largeIcon, flags);
        dest.writeParcelable(media, flags);
        dest.writeTypedList(buttons);
    }
}
