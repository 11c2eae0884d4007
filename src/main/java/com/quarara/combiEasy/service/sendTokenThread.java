/*
 * Registers this device's push token with the cloud server and, on success, subscribes to the
 * stored topic and opens the app. doInBackground passes the user name, password, an enable flag
 * and an optional intent type to the static connectTokenThread. connectTokenThread POSTs a
 * setuser_token request built from stored preferences, device data and StartActivity.fbtoken.
 * onPostExecute acts only on the exact reply "1": it starts the topic subscription, saves the
 * enable flag as the "notif" preference and starts MainActivity, or newsActivity when the intent
 * type is "news".
 */
package com.quarara.combiEasy.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.StartActivity;
import com.quarara.combiEasy.newsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;

public class sendTokenThread extends AsyncTask<String,Void,String>{
    Context context;
    String user = null;
    String intentType = null;
    String enableTec;
    public sendTokenThread(Context con){
        context = con.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        // params needs four entries: user name, password, enable flag and intent type, the last of
        // which may be null. Fewer entries fail at params[3].
        String usern = String.valueOf(params[0]);
        String pass = String.valueOf(params[1]);
        enableTec = String.valueOf(params[2]);
        // A null intent type leaves intentType null, so onPostExecute opens MainActivity.
        if(params[3]!=null) {
            intentType = String.valueOf(params[3]);
        }
        user = usern;
        Log.e("spam", "send token started");
        String connectMsg = connectTokenThread(usern,pass,enableTec,context);
        return connectMsg;
    }

    @Override
    protected void onPostExecute(String s) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEdit = prefs.edit();
        // A null or empty reply, or any reply other than "1", does nothing: no subscription, no
        // preference write and no activity start.
        if(s != null && !s.isEmpty()){
            if(s.equalsIgnoreCase("1")){
                // The topic comes from the "type" preference, the same value connectTokenThread
                // sent to the server. If it is null, no subscription is attempted, but the
                // activity below is still started.
                String type = prefs.getString("type", null);
                if(type!=null) {
                    // The subscription result is only logged. The activity launch below does not
                    // wait for it, and a failed subscription does not prevent it.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FirebaseMessaging.getInstance().subscribeToTopic(type)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            String msg = type+"Subscribed!!!";
                                            if (!task.isSuccessful()) {
                                                msg = type+"NOT SUBSCRIBED";
                                            }
                                            Log.e("Firebase", msg);
                                        }
                                    });
                        }
                    }
                );
                    thread.start();


                }
                // "notif" becomes true only when the enable flag equals "1", ignoring case.
                prefEdit.putBoolean("notif",enableTec.equalsIgnoreCase("1"));  //aggiungo il tec o me
                prefEdit.commit();
                Intent i = new Intent(context, MainActivity.class);
                if(intentType!=null){
                    if(intentType.equalsIgnoreCase("news")){
                        Log.e("er",String.valueOf(type));

                        i =new Intent(context, newsActivity.class).putExtra("fromNotif",true);
                    }
                }
                // NEW_TASK is needed because context is the application context, not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    public static String connectTokenThread(String usern, String pass,String enable,Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String link, data = null;
        String serverAnswer = null;
        URL url;

        // Here id_user is read at request time, unlike removeTokenThread, which reads it in its
        // constructor; a null id becomes the text "null" in par2.
        String id = prefs.getString("id_user",null);

            try {

                BufferedReader reader;
                link="https://cloud.example/cloud/combieasy_command_v2.php";

                url= new URL(link);
                URLConnection urlc = (url.openConnection());
                // Both timeouts are two minutes, twice those of the token removal request.
                urlc.setReadTimeout(120000);
                urlc.setConnectTimeout(120000);

                usern += (char) 1;
                usern += pass;

                String type = prefs.getString("type",null);
                String device = Build.MANUFACTURER + " ("+Build.MODEL+")";


                id += (char) 1;
                id += "0";
                id += (char) 1;
                id += StartActivity.fbtoken;
                id += (char) 1;
                id += device;
                id += (char) 1;
                id += type;
                id += (char) 1;
                id += enable;

                data = "req=setuser_token";
                data += "&par=" + URLEncoder.encode(Base64.encodeToString(usern.getBytes(),Base64.DEFAULT), "UTF-8");
                data += "&par2=" + URLEncoder.encode(Base64.encodeToString(id.getBytes(),Base64.DEFAULT), "UTF-8");

                urlc.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlc.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                StringBuilder sb = new StringBuilder();


                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                serverAnswer = sb.toString();
                // Mapping an empty reply to null makes onPostExecute skip it, the same as a
                // network failure.
                if (serverAnswer.isEmpty()) {
                    serverAnswer = null;
                }
            } catch (Exception ex) {
                serverAnswer = null;
            }
        return serverAnswer;
    }
}
