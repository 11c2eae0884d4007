/*
 * Unregisters this device's push token from the cloud server in the background. The constructor
 * captures the stored id_user. doInBackground then sends the user name and password, plus that id
 * and the current StartActivity.fbtoken, as a deluser_token POST, and onPostExecute only logs the
 * reply. connectTokenThread is static and returns the response body, or null when the reply is
 * empty or any exception occurs.
 */
package com.quarara.combiEasy.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.quarara.combiEasy.StartActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;

public class removeTokenThread extends AsyncTask<String,Void,String>{
    Context context;
    String user = null;
    String id;
    public removeTokenThread(Context con){
        context = con.getApplicationContext();
        // id_user is read now: a logout clears the prefs before the request runs.
        id = PreferenceManager.getDefaultSharedPreferences(context).getString("id_user",null);
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold the user name and the password. String.valueOf turns a null argument
        // into the text "null" instead of failing.
        String usern = String.valueOf(params[0]);
        String pass = String.valueOf(params[1]);

        user = usern;
        String connectMsg = connectTokenThread(usern,pass,id,context);
        return connectMsg;
    }

    @Override
    protected void onPostExecute(String s) {
        // A null result, from a failure or an empty reply, is ignored; "usererr" is logged as an
        // error, and any other reply is logged as the removal result.
        if(s != null){
            if(s.equalsIgnoreCase("usererr")){
                Log.e("Token_err","TecError");
            }else{
                Log.e("token","remove "+s);
            }
        }
    }
    public static String connectTokenThread(String usern,String pass,String id,Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String link, data = null;
        String serverAnswer = null;
        URL url;
            try {

                BufferedReader reader;
                // This is the same endpoint sendTokenThread uses; the req parameter selects the
                // operation.
                link="https://cloud.example/cloud/combieasy_command_v2.php";

                url= new URL(link);
                URLConnection urlc = (url.openConnection());
                urlc.setReadTimeout(60000);
                urlc.setConnectTimeout(60000);

                usern += (char) 1;
                usern += pass;

                // par2 carries the id captured in the constructor and the current token; a null id
                // becomes the text "null" through string concatenation.
                id += (char) 1;
                id += StartActivity.fbtoken;

                data = "req=deluser_token";
                data += "&par=" + URLEncoder.encode(Base64.encodeToString(usern.getBytes(),Base64.DEFAULT), "UTF-8");
                data += "&par2=" + URLEncoder.encode(Base64.encodeToString(id.getBytes(),Base64.DEFAULT), "UTF-8");

                // Must be set before getOutputStream; for an HTTP connection it turns the request
                // into a POST.
                urlc.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlc.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                StringBuilder sb = new StringBuilder();


                String line;
                // Lines are appended without separators, so a multi-line reply loses its line
                // breaks.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                serverAnswer = sb.toString();
                // An empty reply is turned into null, so callers treat it the same as a failed
                // request.
                if (serverAnswer.isEmpty()) {
                    serverAnswer = null;
                }
            } catch (Exception ex) {
                serverAnswer = null;
            }
        return serverAnswer;
    }
}
