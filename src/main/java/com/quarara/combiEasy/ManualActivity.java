/*
 * Looks up a product code typed by the user or left in barcodeString, and shows the manual link,
 * image, tutorial link and code details returned by a remote endpoint. A search tap normalizes the
 * code and starts downloadThread with the stored account credentials. Its doInBackground calls
 * connect for a blocking POST, and onPostExecute dispatches on the first reply field to fill the
 * views or raise an alert. The static mContext is set in onCreate and onResume and cleared in
 * onPause, and every dialog and animation callback checks it before touching the UI. manualURL and
 * tutorialStringURL are written by the reply handler and read later by the touch handlers that
 * open them.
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
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

public class ManualActivity extends AppCompatActivity {
    /**
     * Supplies the stored account through getAccount; entries 0 and 1 are sent as username and
     * password.
     */
    DatabaseHelper helper;
    LinearLayout infoView;
    LinearLayout manualView;
    LinearLayout tutoView;
    LinearLayout hidden_layout;
    EditText searchText;
    Button search;
    Button barcodeBtn;
    Button help;
    /**
     * Static, so a value survives between activity instances; it is consumed and cleared in
     * onResume and reset in onCreate.
     */
    static String barcodeString;
    TextView matricola;
    TextView cod_prod;
    TextView cod_scheda;
    TextView mese;
    TextView anno;
    TextView vsw;
    TextView label_main;
    ProgressBar progress;

    ImageView imageView;
    /**
     * Non-null only while this activity is resumed, so callbacks that fire after onPause or during
     * finishing return early instead of showing dialogs or changing views.
     */
    static ManualActivity mContext;
    /**
     * Normalized code from the last accepted search; onPostExecute reads it again to fill
     * matricola.
     */
    String code=null;
    Button back;
    /**
     * View bounds captured at ACTION_DOWN in parent coordinates, used by actionDraw to tell
     * whether the finger left the button.
     */
    private Rect rect;
    /**
     * Set true once a move leaves rect, which stops ACTION_UP from dismissing the dialog.
     */
    private boolean out=false;
    /**
     * Both URLs stay empty until a successful reply sets them.
     */
    String tutorialStringURL ="";
    String manualURL ="";

    @Override
    protected void onResume() {
        super.onResume();
        mContext=this;
        if(barcodeString!=null){
            searchText.setText(barcodeString);
            // performClick invokes the search OnClickListener synchronously, so code validation
            // and the task launch happen here exactly as for a tap.
            search.performClick();
            barcodeString=null;
        }

    }
    /**
     * Press feedback shared by the single-button dialogs. It returns true for down, up and move so
     * the view keeps receiving the gesture, and false for any other action such as cancel. corners
     * is only passed through to MainActivity.getDrawableWithRadius.
     */
    private boolean actionDraw(final View v, MotionEvent event,boolean corners,Dialog alert) {

        Log.e("c","onTouch");

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                out=false;
                // getLeft/getTop are relative to the parent while event coordinates are relative
                // to the view, which is why ACTION_MOVE adds them back before testing rect.
                rect=new Rect(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());
                // View.setBackground needs API 16; older devices get only the alpha flash.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    if(corners)
                        v.setBackground(MainActivity.getDrawableWithRadius(true,true,alert));
                    else v.setBackground(MainActivity.getDrawableWithRadius(true,false,alert));

                }
                // Drops to 30% opacity and animates back to full over 150 ms as a tap flash.
                v.setAlpha(0.3F);
                v.animate().alpha(1.0f).setDuration(150);
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // The dialog closes only if the finger stayed inside; it fades to 0.5 and
                // dismisses when that animation ends.
                if(!out)
                    v.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The 150 ms animation can finish after the activity paused or began
                            // finishing, so dismissal is skipped then.
                            if(mContext==null||mContext.isFinishing())
                                return;
                            alert.dismiss();
                        }
                    });
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: a button at left 100 and top 50, 200 by 80 px, gives rect
                // (100,50,300,130). A move at event x 210 tests x 310, which is outside, so out
                // becomes true and the pressed look is removed.
                if(!rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int) event.getY())) {

                    out=true;
                    v.setAlpha(1F);
                    // A transparent single-color drawable replaces the pressed background while
                    // the finger is outside.
                    GradientDrawable gd =  new GradientDrawable();
                    gd.setColor(Color.TRANSPARENT); // Changes this drawbale to use a single color instead of a gradient
                    v.setBackground(gd);
                }else
                out=false;
                return true;
            }
            default:
                return false;
        }
        return true;
    }
    /**
     * Its body matches presentAlert; it is used only when the request produced no reply at all.
     * The parameter shadows the static field, so the guard names ManualActivity.mContext
     * explicitly.
     */
    private void presentAlertErrConn(Context mContext, String titleText, String messageText) {

        if(ManualActivity.mContext==null||ManualActivity.mContext.isFinishing())
            return;
        final Dialog alert = new Dialog(mContext);
        alert.setContentView(R.layout.alert_dialog);
        alert.setCancelable(false);
        // The transparent window background lets the rounded shape of alert_dialog show without
        // the default dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button ok = (Button)alert.findViewById(R.id.ok);
        final LinearLayout noLinear = (LinearLayout)alert.findViewById(R.id.noLinear);
        final TextView title = (TextView)alert.findViewById(R.id.title);
        final TextView messaggio = (TextView)alert.findViewById(R.id.message);
        title.setText(titleText);
        // A null message hides the text view, so only the title remains.
        if(messageText != null){
            messaggio.setText(messageText);
        }else
            messaggio.setVisibility(View.GONE);

        // Hiding noLinear leaves the single ok button.
        noLinear.setVisibility(View.GONE);
        // The dialog is not cancelable, so this touch handler is its only way to close.
        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return actionDraw(v,event,false,alert);
            }
        });

        alert.show();

    }

    /**
     * Generic one-button alert used for the fileerr, accesserr and notvalid replies; it does
     * nothing once the activity is paused or finishing.
     */
    private void presentAlert(Context mContext, String titleText, String messageText) {
        if(ManualActivity.mContext==null||ManualActivity.mContext.isFinishing())
            return;
        final Dialog alert = new Dialog(mContext);
        alert.setContentView(R.layout.alert_dialog);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button ok = (Button)alert.findViewById(R.id.ok);
        final LinearLayout noLinear = (LinearLayout)alert.findViewById(R.id.noLinear);
        final TextView title = (TextView)alert.findViewById(R.id.title);
        final TextView messaggio = (TextView)alert.findViewById(R.id.message);
        title.setText(titleText);
        if(messageText != null){
            messaggio.setText(messageText);
        }else
            messaggio.setVisibility(View.GONE);

        noLinear.setVisibility(View.GONE);
        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return actionDraw(v,event,false,alert);
            }
        });

        alert.show();
    }
    /**
     * Blocking network call, run from downloadThread.doInBackground off the main thread. It posts
     * three form fields, each the Base64 of a value, and returns the reply split on 0x02. It
     * returns null on any exception, such as a timeout, a malformed reply or a null code, and also
     * on an empty reply.
     */
    public String[] connect(String username, String password,String code){

        String[] array=null;

        try {
            URL url;
            url = new URL("https://www.vendor.example/public/File/software/ManualLogin.php");
            URLConnection con = url.openConnection();

            // Each timeout is 20 s; expiry throws and ends up as a null result.
            con.setReadTimeout(20000);
            con.setConnectTimeout(20000);
            String req="getManualsNew";
            byte[] arrayReg = req.getBytes();
            // Base64.DEFAULT wraps output every 76 characters and ends it with a newline. Each value
            // is URL-encoded into the form body, line breaks and '+' included.
            arrayReg = Base64.encodeToString(arrayReg,Base64.DEFAULT).getBytes(); //base64
            // user and password are separated by the control character 0x01
            String user_pass=username+(char)1+password;

            byte[] arrayUserPass = user_pass.getBytes();
            arrayUserPass = Base64.encodeToString(arrayUserPass,Base64.DEFAULT).getBytes(); //base64
            byte[] arrayCode= code.getBytes();
            arrayCode = Base64.encodeToString(arrayCode,Base64.DEFAULT).getBytes(); //base64
            // The body has the form req=...&param=...&param2=..., carrying the request name, the
            // credentials and the code in that order.
            String urlParam="req="+URLEncoder.encode(new String(arrayReg), "UTF-8")+"&";
            urlParam=urlParam+"param="+URLEncoder.encode(new String(arrayUserPass), "UTF-8");
            urlParam=urlParam+"&param2="+URLEncoder.encode(new String(arrayCode), "UTF-8");
            // setDoOutput(true) makes the HTTP connection send a POST and must be set before
            // getOutputStream is called.
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough because Base64 and
            // URL encoding leave the body ASCII.
            wr.writeBytes(urlParam);
            wr.flush();
            wr.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder buffer = new StringBuilder();
            // readLine strips line breaks, so a Base64 reply wrapped over several lines is joined
            // back into one string before decoding.
            while((inputLine = in.readLine()) != null) {
                buffer.append(inputLine);
            }
            in.close();
            // Base64.decode throws IllegalArgumentException on bad input, which the catch below
            // turns into null.
            byte mess[] = Base64.decode(buffer.toString(),Base64.DEFAULT);
            String str = new String( mess, "UTF-8" );
            // response fields are separated by the control character 0x02
            if(!str.isEmpty()){
                // Limit -1 keeps trailing empty fields, so a reply like "url<0x02><0x02>tuto"
                // still yields the empty image slot at index 1 and the indexes stay aligned. When
                // the decoded reply is empty, null comes back, which onPostExecute reports as a
                // connection error.
                array = str.split(Character.toString((char)2),-1);


            }

        }catch (Exception e){
           return null;
        }
        return array;

    }


    /**
     * Informs a privato user with fixed strings. Unlike the other alerts it has no mContext guard,
     * as it is shown directly from onCreate.
     */
    private void presentAlertPrivati(Context mContext) {
        final Dialog alert = new Dialog(mContext);
        alert.setContentView(R.layout.alert_dialog);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button ok = (Button)alert.findViewById(R.id.ok);
        final LinearLayout noLinear = (LinearLayout)alert.findViewById(R.id.noLinear);
        final TextView title = (TextView)alert.findViewById(R.id.title);
        final TextView messaggio = (TextView)alert.findViewById(R.id.message);
        title.setText(getString(R.string.attenzione));
        messaggio.setText(getString(R.string.private_manual));


        noLinear.setVisibility(View.GONE);
        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return actionDraw(v,event,false,alert);
            }
        });

        alert.show();

    }
    @Override
    protected void onPause() {
        // Clearing mContext makes pending animation callbacks and later alert requests skip their
        // UI work until the next onResume.
        super.onPause();
        mContext=null;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity);
        // Drops any barcode left over from an earlier instance, so only values stored after
        // creation are replayed in onResume.
        barcodeString=null;
        mContext=this;
        helper = new DatabaseHelper(this);
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // type is null until an account is stored; only "privato", compared case-insensitively,
        // changes behavior.
        final String type = appSharedPrefs.getString("type",null);
        search=(Button)findViewById(R.id.search);
        hidden_layout=(LinearLayout)findViewById(R.id.hidden_linear);
        infoView=(LinearLayout)findViewById(R.id.infoView);
        manualView=(LinearLayout)findViewById(R.id.manualView);
        tutoView=(LinearLayout)findViewById(R.id.tutoView);

        searchText =(EditText)findViewById(R.id.editText);
        progress =(ProgressBar)findViewById(R.id.progressBar);
        barcodeBtn=(Button)findViewById(R.id.barcode);
        label_main=(TextView)findViewById(R.id.label_main);
        matricola=(TextView)findViewById(R.id.matricola);
        cod_prod=(TextView)findViewById(R.id.codice_prod);
        cod_scheda=(TextView)findViewById(R.id.codice_scheda);
        mese=(TextView)findViewById(R.id.mese);
        anno=(TextView)findViewById(R.id.anno);
        vsw=(TextView)findViewById(R.id.versionesw);

        imageView=(ImageView)findViewById(R.id.imageView);
        back= (Button)findViewById(R.id.back);
        help=(Button)findViewById(R.id.help);
        // type is null until an account is stored. "privato" users get a notice, a different
        // label and a filtered barcode scanner.
        if("privato".equalsIgnoreCase(type)){
            presentAlertPrivati(ManualActivity.this);
            label_main.setText(getString(R.string.label_manual_privato));

        }

        // The help button just toggles the explanatory label between visible and gone.
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(label_main.getVisibility()==View.GONE)
                    label_main.setVisibility(View.VISIBLE);
                else
                    label_main.setVisibility(View.GONE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        barcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),BarcodeActivity.class);
                // The scanner receives a boolean filter extra that is true only for privato users.
                if(!"privato".equalsIgnoreCase(type))
                    intent.putExtra("filter",false);
                else
                    intent.putExtra("filter",true);
                startActivity(intent);
            }
        });
        // Card-style press handling. The view shrinks to 95% on down and gets the pressed border
        // after the animation. On up it grows back and, if the release point is still inside the
        // bounds from down, opens the manual. Returning true on down is what lets this listener
        // receive the matching up.
        manualView.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                Log.e("c","onTouch");

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate().scaleX(0.95F).scaleY(0.95F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if(mContext==null||mContext.isFinishing())
                                    return;
                                manualView.setBackgroundResource(R.drawable.border_button_pressed);
                            }
                        });


                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        v.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if(mContext==null||mContext.isFinishing())
                                    return;
                                if (!rect.contains(v.getLeft() + x, v.getTop() + y)) {

                                    manualView.setBackgroundResource(R.drawable.border_button);
                                } else {
                                    manualView.setBackgroundResource(R.drawable.border_button);
                                    // Appending the current milliseconds as a time parameter makes
                                    // each open use a distinct URI, for example manualURL followed
                                    // by ?time= and that number.
                                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(manualURL+ "?time="+new Date().getTime()));
                                    startActivity(intent);
                                    // Deletes top-level entries of the app cache right after
                                    // handing the manual to the viewer.
                                    clearCacheFolder(mContext);
                                    }
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
        // Same press behavior as manualView, but it opens tutorialStringURL as-is, without a time
        // parameter or a cache cleanup.
        tutoView.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                Log.e("c","onTouch");

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate().scaleX(0.95F).scaleY(0.95F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if(mContext==null||mContext.isFinishing())
                                    return;
                                tutoView.setBackgroundResource(R.drawable.border_button_pressed);
                            }
                        });


                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        v.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if(mContext==null||mContext.isFinishing())
                                    return;
                                if (!rect.contains(v.getLeft() + x, v.getTop() + y)) {

                                    tutoView.setBackgroundResource(R.drawable.border_button);
                                } else {
                                    tutoView.setBackgroundResource(R.drawable.border_button);
                                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(tutorialStringURL));
                                    startActivity(intent);
                                }
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
        // Accepts only input of at least 6 characters; shorter text is silently ignored. Old
        // result views are hidden only when a previous manual is still showing.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                code=searchText.getText().toString();
                if(code!=null&&!code.isEmpty()&&code.length()>=6){
                    if(manualView.getVisibility()==View.VISIBLE){
                        infoView.setVisibility(View.GONE);
                        hidden_layout.setVisibility(View.GONE);
                        tutoView.setVisibility(View.GONE);
                        manualView.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                    }
                    // Exactly 6 characters with '.' at index 2 has every dot removed, so "12.345"
                    // becomes "12345". Any other input is upper-cased, so "ab12cd" becomes
                    // "AB12CD".
                    if(code.length()==6&&code.charAt(2)=='.'){
                        code=code.replace(".", "");
                    }else code=code.toUpperCase();

                    progress.setVisibility(View.VISIBLE);
                    // The lookup task starts only when an account is stored, with entries 0 and 1
                    // as credentials.
                    ArrayList array=helper.getAccount();
                    if(array.size()>0)
                        new downloadThread(ManualActivity.this).execute(new String[]{array.get(0).toString(),array.get(1).toString(),code});
                }

            }
        });
    }
    /**
     * Deletes each top-level entry of the app cache directory and returns how many deletes
     * succeeded. File.delete fails on non-empty folders, so those stay. If listFiles returns null,
     * the loop throws, the catch returns the current count of 0, and the exception is swallowed.
     */
    private int clearCacheFolder(Context context) {
        int fileDeleted=0;
        final File cacheDirF = context.getCacheDir();
        if (cacheDirF != null && cacheDirF.isDirectory()) {
            try {

                final File[] files = cacheDirF.listFiles();
                for (File file :files) {
                    if (file.delete()) {
                        fileDeleted++;
                    }

                }

            } catch (Exception e) {
                return fileDeleted;
            }
        }
        return fileDeleted;
    }
    /**
     * Runs connect off the main thread with username, password and code as its three parameters,
     * then routes the reply on the UI thread.
     */
    private class downloadThread extends AsyncTask<String,Void,String[]> {
        Context context;

        private downloadThread(Context context) {
            this.context=context;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes the
            // runnable at once.
            if(result!=null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // result[0] is either a status keyword, compared case-insensitively, or
                        // the manual URL. notvalid clears every result view, fileerr and accesserr
                        // only raise an alert, and any other value is treated as the manual link.
                        if (!result[0].equalsIgnoreCase("notvalid")) {
                            if (!result[0].equalsIgnoreCase("fileerr")) {
                                if (!result[0].equalsIgnoreCase("accesserr")) {
                                    manualURL = result[0];
                                    manualView.setVisibility(View.VISIBLE);
                                    // A non-empty result[1] is an image URL. hidden_layout then
                                    // appears once DownloadImageTask finishes; otherwise the
                                    // placeholder is shown and hidden_layout appears immediately.
                                    if (result.length > 1 && !result[1].isEmpty()) {
                                        new DownloadImageTask(imageView)
                                                .execute(result[1]);


                                    } else {
                                        hidden_layout.setVisibility(View.VISIBLE);
                                        // Context.getDrawable(int) exists only from API 21, so
                                        // older devices use setImageResource.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                                            imageView.setImageDrawable(context.getDrawable(R.drawable.no_image));
                                        else imageView.setImageResource(R.drawable.no_image);
                                    }
                                    // An empty or missing result[2] hides the tutorial card, so a
                                    // previous tutorial link cannot stay visible.
                                    if (result.length > 2 && !result[2].isEmpty()) {
                                        tutorialStringURL = result[2];
                                        tutoView.setVisibility(View.VISIBLE);

                                    } else
                                        tutoView.setVisibility(View.GONE);

                                    // result[3] must hold at least five fields separated by 0x01,
                                    // in the order cod_prod, cod_scheda, mese, anno, vsw. Fewer
                                    // fields make the indexing below throw.
                                    if (result.length > 3 && !result[3].isEmpty()) {
                                        String[] codesArray = result[3].split(Character.toString((char) 1), -1);
                                        // matricola shows the normalized search code, not a field
                                        // of the reply.
                                        matricola.setText(code);
                                        cod_prod.setText(codesArray[0]);
                                        cod_scheda.setText(codesArray[1]);
                                        mese.setText(codesArray[2]);
                                        anno.setText(codesArray[3]);
                                        vsw.setText(codesArray[4]);

                                        infoView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    presentAlert(ManualActivity.this, getString(R.string.file_reserved), getString(R.string.code_reserved));

                                }
                            } else {
                                presentAlert(ManualActivity.this, getString(R.string.file_not), getString(R.string.check_code));


                            }
                            progress.setVisibility(View.GONE);

                        } else {
                            infoView.setVisibility(View.GONE);
                            hidden_layout.setVisibility(View.GONE);
                            tutoView.setVisibility(View.GONE);
                            manualView.setVisibility(View.GONE);
                            presentAlert(ManualActivity.this, getString(R.string.file_not), getString(R.string.check_code));


                        }
                    }
                });
            }else{
                // A null result means connect failed or got an empty reply, which is reported as a
                // connection error.
                presentAlertErrConn(context,getString(R.string.err_conn),getString(R.string.err_conn_mess));

            }
            progress.setVisibility(View.GONE);

        }

        @Override
        protected String[] doInBackground(String... strings) {
            String username = String.valueOf(strings[0]);
            String password = String.valueOf(strings[1]);
            String code = String.valueOf(strings[2]);
            String[] infos = connect( username,password,code);
            if(infos!=null){

                return infos;
            }else return null;

        }
    }

    /**
     * Fetches one bitmap from a URL in the background. Any failure yields null, which clears the
     * image view, and hidden_layout is shown in either case.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                // decodeStream returns null for data it cannot decode, with the same effect as a
                // failed download.
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            hidden_layout.setVisibility(View.VISIBLE);
        }
    }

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
     * Entering slides the new screen in from the right and this one out to the left.
     */
    protected void overridePendingTransitionEnter(){
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /**
     * Leaving reverses it: the previous screen slides in from the left and this one out to the
     * right.
     */
    protected void overridePendingTransitionExit(){
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }



}
