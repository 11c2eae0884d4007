/*
 * Shows the signed-in account's remote records in a grid and lets the user download the selected
 * one as a PDF or delete it on the server. onResume starts getListThread, whose background step
 * getList fetches every record and whose UI step fills completeList and builds the
 * VisualizzaPrevAdapter. The apri button runs openPrev, getSinglePrevThread and connect; the
 * rimuovi button opens a confirmation dialog whose buttons go through actionDraw, then
 * removeFromDb and removeConnect. Each request is a POST of form fields whose values are Base64-
 * then URL-encoded, and each reply is Base64 text whose decoded fields are split by char 1 and
 * records by char 2. The visibility of progress doubles as a busy flag, and the static sIstance,
 * cleared in onPause, gates dialogs and post-animation actions.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.core.content.FileProvider;

import com.quarara.combiEasy.adapter.VisualizzaPrevAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

public class VisualizzaPreventivi extends AppCompatActivity {
    GridView listView;
    VisualizzaPrevAdapter adapter = null;
    DatabaseHelper helper;
    Button back;
    Button apri;
    Button rimuovi;
    public LinearLayout bottomView;
    /**
     * Rows shown in the grid, each a record split on char 1; field 0 identifies the record for
     * download and removal, fields 1 and 2 form the PDF file name. onResume replaces it with an
     * empty list, getListThread fills it, and removeFromDb drops rows from it.
     */
    public ArrayList<String[]> completeList;
    public EditText searchText;
    /**
     * True while the search box holds any text; set by the text watcher and cleared in onResume.
     */
    public boolean searching = false;
    ProgressBar progress;
    /**
     * Points at this activity while it is in the foreground: set in onCreate and onResume, nulled
     * in onPause. Callbacks check it, together with isFinishing, before showing dialogs or acting
     * after an animation, so nothing is shown while the screen is paused or closing.
     */
    public static VisualizzaPreventivi sIstance = null;
    public TextView progressText;
    public TextView headerEffettuati;
    public TextView headerIncorso;
    public TextView headerAccettati;
    /**
     * Bounds of the dialog button currently pressed, in its parent's coordinates; written on
     * ACTION_DOWN and read on ACTION_MOVE inside actionDraw.
     */
    private Rect rect;
    /**
     * Set by actionDraw when the finger drags outside rect, so that releasing there does not
     * trigger the button.
     */
    private boolean out = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visualizza_prev_activity);
        // Set here as well as in onResume so that sIstance is non-null as soon as the views exist.
        sIstance = this;

        back = findViewById(R.id.back);
        searchText = findViewById(R.id.search);
        progress = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        listView = findViewById(R.id.tableView);
        headerEffettuati = findViewById(R.id.headerEffettuati);
        headerIncorso = findViewById(R.id.headerInCorso);
        headerAccettati = findViewById(R.id.headerAccettati);
        helper = new DatabaseHelper(this);
        apri = findViewById(R.id.apri);
        rimuovi = findViewById(R.id.rimuovi);
        bottomView = findViewById(R.id.bottomView);




        // Only the searching flag and a refresh are driven from here; adapter stays null until the
        // first list reply arrives, hence the null check.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }

            @Override
            public void afterTextChanged(Editable s){
                if (s.length() > 0) {
                    searching = true;

                } else {
                    searching = false;

                }
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }

        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // Press and release give visual feedback: ACTION_DOWN shrinks the button to 95% and dims
        // it, and ACTION_UP restores it and opens the selected record only if the finger is
        // released inside the bounds captured at press time.
        apri.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                Log.e("c", "onTouch");
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // getLeft/getTop/getRight/getBottom are relative to the parent, so the
                        // event's view-local coordinates must be offset by left and top before
                        // they are tested against this rect.
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                        view.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (sIstance != null && !sIstance.isFinishing()) {
                                    apri.setAlpha(0.5f);

                                }
                            }
                        });
                        // Consuming ACTION_DOWN is what makes the view receive the matching
                        // ACTION_UP.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                        // The action runs only after the restore animation ends, so the user sees
                        // the button pop back before anything opens.
                        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (sIstance != null && !sIstance.isFinishing()) {
                                    // Example: a button at left 100, top 50, right 300 released at
                                    // local x 30, y 10 tests the point (130, 60), which lies
                                    // inside, so openPrev runs; a release at local x 250 tests
                                    // 350, outside, and only the alpha is restored.
                                    if (!rect.contains(view.getLeft() + x, view.getTop() + y)) {

                                        apri.setAlpha(1.0f);

                                    } else {
                                        apri.setAlpha(1.0f);
                                        openPrev();
                                    }
                                }
                            }
                        });
                        return true;

                }
                return false;
            }
        });

        // Same press feedback as apri; a release inside the button opens the removal confirmation
        // with a title and no message.
        rimuovi.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                Log.e("c", "onTouch");
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                        view.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                rimuovi.setAlpha(0.5f);
                            }
                        });
                        return true;

                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (!rect.contains(view.getLeft() + x, view.getTop() + y)) {

                                    rimuovi.setAlpha(1.0f);

                                } else {
                                    rimuovi.setAlpha(1.0f);
                                    showAllertRemoveAll(VisualizzaPreventivi.this, getString(R.string.remove_prev), null);
                                }
                            }
                        });
                        return true;

                }
                return false;
            }
        });


    }

    /**
     * Starts a download only when progress is hidden, so nothing starts while the list is still
     * loading or another download or removal is running, and only when the adapter reports a
     * selection, with -1 meaning none.
     */
    private void openPrev(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (progress.getVisibility() == View.GONE) {
            if (adapter.getSelectedIndex() != -1) {
                progress.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                ArrayList<String> account = helper.getAccount();
                String utenteCombi = account.get(0).toString() + (char) 1 + account.get(1).toString();
                String p_iva = prefs.getString("p_iva", null);
                String currentPrev = adapter.getSelectedInfo()[0];
                String nome = adapter.getSelectedInfo()[1];
                String data = adapter.getSelectedInfo()[2];
                // The second argument joins the p_iva preference and the record's field 0 with
                // char 1; nome and data are kept by the task only to name the saved file.
                new getSinglePrevThread(this, nome, data).execute(new String[]{utenteCombi, p_iva + (char) 1 + currentPrev});

            }
        }
    }

    /**
     * finish and startActivity are overridden so every navigation to or from this screen plays the
     * slide transitions, with exit sliding the opposite way to enter.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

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

    /**
     * Runs connect on a background thread; onPostExecute then runs on the UI thread to save the
     * returned PDF bytes and hand the file to a viewer. A null response means connect has already
     * posted an error dialog, so only the spinner is hidden.
     */
    private class getSinglePrevThread extends AsyncTask<String, Void, byte[]>{
        Context context;
        String nome;
        String data;
        private getSinglePrevThread(Context context, String nome, String data){
            this.context = context;
            this.nome = nome;
            this.data = data;
        }
        @Override
        protected byte[] doInBackground(String... props){
            String utenteCombi = String.valueOf(props[0]);
            String parameters = String.valueOf(props[1]);
            return connect(utenteCombi, parameters);
        }

        @Override
        protected void onPostExecute(byte[] response){
            // Example: nome "Offer " and data "A1" give "Offer (A1).pdf".
            String prevName = nome.trim()+" ("+data+").pdf";
            // Files go in a subfolder of the external cache directory; the mkdir result is not
            // checked.
            File f = new File(context.getExternalCacheDir(),"mydir");
            if (!f.exists())
                f.mkdir();
            if (response != null) {
                File prevFile = null;
                try {
                    prevFile = new File(f, prevName);
                    // Opening with append false overwrites an earlier download with the same name
                    // instead of extending it.
                    FileOutputStream stream = new FileOutputStream(prevFile, false);
                    stream.write(response);
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    Log.e("err", e.getMessage());
                }
                if (prevFile != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is shared through FileProvider with a read grant so that an outside
                    // PDF viewer can open a file private to this app; the authority string has to
                    // match a provider the app declares, otherwise getUriForFile throws.
                    intent.setDataAndType(FileProvider.getUriForFile(context, "com.quarara.combimanual.fileprovider", prevFile), "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            }
            // Hiding the spinner in every case reopens the gate in openPrev.
            progressText.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);

        }
    }

    /**
     * The screen reloads on every resume: the search is cleared, the bottom bar is hidden, the
     * spinner is shown and a fresh empty completeList is filled by getListThread. Without a stored
     * account LoginActivity is started instead.
     */
    @Override
    protected void onResume(){
        super.onResume();
        sIstance = this;

        searchText.setText(null);
        searching = false;
        bottomView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // A new list on each resume keeps rows from being appended twice when the user comes back
        // to this screen.
        completeList = new ArrayList<>();


        if(helper != null){
            ArrayList<String> account = helper.getAccount();
           if(account.size() > 0) {
               Log.e("Account", "username: "+account.get(0).toString());
               new getListThread(this).execute(new String[]{account.get(0).toString(), account.get(1).toString()});
           }
           else{
               Intent intent = new Intent(this, LoginActivity.class);
               startActivity(intent);
           }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // With sIstance null, replies that arrive while paused skip their dialogs and
        // post-animation actions.
        sIstance = null;
    }

    /**
     * Runs on a background thread. It POSTs the command "getAllPrev", the credentials and p_iva,
     * and returns the decoded reply split into records, or null when the reply is empty or any
     * step throws. On an exception a connection-error dialog is posted to the UI thread.
     */
    public String[] getList(String nomeUtente, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String p_iva = prefs.getString("p_iva", null);
        try {
            URL requestUrl = new URL("https://www.alarm-vendor.example/public/File/software/ManualLogin.php");
            URLConnection connection = requestUrl.openConnection();
            // Timeouts are 20 s for the list, 120 s for a single PDF in connect and 60 s for
            // removal.
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            String getallPrevCommand = "getAllPrev";
            String utenteCombi = nomeUtente + (char) 1 + password;
            // Base64.DEFAULT output contains '+', '/', '=' and a trailing newline, so each value
            // is URL-encoded as well; the server recovers the exact Base64 text after form
            // decoding.
            String data = "req=" + URLEncoder.encode(android.util.Base64.encodeToString(getallPrevCommand.getBytes(), android.util.Base64.DEFAULT), "UTF-8") + "&param=" + URLEncoder.encode(android.util.Base64.encodeToString(utenteCombi.getBytes(), android.util.Base64.DEFAULT), "UTF-8") + "&p_iva=" + URLEncoder.encode(android.util.Base64.encodeToString(p_iva.getBytes(), android.util.Base64.DEFAULT), "UTF-8");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(data);
            wr.flush();
            wr.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            String inputStr;
            // readLine drops line breaks; because Base64 with DEFAULT wraps its lines, joining
            // them with nothing in between gives back one continuous Base64 string to decode.
            while ((inputStr = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }
            bufferedReader.close();
            byte[] decodedData = android.util.Base64.decode(stringBuilder.toString(), android.util.Base64.DEFAULT);
            String out = new String(decodedData, "UTF-8");

            // records are separated by char 2
            if(!out.isEmpty()){
                return out.split(Character.toString((char) 2));
            }

            return null;

        } catch (Exception e) {
            // This method runs off the UI thread, so the dialog has to be posted back to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presentAlertErrConn(VisualizzaPreventivi.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                }
            });
            return null;
        }


    }

    /**
     * Runs on a background thread and POSTs the command "getPrev" with the credentials as param
     * and "p_iva, char 1, record id" as param2. It returns the PDF bytes, or null after posting an
     * error dialog: showPrevErr for an empty reply or one without the marker, presentAlertErrConn
     * when any step throws.
     */
    public byte[] connect(String utenteCombi, String parameters){
        try {
            URL requestUrl = new URL("https://www.alarm-vendor.example/public/File/software/ManualLogin.php");
            URLConnection connection = requestUrl.openConnection();
            connection.setReadTimeout(120000);
            connection.setConnectTimeout(120000);
            String getPrevCommand = "getPrev";
            String data = "req=" + URLEncoder.encode(android.util.Base64.encodeToString(getPrevCommand.getBytes(), android.util.Base64.DEFAULT), "UTF-8") + "&param=" + URLEncoder.encode(android.util.Base64.encodeToString(utenteCombi.getBytes(), android.util.Base64.DEFAULT), "UTF-8")+ "&param2=" +URLEncoder.encode(android.util.Base64.encodeToString(parameters.getBytes(), android.util.Base64.DEFAULT), "UTF-8");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(data);
            wr.flush();
            wr.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }
            bufferedReader.close();
            byte[] decodedData = android.util.Base64.decode(stringBuilder.toString(), android.util.Base64.DEFAULT);
            String out = new String(decodedData, "UTF-8");
            if(!stringBuilder.toString().isEmpty()) {

                // a valid response carries the encoded "authok" marker in front of the encoded PDF
                if (stringBuilder.toString().contains(android.util.Base64.encodeToString("authok".getBytes(), android.util.Base64.DEFAULT).trim())) {
                    // "authok" is 6 bytes and encodes to exactly 8 Base64 characters with no '='
                    // padding. The marker therefore fills whole 4-character groups, and once it is
                    // removed the remaining text decodes on its own into the file bytes.
                    return android.util.Base64.decode(stringBuilder.toString().replace(android.util.Base64.encodeToString("authok".getBytes(), android.util.Base64.DEFAULT).trim(), ""), android.util.Base64.DEFAULT);
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showPrevErr(VisualizzaPreventivi.this);

                        }
                    });
                    return null;
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showPrevErr(VisualizzaPreventivi.this);

                    }
                });

                return null;
            }

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presentAlertErrConn(VisualizzaPreventivi.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                }
            });
            return null;
        }
    }

    /**
     * Runs on a background thread and POSTs the command "removePrev" with the credentials, the
     * record id as param2 and p_iva under the field name "piva". It returns the decoded reply,
     * null if it is empty, or null after a connection-error dialog when any step throws;
     * removeFromDb treats only "ok" as success.
     */
    public String removeConnect(String utenteCombi, String prevName){
        try {
            URL requestUrl = new URL("https://www.alarm-vendor.example/public/File/software/ManualLogin.php");
            URLConnection connection = requestUrl.openConnection();
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String p_iva = prefs.getString("p_iva", null);
            String removePrevCommand = "removePrev";
            String data = "req=" + URLEncoder.encode(android.util.Base64.encodeToString(removePrevCommand.getBytes(), android.util.Base64.DEFAULT), "UTF-8") + "&param=" + URLEncoder.encode(android.util.Base64.encodeToString(utenteCombi.getBytes(), android.util.Base64.DEFAULT), "UTF-8")+ "&param2=" +URLEncoder.encode(android.util.Base64.encodeToString(prevName.getBytes(), android.util.Base64.DEFAULT), "UTF-8")
                    + "&piva=" + URLEncoder.encode(android.util.Base64.encodeToString(p_iva.getBytes(), android.util.Base64.DEFAULT), "UTF-8");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(data);
            wr.flush();
            wr.close();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }
            bufferedReader.close();
            byte[] decodedData = android.util.Base64.decode(stringBuilder.toString(), android.util.Base64.DEFAULT);
            String out = new String(decodedData, "UTF-8");
            if(!out.isEmpty()){
                return out;
            }
            else
                return null;

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presentAlertErrConn(VisualizzaPreventivi.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                }
            });
            return null;
        }
    }

    /**
     * Background step fetches via getList; the UI step turns each non-empty record into a row by
     * splitting it on char 1. It then installs a new adapter on the grid and hides the spinner
     * whether or not anything arrived.
     */
    private class getListThread extends AsyncTask<String, Void, String[]>{
        Context context;

        private getListThread(Context context){
            this.context = context;
        }

        @Override
        protected String[] doInBackground(String... props){
            String nomeUtente = String.valueOf(props[0]);
            String password = String.valueOf(props[1]);
            return getList(nomeUtente, password);
        }

        @Override
        protected void onPostExecute(String[] results){
            if (results != null){
                for(int i = 0; i < results.length; i++) {
                    if(!results[i].equals("")) {
                        String[] singleResult = results[i].split(Character.toString((char) 1));
                        completeList.add(singleResult);
                    }

                }
                // The rows are shown in reverse of the server's order: records A, B, C are listed
                // C, B, A.
                Collections.reverse(completeList);
                adapter = new VisualizzaPrevAdapter(getApplicationContext(), completeList);
                listView.setAdapter(adapter);
                // The adapter also receives item clicks; openPrev and the removal read the
                // selection back through getSelectedIndex and getSelectedInfo.
                listView.setOnItemClickListener(adapter);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once.
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Background step calls removeConnect. On an "ok" reply the UI step slides the bottom bar out,
     * drops the record from completeList and from the default preferences, and resets and
     * refreshes the adapter.
     */
    private class removeFromDb extends AsyncTask<String, Void, String>{
        Context context;
        String prevToRemove;
        private removeFromDb(Context context, String prevToRemove){
            this.context = context;
            this.prevToRemove = prevToRemove;
        }

        @Override
        protected String doInBackground(String... props){
            String utenteCombi = String.valueOf(props[0]);
            String prevName = String.valueOf(props[1]);
            return removeConnect(utenteCombi, prevName);
        }

        @Override
        protected void onPostExecute(String result){
            // Comparing from the literal lets a null result, from an error or an empty reply,
            // count simply as failure. The progress bar is hidden either way.
            progress.setVisibility(View.GONE);
            if("ok".equalsIgnoreCase(result)) {
                // The bar moves down by 140 pixels while fading; the end listener then fixes the
                // final values and sets it GONE so it no longer takes touches.
                bottomView.animate().translationY(140).alpha(0.0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bottomView.setAlpha(0.0f);
                        bottomView.setTranslationY(140);
                        bottomView.setVisibility(View.GONE);
                    }
                });

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VisualizzaPreventivi.this);
                SharedPreferences.Editor edit = prefs.edit();
                // Rows are matched on field 0 ignoring case, and the record id is also removed as
                // a preference key.
                for(int i = 0; i < completeList.size(); i++){
                    if(completeList.get(i)[0].equalsIgnoreCase(prevToRemove)){
                        completeList.remove(i);
                        edit.remove(prevToRemove);
                    }
                }
                edit.apply();
                adapter.reset();
                adapter.notifyDataSetChanged();


            }
        }
    }

    /**
     * Shared touch handler for the buttons of every custom dialog here. no is true only for the
     * confirmation dialog's cancel button, and remove is true only for buttons of the removal
     * dialog. A release counts only if the last ACTION_MOVE left the finger inside the bounds
     * captured on ACTION_DOWN.
     */
    private boolean actionDraw(View view, MotionEvent motionEvent, boolean no, final Dialog alert, final boolean remove){

        Log.e("c", "onTouch");
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                out = false;
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                // View.setBackground exists only from API 16, so older devices skip the pressed
                // background and only see the alpha flash.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if(no)
                        view.setBackground(MainActivity.getDrawableWithRadius(true, true, alert));
                    else
                        view.setBackground(MainActivity.getDrawableWithRadius(true, false, alert));
                }
                view.setAlpha(0.3f);
                view.animate().alpha(1.0f).setDuration(150);
                return true;

            case MotionEvent.ACTION_UP:
                // After a drag outside, releasing does nothing and the dialog stays open until the
                // user presses again.
                if(!out) {
                    view.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (sIstance != null && !sIstance.isFinishing()) {
                                // Only the confirm button of the removal dialog sends a request;
                                // the cancel button and the single button of the error dialogs
                                // just dismiss.
                                if (!no && remove) {
                                    // Showing the spinner also blocks openPrev until removeFromDb
                                    // hides it again.
                                    progress.setVisibility(View.VISIBLE);
                                    ArrayList<String> account = helper.getAccount();
                                    String utenteCombi = account.get(0).toString() + (char) 1 + account.get(1).toString();
                                    String selectedPrevName = adapter.getSelectedInfo()[0];
                                    // The selected row's field 0 is both the task's key for
                                    // pruning completeList and the record id sent to the server.
                                    if (selectedPrevName != null) {
                                        new removeFromDb(VisualizzaPreventivi.this, selectedPrevName).execute(new String[]{utenteCombi, selectedPrevName});
                                    }
                                }
                                alert.dismiss();
                            }
                        }
                    });
                }


                return true;

            case MotionEvent.ACTION_MOVE:

                // Same parent-coordinate test as the apri button; leaving the bounds clears the
                // pressed background to transparent, and coming back only resets out.
                if(!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())){
                    out = true;
                    view.setAlpha(1.0f);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(Color.TRANSPARENT);
                    view.setBackground(shape);

                }
                else {
                    out = false;
                }

                return true;


        }
        return false;
    }

    /**
     * Builds the single-button alert from alert_dialog: noLinear is hidden, and a null message
     * hides the message view. The dialog cannot be cancelled, so only ok closes it, and its window
     * background is made transparent so only the layout's own drawing shows. Nothing is shown
     * unless the activity is in the foreground and not finishing.
     */
    private void presentAlertErrConn(final Context context, String title, String message){
        if (sIstance != null && !sIstance.isFinishing()) {
            final Dialog alert = new Dialog(context);
            alert.setContentView(R.layout.alert_dialog);
            alert.setCancelable(false);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button ok = (Button) alert.findViewById(R.id.ok);
            LinearLayout noLinear = (LinearLayout) alert.findViewById(R.id.noLinear);
            TextView titleText = (TextView) alert.findViewById(R.id.title);
            TextView messageText = (TextView) alert.findViewById(R.id.message);
            titleText.setText(title);
            if (message != null)
                messageText.setText(message);
            else
                messageText.setVisibility(View.GONE);
            noLinear.setVisibility(View.GONE);

            ok.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    return actionDraw(view, motionEvent, false, alert, false);
                }
            });

            alert.show();
        }
    }



