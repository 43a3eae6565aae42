/*
 * Builds the internal form of a received push from a title, a body and a string-to-string extras
 * map. It pulls the known settings from the extras, and the style and rich-message parts arrive
 * there as JSON text. The style must be parsed first because it decides whether title and body go
 * through HTML conversion. When title, body and rich message all end up null, the constructor
 * sends an error to `PushAuditLogger`. The Parcel constructor restores a parceled message without
 * that check, reading fields in the order `writeToParcel` writes them.
 */
package com.pridalio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.util.ToStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastPushMessage implements Parcelable {
    public static final String EXTRA_TITLE_KEY = "title";
    public static final String EXTRA_BODY_KEY = "body";
    public static final Creator<ToastPushMessage> CREATOR = new Creator<ToastPushMessage>() {
        @Override
        public ToastPushMessage createFromParcel(Parcel source) {
            return new ToastPushMessage(source);
        }

        @Override
        public ToastPushMessage[] newArray(int size) {
            return new ToastPushMessage[size];
        }
    };
    private static final String messageIdKey = "messageId";
    private static final String badgeKey = "badge";
    private static final String soundKey = "sound";
    private static final String clickActionKey = "clickAction";
    private static final String styleKey = "style";
    private static final String richMessageKey = "richMessage";
    private static final String deliveryReceiptKey = "messageDeliveryReceipt";
    private static final String receiptDataKey = "messageDeliveryReceiptData";
    /**
     * Keeps the original extras map, so the known keys stay inside it next to any custom data.
     */
    private final Map<String, String> extras;
    private final String messageId;
    private final String pushType;
    private final String receiptData;
    private CharSequence title;
    private CharSequence body;
    private int badgeNumber;
    private String sound;
    private String clickAction;
    private boolean analyticsEnabled;
    private StyleInfo style;
    private RichMessage richMessage;

    /**
     * `extras` must be non-null because it is read right away. The `title` and `body` parameters
     * shadow the fields of the same name: the null checks below test the arguments, and the
     * assignments go to the fields.
     */
    public ToastPushMessage(Context context, String pushType, CharSequence title, CharSequence body, Map<String, String> extras) {
        this.pushType = pushType;
        this.extras = extras;

        // A missing message id becomes an empty string rather than null. The Parcel constructor
        // keeps the same rule.
        messageId = this.extras.containsKey(messageIdKey) ? this.extras.get(messageIdKey) : "";
        // The badge must be a decimal integer string when present, for example "3" gives 3. A
        // non-numeric value makes `Integer.parseInt` throw `NumberFormatException` out of the
        // constructor. A missing key gives 0.
        badgeNumber = this.extras.containsKey(badgeKey) ? Integer.parseInt(this.extras.get(badgeKey)) : 0;
        sound = this.extras.get(soundKey);
        clickAction = this.extras.get(clickActionKey);
        // `Boolean.parseBoolean` is true only for "true" in any letter case. A missing key or any
        // other text gives false.
        analyticsEnabled = Boolean.parseBoolean(this.extras.get(deliveryReceiptKey));
        receiptData = this.extras.get(receiptDataKey);

        // The value is JSON text inside a string extra. Malformed JSON is ignored and leaves
        // `style` null, which turns HTML handling off.
        if (this.extras.containsKey(styleKey)) {
            try {
                style = StyleInfo.from(new JSONObject(this.extras.get(styleKey)));
            } catch (JSONException ignored) {
            }
        }

        if (this.extras.containsKey(richMessageKey)) {
            try {
                richMessage = RichMessage.from(new JSONObject(this.extras.get(richMessageKey)));
            } catch (JSONException ignored) {
            }
        }

        // Must run after the style parse above. With no style, or with `useHtml` false, title and
        // body are stored as plain strings.
        boolean useHtml = style != null && style.isUseHtml();
        if (title != null) {
            String strTitle = title.toString();
            this.title = useHtml ? HtmlCompat.fromHtmlString(strTitle) : strTitle;
        }

        if (body != null) {
            String strBody = body.toString();
            this.body = useHtml ? HtmlCompat.fromHtmlString(strBody) : strBody;
        }

        // Tests the fields after conversion. A message with only a valid rich-message part is not
        // reported, while one whose rich-message JSON failed to parse is.
        if (this.title == null && this.body == null && richMessage == null) {
            logEmptyMessage(context, extras);
        }
    }

    /**
     * Restores fields in the exact order of `writeToParcel`. A null id becomes "" and a null push
     * type becomes "FCM". The empty-message audit check is not repeated here.
     */
    protected ToastPushMessage(Parcel in) {
        String id = in.readString();
        messageId = id == null ? "" : id;
        String type = in.readString();
        pushType = type == null ? "FCM" : type;
        // Read with TextUtils rather than `readString`, so a Spanned title or body comes back with
        // its parcelable spans, matching how `writeToParcel` stored it.
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        badgeNumber = in.readInt();
        sound = in.readString();
        clickAction = in.readString();
        analyticsEnabled = in.readInt() == 1;
        receiptData = in.readString();
        style = in.readParcelable(StyleInfo.class.getClassLoader());
        richMessage = in.readParcelable(RichMessage.class.getClassLoader());

        extras = new HashMap<String, String>();
        // A new HashMap is filled, so the restored extras are a separate map from the one given to
        // the original constructor.
        in.readMap(extras, getClass().getClassLoader());
    }

    /**
     * Copies every extra into a JSON object for the audit entry. Only an entry whose `put` throws
     * is left out, so a single bad value does not stop the report.
     */
    private void logEmptyMessage(Context context, Map<String, String> extras) {
        JSONObject receivedData = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                Object value = ToStringUtils.nestedToString(entry.getValue());
                receivedData.put(entry.getKey(), value);
            } catch (JSONException ignored) {
            }
        }

        Map<String, Object> additionalInfo = new HashMap<String, Object>();
        additionalInfo.put("receivedData", ToStringUtils.toString(receivedData));

        PushAuditLogger.logError(
                context,
                "NOTIFICATION",
                "Receive empty title, empty body, and empty rich message",
                additionalInfo,
                null
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public CharSequence getBody() {
        return body;
    }

    public String getClickAction() {
        return clickAction;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPushType() {
        return pushType;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public RichMessage getRichMessage() {
        return richMessage;
    }

    public String getSound() {
        return sound;
    }

    public StyleInfo getStyle() {
        return style;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    public void setBody(CharSequence body) {
        this.body = body;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Uses the org.json helpers, so a null field has no key in the output, and the result is
        // indented by 2 spaces. If any `put` throws, it falls back to `Object.toString()`.
        JSONObject json = new JSONObject();
        try {
            json.put(messageIdKey, messageId)
                    .put("pushType", pushType)
                    .put(EXTRA_TITLE_KEY, title)
                    .put(EXTRA_BODY_KEY, body)
                    .put("badgeNumber", badgeNumber)
                    .put(soundKey, sound)
                    .put(clickActionKey, clickAction)
                    .put("isAnalyticsEnabled", analyticsEnabled)
                    .put("receiptData", receiptData)
                    .put(styleKey, style)
                    .put(richMessageKey, richMessage)
                    .put("extras", extras);

            return json.toString(2);
        } catch (JSONException ignored) {
            return super.toString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor depends on this exact order. Adding a field
        // means changing both methods in the same position.
        dest.writeString(messageId);
        dest.writeString(pushType);
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(body, dest, flags);
        dest.writeInt(badgeNumber);
        dest.writeString(sound);
        dest.writeString(clickAction);
        dest.writeInt(analyticsEnabled ? 1 : 0);
        dest.writeString(receiptData);
        dest.writeParcelable(style, flags);
        dest.writeParcelable(richMessage, flags);
        dest.writeMap(extras);
    }
}
