/*
 * Receives Firebase Cloud Messaging pushes and turns each one into either an in-app popup
 * broadcast or a system notification, then appends it to a JSON log in shared preferences.
 * onMessageReceived sends any message with data to handleDataPayload. A notification-only message
 * with an image URL goes straight to the image load. Both paths copy the message into the static
 * fields. Image messages are shown only later, when Picasso calls NotificationImageTarget on the
 * main thread and it hands off to showNotification, which reads those statics. Messages without an
 * image are shown at once, and each display path then calls saveNotificationLog unless an
 * exception is caught first.
 */
package com.fennotro.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennotro.MainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.sr_plus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Every image load reports to this one target, and its callbacks read the static message
     * fields rather than anything tied to the request that finished.
     */
    public NotificationImageTarget imageTarget = new NotificationImageTarget();

    // The last data message: title, body, image URL, sent time and the payee fields of a payment.
    public static String messageTitle, messageBody, messageImage, payeeName, upiId, paymentAmount;
    /**
     * Milliseconds since the epoch from getSentTime; saveNotificationLog formats it as the log
     * entry's date, while the notification itself shows the time of display.
     */
    public static long messageSentTime;

    /**
     * Left empty: when the messaging service reports dropped pending messages, nothing is fetched,
     * shown or logged.
     */
    @Override
    public final void onDeletedMessages() {
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Starts true so any message with data goes to handleDataPayload; a notification carrying
        // an image URL is loaded through imageTarget, and one with no data and no image is drawn here.
        boolean dataPayload = true;
        if (remoteMessage.getData().size() <= 0) {
            if (remoteMessage.getNotification() == null) {
                return;
            }
            Uri imageUri = remoteMessage.getNotification().getImageUrl();
            if (imageUri == null) {
                dataPayload = false;
            } else {
                String notifTitle = remoteMessage.getNotification().getTitle();
                String notifBody = remoteMessage.getNotification().getBody();
                // Null title or body become empty strings so that showNotification and
                // saveNotificationLog can call equals on them later.
                messageTitle = notifTitle != null ? notifTitle : "";
                messageBody = notifBody != null ? notifBody : "";
                messageImage = imageUri.toString();
                messageSentTime = remoteMessage.getSentTime();
                // Picasso's into() has to be called on the main thread, so the load is posted to
                // the main looper rather than started on the service's thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.get().load(messageImage).into(imageTarget);
                    }
                });
                // Returning here leaves both display and logging to NotificationImageTarget, which
                // runs after the download succeeds or fails.
                return;
            }
        }

        if (dataPayload) {
            handleDataPayload(remoteMessage);
        } else {
            try {
                String message = "";
                // The push server's sent time, not the receipt time, is what the log entry
                // records.
                Long notificationTime = remoteMessage.getSentTime();
                String payee_name = "", upi_id = "", amount = "";

                Map<String, String> params = remoteMessage.getData();
                if (params.containsKey("operator") && params.containsKey("number") && params.containsKey("amount")) {
                    String operator = getResources().getString(R.string.operator) + ": " + params.getOrDefault("operator", null);
                    String number = getResources().getString(R.string.number) + ": " + params.getOrDefault("number", null);
                    String amount1 = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + params.getOrDefault("amount", null);
                    message = operator + "\n" + number + "\n" + amount1;
                } else if (params.containsKey("PayeeName") && params.containsKey("UPIID") && params.containsKey("Amount")) {
                    payee_name = params.getOrDefault("PayeeName", null);
                    upi_id = params.getOrDefault("UPIID", null);
                    amount = params.getOrDefault("Amount", null);
                    message = remoteMessage.getNotification().getBody();
                } else {
                    message = remoteMessage.getNotification().getBody();
                }

                // In the foreground a status title becomes a local broadcast instead of a
                // notification, with id 0; only the CASHBACK broadcast from saveNotificationLog
                // carries a real log id.
                if (AppHelper.isAppInForeground(MyFirebaseMessagingService.this) && isRechargeStatus(remoteMessage.getNotification().getTitle())) {
                    broadcastRechargePopup(remoteMessage.getNotification().getTitle(), message, 0);
                } else if (AppHelper.isAppInForeground(MyFirebaseMessagingService.this) && remoteMessage.getNotification().getTitle().equals("PAYMENT ADDED")) {
                    // Only the exact title PAYMENT ADDED gets the payment popup, and only in the
                    // foreground; here the payee fields are still empty, so broadcastPaymentPopup
                    // leaves them out.
                    broadcastPaymentPopup(remoteMessage.getNotification().getTitle(), message, payee_name, upi_id, amount);
                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(AppHelper.fromHtmlCompat(message));
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("IsNotification", true);
                    // FLAG_IMMUTABLE is required from Android 12 on; with request code 0 and an
                    // equal intent, every notification reuses the same PendingIntent, which
                    // reopens MainActivity with IsNotification set.
                    PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                    // The title picks the channel; for example, RECHARGE PENDING gives app_name
                    // plus " 2". From Android 8 the sound is a channel setting, so different
                    // sounds per title need different channels.
                    String notificationChannelId = getNotificationChannelId(remoteMessage.getNotification().getTitle());
                    Uri notificationSoundUri = AppHelper.getNotificationSoundUri(MyFirebaseMessagingService.this, remoteMessage.getNotification().getTitle());
                    // R.drawable.logo must decode to a BitmapDrawable; any other drawable type
                    // makes the cast throw, and the catch below then drops the message unshown and
                    // unlogged.
                    Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannelId);
                    mBuilder.setSmallIcon(R.drawable.iconfinal);
                    mBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
                    mBuilder.setContentText(AppHelper.fromHtmlCompat(message));
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSound(notificationSoundUri);
                    mBuilder.setContentIntent(notificationIntent);
                    mBuilder.setStyle(bigTextStyle);
                    mBuilder.setLargeIcon(icon);
                    mBuilder.setWhen(System.currentTimeMillis());
                    // PRIORITY_MAX and DEFAULT_ALL only matter before Android 8; from Android 8
                    // on, the channel's IMPORTANCE_HIGH and its own settings decide.
                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setCategory("msg");

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);

                    // Creating a channel whose id already exists does not change its sound,
                    // vibration or lights, so these settings take effect only the first time each
                    // of the three ids is created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(notificationChannelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build();
                        mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                        mChannel.enableLights(true);
                        // Pattern reads as wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000
                        // ms.
                        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        mChannel.enableVibration(true);
                        mChannel.setShowBadge(true);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        mChannel.setSound(notificationSoundUri, audioAttributes);
                        mChannel.setLightColor(Color.RED);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    // The id is the current millis cast to int, which changes every millisecond,
                    // so notifications posted at different moments don't replace one another.
                    notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
                }

                // Logged whether it became a popup or a notification; the empty image URL marks a
                // text-only entry.
                saveNotificationLog(remoteMessage.getNotification().getTitle(), message, notificationTime, "");
            } catch (Exception e) {
                // Any exception in this block is printed, and the message is then neither shown
                // further nor logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the message fields into the static fields below so the image callback can read them
     * later; a second message arriving before an image loads overwrites them.
     */
    public final void handleDataPayload(RemoteMessage remoteMessage) {
        Map<String, String> params = remoteMessage.getData();

        if(params != null) {
            // A missing title key and an empty title both yield an empty string, so later equals
            // calls never see null here.
            if (params.getOrDefault("title", null) != null && !params.getOrDefault("title", null).equals("")) {
                messageTitle = params.getOrDefault("title", null);
            } else {
                messageTitle = "";
            }

            // Recharge data builds the body from three labelled lines and ignores any body key.
            // For example, operator A, number 123 and amount 50 give the operator label with ":
            // A", the number label with ": 123", and the amount label with ": ", the rupee string
            // and " 50".
            if (params.containsKey("operator") && params.containsKey("number") && params.containsKey("amount")) {
                String operator = getResources().getString(R.string.operator) + ": " + params.getOrDefault("operator", null);
                String number = getResources().getString(R.string.number) + ": " + params.getOrDefault("number", null);
                String amount = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + params.getOrDefault("amount", null);
                messageBody = operator + "\n" + number + "\n" + amount;
            } else if (params.containsKey("PayeeName") && params.containsKey("UPIID") && params.containsKey("Amount")) {
                // Payment data is checked only after the recharge keys. The payee, UPI id and
                // amount go into statics for the payment popup, and the body comes from the body
                // key.
                payeeName = params.getOrDefault("PayeeName", null);
                upiId = params.getOrDefault("UPIID", null);
                paymentAmount = params.getOrDefault("Amount", null);

                if (params.getOrDefault("body", null) != null && !params.getOrDefault("body", null).equals("")) {
                    messageBody = params.getOrDefault("body", null);
                } else {
                    messageBody = "";
                }
            } else {
                if (params.getOrDefault("body", null) != null && !params.getOrDefault("body", null).equals("")) {
                    messageBody = params.getOrDefault("body", null);
                } else {
                    messageBody = "";
                }
            }

            // Any non-null img value, even one that later fails to load, routes the message
            // through the image path; only a missing or empty img shows it at once.
            if (params.getOrDefault("img", null) != null) {
                messageImage = params.getOrDefault("img", null);
            } else {
                messageImage = "";
            }

            messageSentTime = remoteMessage.getSentTime();

            if (!messageImage.equals("") && !messageImage.isEmpty()) {
                try {
                    // Posted to the main thread as Picasso requires; display and logging then
                    // happen in NotificationImageTarget.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The target is a field rather than a local so it stays reachable
                            // during the load; if the load fails the app logo is shown instead.
                            Picasso.get().load(messageImage).into(imageTarget);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String title = messageTitle;
                String message = messageBody;
                Long notificationTime = messageSentTime;

                try {
                    // Same choice as for notification-only messages. In the foreground, a status
                    // title gives a recharge popup and PAYMENT ADDED gives a payment popup with
                    // the stored payee statics; anything else becomes a big-text notification.
                    if (AppHelper.isAppInForeground(MyFirebaseMessagingService.this) && isRechargeStatus(title)) {
                        broadcastRechargePopup(title, message, 0);
                    } else if (AppHelper.isAppInForeground(MyFirebaseMessagingService.this) && title.equals("PAYMENT ADDED")) {
                        broadcastPaymentPopup(title, message, payeeName, upiId, paymentAmount);
                    } else {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(AppHelper.fromHtmlCompat(message));
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("IsNotification", true);
                        PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        String notificationChannelId = getNotificationChannelId(title);
                        Uri notificationSoundUri = AppHelper.getNotificationSoundUri(MyFirebaseMessagingService.this, title);
                        Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, notificationChannelId);
                        mBuilder.setSmallIcon(R.drawable.iconfinal);
                        mBuilder.setContentTitle(title);
                        mBuilder.setContentText(AppHelper.fromHtmlCompat(message));
                        mBuilder.setAutoCancel(true);
                        mBuilder.setSound(notificationSoundUri);
                        mBuilder.setContentIntent(notificationIntent);
                        mBuilder.setStyle(bigTextStyle);
                        mBuilder.setLargeIcon(icon);
                        mBuilder.setWhen(System.currentTimeMillis());
                        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                        mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                        mBuilder.setDefaults(Notification.DEFAULT_ALL);
                        mBuilder.setCategory("msg");

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFirebaseMessagingService.this);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel mChannel = new NotificationChannel(notificationChannelId, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build();
                            mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                            mChannel.enableLights(true);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            mChannel.setShowBadge(true);
                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            mChannel.setSound(notificationSoundUri, audioAttributes);
                            mChannel.setLightColor(Color.RED);
                            notificationManager.createNotificationChannel(mChannel);
                        }

                        notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
                    }

                    // The image URL is logged as empty because this branch runs only when img was
                    // missing or empty.
                    saveNotificationLog(title, message, notificationTime, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picasso callback for the notification image; a failed load still shows and logs the
     * message, with the app logo in place of the image.
     */
    class NotificationImageTarget implements Target {

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            if (e != null) {
                e.printStackTrace();
            }
            showNotification(MyFirebaseMessagingService.this, ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap());
        }

        /**
         * Nothing is shown while the image downloads; no placeholder notification exists.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap loadedImage, LoadedFrom from) {
            showNotification(MyFirebaseMessagingService.this, loadedImage);
        }

    }

    /**
     * Static and driven only by the static fields that handleDataPayload set, so it shows the latest
     * stored message, not necessarily the one whose image just loaded.
     */
    public static void showNotification(MyFirebaseMessagingService service, Bitmap imgBitmap) {
        try {
            // Even an image message becomes a popup when the app is in the foreground, in which
            // case the loaded bitmap goes unused.
            if(AppHelper.isAppInForeground(service) && service.isRechargeStatus(messageTitle)) {
                service.broadcastRechargePopup(messageTitle, messageBody, 0);
            } else if(AppHelper.isAppInForeground(service) && messageTitle.equals("PAYMENT ADDED")) {
                service.broadcastPaymentPopup(messageTitle, messageBody, payeeName, upiId, paymentAmount);
            } else {
                Bitmap icon = ((BitmapDrawable) service.getResources().getDrawable(R.drawable.logo)).getBitmap();
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(imgBitmap);
                // The app logo is the large icon of the expanded view, while the collapsed large
                // icon is the downloaded image.
                bigPictureStyle.bigLargeIcon(icon);
                Uri notificationSoundUri = AppHelper.getNotificationSoundUri(service, messageTitle);

                Intent intent = new Intent(service, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("IsNotification", true);
                PendingIntent notificationIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
                String notificationChannelId = service.getNotificationChannelId(messageTitle);

                // The channel is created before the builder here, but as in the text paths it
                // exists before notify is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(notificationChannelId, service.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    mChannel.setDescription(service.getResources().getString(R.string.app_name) + " Notifications");
                    mChannel.enableLights(true);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    mChannel.setShowBadge(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setSound(notificationSoundUri, audioAttributes);
                    mChannel.setLightColor(Color.RED);
                    notificationManager.createNotificationChannel(mChannel);
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service, notificationChannelId);
                mBuilder.setSmallIcon(R.drawable.iconfinal);
                mBuilder.setContentTitle(messageTitle);
                mBuilder.setAutoCancel(true);
                mBuilder.setSound(notificationSoundUri);
                mBuilder.setContentText(AppHelper.fromHtmlCompat(messageBody));
                mBuilder.setContentIntent(notificationIntent);
                mBuilder.setStyle(bigPictureStyle);
                mBuilder.setLargeIcon(imgBitmap);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setColor(service.getResources().getColor(R.color.colorPrimary));
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                mBuilder.setCategory("msg");
                notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
            }

            // Unlike the text paths, this log entry stores messageImage, the URL Picasso was
            // given.
            service.saveNotificationLog(messageTitle, messageBody, messageSentTime, messageImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the message to a JSON array kept under key notif in the notif_pref preferences,
     * giving it an id one above the last entry's; a CASHBACK title also triggers a popup with that
     * id.
     */
    public final void saveNotificationLog(String title, String message, long notificationTime, String imageUrl) {
        title.equals("PAYMENT ADDED");
        try {
            SharedPreferences pref = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
            int rechargeId;
            JSONArray arrNotif = new JSONArray();
            JSONObject objNotif = new JSONObject();
            // With no stored array, a new one is started and the first entry gets id 1.
            if (pref.contains("notif")) {
                String jsonNotif = pref.getString("notif", "");
                arrNotif = new JSONArray(jsonNotif);
                // Keep at most ten stored notifications
                if (arrNotif.length() >= 10) {
                    arrNotif.remove(0);
                }

                // The id follows the last remaining entry, so ids keep rising as old entries drop
                // out: with ids 3 to 12 stored, id 3 is removed and the new entry gets 13, leaving
                // 4 to 13.
                int id = arrNotif.getJSONObject(arrNotif.length() - 1).getInt("id");
                rechargeId = id + 1;
                objNotif = new JSONObject();
            } else {
                rechargeId = 1;
            }

            objNotif.put("id", rechargeId);
            objNotif.put("notif_title", title);
            objNotif.put("notif_body", message);
            Date dt = new Date(notificationTime);
            // 12-hour clock with an AM/PM marker, in the default locale and time zone: a time of
            // 14:05:09 is written as 02:05:09 PM.
            objNotif.put("notif_date", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(dt));
            // Each new entry starts with is_read and is_cashback_shown set to false.
            objNotif.put("is_read", false);
            objNotif.put("image_url", imageUrl);
            objNotif.put("is_cashback_shown", false);
            arrNotif.put(objNotif);
            String newJson = arrNotif.toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("notif", newJson);
            // commit writes synchronously, so the entry is stored before the CASHBACK broadcast
            // below sends its id.
            editor.commit();

            // CASHBACK pops up whether or not the app is in the foreground, and this is the only
            // broadcast that carries a real log id.
            if(title.equals("CASHBACK")) {
                broadcastRechargePopup(title, message, rechargeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Titles are matched exactly and case-sensitively: PENDING gets digit 2, FAILED 3, and SUCCESS
     * shares 1 with every other title.
     */
    public final String getNotificationChannelId(String notifTitle) {
        if(notifTitle.equals("RECHARGE SUCCESS")) {
            return getResources().getString(R.string.app_name) + " 1";
        } else if(notifTitle.equals("RECHARGE PENDING")) {
            return getResources().getString(R.string.app_name) + " 2";
        } else if(notifTitle.equals("RECHARGE FAILED")) {
            return getResources().getString(R.string.app_name) + " 3";
        } else {
            return getResources().getString(R.string.app_name) + " 1";
        }
    }

    /**
     * True for twelve exact titles. RECHARGE PENDING is not among them, so in the foreground a
     * pending status still becomes a system notification rather than a popup.
     */
    public final Boolean isRechargeStatus(String notifTitle) {
        return (notifTitle.equals("RECHARGE SUCCESS") || notifTitle.equals("RECHARGE FAILED") || notifTitle.equals("SOMETHING WENT WRONG") || notifTitle.equals("SERVICE NOT AVAILABLE") || notifTitle.equals("SYSTEM DOWN") || notifTitle.equals("SERVICE DOWN") || notifTitle.equals("OPERATOR DEACTIVE") || notifTitle.equals("CIRCLE DEACTIVE") || notifTitle.equals("TRY LATER") || notifTitle.equals("INVALID AMOUNT") || notifTitle.equals("LOW BALANCE") || notifTitle.equals("CONTACT ADMIN"));
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app's process
     * for action RechargePopup get it.
     */
    public final void broadcastRechargePopup(String title, String message, int rechargeId) {
        Intent intent = new Intent("RechargePopup");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", rechargeId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Uses the same RechargePopup action with id 0. The payee, UPI id and amount extras are added
     * only when all three are non-empty, so a receiver gets all of them or none.
     */
    public final void broadcastPaymentPopup(String title, String message, String payee_name, String upi_id, String amount) {
        Intent intent = new Intent("RechargePopup");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", 0);
        if(!payee_name.equals("") && !upi_id.equals("") && !amount.equals("")) {
            intent.putExtra("payee_name", payee_name);
            intent.putExtra("upi_id", upi_id);
            intent.putExtra("amount", amount);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }
}