/**
 * Same single-button layout as presentAlertErrConn, with the title and message fixed to the
 * generic error and the download-error strings.
 */
private void showPrevErr(final Context context){
    if (sIstance != null && !sIstance.isFinishing()) {
        final Dialog alert = new Dialog(context);
        alert.setContentView(R.layout.alert_dialog);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button ok = (Button) alert.findViewById(R.id.ok);
        LinearLayout noLinear = (LinearLayout) alert.findViewById(R.id.noLinear);
        TextView title = (TextView) alert.findViewById(R.id.title);
        TextView message = (TextView) alert.findViewById(R.id.message);
        title.setText(context.getString(R.string.err));
        message.setText(context.getString(R.string.error_prev));
        noLinear.setVisibility(View.GONE);

        ok.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return actionDraw(view, motionEvent, false, alert, false);
            }
        });

        alert.show();
    }


}

    /**
     * Confirmation dialog with both no and ok; the rimuovi button passes a null message, so only
     * the title is shown. Both buttons dismiss through actionDraw, and only ok triggers the
     * removal.
     */
    private void showAllertRemoveAll(final Context context, String title, String message){
        if (sIstance != null && !sIstance.isFinishing()) {

            final Dialog alert = new Dialog(context);
            alert.setContentView(R.layout.alert_dialog);
            alert.setCancelable(false);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button no = (Button) alert.findViewById(R.id.no);
            Button ok = (Button) alert.findViewById(R.id.ok);
            TextView titleText = (TextView) alert.findViewById(R.id.title);
            TextView messageText = (TextView) alert.findViewById(R.id.message);
            titleText.setText(title);
            if (message != null)
                messageText.setText(message);
            else
                messageText.setVisibility(View.GONE);


            no.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    return actionDraw(view, motionEvent, true, alert, true);
                }
            });


            ok.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    return actionDraw(view, motionEvent, false, alert, true);
                }
            });

            alert.show();
        }
    }
}
