/*
 * Handles the tap on a notification posted by Firebase.launchNotif. For "news" it opens
 * newsActivity, or asks an already live instance to reload its list. For "impianti" it does the
 * same with MonitorNotifiche and passes along the topic, which is null for messages that were not
 * plant topics. Finally it cancels the tapped notification whatever the type, because those
 * notifications do not auto-cancel.
 */
package com.quarara.combiEasy.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quarara.combiEasy.MonitorNotifiche;
import com.quarara.combiEasy.newsActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = null;
        String tipo = intent.getStringExtra("tipo");
        String topic = intent.getStringExtra("topic");
        // the extra is stored as a long; the notification id is its int cast
        int timeNotif = (int) intent.getLongExtra("timeNotif", 0);
        NotificationManager mNotificationManager = null;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing or empty type skips all navigation, but the notification is still cancelled
        // below.
        if(tipo!=null && !tipo.isEmpty()){
            if(tipo.equalsIgnoreCase("news")) {
                if (newsActivity.sIstance == null) {
                    // NEW_TASK is required because a receiver's context is not an Activity.
                    i = new Intent(context, newsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("fromNotif", true);
                    context.startActivity(i);
                } else {
                    newsActivity.sIstance.reloadNewList();
                }
            }else if(tipo.equalsIgnoreCase("impianti")){
                if (MonitorNotifiche.sIstance == null) {
                    i = new Intent(context, MonitorNotifiche.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("topic", topic);
                    context.startActivity(i);
                } else {
                    MonitorNotifiche.sIstance.reloadList(topic);
                }
            }
        }
        // A missing timeNotif extra gives id 0.
        mNotificationManager.cancel(timeNotif);
    }
}
