package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.service.sendTokenThread;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;

public class StartActivity extends AppCompatActivity  {

    Boolean checked = true, waiting = null;
    String intentType = null;
    DatabaseHelper helper;
    TextView loadingImp;
    Intent intent;
    SharedPreferences prefs;
    static StartActivity sIstance;
    static ArrayList<ImageView> imageInFlipper = new ArrayList<>();
    public static String fbtoken = null;
    private static int SPAMIMAGES = 4;
    static int SPAMNUMBER = 4;
    String spamUrl = "https://www.vendor.example/public/File/manuali/tec/spam/";
    private Rect rect;
    private boolean out = false;

    @Override
    protected void onResume() {
        super.onResume();
        sIstance = this;
        helper  = new DatabaseHelper(this);
        loadingImp.setVisibility(View.GONE);
        if(helper != null){
            final ArrayList accounts = helper.getAccount();
            if(accounts.size() > 0) {
                if (waiting != null && waiting) {
                    loadingImp.setVisibility(View.VISIBLE);
                    if (fbtoken != null) {
                        new sendTokenThread(StartActivity.this).execute(accounts.get(0).toString(), accounts.get(1).toString(), checked ? "1" : "0", intentType);
                    } else {
                        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                fbtoken = task.getResult().getToken();
                                new sendTokenThread(StartActivity.this).execute(accounts.get(0).toString(), accounts.get(1).toString(), checked ? "1" : "0", intentType);
                            }
                        });
                    }
                    return;
                }
                Log.e("Account", "username: " + accounts.get(0).toString());
                new connThread(StartActivity.this).execute(accounts.get(0).toString(), accounts.get(1).toString());
            }else {
                waiting = false;
                Intent i = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(i);
            }
        }else {
            waiting = false;
            Intent i = new Intent(StartActivity.this, LoginActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_activity);
        sIstance = this;
        intent = new Intent(StartActivity.this, MainActivity.class);
        loadingImp = (TextView) findViewById(R.id.loadingImp);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if(getIntent() != null) {
            checked = getIntent().getBooleanExtra("checked", true);
            waiting = getIntent().getBooleanExtra("waiting", false);
            intentType = getIntent().getStringExtra("type");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sIstance = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sIstance = null;
    }

    private class connThread extends AsyncTask<String, Void, String[]>{
        Context context;
        String user = null;

        private connThread(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected String[] doInBackground(String... params) {
            String user = String.valueOf(params[0]);
            String pass = String.valueOf(params[1]);
            this.user = user;
            return connect(user, pass);
        }

        protected void onPostExecute(String[] result) {
            if(result != null){
                if (result[0].equalsIgnoreCase("authok")){
                    SharedPreferences.Editor editor = prefs.edit();
                    String type = result[1];
                    String avvisi = result[2];
                    String id = result[3];
                    Intent intentToDo = null;
                    MainActivity.newsNotRead = Integer.parseInt(avvisi);
                    editor.putString("type", type);
                    editor.putString("user", user);
                    editor.putString("id_user", id);
                    editor.commit();
                    if(type.equalsIgnoreCase("privato")){
                        Log.e("spam", "SPAM START 3");
                        if(helper != null){
                            final ArrayList accounts = helper.getAccount();
                            if (fbtoken != null) {
                                new sendTokenThread(StartActivity.this).execute(accounts.get(0).toString(), accounts.get(1).toString(), "0", intentType);
                            } else {
                                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                    @Override
                                    public void onComplete(Task<InstanceIdResult> task) {
                                        if (!task.isSuccessful()) {
                                            return;
                                        }
                                        fbtoken = task.getResult().getToken();
                                        new sendTokenThread(StartActivity.this).execute(accounts.get(0).toString(), accounts.get(1).toString(), "0", intentType);
                                    }
                                });
                            }
                        }
                    } else {
                        if(result.length > 8) {
                            String ragSociale = result[4];
                            String mail = result[5];
                            String tel = result[6];
                            String cell = result[7];
                            String pIva = result[8];
                            Log.e("spam", "SPAM START 1");
                            editor.putString("rag_sociale", ragSociale);
                            editor.putString("p_iva", pIva);
                            if (prefs.contains("notif")) {
                                if(helper != null){
                                    final ArrayList accounts = helper.getAccount();
                                    loadingImp.setVisibility(View.VISIBLE);
                                    Log.e("spam", "SPAM START 2");
                                    if (fbtoken != null) {
                                        new sendTokenThread(StartActivity.this).execute(accounts.get(0).toString(), accounts.get(1).toString(), prefs.getBoolean("notif", true) ? "1" : "0", intentType);
                                    } else {
                                        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                            @Override
                                            public void onComplete(Task<InstanceIdResult> task) {
                                                if (!task.isSuccessful()) {
                                                    return;
                                                }
                                                Log.e("spam", "SPAM SEND TOKEN SUCCESSFULL 2");
                                                fbtoken = task.getResult().getToken();
                                                new sendTokenThread(StartActivity.this).execute(accounts.get(0).toString(), accounts.get(1).toString(), prefs.getBoolean("notif", true) ? "1" : "0", intentType);
                                            }
                                        });
                                    }
                                }
                            } else {
                                editor.putString("mail", mail);
                                editor.putString("tel", tel);
                                editor.putString("cell", cell);
                                intentToDo = new Intent(context, ConfirmDataActivity.class);
                            }
                            editor.commit();
                        }else{
                            helper.delete();
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("error", "genericerr");
                            StartActivity.this.startActivity(intent);
                        }
                    }
                    Log.e("spam", "SPAM START 4");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(imageInFlipper.size() == 0) {
                                String currentConf = spamUrl + "spam.txt";
                                getTxt(currentConf);
                                for (int i = 1; i <= SPAMIMAGES; ++i) {
                                    String current = spamUrl + (i) + ".jpg";
                                    new downloadThread(StartActivity.this).execute(new String[]{current});
                                }
                            }
                        }
                    }).start();
                    if(intentToDo != null){
                        StartActivity.this.startActivity(intentToDo);
                    }
                }else{
                    helper.delete();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("error", result[0]);
                    StartActivity.this.startActivity(intent);
                }
            }else{
                if(sIstance != null && !sIstance.isFinishing()) {
                    presentAlert(StartActivity.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                }
            }

        }
    }

    private void getTxt(final String currentConf) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(currentConf);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(60000);
                    BufferedReader sr = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String str;
                    int i = 0;
                    while ((str = sr.readLine()) != null) {
                        MainActivity.spamLinks[i] = str;
                        i++;
                    }
                    sr.close();
                } catch (Exception e) {
                    Log.d("MyTag", e.toString());
                }
            }

        });
        th.start();
    }

    public String[] connect(String user, String pass) {
        final String url = "https://www.vendor.example/public/File/software/ManualLogin.php";
        String[] result = null;
        URL obj;
        URLConnection conn;
        try {
            obj = new URL(url);
            conn = obj.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            // request and credentials are sent Base64-encoded, fields separated by a 0x01 character
            final char sep = '\u0001';
            String params = user + Character.toString(sep) + pass;
            String post = new StringBuilder().append("req=").append(URLEncoder.encode(Base64.encodeToString("usAuth".getBytes(), Base64.DEFAULT), "UTF-8")).append("&param=").append(URLEncoder.encode(Base64.encodeToString(params.getBytes(), Base64.DEFAULT), "UTF-8")).toString();
            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(post);
            wr.flush();
            wr.close();
            BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String current;
            while((current = bf.readLine()) != null) {
                sb.append(current);
            }
            bf.close();
            byte[] b = Base64.decode(sb.toString(), Base64.DEFAULT);
            String dec = new String(b, "UTF-8");
            if(!dec.isEmpty()){
                result = dec.split(Character.toString(sep));
            }
            return result;
        } catch (Exception e) { }
        return null;
    }

    private class downloadThread extends AsyncTask<String, Void, ImageView>{
        Context context;

        private downloadThread(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected ImageView doInBackground(String...urls) {
            String url = String.valueOf(urls[0]);
            return downloadImage(url);
        }

        protected void onPostExecute(final ImageView img) {
            super.onPostExecute(img);
            if(img != null) {
                imageInFlipper.add(img);
                Log.e("spam", "SPAM ENTRATO");
                if (MainActivity.mContext != null) {
                    Log.e("spam", "SPAM ENTRATO IN MAIN");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.mContext.flipper.addView(img);
                            if(MainActivity.mContext.flipper.getChildCount() > 1) {
                                MainActivity.mContext.flipper.startFlipping();
                            }
                            if(MainActivity.mContext.flipper.getChildCount() == SPAMNUMBER) {
                                for(int i = 0; i < SPAMNUMBER; i++) {
                                    final int index = i;
                                    MainActivity.mContext.flipper.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String url = MainActivity.spamLinks[index];
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            StartActivity.this.startActivity(browserIntent);
                                        }
                                    });
                                }
                            }
                            if(MainActivity.mContext.spamView.getVisibility() == View.GONE){
                                MainActivity.mContext.spamView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    private ImageView downloadImage(String img){

        Log.e("Main", "download started!");
        Bitmap bmp;
        URL url;
        HttpURLConnection conn;
        try {
            url = new URL(img);
            conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);
            int response = conn.getResponseCode();
            switch (response) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    conn.disconnect();
                default:
                    Log.e("redirect", "Disconnected");
                    return null;
            }

            bmp = BitmapFactory.decodeStream(conn.getInputStream());
            ImageView imgView = new ImageView(StartActivity.this);
            imgView.setImageBitmap(bmp);
            return imgView;
        } catch (Exception e) {}
        return null;
    }

    private boolean actionDraw(View v, MotionEvent event, boolean withNo, Dialog alert) {
        // pressed
        Log.e("c", "onTouch");
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                out = false;
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if(withNo){
                        v.setBackground(MainActivity.getDrawableWithRadius(true, true, alert));
                    } else {
                        v.setBackground(MainActivity.getDrawableWithRadius(true, false, alert));
                    }
                }
                v.setAlpha(0.3f);
                v.animate().alpha(1).setDuration(150);
                return true;
            case MotionEvent.ACTION_UP:
                // released
                if(!out) {
                    v.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (!withNo) {
                                ArrayList account = helper.getAccount();
                                if (account.size() > 0) {
                                    Log.e("Account", "username: " + account.get(0).toString());
                                    new connThread(StartActivity.this).execute(account.get(0).toString(), account.get(1).toString());
                                    alert.dismiss();
                                } else {
                                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                                }
                            } else {
                                alert.dismiss();
                            }
                        }
                    });
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // moving
                if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
                    out = true;
                    v.setAlpha(1f);
                    GradientDrawable pressedDrawable = new GradientDrawable();
                    pressedDrawable.setColor(android.graphics.Color.TRANSPARENT);
                    v.setBackground(pressedDrawable);
                } else {
                    out = false;
                }
                return true;
        }
        return false;
    }


    private void presentAlert(Context context, String msg,  String text){

        final Dialog alert = new Dialog(context);
        alert.setContentView(R.layout.alert_dialog);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button no = (Button)alert.findViewById(R.id.no);
        Button ok = (Button)alert.findViewById(R.id.ok);
        TextView title = (TextView) alert.findViewById(R.id.title);
        TextView description = (TextView) alert.findViewById(R.id.message);
        LinearLayout linearNo = (LinearLayout) alert.findViewById(R.id.noLinear);
        linearNo.setVisibility(View.GONE);
        title.setText(msg);
        if(text != null)
        description.setText(text);
        else
        description.setVisibility(View.GONE);

        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return actionDraw(v, event, false, alert);
            }
        });
        alert.show();
    }

}
