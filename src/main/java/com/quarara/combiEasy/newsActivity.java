/*
 * Shows a grid of news entries for the stored account, fetching them and one image per entry from
 * a remote endpoint. onCreate or reloadNewList starts getListThread, which calls getList off the
 * main thread; its onPostExecute splits the response into entries and starts one DownloadImageTask
 * per entry. Each download appends to listImg, and once the image count equals the entry count,
 * the text is either sent through translate_api (device language other than Italian) or the
 * loading view is hidden. The list, listImg, newsAdapter and loading fields are shared state that
 * these tasks rebuild on each step.
 */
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
import android.os.AsyncTask;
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

import com.quarara.combiEasy.adapter.NewsAdapter;
import com.quarara.combiEasy.service.translate_api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class newsActivity extends AppCompatActivity {
    GridView gridView;
    NewsAdapter newsAdapter;
    /**
     * One array per entry: index 0 is the image file name and indexes 1 and 2 are the two text
     * fields shown and translated.
     */
    List<String[]> list;
    /**
     * Bitmaps appended one per finished download, null when a download or decode fails, so its
     * size counts completed downloads rather than successful ones.
     */
    List<Bitmap> listImg;

    /**
     * Touch state for actionDraw: out becomes true once a move leaves rect, the button bounds
     * recorded on ACTION_DOWN.
     */
    private boolean out = false;
    private Rect rect;

    SharedPreferences sharedPref;
    Button back;
    DatabaseHelper helper;
    LinearLayout loading;

    /**
     * Static reference to this activity, set in onCreate and onResume and cleared in onPause, so
     * it is non-null only while the activity is in the foreground.
     */
    public static newsActivity sIstance;

    @Override
    protected void onPause() {
        super.onPause();

        sIstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIstance = this;
        // The adapter exists only after the first image download completes, so a resume before
        // that has nothing to refresh.
        if(newsAdapter != null)
        newsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if(getIntent() != null) {
            // When opened with the fromNotif extra, back opens MainActivity instead of popping
            // this activity, which stays in the back stack.
            if (getIntent().getBooleanExtra("fromNotif", false)) {
                startActivity(new Intent(newsActivity.this, MainActivity.class));
            } else {
                super.onBackPressed();
            }
        }
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);

        sIstance = this;
        gridView = (GridView)findViewById(R.id.gridview);
        back = (Button)findViewById(R.id.back);
        loading = (LinearLayout)findViewById(R.id.loading);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getIntent() != null) {
                    if (getIntent().getBooleanExtra("fromNotif", false)) {
                        startActivity(new Intent(newsActivity.this, MainActivity.class));
                    } else {
                        finish();
                    }
                }
            }
        });
        helper = new DatabaseHelper(this);

        // The loading view stays visible until the downloads or the translation finish, or until
        // the fetch returns null.
        loading.setVisibility(View.VISIBLE);
        if(helper != null) {
            ArrayList<String> acc = helper.getAccount();
            // getAccount must return at least two items: index 0 is used as the username and index
            // 1 as the password; an empty result sends the user to LoginActivity.
            if(acc.size() > 0) {
                Log.e("Account", "username: " + acc.get(0).toString());
                new getListThread(this).execute(acc.get(0).toString(), acc.get(1).toString());
            }
            else
                startActivity(new Intent(this, LoginActivity.class));
        }

    }
    /**
     * Repeats the fetch that onCreate starts; the new getListThread replaces list and listImg when
     * its result arrives.
     */
    public void reloadNewList() {

        loading.setVisibility(View.VISIBLE);
        if(helper != null) {
            ArrayList<String> acc = helper.getAccount();
            if(acc.size() > 0) {
                Log.e("Account", "username: " + acc.get(0).toString());
                new getListThread(this).execute(acc.get(0).toString(), acc.get(1).toString());
            }
            else
                startActivity(new Intent(this, LoginActivity.class));
        }

    }


    public String[] getList(String username, String password) {
        String[] list = null;
        try {

            URL url = new URL("https://www.vendor.example/public/File/software/ManualLogin.php");
            URLConnection conn = url.openConnection();
            // Both timeouts are 20000 ms, so a stalled server fails into the catch block after
            // about 20 seconds per phase.
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);

            String param = "";

            // Username and password are joined by the control character 0x01, the same separator
            // the response uses between fields.
            param += username + (char) 0x01 + password;

            // Both values are Base64-encoded and then URL-encoded; Base64.DEFAULT output may end
            // in a line break, which URLEncoder escapes instead of dropping.
            String data
                    = "req=" + URLEncoder.encode(android.util.Base64.encodeToString("getNews".getBytes(), Base64.DEFAULT), "UTF-8")
                    + "&param=" + URLEncoder.encode(android.util.Base64.encodeToString((param).getBytes(), Base64.DEFAULT), "UTF-8");

            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(data);
            wr.flush();
            wr.close();


            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();

            String line = null;
            // readLine drops line breaks, so Base64 text wrapped over several lines is joined back
            // into one string before decoding.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }

            rd.close();
            byte[] data1 = Base64.decode((sb.toString()), Base64.DEFAULT);
            String responce = new String(data1, "UTF-8");

            // An empty decoded body leaves list null, which getListThread treats like a failed
            // request.
            if (!responce.isEmpty()) {

                list = responce.split(Character.toString((char) 0x02));
            }
        } catch (Exception e) {
            // getList runs on a background thread, so the dialog has to be posted to the UI
            // thread; the method then returns null.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presentAlertErrConn(newsActivity.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                }
            });
        }
        return list;
    }

    private class getListThread extends AsyncTask<String, Void, String[]> {

        Context context;

        private getListThread(Context context) {
            this.context = context;
        }


        @Override
        protected String[] doInBackground(String... params) {

            // params[0] is the username and params[1] the password, the order used by both execute
            // calls.
            String username = String.valueOf(params[0]);
            String password = String.valueOf(params[1]);
            return getList(username, password);
        }

        @Override
        protected void onPostExecute(String[] result) {

            // Runs on the UI thread, so the list reset and the task starts here do not race with
            // the adapter.
            if (result != null) {

                // list and listImg are replaced rather than cleared, so an adapter built from the
                // old lists keeps the old data until a new adapter is set.
                list = new ArrayList<String[]>();
                listImg = new ArrayList<Bitmap>();
                for (int i = 0; i < result.length; i++) {

                    String str[] = result[i].split(Character.toString((char) 0x01), -1);
                    String img = "https://www.vendor.example/public/File/manuali/tec/newsletter/" + str[0] + ".jpg";
                    list.add(str);

                    // With AsyncTask's default serial executor these downloads run one after
                    // another in the order they are started, so listImg index i follows list index
                    // i.
                    new DownloadImageTask().execute(img);


                }


            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                    }
                });
            }

        }

    }

    private class DownloadImageTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            String str = "";
            for (int i = 0; i < list.size(); i++) {
                str += list.get(i)[1] + (char) 0x01 + list.get(i)[2];
                str += (char) 0x02;
            }
            String language = Locale.getDefault().getLanguage();
            if (!language.equals("it")) {
                // result is the listImg size after this download, so translation starts only once,
                // when the last image is counted.
                if (result == list.size()) {

                    translate_api translate = new translate_api();
                    translate.setOnTranslationCompleteListener(new translate_api.OnTranslationCompleteListener() {
                        @Override
                        public void onStartTranslation() {
                        }

                        @Override
                        public void onCompleted(String text) {
                            if (!text.isEmpty()) {
                                // Collapses the spaced variants of the markers and then splits
                                // entries on "@@@@@" and fields on "@@@", e.g. "T1 @@
                                // @B1@@@@@T2@@@B2" becomes "T1 @@@B1@@@@@T2@@@B2", giving
                                // ["T1","B1"] and ["T2","B2"] after trimming.
                                String[] list = text.replace("@ @@@@", "@@@@@").replace("@@@@ @", "@@@@@").replace("@@ @", "@@@").replace("@ @@", "@@@").split("@@@@@");

                                for (int i = 0; i < list.length; i++) {
                                    String[] str = list[i].split("@@@");
                                    // Entry i of the returned text overwrites fields 1 and 2 of
                                    // list entry i in place, so the result needs as many entries
                                    // as list, each with both fields.
                                    newsActivity.this.list.get(i)[1] = str[0].trim();
                                    newsActivity.this.list.get(i)[2] = str[1].trim();
                                }
                                // A new adapter is set so the grid shows the translated text.
                                newsAdapter = new NewsAdapter(newsActivity.this, newsActivity.this.list, listImg);
                                gridView.setAdapter(newsAdapter);
                                gridView.setOnItemClickListener(newsAdapter);
                                loading.setVisibility(View.GONE);
                            }
                            else
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        presentAlertErrConn(newsActivity.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                                    }
                                });
                        }

                        @Override
                        public void onError(Exception e) {
                            // The list stays as loaded, untranslated.
                            loading.setVisibility(View.GONE);
                            presentAlertErrConn(newsActivity.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                        }
                    });
                    translate.execute(str, "it", "en");
                }
            } else {
                // Without translation, the loading view is hidden once every image is counted.
                if (result == list.size()) {
                    loading.setVisibility(View.GONE);
                }
            }
            // Runs after every download, so the grid is rebuilt with the images received so far; a
            // later translation callback replaces this adapter again.
            newsAdapter = new NewsAdapter(newsActivity.this, list, listImg);
            gridView.setAdapter(newsAdapter);
            gridView.setOnItemClickListener(newsAdapter);
        }

        @Override
        protected Integer doInBackground(String... param) {
            String urlDisplay = param[0];
            Bitmap mIcon11 = null;
            try {

                HttpURLConnection connection = (HttpURLConnection) new URL(urlDisplay).openConnection();
                // Caches are turned off so each image is fetched from the server, not from the
                // HTTP cache.
                connection.setDefaultUseCaches(false);
                connection.setUseCaches(false);
                InputStream in = connection.getInputStream();

                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // A null bitmap is still added so the count reaches list.size() even when an image
            // fails.
            listImg.add(mIcon11);
            return listImg.size();
        }

    }

    /**
     * Touch feedback for a dialog button: every handled event returns true so the view keeps
     * getting the MOVE and UP events, and only ACTION_DOWN, ACTION_UP and ACTION_MOVE are handled.
     */
    private boolean actionDraw(View view, MotionEvent event, boolean withNo, Dialog dialog) {
        Log.e("c", "onTouch");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                out = false;
                // Bounds are in parent coordinates, which is why ACTION_MOVE adds the view's left
                // and top to the event's local x and y before the contains check.
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    if (withNo) {
                        view.setBackground(MainActivity.getDrawableWithRadius(true, true, dialog));
                    } else {
                        view.setBackground(MainActivity.getDrawableWithRadius(true, false, dialog));
                    }
                }
                // Briefly dims the button, then fades it back to full opacity over 150 ms.
                view.setAlpha(0.3f);

                view.animate().alpha(1f).setDuration(150);
                return true;
            case MotionEvent.ACTION_UP:
                // A release after the finger has left the bounds does nothing; inside the bounds,
                // the fade to 0.5 ends by finishing the activity, not only the dialog.
                if (!out) {
                    view.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            finish();
                        }
                    });
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                    out = false;
                } else {
                    // Leaving the bounds undoes the pressed look: full opacity and a transparent
                    // background.
                    out = true;
                    view.setAlpha(1f);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(android.graphics.Color.TRANSPARENT);
                    view.setBackground(shape);
                }
                return true;

        }
        return false;
    }
    private void presentAlertErrConn(Context context, String title, String content) {
        final Dialog alert = new Dialog(context);
        alert.setContentView(R.layout.alert_dialog);
        // Not cancelable, so the back key and outside taps do not dismiss it; the only way out is
        // the ok button.
        alert.setCancelable(false);
        // A transparent window background lets the layout draw its own shape.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button ok = (Button) alert.findViewById(R.id.ok);
        LinearLayout noLin = (LinearLayout)alert.findViewById(R.id.noLinear);
        TextView titleT = (TextView) alert.findViewById(R.id.title);
        TextView text = (TextView) alert.findViewById(R.id.message);
        titleT.setText(title);
        if (content != null) {
            text.setText(content);
        } else {
            text.setVisibility(View.GONE);
        }
        // The second-button row is hidden, so the dialog shows only ok.
        noLin.setVisibility(View.GONE);

        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // withNo is false because only the single ok button is shown.
                return actionDraw(v, event, false, alert);
            }
        });

        alert.show();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish() directly to apply to this exit, so
        // every finish gets the slide-out animation.
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity from this activity, including those for MainActivity and
        // LoginActivity, gets the slide-in animation.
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
