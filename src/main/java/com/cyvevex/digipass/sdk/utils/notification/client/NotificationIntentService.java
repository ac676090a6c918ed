/*
 * Receives Firebase data messages and turns each one into either a direct activity launch or a
 * system notification. onMessageReceived pulls the fixed fields (id, title, body, channel,
 * priority) out of the data map, leaving the rest as extras. It builds a NotificationPayload only
 * when title, body and channel are all present. dispatchNotification then builds one intent
 * carrying the package name, the extras and a boolean flag. If NotificationConfig enables it and
 * this process is foreground or visible, the intent starts an activity with the flag true;
 * otherwise it becomes the tap target of a notification with the flag false. NotificationConfig is
 * read through getInstance on each use, for icons, colour, channel text and the intent type.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import strings.StringTable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import notification.config.NotificationConfig;
import notification.config.NotificationPayload;
import app.codec.CodecUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationIntentService extends FirebaseMessagingService {

    public static final String TAG = NotificationIntentService.class.getName();

    /**
     * getMyMemoryState fills in this process's importance. Visible counts as well as foreground,
     * so an app that is partly covered by another window still gets the direct launch.
     */
    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }
    /**
     * Takes the low 32 bits of the UUID's most significant 64 bits, so the id can be negative and
     * can collide, though rarely. It is used whenever the message carries no usable id.
     */
    private int generateNotificationId() { return (int) UUID.randomUUID().getMostSignificantBits(); }
    /**
     * A non-zero secondary resource id takes precedence. Zero is never a valid Android resource
     * id, so it means no secondary icon is set and the main icon is used.
     */
    private int getSmallIcon(Context context) {

        int secondaryResId = NotificationConfig.getInstance(context).getSecondaryResId();

        if (secondaryResId != 0)
            return secondaryResId;

        return NotificationConfig.getInstance(context).getIconResId();
    }
    /**
     * On Android 8 and later, both the normal and the high-importance channel are ensured on every
     * build, and the notification goes to the high one when the payload is high priority. Older
     * versions have no channels and rely on setPriority alone. setDefaults(-1) is DEFAULT_ALL, and
     * priorities 1 and 0 are PRIORITY_HIGH and PRIORITY_DEFAULT.
     */
    private Notification buildNotification(Intent intent, Context context, NotificationPayload payload) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The high-importance channel id is the payload's channel id plus a fixed suffix. Each
            // sender channel therefore maps to a pair of channels: one at default importance and
            // one at high importance.
            String highPriorityChannelId = payload.getChannelId() + StringTable.get(186);
            createChannel(context, payload.getChannelId(), NotificationManager.IMPORTANCE_DEFAULT);
            createChannel(context, highPriorityChannelId, NotificationManager.IMPORTANCE_HIGH);

            String channelId = payload.getChannelId();
            if (payload.isHighPriority())
                channelId = highPriorityChannelId;

            notificationBuilder = new NotificationCompat.Builder(context, channelId);

        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        notificationBuilder.setDefaults(-1);

        if (payload.isHighPriority()) {
            notificationBuilder.setPriority(1);
        } else {
            notificationBuilder.setPriority(0);
        }

        notificationBuilder.setSmallIcon(getSmallIcon(context))
            .setContentTitle(payload.getTitle())
            .setSound(soundUri)
            .setStyle(new NotificationCompat.BigTextStyle()
            .bigText(payload.getBody()))
            .setContentText(payload.getBody())
            .setColor(NotificationConfig.getInstance(context).getAccentColor())
            .setAutoCancel(true);

        // With FLAG_UPDATE_CURRENT, a later notification using the same request code replaces the
        // earlier PendingIntent's extras. FLAG_IMMUTABLE exists only from API 23, hence the
        // version guard.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;

        // The payload id is both the PendingIntent request code and the notification id passed by
        // dispatchNotification. Messages with different ids keep separate tap intents, while a
        // repeated id replaces the earlier one.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, payload.getId(), intent, flags));
        return notificationBuilder.build();
    }
    /**
     * Returns the value and removes the key, so once onMessageReceived has taken its fixed fields,
     * only the remaining entries become extras. A missing key gives null. This changes the map it
     * is given.
     */
    private String popValue(Map<String, String> data, String key) {

        String value = data.get(key);
        data.remove(key);
        return value;
    }
    private void showNotification(Context context, int notificationId, Notification notification) {

        // Posting with a fixed tag plus the id means a message that reuses an id replaces the
        // shown notification instead of adding a second one.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringTable.get(187));
        notificationManager.notify(StringTable.get(188), notificationId, notification);
    }
    /**
     * A NotificationSDKClientException from the config is logged with its code and not rethrown,
     * so a config problem drops the message. For code -5450 the cause's message is logged as well.
     */
    private void dispatchNotification(Context context, NotificationPayload payload) {

        try {
            String action = NotificationConfig.getInstance(context).getServiceKey();
            Intent intent = new Intent();
            // The configured service key becomes the intent's MIME type, alongside a fixed action,
            // so the receiving activity is matched by both action and type.
            intent.setType(action);
            intent.putExtra(StringTable.get(189), payload.getPackageName());
            // The extras are stored under the table index that
            // NotificationHelper.getSerializedData reads.
            intent.putExtra(StringTable.get(190), (HashMap<String, String>) payload.getExtras());
            intent.setAction(StringTable.get(191));

            boolean callbackAppInForeground = NotificationConfig.getInstance(context).isEnabled();
            String key = StringTable.get(192);

            // Both the config switch and the foreground test must hold for a direct start.
            // FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity, is calling
            // startActivity.
            if (callbackAppInForeground && isAppInForeground()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(key, true);
                startActivity(intent);

            } else {
                intent.putExtra(key, false);
                Notification notification = buildNotification(intent, context, payload);
                showNotification(context, payload.getId(), notification);
            }
        } catch (NotificationSDKClientException e) {
            Log.w(TAG, StringTable.get(193) + e.getErrorCode());
			
			if (e.getErrorCode() == -5450 && e.getCause() != null)
				Log.w(TAG, e.getCause().getMessage());
        }
    }
    /**
     * Returns early when a channel with this id already exists. As a result, later changes to the
     * configured title, subtitle or importance never reach an existing channel. New channels take
     * the configured title as their name and the subtitle as their description, with vibration on.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(Context context, String channelId, int importance) {

        NotificationManager manager = (NotificationManager) context.getSystemService(StringTable.get(194));

        if (manager.getNotificationChannel(channelId) != null)
            return;

        String channelName = NotificationConfig.getInstance(context).getTitle();
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
       
	    String channelDescription = NotificationConfig.getInstance(context).getSubtitle();
        channel.setDescription(channelDescription);
        channel.enableVibration(true);

        manager.createNotificationChannel(channel);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // The id field decides the notification id. An id CodecUtil.isEmpty flags, or one equal to
        // -1, gives a random id; otherwise the id is parsed, e.g. "42" gives 42. A non-numeric id
        // makes parseInt throw NumberFormatException, which nothing here catches.
        Map<String, String> data = message.getData();

        String id = popValue(data, StringTable.get(195));
        String title = popValue(data, StringTable.get(196));
        String body = popValue(data, StringTable.get(197));
        String channelId = popValue(data, StringTable.get(198));
        String priority = popValue(data, StringTable.get(199));

        // Only an exact match with the table entry counts as high priority. A missing priority
        // compares against null and gives false.
        boolean highPriority = StringTable.get(200).equals(priority);

        int messageId;

		if (CodecUtil.isEmpty(id))
            messageId = generateNotificationId();
        else {
            messageId = Integer.parseInt(id);
            if (messageId == -1)
                messageId = generateNotificationId();
        }

        // A message lacking a title, body or channel id is ignored without logging. The remaining
        // data is copied into a new HashMap, so the payload's extras do not share the message's
        // map.
        if (title != null && body != null && channelId != null) {
            NotificationPayload payload = new NotificationPayload(messageId, title, body, channelId, getPackageName(), highPriority, new HashMap<>(data));
            dispatchNotification(this.getBaseContext(), payload);
        }
    }
}
