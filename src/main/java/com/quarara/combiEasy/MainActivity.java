/*
 * Home screen after login. It restores the saved quote list from preferences, shows the account
 * name and type, and opens other screens from a grid whose positions depend on the stored account
 * type. It also fills a banner flipper from images held by StartActivity, shows an unread-news
 * badge with a bounce animation, and opens dialogs for the call centre, account settings (contact
 * data, logo, notifications) and logout. The static mContext is set in onCreate and onResume and
 * cleared in onPause; the delayed callbacks check it and stop touching the UI once the activity is
 * paused or finishing. savePrev writes the quote list back in the same delimited format that
 * loadPrev reads.
 */
package com.quarara.combiEasy;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quarara.combiEasy.adapter.MainAdapter;
import com.quarara.combiEasy.service.removeTokenThread;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity{

    LinearLayout linearNews;
    Button disconnect;
    Button news;
    Button callCenter;
    Button search;
    LinearLayout spamView;
    EditText searchText;
    ProgressBar progress;
    String type;
    String id;
    /**
     * Static, so it outlives this instance; the logout path in actionDraw resets it to null
     * together with the preferences and database.
     */
    static String barcodeString;
    Button barcodeBtn;
    /**
     * Touch state for actionDraw: the view's bounds in parent coordinates, taken at ACTION_DOWN,
     * and whether a later ACTION_MOVE left them. Both are shared by the two dialog buttons, which
     * works because only one gesture runs at a time.
     */
    private Rect rect;
    private boolean out =false;
    /**
     * Holds this activity only between onCreate/onResume and onPause. Animation and dialog
     * callbacks test it for null and isFinishing before touching views.
     */
    public static MainActivity mContext;
    boolean doubleBackToExitPressedOnce = false;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    public ViewFlipper flipper;
    /**
     * Quote lines shared through the class. loadPrev replaces the whole list when saved data
     * exists, and savePrev serializes its current contents.
     */
    public static ArrayList<infoPreventivi> prod_prev = new ArrayList<>();
    TextView benvenutoText;
    TextView typeText;
    LinearLayout settings;
    DatabaseHelper helper;
    /**
     * Banner click targets: the listener that onResume sets on flipper child i opens entry i. It
     * starts as four empty strings.
     */
    public static String[] spamLinks = {"","","",""};
    /**
     * Request codes for onActivityResult. The gallery pick uses RESULT_GALLERY; RESULT_CROP is the
     * code whose result is read from the "data" extra as a bitmap.
     */
    static int RESULT_CROP = 100;
    static int RESULT_GALLERY = 1;
    ImageView logo;
    FrameLayout border;
    String user;
    MainAdapter mainAdapter;
    GridView gridView;
    /**
     * Read in onResume. A positive count shows the badge text and starts the bounce animation;
     * zero or less hides the badge.
     */
    public static int newsNotRead = 0;
    TextView readTextNews;
    Animation animation;

    /**
     * Rebuilds prod_prev from the "preventivo" preference written by savePrev. Each record must
     * have eight fields, and quantity, unit price, discount and total must parse as numbers. If
     * the preference is absent or empty, the existing list is kept, not cleared.
     */
    private void loadPrev() {
        String resultString = sharedPref.getString("preventivo",null);
        // records are separated by '\2', fields inside a record by '\1'
        if (resultString!=null&&!resultString.isEmpty()) {
            String[] delimitedString = resultString.split(Character.toString('\2'));
            prod_prev = new ArrayList<>();
            for (int i = 0; i < delimitedString.length; i++) {
                String[] prevParts = delimitedString[i].split(Character.toString('\1'));
                // Field order matches savePrev: code, Base64 PNG image, image string, title,
                // quantity, unit price, discount, total.
                String codice = prevParts[0];
                String imageString = prevParts[1];
                String immagineStr = prevParts[2];
                String titolo = prevParts[3];
                int quantita = Integer.parseInt(prevParts[4]);
                float pr_unit = Float.parseFloat(prevParts[5]);
                float sconto = Float.parseFloat(prevParts[6]);
                float totale = Float.parseFloat(prevParts[7]);
                Bitmap immagine = null;
                // savePrev writes an empty field when the item had no bitmap, so an empty field
                // here gives a null image.
                if (imageString!=null&&!imageString.isEmpty()) {
                    byte[] decodeArray = android.util.Base64.decode(imageString, Base64.DEFAULT);
                    immagine = BitmapFactory.decodeByteArray(decodeArray, 0, decodeArray.length, null);
                }
                prod_prev.add(new infoPreventivi(codice, immagine, immagineStr, titolo, quantita, pr_unit, sconto, totale));
            }
        }
    }

    /**
     * Serializes prod_prev into one string under "preventivo". The editor is taken on the calling
     * thread, but building the string and committing run on a background thread.
     */
    public static void savePrev(final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        android.util.Log.e("shared","Saving shared");
        // AsyncTask.execute queues the work on AsyncTask's shared serial executor, so two calls to
        // savePrev run one after the other, not at the same time. The list is read when the task
        // runs, not when savePrev is called.
        AsyncTask.execute(new Runnable() {
            String resultString = "";
            @Override
            public void run() {
                for (int i = 0; i < prod_prev.size(); i++) {
                    infoPreventivi prev = prod_prev.get(i);
                    resultString +=prev.codice;
                    resultString +='\1';
                    // PNG at quality 100 is lossless. Base64 uses only letters, digits, '+', '/'
                    // and '=', so the encoded image can never contain the '\1' or '\2' separators.
                    if (prev.immagine!=null){
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        prev.immagine.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] imageBytes = baos.toByteArray();
                        // NO_WRAP keeps the image on one line with no inserted newlines, so the
                        // field is a single unbroken token.
                        String encodedImage = android.util.Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                        resultString += encodedImage;
                    }else resultString += "";
                    resultString +='\1';
                    resultString +=prev.immagineStr;
                    resultString +='\1';
                    resultString +=prev.titolo;
                    resultString +='\1';
                    resultString +=String.valueOf(prev.quantita);
                    resultString +='\1';
                    resultString +=String.valueOf(prev.pr_unit);
                    resultString +='\1';
                    resultString +=String.valueOf(prev.sconto);
                    resultString +='\1';
                    resultString +=String.valueOf(prev.totale);
                    // The record separator goes only between records, never after the last one.
                    // For example, two items give "A\1img\1s\1T\11\12.0\10.0\12.0\2B\1...", and an
                    // empty list gives "", which loadPrev skips.
                    if (i + 1!=prod_prev.size()) {
                        resultString += '\2';
                    }
                }
                editor.putString("preventivo",resultString);
                // commit writes synchronously, which is acceptable here because this runs on the
                // worker thread.
                editor.commit();
                android.util.Log.e("shared","Save shared finished");
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing mContext stops pending animation listeners from starting activities or
        // animations while the screen is in the background.
        mContext = null;
    }

    @Override
    public void onBackPressed() {
        // A first Back press only arms the flag and shows a toast. A second press within 2000 ms
        // sends the user to the home screen through a HOME intent instead of finishing, so this
        // activity stays in its task.
        if (doubleBackToExitPressedOnce) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // This passes through the overridden startActivity, so leaving to home also plays the
            // slide-in-right transition.
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.back_press), Toast.LENGTH_SHORT).show();
        // Disarms the flag 2000 ms after the first press. A later press then starts the cycle
        // again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;

        // Fills the flipper only when it does not already hold SPAMNUMBER children and
        // StartActivity has all SPAMNUMBER images ready. Later resumes therefore skip this once it
        // is filled, and it is retried on the next resume if the images are not ready yet.
        if (flipper.getChildCount()!=StartActivity.SPAMNUMBER&&StartActivity.imageInFlipper.size()==StartActivity.SPAMNUMBER) {
            for (int i = 0; i < StartActivity.SPAMNUMBER; i++) {
                // A View can have only one parent, and addView throws IllegalStateException for a
                // view that is still attached elsewhere. Each shared image is therefore detached
                // from its previous parent first.
                if (StartActivity.imageInFlipper.get(i).getParent()!=null)
                    ((ViewGroup)StartActivity.imageInFlipper.get(i).getParent()).removeView(StartActivity.imageInFlipper.get(i));
                flipper.addView(StartActivity.imageInFlipper.get(i));

                // Captured per iteration so that banner i opens spamLinks[i], read at click time
                // rather than when the listener was made.
                final int index = i;
                flipper.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(spamLinks[index]));
                        startActivity(browserIntent);
                    }
                });
            }
            // Flipping starts and the banner strip becomes visible only after all images are in
            // place.
            flipper.startFlipping();
            if (mContext.spamView.getVisibility()==View.GONE)
                mContext.spamView.setVisibility(View.VISIBLE);
        }


        // Two-stage bounce: the first bounce plays on the badge text. When it ends, the loop
        // animation plays on the news row and restarts itself from its own end listener while
        // mContext is set and not finishing, so it stops after onPause.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.first_news_bounce);
        final Animation loop = AnimationUtils.loadAnimation(mContext, R.anim.loop_news_bounce);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mContext!=null&&!mContext.isFinishing()) {
                    linearNews.startAnimation(loop);
                    loop.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mContext != null && !mContext.isFinishing() && loop!=null)
                                loop.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // For example, newsNotRead = 3 shows "3 " followed by the read_news string. With no unread
        // news, both views' animations are cleared so a loop started on an earlier resume does not
        // keep running.
        if (newsNotRead>0) {
            readTextNews.setVisibility(View.VISIBLE);
            readTextNews.startAnimation(animation);
            readTextNews.setText(newsNotRead + " " + getString(R.string.read_news));
        }else {
            readTextNews.setVisibility(View.GONE);
            linearNews.clearAnimation();
            readTextNews.clearAnimation();
        }
        // Refreshes the grid on every resume, since the adapter may render differently after other
        // screens change stored data.
        reload();
    }

    public void reload(){
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so reload is safe to call from background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Builds the press or idle background for a dialog button. Radii come as x/y pairs for
     * top-left, top-right, bottom-right and bottom-left, and only the bottom corners are rounded.
     * With withNo set, only the bottom-left corner is rounded, because its y radius is 0 at
     * bottom-right. Otherwise both bottom corners are rounded when noLinear is hidden, and only
     * bottom-right when it is shown. padding is 25 dp in pixels, for example 50 px at density 2.0.
     */
    public static Drawable getDrawableWithRadius(boolean press,boolean withNo,Dialog alert){
        // noLinear must exist in the dialog's layout. Its visibility matters only when withNo is
        // false.
        LinearLayout noLinear = alert.findViewById(R.id.noLinear);
        int padding = (int) (25* Resources.getSystem().getDisplayMetrics().density);
        GradientDrawable gd = new GradientDrawable();
        if (withNo) {
            gd.setCornerRadii(new float[]{0, 0, 0,0,
                (float) padding, 0, (float) padding, (float) padding});
        }else{
            if (noLinear.getVisibility()==View.GONE){
                gd.setCornerRadii(new float[]{0, 0, 0,0,
                        (float) padding, (float) padding, (float) padding, (float) padding});
            }else
                gd.setCornerRadii(new float[]{0, 0, 0,0,
                        (float) padding, (float) padding, 0, 0});
        }

        // Pressed state shows light grey. Idle is transparent, so the dialog background shows
        // through.
        if (press)
            gd.setColor(Color.LTGRAY);
        else
            gd.setColor(Color.TRANSPARENT);
        return gd;

    }

    /**
     * Touch handler that makes a view act like a button. The action fires on ACTION_UP only if the
     * finger never left the bounds taken at ACTION_DOWN. Returning true keeps the rest of the
     * gesture coming to this view. With withNo true the release only dismisses the dialog;
     * with false it removes the account and local data.
     */
    private boolean actionDraw(final View v,MotionEvent event,final boolean withNo,final Dialog alert){
        android.util.Log.e("c","onTouch");

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                android.util.Log.e("action","DOWN");
                out = false;
                // getLeft/getTop/getRight/getBottom are relative to the parent. The touch point is
                // moved into the same space in ACTION_MOVE before the test.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (withNo)
                        v.setBackground(getDrawableWithRadius(true,true,alert));
                    else
                        v.setBackground(getDrawableWithRadius(true,false,alert));
                }
                // Brief press flash: the view drops to 30% opacity and fades back to full over 150
                // ms while the finger is still down.
                v.setAlpha(0.3f);
                v.animate().alpha(1f).setDuration(150);
                return true;
            case MotionEvent.ACTION_UP:
                android.util.Log.e("action","UP");
                // A release after the finger slid out does nothing except consume the event. The
                // pressed background was already cleared in ACTION_MOVE.
                if (!out) {
                    v.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (mContext != null && !mContext.isFinishing()) {
                                if (!withNo) {
                                    // Token removal and the Firebase instance-id calls go to a
                                    // worker thread. deleteInstanceId blocks on network I/O and
                                    // must not run on the main thread.
                                    // The account and id_user are read here, before they are
                                    // cleared below.
                                    final ArrayList account = helper.getAccount();
                                    final removeTokenThread removeToken = new removeTokenThread(MainActivity.this);
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (helper != null) {
                                                    if (account.size()>0)
                                                        removeToken.execute(account.get(0).toString(),account.get(1).toString());
                                                }
                                                // Deleting the instance id invalidates the current
                                                // push token. Asking for a new one right after gives
                                                // a fresh token for the next login, stored in
                                                // StartActivity.fbtoken.
                                                FirebaseInstanceId.getInstance().deleteInstanceId();
                                                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                                        if (!task.isSuccessful()) {
                                                            return;
                                                        }
                                                        StartActivity.fbtoken = task.getResult().getToken();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    thread.start();
                                    // Done on the UI thread right after the worker starts.
                                    // Notifications already shown for the old account are removed
                                    // before the preferences and database are wiped.
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                    // clear removes every key in the default preferences,
                                    // including "type", "preventivo" and the stored logo. A later
                                    // onCreate then finds type null and sends the user to
                                    // LoginActivity.
                                    editor.clear();
                                    editor.commit();
                                    barcodeString = null;
                                    helper.delete();
                                    alert.dismiss();
                                    // The overridden finish also plays the slide-out transition.
                                    finish();
                                } else {
                                    alert.dismiss();
                                }

                            }
                        }
                    });

                }
                return true;

            // Tracks whether the finger is still over the button. Leaving the bounds drops the
            // pressed look immediately, and moving back in re-arms the release action but does not
            // restore the grey background.
            case MotionEvent.ACTION_MOVE:
                android.util.Log.e("action","MOVE");
                // The event coordinates are local to the view, so they are moved into parent
                // space. For example, a view at left 100, top 40 with a touch at (10, 5) tests
                // point (110, 45) against rect.
                if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                    out = true;
                    v.setAlpha(1f);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.TRANSPARENT);
                    v.setBackground(gd);
                } else {
                    out = false;
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, are not consumed and leave out and rect as they
        // were.
        return false;
    }

    /**
     * Shows the custom two-button confirmation dialog. "no" only dismisses it, while "ok" runs the
     * logout in actionDraw. It does nothing once the activity is paused or finishing.
     */
    private void presentAlert(final Context context,String title,String message){
        if (mContext!=null&&!mContext.isFinishing()) {
            final Dialog alert = new Dialog(context);
            alert.setContentView(R.layout.alert_dialog);
            alert.setCancelable(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final Button no = (Button) alert.findViewById(R.id.no);
            final Button ok = (Button) alert.findViewById(R.id.ok);
            TextView titleView = (TextView) alert.findViewById(R.id.title);
            TextView messageView = (TextView) alert.findViewById(R.id.message);
            titleView.setText(title);
            // The logout caller passes null, so only the title is shown and the message view
            // collapses.
            if (message != null)
                messageView.setText(message);
            else
                messageView.setVisibility(View.GONE);

            // The button handlers are attached only on API 16 and up, matching View.setBackground,
            // which actionDraw uses and which needs that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                no.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // withNo = true: release only dismisses, and the pressed shape rounds the
                        // bottom-left corner.
                        return actionDraw(v, event, true, alert);
                    }
                });

                ok.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // withNo = false: release performs the logout, and the shape follows
                        // noLinear's visibility.
                        return actionDraw(v, event, false, alert);
                    }
                });
            }
            alert.show();
        }
    }

    /**
     * Order matters: the database helper and preferences must exist before loadPrev and before the
     * type check, and the views must be found before listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mContext = this;
        helper = new DatabaseHelper(this);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPref.edit();
        loadPrev();
        news = findViewById(R.id.news);
        readTextNews = findViewById(R.id.newsNumber);
        user = sharedPref.getString("rag_sociale",null);
        type = sharedPref.getString("type",null);
        benvenutoText = (TextView) findViewById(R.id.benvenuto);
        typeText = (TextView) findViewById(R.id.type);

        disconnect = (Button)findViewById(R.id.disconnect);
        callCenter = (Button) findViewById(R.id.callCenter);
        search = (Button)findViewById(R.id.search);
        spamView = (LinearLayout)findViewById(R.id.spamView);
        searchText = (EditText)findViewById(R.id.editText);
        progress = (ProgressBar)findViewById(R.id.progressBar);
        barcodeBtn = (Button)findViewById(R.id.barcode);
        flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        linearNews = (LinearLayout) findViewById(R.id.linearNews);
        gridView = findViewById(R.id.gridview);
        settings = (LinearLayout)findViewById(R.id.topSettings);

        // No stored type means no logged-in account. The local database is wiped and login is
        // opened, but this activity is not finished, so the rest of onCreate still runs.
        if (type == null){
            helper.delete();
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
        // For "privato" accounts the call-centre button is hidden and the welcome name comes from
        // "user" instead of "rag_sociale".
        if (type != null && type.equalsIgnoreCase("privato")){
            callCenter.setVisibility(View.GONE);
            user = sharedPref.getString("user",null);
        }

        // The adapter is built with this activity. The grid positions it shows must line up with
        // the switch in the click listener below.
        mainAdapter = new MainAdapter(this);

        gridView.setAdapter(mainAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Position meanings depend on the account type. For "privato", 0 opens the manual
                // and 1 the catalog. For other types, 0 to 5 open catalog, quote, manual, monitor,
                // warranty and MyQuarara. The stored type is read at click time, as the adapter
                // reads it (the field holds the localized label by then).
                if (sharedPref.getString("type","").equalsIgnoreCase("privato")){
                    switch (position){
                        case (0):
                            startActivity(new Intent(MainActivity.this, ManualActivity.class));
                            break;
                        case (1):
                            startActivity(new Intent(MainActivity.this, CatalogActivity.class));
                            break;
                        default:
                            break;
                    }
                }else{
                    switch (position){
                        case (0):
                            startActivity(new Intent(MainActivity.this, CatalogActivity.class));
                            break;
                        case (1):
                            startActivity(new Intent(MainActivity.this, PrePreventivoActivity.class));
                            break;
                        case (2):
                            startActivity(new Intent(MainActivity.this, ManualActivity.class));
                            break;
                        case (3):
                            startActivity(new Intent(MainActivity.this, PreMonitorActivity.class));
                            break;
                        case (4):
                            startActivity(new Intent(MainActivity.this, GaranziaActivity.class));
                            break;
                        case (5):
                            startActivity(new Intent(MainActivity.this, MyQuararaActivity.class));
                            break;
                    }
                }
            }
        });

        if (user!=null)
            benvenutoText.setText(user);
        // From here on the field holds the localized label, not the stored code. The grid and
        // settings listeners read the stored value from preferences instead.
        if (type!=null){
            if (type.equalsIgnoreCase("subscriber"))
                type = getString(R.string.userInstallatore);
            else if (type.equalsIgnoreCase("rivenditore"))
                type = getString(R.string.userRivenditore);
            else if (type.equalsIgnoreCase("privato"))
                type = getString(R.string.userPrivato);
            typeText.setText(type);
        }

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings are available only to non-"privato" accounts. The check reads
                // preferences because the type field now holds a localized label.
                if (!sharedPref.getString("type","").equalsIgnoreCase("privato"))
                    presentDialogSettings();
            }
        });

        // Custom press feedback for the news row. Pressing shrinks it to 95% and dims it to half
        // opacity. Releasing restores it and opens the news screen only if the release point is
        // inside the bounds captured at press time.
        linearNews.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                android.util.Log.e("c","onTouch");

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Parent-relative bounds of the row, kept in the listener's own field,
                        // separate from the activity's rect used by the dialog buttons.
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (mContext!=null&&!mContext.isFinishing())
                                    linearNews.setAlpha(0.5f);
                            }
                        });
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                        // The hit test runs only after the 150 ms restore animation ends, so the
                        // news screen opens once the row is back to full size.
                        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (mContext!=null&&!mContext.isFinishing()){
                                    // For example, a row at left 0, top 300 released at local (20,
                                    // 15) tests (20, 315). A release outside only restores
                                    // opacity.
                                    if (!rect.contains(view.getLeft() + x, view.getTop() + y)) {
                                        linearNews.setAlpha(1f);
                                    } else {
                                        linearNews.setAlpha(1f);
                                        startActivity(new Intent(MainActivity.this,newsActivity.class));
                                    }
                                }
                            }
                        });
                        return true;
                }
                return false;
            }
        });

        // Opens the support dialog. The button is hidden for "privato" accounts.
        callCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentDialogCall();
            }
        });

        // Logout asks for confirmation first. The actual removal happens in actionDraw when "ok"
        // is released.
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentAlert(view.getContext(),getString(R.string.remove_acc),null);
            }
        });

        // Banners slide in from the left every 4000 ms, and flipping starts automatically once the
        // flipper is attached and has children.
        flipper.setInAnimation(this, android.R.anim.slide_in_left);
        flipper.setOutAnimation(this, android.R.anim.slide_out_right);
        flipper.setAutoStart(true);
        flipper.setFlipInterval(4000);

    }

    /**
     * Handles the logo picker chain started from the settings dialog: a gallery pick starts a
     * square crop, and the crop result is shown in logo. logo and border are the views of the
     * dialog most recently opened by presentDialogSettings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // The "crop" tag marks the logo as newly chosen, so the save button in the settings
            // dialog encodes and stores it.
            logo.setTag("crop");
            // The crop output is always the same cache file. ImageView skips a setImageURI call
            // with an unchanged URI, so clearing it first forces the new crop to load.
            logo.setImageURI(null);
            logo.setImageURI(Crop.getOutput(data));
            logo.setScaleType(ImageView.ScaleType.FIT_XY);
            border.setBackgroundResource(R.drawable.border_view);
        }
        if ( requestCode == RESULT_GALLERY) {
            if (resultCode == RESULT_OK) {
                // Crops the picked image into the file "cropped" in the cache directory, 1:1, at
                // most 280 x 280 pixels. The result comes back with Crop.REQUEST_CROP.
                Crop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().withAspect(1, 1).withMaxSize(280, 280).start(this);
            } else {
                Toast.makeText(getApplicationContext(), "Nessun immagine selezionata", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == RESULT_CROP) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // For this request code the cropped image arrives as a bitmap in the "data" extra,
                // not as a URI. It is shown directly without setting the "crop" tag.
                Bitmap thePic = extras.getParcelable("data");
                logo.setImageBitmap(thePic);
                logo.setScaleType(ImageView.ScaleType.FIT_XY);
                border.setBackgroundResource(R.drawable.border_view);
            }
        }
    }

    /**
     * Support dialog that shows the stored user id for reference and a button that opens the phone
     * dialer. It does nothing once the activity is paused or finishing.
     */
    private void presentDialogCall(){
        if (mContext!=null&&!mContext.isFinishing()) {
            final Dialog alert = new Dialog(this);
            alert.setContentView(R.layout.call_center_dialog);
            alert.setCancelable(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // Read each time the dialog opens, so the id shown is current. The id line keeps its
            // layout default when no id is stored.
            id = sharedPref.getString("id_user",null);


            final Button call = (Button) alert.findViewById(R.id.chiamaBtn);
            final Button close = (Button) alert.findViewById(R.id.close);
            TextView idText = (TextView) alert.findViewById(R.id.id_assistenza);

            if (id!=null)
                idText.setText("ID: " + id);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the number in the dialer, so no CALL_PHONE
                    // permission is needed.
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:5550100"));
                    startActivity(call);
                }
            });
            alert.show();
        }
    }

    /**
     * Account settings dialog: it fills the fields from preferences and saves them on the button.
     * It also re-encodes the logo if a new crop was chosen and restarts StartActivity when the
     * notification switch changed.
     */
    private void presentDialogSettings(){
        if (mContext!=null&&!mContext.isFinishing()) {
            final Dialog alert = new Dialog(this);
            alert.setContentView(R.layout.confirmdata_activity);
            alert.setCancelable(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Local copies shadow the fields but point to the same default preferences, since both
            // are obtained through PreferenceManager.getDefaultSharedPreferences.
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor editor = sharedPref.edit();

            final EditText mail = (EditText) alert.findViewById(R.id.mail);
            final EditText tell = (EditText) alert.findViewById(R.id.tell);
            final EditText cell = (EditText) alert.findViewById(R.id.cell);
            final Switch toggleButton = (Switch)alert.findViewById(R.id.toggleButton);
            TextView nome = (TextView) alert.findViewById(R.id.textName);

            // Notifications count as on when "notif" was never stored.
            if (sharedPref.contains("notif")){
                Boolean check = sharedPref.getBoolean("notif",true);
                toggleButton.setChecked(check);
            }else {
                toggleButton.setChecked(true);
            }
            // Snapshot of the switch when the dialog opens. Save compares against it to detect a
            // change.
            final boolean notif = toggleButton.isChecked();

            // Stored in fields so onActivityResult can update this dialog's logo after the gallery
            // and crop round trip.
            logo = (ImageView) alert.findViewById(R.id.logo);
            border = (FrameLayout) alert.findViewById(R.id.border);

            final Button btnLoad = (Button)alert.findViewById(R.id.procedi);

            btnLoad.setText(getString(R.string.salva));
            // A stored logo is decoded from the bytes given by ConfirmDataActivity.getSharedLogo
            // and framed with the border. With no logo, the frame background is removed.
            if (sharedPref.getString("logo",null)!=null) {
                byte[] logoByteArray = ConfirmDataActivity.getSharedLogo(getApplicationContext());
                Bitmap logoBmp = BitmapFactory.decodeByteArray(logoByteArray, 0, logoByteArray.length,null);
                Bitmap resizedLogo = Bitmap.createScaledBitmap(logoBmp,logoBmp.getWidth(), logoBmp.getHeight(), false);
                logo.setImageBitmap(resizedLogo);
                border.setBackgroundResource(R.drawable.border_view);
            }else{
                border.setBackgroundResource(0);
            }

            final String ragSociale = sharedPref.getString("rag_sociale",null);
            if (ragSociale!=null)
                nome.setText(ragSociale);

            final String mailStr = sharedPref.getString("mail",null);
            if (mailStr!=null)
                mail.setText(mailStr);

            final String cellulare = sharedPref.getString("cell",null);
            if (cellulare!=null)
                cell.setText(cellulare);

            final String telefono = sharedPref.getString("tel",null);
            if (telefono!=null)
                tell.setText(telefono);

            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without storage permission this tap only requests it, under code 202. The
                    // gallery opens on a tap made after permission is granted.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},202);
                    }else {
                        Intent gallery = new Intent(Intent.ACTION_PICK);
                        gallery.setType("image/*");
                        startActivityForResult(gallery, RESULT_GALLERY);
                    }
                }
            });

            btnLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Contact fields are saved even when left empty, which stores empty strings
                    // rather than removing the keys.
                    editor.putString("mail", mail.getText().toString());
                    editor.putString("tel", tell.getText().toString());
                    editor.putString("cell", cell.getText().toString());
                    editor.commit();

                    // The logo drawable is cast to BitmapDrawable before the tag check.
                    Bitmap thePic = ((BitmapDrawable)logo.getDrawable()).getBitmap();
                    // Only a logo cropped during this dialog carries the "crop" tag. It goes
                    // through ConfirmDataActivity.getResizedBitmap with 200, then PNG, then
                    // setSharedLogo. An untouched logo is not rewritten.
                    if (logo.getTag()!=null) {
                        if (logo.getTag().equals("crop")) {
                            Bitmap b = ConfirmDataActivity.getResizedBitmap(thePic, 200);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            setSharedLogo(byteArray);
                        }
                    }

                    alert.dismiss();
                    // StartActivity is relaunched only when the switch differs from its value at
                    // open time, with the new state in "checked" and "waiting" set to true.
                    if (toggleButton.isChecked()!= notif) {
                        helper = new DatabaseHelper(MainActivity.this);
                        startActivity(new Intent(view.getContext(), StartActivity.class).putExtra("checked", toggleButton.isChecked()).putExtra("waiting", true));
                    }
                }
            });
            alert.show();
        }
    }

    /**
     * Stores the logo as Base64 under "logo". DEFAULT inserts line breaks, unlike savePrev's
     * NO_WRAP.
     */
    private void setSharedLogo(byte[] array){
        String base64 = android.util.Base64.encodeToString(array, Base64.DEFAULT);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("logo", base64);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every finish, including the one after logout, plays the reverse slide so leaving mirrors
     * entering.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    /**
     * Every launch from this activity goes through here, including browser, dialer and home
     * intents, so each one plays the slide-in-right transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    /**
     * Forward navigation: the new screen slides in from the right and this one slides out to the
     * left.
     */
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Back navigation: this screen slides out to the right and the previous one slides in from the
     * left.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
