package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.notificheMonitorAdapter;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MonitorNotifiche extends AppCompatActivity {
    SharedPreferences sharedPref ;
    ListView listView;
    Button anomBtn, connBtn,gsmBtn ;
    notificheMonitorAdapter adapter = null;

    Button back;
    Button delete;

    public ArrayList<String[]> completeList;

    public static MonitorNotifiche sIstance;

    @Override
    protected void onPause() {
        super.onPause();
        sIstance=null;
    }

    /**
     * Tag 1 marks the tab on screen. If the topic's tab is already showing, it is reloaded here,
     * because its click listener ignores clicks on the selected tab. Otherwise a click switches to
     * it and loads it. A null stored list leaves the screen unchanged.
     */
    public void reloadList(String topic) {
        String mess=sharedPref.getString(topic+"_impianti",null);
        if (mess!=null){
            if (topic.contains("anom")){
                if ((int) anomBtn.getTag()==1){
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The unread count is read before it is zeroed, so the adapter still gets the
                    // count the user had not yet seen.
                    int azzeratore= sharedPref.getInt("anom_impianti_N",0);
                    editor.putInt("anom_impianti_N",0);
                    editor.commit();
                    anomBtn.setText((getString(R.string.anomalie)).toUpperCase());
                    // Only this topic's counter was just zeroed, so the badge is the sum of the
                    // other two. For example, with conn 2 and gsm 3 the badge shows 5.
                    ShortcutBadger.applyCount(this, sharedPref.getInt("conn_impianti_N",0)+ sharedPref.getInt("gsm_impianti_N",0) );
                    getList(mess,azzeratore);
                } else
                    anomBtn.performClick();
            } else if (topic.contains("conn")){
                if ((int) connBtn.getTag()==1){
                    SharedPreferences.Editor editor = sharedPref.edit();
                    int azzeratore= sharedPref.getInt("conn_impianti_N",0);
                    editor.putInt("conn_impianti_N",0);
                    editor.commit();
                    connBtn.setText((getString(R.string.connessione)).toUpperCase());
                    ShortcutBadger.applyCount(this, sharedPref.getInt("anom_impianti_N",0)+ sharedPref.getInt("gsm_impianti_N",0) );
                    getList(mess,azzeratore);
                } else
                    connBtn.performClick();
            } else if (topic.contains("gsm")){
                if ((int) gsmBtn.getTag() == 1) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    int azzeratore = sharedPref.getInt("gsm_impianti_N", 0);
                    editor.putInt("gsm_impianti_N", 0);
                    editor.commit();
                    gsmBtn.setText("GSM");
                    ShortcutBadger.applyCount(this, sharedPref.getInt("conn_impianti_N", 0) + sharedPref.getInt("anom_impianti_N", 0));
                    getList(mess, azzeratore);
                } else
                    gsmBtn.performClick();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static reference is non-null only between onResume and onPause, so it points to this
        // activity only while it is in the foreground.
        sIstance=this;

        int pending_conn = sharedPref.getInt("conn_impianti_N",0);
        int pending_gsm = sharedPref.getInt("gsm_impianti_N",0);
        int pending_anom = sharedPref.getInt("anom_impianti_N",0);

        // Pending counts are appended to the plain labels. Clearing a tab later resets its label
        // to the plain text.
        if (pending_anom>0)
            anomBtn.setText(getString(R.string.anomalie).toUpperCase()+" ("+pending_anom+")");
        if (pending_conn>0)
            connBtn.setText(getString(R.string.connessione).toUpperCase()+" ("+pending_conn+")");
        if (pending_gsm>0)
            gsmBtn.setText("GSM ("+pending_gsm+")");



        // A topic extra takes priority over everything else. Without one, the GSM or connection
        // tab opens only when no anomalies are pending. In every other case the anomalies list is
        // shown and its counter is cleared.
        String topic =getIntent().getStringExtra("topic");
        if (topic!=null)
            reloadList(topic);
        else if (pending_anom==0 && pending_gsm>0)
                    gsmBtn.performClick();

        else if (pending_anom==0 && pending_conn>0)
            connBtn.performClick();
        else {
            String mess = sharedPref.getString("anom_impianti", null);

            SharedPreferences.Editor editor = sharedPref.edit();
            int azzeratore = sharedPref.getInt("anom_impianti_N", 0);
            editor.putInt("anom_impianti_N", 0);
            editor.commit();
            anomBtn.setText(getString(R.string.anomalie).toUpperCase());
            ShortcutBadger.applyCount(this, pending_conn + pending_gsm);
            getList( mess, azzeratore);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_notifiche_activity);
        sIstance=this;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        back = findViewById(R.id.back);
        listView = findViewById(R.id.listView);
        anomBtn = findViewById(R.id.anomBtn);
        connBtn = findViewById(R.id.connBtn);
        gsmBtn = findViewById(R.id.gsmBtn);
        delete = findViewById(R.id.delete);

        // Exactly one tab carries tag 1. Every click listener below keeps this, and the anomalies
        // tab starts selected.
        connBtn.setTag(0);
        anomBtn.setTag(1);
        gsmBtn.setTag(0);

        connBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        anomBtn.setTextColor(getResources().getColor(R.color.white));
        anomBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
        gsmBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

        anomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so its list is not
                // rebuilt and its counter is not cleared again.
                if ((int) anomBtn.getTag() == 0) {
                    anomBtn.setTextColor(getResources().getColor(R.color.white));
                    anomBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));

                    anomBtn.setTag(1);
                    connBtn.setTag(0);
                    gsmBtn.setTag(0);

                    connBtn.setTextColor(getResources().getColor(R.color.black));
                    gsmBtn.setTextColor(getResources().getColor(R.color.black));

                    connBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    gsmBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    anomBtn.setText(getString(R.string.anomalie).toUpperCase());
                    String mess = sharedPref.getString("anom_impianti", null);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    int azzeratore = sharedPref.getInt("anom_impianti_N", 0);
                    editor.putInt("anom_impianti_N", 0);
                    editor.commit();

                    int total_red=sharedPref.getInt("conn_impianti_N",0)+sharedPref.getInt("gsm_impianti_N",0);
                    ShortcutBadger.applyCount(MonitorNotifiche.this,total_red);

                    getList( mess, azzeratore);
                }
            }
        });


        connBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) connBtn.getTag() == 0) {
                    connBtn.setTextColor(getResources().getColor(R.color.white));
                    connBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));

                    connBtn.setTag(1);
                    sharedPref = PreferenceManager.getDefaultSharedPreferences(MonitorNotifiche.this);

                    anomBtn.setTag(0);
                    gsmBtn.setTag(0);

                    anomBtn.setTextColor(getResources().getColor(R.color.black));
                    gsmBtn.setTextColor(getResources().getColor(R.color.black));

                    anomBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    gsmBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    connBtn.setText(getString(R.string.connessione).toUpperCase());
                    String mess = sharedPref.getString("conn_impianti", null);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    int azzeratore = sharedPref.getInt("conn_impianti_N", 0);
                    editor.putInt("conn_impianti_N", 0);
                    editor.commit();

                    int total_red=sharedPref.getInt("anom_impianti_N",0)+sharedPref.getInt("gsm_impianti_N",0);
                    ShortcutBadger.applyCount(MonitorNotifiche.this,total_red);

                    getList(mess, azzeratore);
                }
            }
        });

        gsmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((int) gsmBtn.getTag() == 0) {
                    gsmBtn.setTextColor(getResources().getColor(R.color.white));
                    gsmBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));

                    gsmBtn.setTag(1);
                    anomBtn.setTag(0);
                    connBtn.setTag(0);

                    anomBtn.setTextColor(getResources().getColor(R.color.black));
                    connBtn.setTextColor(getResources().getColor(R.color.black));

                    anomBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    connBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    gsmBtn.setText("GSM");

                    String mess = sharedPref.getString("gsm_impianti", null);

                    int azzeratore = sharedPref.getInt("gsm_impianti_N", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("gsm_impianti_N", 0);
                    editor.commit();

                    int total_red=sharedPref.getInt("anom_impianti_N",0)+sharedPref.getInt("conn_impianti_N",0);
                    ShortcutBadger.applyCount(MonitorNotifiche.this,total_red);

                    getList(mess, azzeratore);
                }
            }
        });

        delete.setOnTouchListener(new View.OnTouchListener() {

            private Rect rct;

            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                Log.e("c","onTouch");

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The button bounds are captured in parent coordinates at touch-down, so
                        // the release point can be tested against them later.
                        rct = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate().scaleX(0.95f).scaleY(0.95f)
                                .alpha(0.5f)
                                .setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                delete.setAlpha(0.5f);
                            }
                        });
                        break;

                    case MotionEvent.ACTION_UP:
                        // The release point is read now: the event is recycled once this returns.
                        // Adding the view's left and top converts it to parent coordinates.
                        final int x = v.getLeft() + (int) event.getX(), y = v.getTop() + (int) event.getY();
                        v.animate().scaleX(1f).scaleY(1f)
                                .alpha(1f)
                                .setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Data is deleted only if the finger was released inside the
                                // button.
                                if (rct.contains(x, y)) {
                                    delete.setAlpha(1f);
                                    // All three lists and their counters are removed together, and
                                    // the badge is reset to 0 to match.
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.remove("anom_impianti");
                                    editor.remove("conn_impianti");
                                    editor.remove("gsm_impianti");
                                    editor.remove("anom_impianti_N");
                                    editor.remove("conn_impianti_N");
                                    editor.remove("gsm_impianti_N");
                                    editor.commit();
                                    ShortcutBadger.applyCount(MonitorNotifiche.this,0);

                                    completeList = new ArrayList<>();
                                    adapter = new notificheMonitorAdapter(getApplicationContext(),completeList,0);
                                    listView.setAdapter(adapter);
                                } else
                                    delete.setAlpha(1f);
                            }
                        });
                        break;
                    default:
                        // Down and up are consumed so the up event reaches this listener. Any
                        // other action is passed on.
                        return false;
                }
                return true;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the screen was opened from a notification, back goes to PreMonitorActivity
                // with fromNotif set instead of closing.
                if (getIntent()!=null) {
                    if (getIntent().getStringExtra("topic")!=null) {
                        startActivity(new Intent(MonitorNotifiche.this, PreMonitorActivity.class).putExtra("fromNotif", true));
                    } else
                        finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // This has the same topic rule as the back button. The system back is used only when there
        // is no topic extra.
        if (getIntent()!=null){
            if (getIntent().getStringExtra("topic")!=null) {
                startActivity(new Intent(this,PreMonitorActivity.class).putExtra("fromNotif",true));
            } else
                super.onBackPressed();
        }
    }

    //FUNZIONI CHE RACCOLGONO LE LISTE DELLE NOTIFICHE


    public void getList(String mess, int azzeratore) {
        String outer = Character.toString((char)2);
        String inner = Character.toString((char)1);
        completeList = new ArrayList<>();
        if (mess !=null) {
            String [] fullMsg = mess.split(outer);

            for (int i=0; i< fullMsg.length;i++) {
                if (!fullMsg[i].equals("")){
                    String [] msgSplitted =fullMsg[i].split(inner);
                    // Field 2 must be epoch milliseconds. It is replaced in place by its display
                    // string, so the adapter receives text, not a number.
                    msgSplitted[2] = convertTime(Long.parseLong(msgSplitted[2]));
                    completeList.add(msgSplitted);
                }
            }

            // Records are appended to storage over time, so reversing puts the last stored record
            // at the top of the list.
            Collections.reverse(completeList);
            adapter = new notificheMonitorAdapter(getApplicationContext(),completeList,azzeratore);
            listView.setAdapter(adapter);
        } else {
            adapter = new notificheMonitorAdapter(getApplicationContext(),completeList,azzeratore);
            listView.setAdapter(adapter);
        }
    }

    public String convertTime(long time){
        Date date = new Date(time);
        // This uses a 24-hour clock with day before month, in the device's default time zone. A
        // new formatter is created on each call.
        Format format = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        return format.format(date);
    }

    //ANIMAZIONI

    @Override
    public void finish() {
        // The transition override must follow finish() directly to replace the default exit
        // animation.
        super.finish();
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        // The transition override must follow startActivity() directly to replace the default
        // enter animation.
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
