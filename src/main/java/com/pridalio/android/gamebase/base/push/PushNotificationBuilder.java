/*
 * Builds an Android notification for a push message, using a custom RemoteViews layout, an
 * optional big-picture style, a sound, and (on Android 8+) a notification channel. Callers fill
 * the public fields (texts, colors, icon and image URLs or drawable names, sound name, priority)
 * and call build(). build() runs buildNotification, which starts with buildRemoteViews; that step
 * creates a fresh NotificationCompat.Builder in a static field that setSound,
 * createNotificationChannel and applyDefaults then rely on. Layout views and resources are found
 * by name through Utility.getResourceId. Field values persist between builds, and getInstance
 * hands out one shared instance.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PushNotificationBuilder {
    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";
    public static final String NOTIFICATION_ID_KEY = "notificationId";
    public static final String FOREGROUND_KEY = "foreground";
    public static final String CONTENT_KEY = "content";
    public static final String BODY_KEY = "body";
    public static final String SOUND_KEY = "sound";
    public static final String DEFAULT_SOUND = "default";
    /**
     * The same string is the notification channel id and the channel the compat builder posts to.
     */
    public static final String CHANNEL_ID = "Gamebase Notification";

    /**
     * Created on the first getInstance call and kept from then on; the context passed on later
     * calls is ignored.
     */
    private static PushNotificationBuilder instance;

    /**
     * Records where the large icon came from in buildRemoteViews. buildNotification reads it to
     * decide whether the big-picture large icon must be decoded from imageResId. NONE is only used
     * for the right icon.
     */
    public enum ImageSource {
        NONE, USE_LOCAL, DOWNLOAD_SUCCESS, USE_DEFAULT
    }

    /**
     * Set by setIntents and attached as the tap action. For "high" priority on Lollipop+ it is
     * also used as the full-screen intent.
     */
    public PendingIntent contentIntent = null;

    public long notificationTime = 0;

    // Message
    public String title = null;
    public String message = null;
    public String subText = null;

    // Style color
    public String titleColor = null;
    public String textColor = null;
    public String backgroundColor = null;

    // Image
    public String largeIconUrl = null;
    public String infoText = null;
    public String rightIconUrl = null;
    public String bigPictureUrl = null;

    // Context
    public Context context = null;

    // Notification option
    public String soundName = DEFAULT_SOUND; // Default sound
    public String priority = null;
    public boolean showTime = true;
    public boolean useChronometer = false;

    private Intent notificationIntent = null;
    private ImageSource imageSource = ImageSource.USE_DEFAULT;
    /**
     * Holds the large icon downloaded in buildRemoteViews. buildNotification replaces it with the
     * decoded imageResId drawable whenever the icon was not downloaded, then passes it as the
     * big-picture large icon.
     */
    private Bitmap bigPicture = null;
    /**
     * The application icon, read in the constructor. It is the fallback for both the large icon
     * and the status-bar small icon.
     */
    private int smallIconResId;
    /**
     * The drawable id of the large icon when it is local or the default. It is not updated on a
     * successful download, but buildNotification does not read it in that case.
     */
    private int imageResId = 0;
    public RemoteViews remoteViews;

    /**
     * Static, so all instances share it, and buildRemoteViews replaces it on every call. setSound,
     * createNotificationChannel and applyDefaults dereference it, so they must run after
     * buildRemoteViews has created it.
     */
    public static NotificationCompat.Builder builder = null;

    /**
     * buildRemoteViews must come first because it creates the builder that every later step writes
     * to.
     */
    private Notification buildNotification() {
        buildRemoteViews();
        setSound(this.context);
        createNotificationChannel(this.context);

        builder.setWhen(System.currentTimeMillis());

        int sdkVersionCode = android.os.Build.VERSION.SDK_INT;

        // Every build starts at default priority. A priority field equal to "high" (ignoring case)
        // raises it below.
        if (sdkVersionCode >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        if (priority != null && priority.equalsIgnoreCase("high")) {
            Logger.d("PushBuilder", "Set notification priority high by push_notification_priority custom tag.");
            if (sdkVersionCode >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            if (sdkVersionCode >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setFullScreenIntent(contentIntent, true);
            }
        }

        builder.setContentIntent(contentIntent);

        Logger.v("PushBuilder", "isDownloadableURL(" + bigPictureUrl + ")");
        // An http(s) URL is downloaded, and any other non-null value is treated as a drawable
        // name. If the download returns null or throws, or the name does not resolve, the code
        // falls through to a plain notification without the big picture.
        if (isDownloadableUrl(this.bigPictureUrl)) {
            Logger.v("PushBuilder", "isDownloadableURL(" + bigPictureUrl + ") == true");
            try {
                Bitmap imageBitmap = downloadBitmap(this.bigPictureUrl);
                if (imageBitmap != null) {
                    // If the icon was downloaded, bigPicture already holds it. Otherwise it is
                    // decoded from imageResId, which is the local icon or the app icon.
                    if (imageSource != imageSource.DOWNLOAD_SUCCESS) {
                        bigPicture = BitmapFactory.decodeResource(context.getResources(), imageResId);
                    }
                    return createBigPictureNotification(title, message, imageBitmap, bigPicture, builder);
                }
            } catch (Exception e) {
                Logger.e("PushBuilder", "Exception occur when downloading image file for push notification.(" + bigPictureUrl + ")");
            }
        } else if (this.bigPictureUrl != null) {
            Logger.v("PushBuilder", "mBig_picture_url(" + bigPictureUrl + ") != null");
            int resourceId = Utility.getResourceId(context, this.bigPictureUrl, "drawable");
            if (Utility.isValidId(resourceId)) {
                Bitmap bigPictureBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                if (imageSource != imageSource.DOWNLOAD_SUCCESS) {
                    bigPicture = BitmapFactory.decodeResource(context.getResources(), imageResId);
                }
                return createBigPictureNotification(title, message, bigPictureBitmap, bigPicture, builder);
            }
        }

        Logger.v("PushBuilder", "mBuilder.build()");
        // Plain notification. build() then puts remoteViews on it as the content view.
        return builder.build();
    }

    /**
     * Used only below Android 8, where sound is set per notification. A soundName of "default"
     * (ignoring case) uses the system notification sound. Any other name is looked up as a raw
     * resource: id 0 means not found and also falls back to the default, and a found id is played
     * through an android.resource URI built from the package name and the numeric id.
     */
    private void setSound(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channel sound setting is in createNotificationChannel.
            return;
        }

        if (DEFAULT_SOUND.equalsIgnoreCase(soundName)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        } else {
            int fileNum = Utility.getResourceId(context, soundName, "raw");
            if (fileNum == 0) {
                Logger.d("PushBuilder", "no Sound File : " + soundName + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum));
            }
        }
    }

    public static PushNotificationBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationBuilder(context);
        }

        return instance;
    }

    /**
     * The title defaults to the app label and the message to an empty string. The app's own launch
     * intent is wrapped into the content PendingIntent through setIntents.
     */
    public PushNotificationBuilder(Context context) {
        this.context = context;

        this.title = PushUtil.getAppName(context);
        this.message = "";

        PackageManager pm = this.context.getPackageManager();
        Intent intent = new Intent(pm.getLaunchIntentForPackage(this.context.getPackageName()));

        setIntents(null, intent);

        smallIconResId = this.context.getApplicationInfo().icon;
    }

    /**
     * Creates a new compat builder each time, so builder settings from an earlier build do not
     * carry over; only the instance fields do. The layout named "push_remote_view_layout" is
     * filled through view ids looked up by name.
     */
    public void buildRemoteViews() {
        this.builder = new NotificationCompat.Builder(this.context, CHANNEL_ID);

        this.builder.setDefaults(Notification.DEFAULT_LIGHTS);
        applyDefaults();

        remoteViews = new RemoteViews(this.context.getPackageName(), Utility.getResourceId(this.context, "push_remote_view_layout", "layout"));

        if (backgroundColor != null) {
            try {
                // A missing '#' is added, for example "FF0000" becomes "#FF0000". The field itself
                // is rewritten, so later builds see the prefixed value. A value that still fails
                // to parse leaves the layout's own color.
                if (!backgroundColor.startsWith("#")) {
                    backgroundColor = "#" + backgroundColor;
                }

                int color = Color.parseColor(backgroundColor);

                // Set the custom background color of the icon and of the remote view
                remoteViews.setInt(Utility.getResourceId(this.context, "notification.icon", "id"), "setBackgroundColor", color);
                remoteViews.setInt(Utility.getResourceId(this.context, "notification.remoteview.background", "id"), "setBackgroundColor", color);
            } catch (Exception e) {
                // Keep the default color when color parsing exception occurs.
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Set the default remote view background color
                remoteViews.setInt(Utility.getResourceId(this.context, "notification.background", "id"), "setBackgroundColor", this.context.getResources().getColor(android.R.color.background_light));
            }
        }

        // Large icon (falls back to the application icon when no URL or resource is usable)
        int iconResourceId = Utility.getResourceId(this.context, "notification.icon", "id");
        // Order of choice: a downloaded bitmap (DOWNLOAD_SUCCESS), then a drawable name that
        // resolves to a valid id (USE_LOCAL), otherwise the app icon (USE_DEFAULT). A failed
        // download or unknown name therefore falls back to the app icon.
        imageSource = ImageSource.USE_DEFAULT;
        if (isDownloadableUrl(this.largeIconUrl)) {
            bigPicture = downloadBitmap(this.largeIconUrl);
            if (bigPicture != null) {
                remoteViews.setImageViewBitmap(iconResourceId, bigPicture);
                imageSource = imageSource.DOWNLOAD_SUCCESS;
            }
        } else if (this.largeIconUrl != null) {
            imageResId = Utility.getResourceId(this.context, this.largeIconUrl, "drawable");
            if (Utility.isValidId(imageResId)) {
                remoteViews.setImageViewResource(iconResourceId, imageResId);
                imageSource = imageSource.USE_LOCAL;
            }
        }

        if (imageSource == imageSource.USE_DEFAULT) {
            imageResId = smallIconResId;
            remoteViews.setImageViewResource(iconResourceId, imageResId);
        }

        ImageSource rightIconImageSource = ImageSource.NONE;
        int rightIconResourceId = Utility.getResourceId(this.context, "notification.right_icon", "id");
        // For the right icon only drawable names are used. A valid one is shown and also becomes
        // the status-bar small icon; otherwise the app icon is the small icon and the right-icon
        // view is hidden.
        if (isDownloadableUrl(this.rightIconUrl)) {
            // A downloadable right icon URL is not used.
        } else if (this.rightIconUrl != null) {
            int resourceId = Utility.getResourceId(this.context, this.rightIconUrl, "drawable");
            if (Utility.isValidId(resourceId)) {
                remoteViews.setImageViewResource(rightIconResourceId, resourceId);
                remoteViews.setViewVisibility(rightIconResourceId, View.VISIBLE);

                // Notification area icon is not displayed if small icon is not defined.
                builder.setSmallIcon(resourceId);

                rightIconImageSource = ImageSource.USE_LOCAL;
            }
        }

        if (rightIconImageSource == ImageSource.NONE) {
            builder.setSmallIcon(smallIconResId);
            remoteViews.setViewVisibility(rightIconResourceId, View.GONE);
        }

        // A null title sets neither the builder title nor the layout text, so the layout keeps its
        // default text.
        if (this.title != null) {
            builder.setContentTitle(title);
            remoteViews.setTextViewText(Utility.getResourceId(this.context, "notification.title", "id"), this.title);
        }

        // The '#' is added as for the background, but parsing here is not inside a try, so an
        // unparseable value throws IllegalArgumentException out of this method.
        if (titleColor != null) {
            if (!titleColor.startsWith("#")) {
                titleColor = "#" + titleColor;
            }
            remoteViews.setTextColor(Utility.getResourceId(this.context, "notification.title", "id"), Color.parseColor(titleColor));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Set the default remote view title color
                remoteViews.setTextColor(Utility.getResourceId(this.context, "notification.title", "id"), Color.BLACK);
            }
        }

        // Decides whether the "notification.line3" view is shown. It becomes true when message or
        // infoText is non-null; the empty string set in the constructor also counts.
        boolean isSubText = false;
        if (this.message != null) {
            builder.setContentText(this.message);
            remoteViews.setTextViewText(Utility.getResourceId(this.context, "notification.text", "id"), this.message);
            int utf8length = 48;

            // The byte length is only logged; the text is not cut. For example, 20 three-byte
            // characters make 60 bytes, which is at least 48, so the length is logged.
            if (PushUtil.getUtf8ByteLength(this.message) >= utf8length) {
                Logger.d("PushBuilder", "mMessage length :: " + PushUtil.getUtf8ByteLength(this.message));
            }

            isSubText = true;
        }

        if (textColor != null) {
            if (!textColor.startsWith("#")) {
                textColor = "#" + textColor;
            }
            remoteViews.setTextColor(Utility.getResourceId(this.context, "notification.text", "id"), Color.parseColor(textColor));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Set the default remote view content text color
                remoteViews.setTextColor(Utility.getResourceId(this.context, "notification.text", "id"), Color.BLACK);
            }
        }

        if (infoText != null) {
            remoteViews.setTextViewText(Utility.getResourceId(this.context, "notification.info", "id"), infoText);
            remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.info", "id"), View.VISIBLE);
            isSubText = true;
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.info", "id"), View.GONE);
        }

        // When subText is set, it takes the main text line and the message moves to
        // "notification.text2". That line gets the custom text color only if textColor was given,
        // and it is hidden when there is no subText or no message.
        if (subText != null) {
            remoteViews.setTextViewText(Utility.getResourceId(this.context, "notification.text", "id"), subText);
            if (this.message != null) {
                remoteViews.setTextViewText(Utility.getResourceId(this.context, "notification.text2", "id"), this.message);
                remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.text2", "id"), View.VISIBLE);
                if (textColor != null) {
                    remoteViews.setTextColor(Utility.getResourceId(this.context, "notification.text2", "id"), Color.parseColor(textColor));
                }
            } else {
                remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.text2", "id"), View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.text2", "id"), View.GONE);
        }

        // set Time data
        notificationTime = System.currentTimeMillis();

        // notificationTime was just set to the current time, so in practice only showTime decides
        // this branch.
        if (notificationTime != 0 && showTime) {
            if (useChronometer) {
                remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.chronometer", "id"), View.VISIBLE);
                // A chronometer base is measured on the elapsedRealtime clock, so the wall-clock
                // time is shifted by (elapsedRealtime − currentTimeMillis). Example: wall
                // 1,000,000 and elapsed 5,000 give a base of 1,000,000 + (5,000 − 1,000,000) =
                // 5,000, so the chronometer counts up from about zero.
                remoteViews.setLong(Utility.getResourceId(this.context, "notification.chronometer", "id"), "setBase", notificationTime +
                        (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                remoteViews.setBoolean(Utility.getResourceId(this.context, "notification.chronometer", "id"), "setStarted", true);
            } else {
                remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.time", "id"), View.VISIBLE);
                remoteViews.setLong(Utility.getResourceId(this.context, "notification.time", "id"), "setTime", notificationTime);
            }
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.time", "id"), View.GONE);
        }

        int lineIdFlag = isSubText ? View.VISIBLE : View.GONE;
        remoteViews.setViewVisibility(Utility.getResourceId(this.context, "notification.line3", "id"), lineIdFlag);
    }

    /**
     * Sets up the channel's vibration and green light to match applyDefaults. The sound follows
     * the same rule as setSound, but is set on the channel with notification-usage audio
     * attributes.
     */
    private void createNotificationChannel(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Not necessary in all API versions below 26.
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String notificationChannelName = PushUtil.getAppName(context);
        String notificationChannelDescription = "Notification channel of " + notificationChannelName;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, notificationChannelName, importance);
        channel.setDescription(notificationChannelDescription);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0, 100, 200, 200});
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        if (DEFAULT_SOUND.equalsIgnoreCase(soundName)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
        } else {
            int fileNum = Utility.getResourceId(context, soundName, "raw");
            if (fileNum == 0) {
                Logger.d("PushBuilder", "no Sound File : " + soundName + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
            } else {
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum), attributes);
            }
        }

        // The channel is only created when no channel with this id exists. On Android 8+ sound and
        // other settings belong to the channel, so the values from the first creation stay in
        // force even if soundName changes later.
        boolean channelExists = false;
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        for (NotificationChannel existingChannel : channels) {
            if (existingChannel.getId().equals(channel.getId())) {
                channelExists = true;
                break;
            }
        }

        if (!channelExists) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A given PendingIntent is used as it is. If it is null, the plain intent is wrapped through
     * newContentIntent. The plain intent is kept either way for getIntent.
     */
    public void setIntents(PendingIntent contentIntent, Intent mNotificationIntent) {
        if (contentIntent != null) {
            this.contentIntent = contentIntent;
        } else {
            this.contentIntent = newContentIntent(this.context, mNotificationIntent);
        }

        this.notificationIntent = mNotificationIntent;
    }

    /**
     * Wraps the intent with request code 0 and FLAG_UPDATE_CURRENT, immutable where Android asks.
     */
    public static PendingIntent newContentIntent(Context context, Intent intent) {
        // Android 12 and later refuse a PendingIntent that does not say whether it is mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, any later call with an equal intent returns
        // the same PendingIntent, with its extras replaced by the latest ones.
        return PendingIntent.getActivity(context, 0, intent, flags);
    }

    /**
     * Null or empty gives false. The scheme may appear anywhere in the string, not only at the
     * start, for the result to be true.
     */
    public static boolean isDownloadableUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("http://") || url.contains("https://")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocks the calling thread on the network, with 3-second connect and read timeouts. An
     * IOException, including a malformed URL, returns null, and decodeStream also returns null for
     * data it cannot decode. The connection is disconnected in every case.
     */
    public static Bitmap downloadBitmap(String src) {
        Logger.d("PushBuilder", "Download bitmap from URL : " + src);
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(src);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(3000);
            urlConnection.connect();

            InputStream input = urlConnection.getInputStream();

            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.w("PushBuilder", "Failed to download url image : " + e.getMessage());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Applies the style to the given builder and builds through it. The content text becomes the
     * summary line, and largeIcon is the icon shown in the expanded view.
     */
    public static Notification createBigPictureNotification(String title, String contentText, Bitmap bigPicture, Bitmap largeIcon, NotificationCompat.Builder builder) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder)
                .setBigContentTitle(title)
                .bigPicture(bigPicture)
                .bigLargeIcon(largeIcon)
                .setSummaryText(contentText);

        return bigPictureStyle.build();
    }

    /**
     * Creates a notification by explicitly setting a RemoteViews of the Notification.
     *
     * @return the built notification
     */
    public Notification build() {
        // Use contentView property of notification to build a notification using remoteViews
        Notification notification = buildNotification();
        // Set after building, so it replaces the collapsed view with the custom layout on both the
        // plain and the big-picture paths.
        notification.contentView = remoteViews;

        return notification;
    }

    /**
     * Reset the current builder status.
     */
    public void reset() {
        // Only colors, info text, image sources and priority are cleared. Title, message, subText,
        // soundName, the time flags and the intents stay as they are for the next build.
        titleColor = null;

        textColor = null;

        largeIconUrl = null;

        infoText = null;

        rightIconUrl = null;

        bigPictureUrl = null;

        backgroundColor = null;
        priority = null;
    }

    public Intent getIntent() {
        return notificationIntent;
    }

    /**
     * The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms and vibrates 200 ms. The light blinks
     * green, 300 ms on and 1000 ms off. Auto-cancel removes the notification when it is tapped.
     */
    public void applyDefaults() {
        long[] vibrate = {0, 100, 200, 200};

        builder.setVibrate(vibrate);
        builder.setLights(Color.GREEN, 300, 1000);
        builder.setAutoCancel(true);
    }
}
