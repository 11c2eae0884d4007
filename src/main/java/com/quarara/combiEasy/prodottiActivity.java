/*
 * Shows the products of one catalog in a grid, fetched from a server using the stored account.
 * onCreate reads the title and catalog number from the intent, takes the saved username and
 * password, and runs getListThread. Its background step calls getList, which posts the request and
 * splits the decoded reply into records. Back on the UI thread, each record is split into fields,
 * filtered by device language, cleaned of language tags by langSplit, and given a
 * DownloadImageTask for its image URL. Each image task appends a bitmap to listaImg, and the one
 * whose count reaches the size of list installs ProdottiAdapter and hides the loading view; a
 * failed or malformed reply opens a one-button dialog whose button closes the screen.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.ProdottiAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class prodottiActivity extends AppCompatActivity {

    /**
     * Created only after every image download has finished, in DownloadImageTask.onPostExecute.
     */
    ProdottiAdapter mainAdapter;

    /**
     * Set in onCreate and checked before an error dialog is shown, so no dialog is opened on an
     * activity that is already finishing.
     */
    public static prodottiActivity sIstance;

    DatabaseHelper helper;
    TextView titolo;
    SharedPreferences sharedPref;

    Button back;
    Button help;

    /**
     * Stays -1 when the intent has no "prod" extra. Values above 100 switch getList to the
     * "getAcc" request and addProduct to the other field layout.
     */
    int catalog = -1;
    /**
     * Field arrays of the records kept by addProduct, in the order they were added. Its size is
     * the number of image downloads the adapter waits for.
     */
    List<String[]> list;
    /**
     * Gets one entry per finished download, null when the image could not be fetched, so its size
     * counts finished tasks.
     */
    public ArrayList<Bitmap> listaImg;

    public LinearLayout loading;

    /**
     * Touch handler for the dialog's OK button. The rect and out fields carry state from
     * ACTION_DOWN to the later events of the same gesture. Returning true for down, move and up
     * keeps the rest of the gesture coming to this listener.
     */
    private boolean actionDraw(View v, MotionEvent event, boolean no, final Dialog d) {
        Log.e("c", "onTouch");
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN: {
                out = false;
                // Bounds are in the parent's coordinates, so move events are converted the same
                // way below before they are tested.
                rect=new Rect(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());

                // View.setBackground needs API 16, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (no) {
                        v.setBackground(MainActivity.getDrawableWithRadius(true,true, d));
                    }
                    else
                    {
                        v.setBackground(MainActivity.getDrawableWithRadius(true,false, d));
                    }
                }

                // Starts dimmed and fades back to full opacity over 150 ms as press feedback.
                v.setAlpha(0.3f);
                v.animate()
                        .alpha(1f)
                        .setDuration(150);

                return true;
            }
            case MotionEvent.ACTION_MOVE: {


                // Event coordinates are relative to the view, so adding its left and top makes
                // them comparable with rect. For example, a view at left 40 touched at x 10 is
                // tested at x 50.
                if (!rect.contains(v.getLeft() + (int) event.getX(),v.getTop() + (int) event.getY()))
                {
                    // Leaving the bounds drops the pressed look and marks the gesture so that
                    // lifting the finger does nothing.
                    out = true;
                    v.setAlpha(1f);

                    GradientDrawable gradientDrawable = new GradientDrawable ();
                    gradientDrawable.setColor(Color.TRANSPARENT);

                    v.setBackground(gradientDrawable);
                }
                else
                {
                    out = false;
                }


                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Lifting inside the bounds fades to half opacity and, when that animation ends,
                // finishes the activity itself, not only the dialog.
                if (!out) {
                    v.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            finish();

                        }
                    });
                }

                return true;
            }
        }

        return false;
    }

    private Rect rect;
    private boolean out = false;

    /**
     * The dialog cannot be cancelled with back or an outside touch, and the second button row is
     * hidden, so OK is the only way out. A null message hides the message view.
     */
    private void presentAlertErrConn(String title, String mess)
    {
        final Dialog alertDialog = new Dialog(this);

        alertDialog.setContentView(R.layout.alert_dialog);

        alertDialog.setCancelable(false);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button ok = alertDialog.findViewById(R.id.ok);
        LinearLayout no = alertDialog.findViewById(R.id.noLinear);
        TextView tit = alertDialog.findViewById(R.id.title);
        TextView mes = alertDialog.findViewById(R.id.message);

        tit.setText(title);

        if (mess != null)
            mes.setText(mess);
        else
            mes.setVisibility(View.GONE);

        no.setVisibility(View.GONE);

        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return actionDraw(v,event,false, alertDialog);
            }
        });

        alertDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prodotti_activity);

        sIstance = this;

        gridView = findViewById(R.id.gridview);

        back = findViewById(R.id.back);
        help = findViewById(R.id.help);

        titolo = findViewById(R.id.title);

        loading = findViewById(R.id.loading);

        String nomecapitolo = getIntent().getStringExtra("title");
        titolo.setText(nomecapitolo);

        // Passed on as text to getList, which parses it back to a number to choose the request.
        catalog = getIntent().getIntExtra("prod", -1);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when no type has been saved. The comparison starts from the literal, so no null
        // check is needed, and it ignores case.
        String type = sharedPref.getString("type", null);

        if ("privato".equalsIgnoreCase(type))
        {
            help.setVisibility(View.GONE);
        }


        helper = new DatabaseHelper(this);

        if (helper != null) {

            // Expected layout: index 0 is the username and index 1 the password. With an empty
            // list the login screen is opened instead and no request is made.
            ArrayList<String> account = helper.getAccount();

            if (account.size() > 0) {

                String username = account.get(0);
                String password = account.get(1);

                Log.e("Account", "username: " + username);

                new getListThread(this).execute(username, password, String.valueOf(catalog));
            }
            else
                startActivity(new Intent(this, LoginActivity.class));
        }


        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(prodottiActivity.this, PreventivoActivity.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    GridView gridView;

    /**
     * Network load of the product records. The background step only calls getList, and all result
     * handling runs on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class getListThread extends AsyncTask<String, Void, String[]> {
        Context context;

        private getListThread(Context context) {
            this.context = context;
        }

        @Override
        protected String[] doInBackground(String... params) {

            String username = String.valueOf(params[0]);
            String password = String.valueOf(params[1]);
            String catalog = String.valueOf(params[2]);
            return getList(username, password,catalog);
        }

        @Override
        protected void onPostExecute(final String[] records) {
            // getList returns null both on any exception and on an empty reply, so this branch
            // covers connection errors and empty answers alike.
            if (records == null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sIstance != null && !sIstance.isFinishing()) {
                            presentAlertErrConn(getString(R.string.err_conn),getString(R.string.err_conn_mess));
                        }
                    }
                });

                return;
            }

            // Both lists are recreated here, before any image task is started, because those tasks
            // read and append to them.
            list = new ArrayList<>();
            listaImg = new ArrayList<>();

            for (int i = 0; i < records.length; i++) {
                if (records[i].equals("")) {
                    continue;
                }
                // Character 1 separates fields. The -1 limit keeps trailing empty fields, so field
                // indexes stay fixed.
                String[] tmp = records[i].split(Character.toString((char) 1), -1);

                if (tmp.length > 1)
                {
                    {
                        // Italian devices keep every record. Other languages keep only records
                        // whose first field has an "[:en]" section.
                        if (Locale.getDefault().getLanguage().equals("it")) {

                            addProduct(records[i]);
                        }
                        else
                        {

                            if (tmp[0].contains("[:en]"))
                            {
                                addProduct(records[i]);
                            }
                        }
                    }


                }
                else
                {
                    // A record with a single field is treated as a bad reply, and the dialog opens
                    // once for each such record.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sIstance != null && !sIstance.isFinishing()) {
                                presentAlertErrConn(getString(R.string.err_conn),getString(R.string.err_conn_mess));
                            }
                        }
                    });

                }
            }
            // With nothing kept, no image task runs, so the loading view would otherwise never be
            // hidden.
            if (list.size()==0){
                loading.setVisibility(View.GONE);
            }
        }

        /**
         * There are two field layouts, and field 1 is the image URL in both. Above catalog 100,
         * fields 0, 2 and 4 are localized and field 4 is checked; otherwise fields 2, 3 and 5 are
         * localized and field 5 is checked. A record is kept, and its image requested, only if the
         * checked text holds at least one ASCII letter.
         */
        private void addProduct(String item) {
            String[] tmp = item.split(Character.toString((char) 1), -1);
            if (catalog > 100) {
                tmp[0] = langSplit(tmp[0].replace("[:]", ""));
                tmp[2] = langSplit(tmp[2]);
                // Adds a space after every period, so "Uno.Due" becomes "Uno. Due".
                tmp[4] = langSplit(tmp[4].replace(".", ". "));

                String verifica = tmp[4].replace("\n", "").replace("\r","").trim();

                // matches must cover the whole string, and "." does not match line terminators by
                // default. That is why \n and \r are removed first; otherwise multi-line text
                // would fail the check.
                if (verifica.matches(".*[a-zA-Z]+.*")) {
                    new DownloadImageTask().execute(tmp[1]);
                    list.add(tmp);
                }
            }

            else {
                tmp[2] = langSplit(tmp[2]);
                tmp[3] = langSplit(tmp[3]);
                tmp[5] = langSplit(tmp[5].replace(".", ". "));

                String verifica = tmp[5].replace("\n", "").replace("\r","");

                if (verifica.matches(".*[a-zA-Z]+.*")) {
                    new DownloadImageTask().execute(tmp[1]);
                    list.add(tmp);
                }
            }
        }


        /**
         * Keeps the section of a multi-language text that fits the device language. Sections are
         * opened by tags such as "[:en]" and closed by "[:]". In each loop, k advances in step
         * with i, so both name the same position.
         */
        private String langSplit(String descr) {
            // Italian: drop "[:it]", then cut at the first remaining "[:]" or "[:xx]" tag. The
            // example gives "Porta".
            if (Locale.getDefault().getLanguage().equals("it")) {
                if (descr.contains("[:it]"))
                    descr = descr.replace("[:it]", "");
                if (descr.contains("[:")) {
                    int k = 0;
                    loop:
                    for (int i = 0; i < descr.length(); i++) {
                        // A tag is recognised as '[' followed by ':' with ']' either two or four
                        // characters on, which matches "[:]" or a two-letter code.
                        if (descr.charAt(i) == '[' && descr.charAt(k + 1) == ':' && (descr.charAt(k + 2) == ']' || descr.charAt(k + 4) == ']')) {
                            descr = descr.substring(0, k);
                            break loop;
                        }
                        k++;
                    }
                }
                return descr;
            }
            else {
                // Example: "[:it]Porta[:en]Door[:]" loses "[:it]" to give "Porta[:en]Door[:]". The
                // "[:en]" at 5 sets p to 10, and the "[:]" at 14 cuts the text to "Door[:]". The
                // second loop then cuts at its "[:]" to give "Door".
                descr = descr.replace("[:it]","");
                if (descr.contains("[:en]")) {
                    int k=0, p=-1;
                    loop:
                    for(int i=0; i<descr.length(); i++) {
                        // A "[:de]" tag also ends the English section. If no "[:en]" came before
                        // it, the text is left unchanged for the second loop.
                        if (descr.charAt(i) == '[' && descr.charAt(k + 1) == ':' && descr.charAt(k + 2) == 'd' && descr.charAt(k + 3) == 'e' && descr.charAt(k + 4) == ']') {
                            if(p!=-1)
                                descr = descr.substring(p);
                            break loop;
                        }
                        // p marks the first character after the latest "[:en]" tag.
                        if (descr.charAt(i) == '[' && descr.charAt(k + 1) == ':' && descr.charAt(k + 2) == 'e' && descr.charAt(k + 3) == 'n' && descr.charAt(k + 4) == ']') {
                            p = k + 5;
                        }
                        else if (descr.charAt(i) == '[' && descr.charAt(k + 1) == ':' && descr.charAt(k + 2) == ']') {
                            if (p != -1)
                                descr = descr.substring(p);
                            break loop;
                        }
                        k++;
                    }
                }

                // Cuts at the first remaining "[:]" or two-letter tag, so only the text before it
                // is returned.
                if (descr.contains("[:")) {
                    int k = 0;
                    loop:
                    for (int i = 0; i < descr.length(); i++) {
                        if (descr.charAt(i) == '[' && descr.charAt(k + 1) == ':' && descr.charAt(k + 2) == ']') {
                            descr = descr.substring(0, k);
                            break loop;
                        }
                        if (descr.charAt(i) == '[' && descr.charAt(k + 1) == ':' && descr.charAt(k + 4) == ']') {
                            descr = descr.substring(0, k);
                            break loop;
                        }
                        k++;
                    }
                }
                return descr;
            }
        }
    }

    /**
     * Fetches one image. By default, AsyncTask.execute runs tasks one after another on the shared
     * serial executor, so bitmaps are appended in the same order as list.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadImageTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);

            // doInBackground returned the size of listaImg after its own append. Since every kept
            // record started a task and failures still append, the final download is the one that
            // reaches the size of list and installs the adapter.
            if (count == list.size()) {
                mainAdapter = new ProdottiAdapter(getApplicationContext(), list, catalog);
                gridView.setAdapter(mainAdapter);
                loading.setVisibility(View.GONE);
            }
        }

        @Override
        protected Integer doInBackground(String... addr) {
            String url = addr[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(url).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // Null is appended on failure so that the count still reaches the size of list.
            listaImg.add(mIcon11);

            return listaImg.size();
        }


    }

    /**
     * Posts three form fields, each Base64-encoded and then URL-encoded. req is "getAcc" above
     * catalog 100 and "getProd" otherwise, param joins username and password with character 1, and
     * param2 is the catalog. The reply is Base64 text whose decoded UTF-8 form holds records
     * separated by character 2. Returns null on an empty reply or any exception.
     */
    public String[] getList(String username, String password, String catalog) {
        String[] list = null;
        try {
            URL url = new URL("https://www.vendor.example/public/File/software/ManualLogin.php");

            URLConnection connection = url.openConnection();
            // Both timeouts are 20 seconds.
            connection.setReadTimeout(20000 /* milliseconds */);
            connection.setConnectTimeout(20000 /* milliseconds */);
            String body = "";
            String req = (Integer.parseInt(catalog) > 100?"getAcc":"getProd");
            String param = username + (char) 1 + password;

            body = "req=" + URLEncoder.encode(Base64.encodeToString((req).getBytes(), Base64.DEFAULT), "UTF-8") +
                    "&param=" + URLEncoder.encode(Base64.encodeToString((param).getBytes(), Base64.DEFAULT), "UTF-8") +
                    "&param2=" + URLEncoder.encode(Base64.encodeToString((catalog).getBytes(), Base64.DEFAULT), "UTF-8");

            // Enables sending a request body; for an HTTP connection this makes the request a
            // POST.
            connection.setDoOutput(true);
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            writer.writeBytes(body);
            writer.flush();
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so the Base64 lines are joined into one string
                // before decoding.
                stringBuilder.append(line);
            }
            reader.close();
            String base64 = stringBuilder.toString();
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            if(!text.isEmpty())
                list = text.split(Character.toString((char) 2));

        } catch (Exception e) {

        }
        return list;
    }


    @Override
    public void finish() {
        // finish and startActivity are both overridden so that every exit from this screen, and
        // every launch from it, uses the slide animations below.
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

}
