/*
 * Shows a grid of four-field records fetched for the locally stored account and lets the user add
 * one by typing a code. On create it reads the credentials from DatabaseHelper; if they exist,
 * getListThread runs getList off the UI thread and fills the GridView, otherwise LoginActivity is
 * opened. The add button, which onResume also fires when ManualActivity.barcodeString has been
 * set, sends the code through addGarThread and connect and appends the returned row. Both network
 * methods POST Base64-encoded form fields and split a Base64 response on control-character
 * separators. Alerts use a custom dialog whose OK button is driven by actionDraw.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.GaranziaAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class GaranziaActivity extends AppCompatActivity {

    DatabaseHelper helper;
    Button add;
    Button back;
    Button help;
    TextView tableHeader;
    TextView label_main;
    EditText searchText;
    ProgressBar progress;
    Button barcodeBtn;
    GridView listView;
    /**
     * Rows of exactly four strings, shared by both tasks; after each change the adapter is rebuilt
     * from it.
     */
    List<String[]> list;
    GaranziaAdapter adapter;
    /**
     * Last text submitted from searchText; it is uppercased only when sent.
     */
    String code = null;
    /**
     * Bounds of the button captured on ACTION_DOWN in actionDraw, then read on ACTION_MOVE.
     */
    private Rect rect;

    /**
     * Static reference to the latest created instance, used for the adapter, the barcode intent
     * and the alert guards.
     */
    static GaranziaActivity mContext;

    public GaranziaActivity()
    {
        adapter = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garanzia_activity);
        mContext = this;
        // Cleared at creation so a leftover value does not trigger an automatic add in onResume.
        ManualActivity.barcodeString = null;
        list = new ArrayList<>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.edit();
        sharedPref.getString("user", null);
        add = (Button)findViewById(R.id.add);
        back = (Button)findViewById(R.id.back);
        help = (Button)findViewById(R.id.help);
        searchText = (EditText)findViewById(R.id.editText);
        progress = (ProgressBar)findViewById(R.id.progressBar);
        barcodeBtn = (Button)findViewById(R.id.barcode);

        listView = (GridView) findViewById(R.id.tableView);
        tableHeader = (TextView)findViewById(R.id.tableHeader);
        label_main = (TextView)findViewById(R.id.label_main);
        // The header shows a count of 0 until getListThread finishes.
        tableHeader.setText(getString(R.string.gar_active)+": 0");

        helper = new DatabaseHelper(this);
        if(helper!=null){
            ArrayList arrayList = helper.getAccount();
            if(arrayList.size()>0)
            {
                Log.e("Account", "username: " + arrayList.get(0).toString());
                // Indexes 0 and 1 are the first stored username and password, following
                // getAccount's alternating layout.
                new getListThread(this).execute(new String[] { arrayList.get(0).toString(), arrayList.get(1).toString()});
            }else{
                // Without stored credentials the list is never fetched and stays empty.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }

        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (label_main.getVisibility() == View.GONE) {
                    label_main.setVisibility(View.VISIBLE);
                } else {
                    label_main.setVisibility(View.GONE);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        barcodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BarcodeActivity.class);
                startActivity(intent);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                code = searchText.getText().toString();
                // Empty input is ignored. The spinner shown here is hidden in
                // addGarThread.onPostExecute.
                if(code != null && !code.isEmpty()){
                    progress.setVisibility(View.VISIBLE);
                    if(helper!=null){
                        ArrayList arrayList = helper.getAccount();
                        if(arrayList.size()>0) {
                            Log.e("Account", "username: " + arrayList.get(0).toString());
                            // The code is uppercased before sending, so "ab12" goes out as "AB12".
                            new addGarThread(GaranziaActivity.this).execute(new String[]{arrayList.get(0).toString(), arrayList.get(1).toString(), code.toUpperCase()});
                        }else {
                            Intent intent = new Intent(v.getContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    /**
     * Every startActivity call made by this activity, including the login redirect, gets the
     * slide-in transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    /**
     * Overrides the pending Activity transition by performing the "Enter" animation.
     */
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Overrides the pending Activity transition by performing the "Exit" animation.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen. A pending barcode fills the field and simulates an
        // add click, then it is cleared so it is submitted only once.
        if(ManualActivity.barcodeString != null){
            searchText.setText(ManualActivity.barcodeString);
            add.performClick();
            ManualActivity.barcodeString = null;
        }
    }
    /**
     * Runs on a worker thread. The username and password are joined by character 0x01,
     * Base64-encoded and then URL-encoded. The response lines are concatenated without separators,
     * which drops the line breaks Base64 output contains, and the result is decoded and split into
     * records on character 0x02. The method returns null on an empty response or on any exception,
     * and the error alert is posted with runOnUiThread because this is not the UI thread.
     */
    public String[] getList(String username, String password)
    {

        String list [] = null;
        try {
            URL url = new URL("https://api.vendor.example/public/File/software/ManualLogin.php");
            URLConnection conn = url.openConnection();
            // This call allows 60 seconds; connect uses 20.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            String par ="",request="";
            par += username+'\001'+password;

            request += "req"+"="+ URLEncoder.encode(Base64.encodeToString("getSN".getBytes(),Base64.DEFAULT), "UTF-8");
            request +="&"+"param"+"="+URLEncoder.encode(Base64.encodeToString(par.getBytes(),Base64.DEFAULT), "UTF-8");

            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());
            wr.writeBytes(request);
            wr.flush();
            wr.close();

            // Get the response
            BufferedReader rd = new BufferedReader(new
                    InputStreamReader(conn.getInputStream()));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = rd.readLine()) != null)
                sb.append(line );
            rd.close();

            byte[] data =  Base64.decode(sb.toString(), Base64.DEFAULT);
            String response = new String(data, "UTF-8");
            if(!response.isEmpty()){
                // Each record is split further on 0x01 in getListThread.onPostExecute.
                list=response.split(Character.toString ((char) 0x02));
            }
        }catch(Exception e){
            runOnUiThread(new Runnable() {
                public void run() {
                    presentAlertErrConn(GaranziaActivity.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                }
            });
        }
        return list;
    }

    /**
     * Sends the same credential field plus the serial as param2, then splits the decoded response
     * on 0x01. Field 0 is a status and fields 1–3 are the row data. Exceptions are swallowed and
     * null is returned, which addGarThread reports as a connection error.
     */
    public String[] connect(String username, String password, String sn)
    {
        String list [] = null;
        try {
            URL url = new URL("https://api.vendor.example/public/File/software/ManualLogin.php");
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            String par ="",request="";
            par += username+'\001'+password;

            request += "req"+"="+URLEncoder.encode(Base64.encodeToString("snSet".getBytes(),Base64.DEFAULT), "UTF-8");
            request +="&"+"param"+"="+URLEncoder.encode(Base64.encodeToString(par.getBytes(),Base64.DEFAULT), "UTF-8");
            request +="&"+"param2"+"="+URLEncoder.encode(Base64.encodeToString(sn.getBytes(),Base64.DEFAULT), "UTF-8");

            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());
            wr.writeBytes(request);
            wr.flush();
            wr.close();

            // Get the response
            BufferedReader rd = new BufferedReader(new
                    InputStreamReader(conn.getInputStream()));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = rd.readLine()) != null)
                sb.append(line );
            rd.close();
            byte[] data =  Base64.decode(sb.toString(), Base64.DEFAULT);
            String response = new String(data, "UTF-8");

            if(!response.isEmpty()){
                list=response.split(Character.toString ((char) 0x01));
            }
        }catch(Exception e){

        }
        return list;
    }

    /**
     * doInBackground runs getList off the UI thread; onPostExecute runs on the UI thread and
     * merges the records into list.
     */
    private class getListThread extends AsyncTask<String, Void, String[]> {

        Context context;

        private getListThread(Context context) {
            this.context = context;
        }

        @Override
        protected String[] doInBackground(String... data) {
            String username = String.valueOf(data[0]);
            String password = String.valueOf(data[1]);
            return getList(username, password);
        }

        @Override
        protected void onPostExecute(final String[] results) {
            boolean error =false;
            if (results != null) {
                //update UI with result here
                for(int i =0;i<results.length;i++)
                {
                    // Empty records, such as those from two adjacent separators, are skipped.
                    if(!results[i].equals(""))
                    {
                        String[] rawData = results[i].split(Character.toString ((char) 0x01));
                        // Only records with exactly four fields are kept. A three-field record
                        // sets the error flag, but the other records are still added.
                        if(rawData.length == 4)
                        {
                            list.add(rawData);
                        }else error  = true;
                    }
                }
            }
            // The adapter and header are rebuilt even when results is null, so the count stays
            // accurate.
            adapter = new GaranziaAdapter(mContext,list);
            listView.setAdapter(adapter);
            tableHeader.setText(getString(R.string.gar_active)+": "+list.size());
            final boolean err = error;
            // onPostExecute is already on the UI thread, so this runnable executes immediately.
            runOnUiThread(new Runnable() {
                public void run() {
                    if(err)presentAlertErrConn(mContext, getString(R.string.err), getString(R.string.gar_err));
                    progress.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * serial is saved in doInBackground so onPostExecute can use it as the first field of the new
     * row.
     */
    private class addGarThread extends AsyncTask<String, Void, String[]> {

        Context context;
        String serial = null;
        private addGarThread(Context context) {
            this.context = context;
        }

        @Override
        protected String[] doInBackground(String... data) {
            String username = String.valueOf(data[0]);
            String password = String.valueOf(data[1]);
            serial  = String.valueOf(data[2]);
            return connect(username, password, serial);
        }

        @Override
        protected void onPostExecute(final String[] results) {
            if (results != null) {
                //update UI with result here
                final String error = results[0];
                // The status is compared case-insensitively. An "ok" response is expected to carry
                // at least four fields, because fields 1–3 are copied into the row after the
                // serial.
                if(error.equalsIgnoreCase("ok"))
                {
                    if(list == null) list= new ArrayList<>();
                    String[] item = new String[4];
                    item[0] = serial;
                    item[1] = results[1];
                    item[2] = results[2];
                    item[3] = results[3];
                    list.add(item);
                    adapter = new GaranziaAdapter(mContext,list);
                    listView.setAdapter(adapter);
                    tableHeader.setText(getString(R.string.gar_active)+": "+list.size());
                    progress.setVisibility(View.GONE);
                }else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String mess= null;
                            // An unrecognised status leaves mess null, and presentAlert then hides
                            // the message view.
                            if(error.equalsIgnoreCase("autherr"))            mess = getString(R.string.pw_wrong);
                            else if(error.equalsIgnoreCase("usererr"))       mess = getString(R.string.not_user);
                            else if(error.equalsIgnoreCase("notvalid"))      mess = getString(R.string.gar_notValid);
                            else if(error.equalsIgnoreCase("alreadyset"))    mess = getString(R.string.gar_alreadySet);
                            presentAlert(GaranziaActivity.this, getString(R.string.err_conn), mess);
                        }
                    });
                }

            }else{
                // A null result means connect hit an exception or got an empty response.
                presentAlertErrConn(context, getString(R.string.err_conn), getString(R.string.err_conn_mess));
            }
            // Hides the spinner on every path, including after the alert has been queued.
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * A dialog is shown only while the activity is not finishing, so none is attached to a closing
     * window. The second-button container is hidden, leaving OK, which dismisses the dialog
     * through actionDraw.
     */
    private void presentAlert(final Context context, String title, String message) {
        if(mContext != null && !mContext.isFinishing()) {
            final Dialog alert = new Dialog(context);
            alert.setContentView(R.layout.alert_dialog);
            alert.setCancelable(false);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button no = alert.findViewById(R.id.no);
            Button ok = alert.findViewById(R.id.ok);
            TextView head = alert.findViewById(R.id.title);
            TextView mex = alert.findViewById(R.id.message);
            LinearLayout liner = alert.findViewById(R.id.noLinear);
            liner.setVisibility(View.GONE);
            head.setText(title);
            if(message != null) mex.setText(message);
            else mex.setVisibility(View.GONE);
            ok.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return actionDraw(view, motionEvent, false, alert);
                }
            });
            alert.show();
        }
    }

    /**
     * Builds the same single-button dialog as presentAlert under the same finishing guard.
     */
    private void presentAlertErrConn(final Context context, String title, String message) {

        if(mContext != null && !mContext.isFinishing()) {
            final Dialog alert = new Dialog(context);
            alert.setContentView(R.layout.alert_dialog);
            alert.setCancelable(false);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button ok = alert.findViewById(R.id.ok);
            LinearLayout no = alert.findViewById(R.id.noLinear);
            TextView head = alert.findViewById(R.id.title);
            TextView mex = alert.findViewById(R.id.message);
            head.setText(title);
            if (message != null) mex.setText(message);
            else mex.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
            ok.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return actionDraw(view, motionEvent, false, alert);
                }
            });
            alert.show();
        }
    }

    /**
     * True once the finger has left the pressed button since ACTION_DOWN; shared by all dialogs.
     */
    private boolean out = false;

    /**
     * On ACTION_DOWN it records the button bounds, sets the pressed background and fades alpha
     * from 0.3 to 1 over 150 ms. On ACTION_MOVE the view-relative touch is shifted by the button's
     * left and top into parent coordinates: a button at (40, 100) touched at (10, 5) tests the
     * point (50, 105) against rect. On ACTION_UP, if the touch never left, the button fades to 0.5
     * and the dialog is dismissed when the fade ends. Returning true keeps later events coming;
     * other actions return false. Both callers pass yes as false.
     */
    private boolean actionDraw(View view, MotionEvent motionEvent, boolean yes, final Dialog alert) {
        Log.e("c","onTouch");
        switch(motionEvent.getAction() ) {
            case MotionEvent.ACTION_DOWN: {
                out = false;
                rect= new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                // setBackground exists only from API 16, so older devices keep their background
                // and get only the alpha flash.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if(yes) view.setBackground(MainActivity.getDrawableWithRadius(true, true, alert));
                    else view.setBackground(MainActivity.getDrawableWithRadius(true, false, alert));
                }
                view.setAlpha(0.3f);
                view.animate().alpha(1).setDuration(150);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {

                if (!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                    out = true;
                    view.setAlpha(1);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(Color.TRANSPARENT);
                    view.setBackground(shape);
                }else out = false;

                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!out) {
                    view.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            alert.dismiss();
                        }
                    });

                }
                return true;
            }
        }
        return false;
    }
}
