/*
 * Turns one JSON object from a rich push payload into an action button (type, label, link, hint)
 * that can travel between Android components as a Parcelable. `from` checks the JSON and returns
 * null for an unusable button. The Parcel constructor and `writeToParcel` must keep the same field
 * order. The nested `ButtonType` converts the raw type string in both paths.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

public class ButtonInfo implements Parcelable {
    private static final String TAG = ButtonInfo.class.getSimpleName();

    /**
     * JSON field names read by `from`; they are not used for parceling.
     */
    private static final String buttonTypeKey = "buttonType";
    private static final String nameKey = "name";
    private static final String linkKey = "link";
    private static final String hintKey = "hint";

    public static final Parcelable.Creator<ButtonInfo> CREATOR = new Parcelable.Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel source) {
            return new ButtonInfo(source);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };

    private ButtonType buttonType;
    private String name;
    private String link;
    private String hint;

    /**
     * Reads the fields in the exact order `writeToParcel` writes them. The type goes through
     * `ButtonType.from`, so an unrecognised stored name becomes UNKNOWN instead of throwing.
     */
    protected ButtonInfo(Parcel in) {
        buttonType = ButtonType.from(in.readString());
        name = in.readString();
        link = in.readString();
        hint = in.readString();
    }

    private ButtonInfo(ButtonType buttonType, String name, String link, String hint) {
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    /**
     * Returns null for a null object, an UNKNOWN type or an empty name, logging the reason in the
     * last two cases. The type is checked first, so a button with both faults logs only the type
     * error.
     */
    public static ButtonInfo from(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ButtonType buttonType = ButtonType.from(jsonObject.optString(buttonTypeKey));

        if (buttonType == ButtonType.UNKNOWN) {
            PushLog.e(TAG, "button.buttonType is unknown");
            return null;
        }

        String name = jsonObject.optString(nameKey);
        if (TextUtils.isEmpty(name)) {
            PushLog.e(TAG, "button.name is invalid : " + name);
            return null;
        }

        // Link and hint are optional. `optString` yields an empty string for a missing key, so
        // these fields are empty rather than null after JSON parsing.
        return new ButtonInfo(buttonType, name, jsonObject.optString(linkKey), jsonObject.optString(hintKey));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public String getHint() {
        return hint;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ButtonInfo{"
                + "buttonType=" + buttonType.name()
                + ", name='" + name + '\''
                + ", link='" + link + '\''
                + ", hint='" + hint + '\''
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the constant's name so the Parcel constructor can map it back through
        // `ButtonType.from`.
        dest.writeString(buttonType.name());
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(hint);
    }

    public enum ButtonType {
        UNKNOWN, REPLY, OPEN_APP, OPEN_URL, DISMISS;

        private static final String TAG = ButtonType.class.getSimpleName();

        /**
         * Never throws: an empty or null input and an unmatched name both log and yield UNKNOWN,
         * which callers treat as invalid.
         */
        public static ButtonType from(String type) {
            if (TextUtils.isEmpty(type)) {
                PushLog.e(TAG, "richMessage.buttons.buttonType MUST NOT be null or empty");
                return UNKNOWN;
            }

            try {
                // `valueOf` matches exactly and is case-sensitive. For example, "OPEN_URL" gives
                // OPEN_URL, while "open_url" falls into the catch and yields UNKNOWN.
                return ButtonType.valueOf(type);
            } catch (IllegalArgumentException e) {
                PushLog.e(TAG, "Invalid richMessage.buttons.buttonType=" + type, e);
            }

            return UNKNOWN;
        }
    }
}
