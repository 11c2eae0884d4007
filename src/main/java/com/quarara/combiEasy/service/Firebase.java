/*
 * Turns incoming push messages into Android notifications and keeps a per-topic history in the
 * default SharedPreferences. onMessageReceived picks the title and body from the message,
 * translates the body on non-Italian devices, and then calls launchNotif, either directly or from
 * the translation callback. launchNotif derives a short topic key from the sender, appends the
 * entry to that key's history string and counter, and sets the launcher badge to the sum of three
 * counters. It then posts a notification whose tap is routed to NotificationBroadcastReceiver.
 * onNewToken only stores the token in StartActivity.fbtoken, where the token registration tasks
 * read it.
 */
package com.quarara.combiEasy.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.R;
import com.quarara.combiEasy.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Firebase extends FirebaseMessagingService {
    String title;
    String body;

    /**
     * Only stores the refreshed token in the static field; sendTokenThread and removeTokenThread
     * read it from there when they build their requests.
     */
    @Override
    public void onNewToken(String token) {
        Log.e("Firebase", "Refreshed token");
        StartActivity.fbtoken = token;
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Every message must carry a type entry in its data map, because tipo is dereferenced
        // below and later passed on for routing without any null check.
        final String tipo = remoteMessage.getData().get("type");
        final RemoteMessage rm = remoteMessage;

        // For "news" messages the title and body come from the notification payload; every other
        // type reads "title" and "body" from the data map.
        if (tipo.equalsIgnoreCase("news")) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        } else {
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("body");
        }
        // On a non-Italian device only the body is translated, from "it" to "en". The notification
        // is then posted from the completion callback, with this message's own title; an empty
        // translation means nothing is posted, and an error posts the untranslated body.
        if (!Locale.getDefault().getLanguage().equals("it")) {
            // The callback runs later, so it captures a snapshot of this message's title and body
            // in final locals instead of reading the instance fields.
            final String head = title, text = body;
            translate_api task = new translate_api();
            task.setOnTranslationCompleteListener(new translate_api.OnTranslationCompleteListener() {
                @Override
                public void onStartTranslation() {

                }

                @Override
                public void onCompleted(String translation) {

                    if (!translation.isEmpty()) {
                        launchNotif(rm, tipo, head, translation);
                    }
                }

                @Override
                public void onError(Exception e) {
                    launchNotif(rm, tipo, head, text);
                }
            });
            task.execute(body, "it", "en");
        } else {
            launchNotif(rm, tipo, title, body);
        }


    }

    private void launchNotif(RemoteMessage remoteMessage, String tipo, String title, String body) {
        String topic = remoteMessage.getFrom();
        String sTopic = null;
        long timeNotif = System.currentTimeMillis();
        // Only senders containing one of the three combiapp_*_A markers count as a plant topic;
        // any other sender leaves sTopic null, so no history is stored and no topic extra is
        // added.
        if (topic.contains("combiapp_anom_A") || topic.contains("combiapp_conn_A") || topic.contains("combiapp_gsm_A")) {   //controllo se è un impianto
            // The split needs "_combiapp_" in the sender, with an underscore before the marker.
            // Example: a sender ending in "_combiapp_gsm_A" splits to "gsm_A", and dropping the
            // last two characters gives "gsm", which matches the gsm_impianti_N key summed into
            // the badge.
            String[] spTopic = topic.split("_combiapp_");
            sTopic = spTopic[1].substring(0, spTopic[1].length() - 2);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent i = new Intent(this, NotificationBroadcastReceiver.class);
        i.putExtra("tipo", tipo);
        i.putExtra("timeNotif", timeNotif);

        if (sTopic != null) {
            SharedPreferences.Editor prefEdit = prefs.edit();
            String getStringa = prefs.getString(sTopic + "_impianti", null);  //cerco se esiste

            String stringa;
            if (getStringa != null) {   //esiste una notifica
                // A topic's history is one string: entries are separated by \002, and inside an
                // entry the title, body and time are separated by \001. For example, a second
                // notification produces "T1\001B1\001t1\002T2\001B2\001t2".
                stringa = getStringa + '\002' + title + '\001' + body + '\001' + timeNotif;
            } else { // non esiste
                stringa = title + '\001' + body + '\001' + timeNotif;
            }
            prefEdit.putString(sTopic + "_impianti", stringa);
            int numNot = prefs.getInt(sTopic + "_impianti_N", 0);
            // The counter is incremented before the badge is summed below, so the badge already
            // includes this notification.
            prefEdit.putInt(sTopic + "_impianti_N", ++numNot);
            prefEdit.commit();
            i.putExtra("topic", sTopic);
        }
        // The request code is the current time cast to int, so each notification gets its own
        // PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of
        // earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = null;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The badge is the sum of all three category counters, not just this topic's. A message
        // that is not a plant topic adds nothing but still re-applies the current sum.
        int badge = prefs.getInt("anom_impianti_N", 0);
        badge += prefs.getInt("conn_impianti_N", 0);
        badge += prefs.getInt("gsm_impianti_N", 0);
        // For "impianti" messages, an open MainActivity, reached through its static mContext, is
        // told to reload.
        if (tipo.equalsIgnoreCase("impianti")) {
            if (MainActivity.mContext != null) {
                MainActivity.mContext.reload();
            }
        }


        // With auto-cancel off, tapping does not remove the notification;
        // NotificationBroadcastReceiver cancels it by id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default")
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(body)
                .setShowWhen(true)
                .setSmallIcon(R.drawable.ic_launcher_not_nosfondo_viola)
                .setAutoCancel(false)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        ShortcutBadger.applyCount(this, badge);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the builder is moved to the "notification" channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("notification", "notification", importance);
            mBuilder.setChannelId("notification");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build();
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        // The id is the same int cast of timeNotif that goes into the intent's extra, and the
        // receiver casts the long extra the same way to cancel exactly this notification.
        mNotificationManager.notify((int) timeNotif, mBuilder.build());
    }
}
