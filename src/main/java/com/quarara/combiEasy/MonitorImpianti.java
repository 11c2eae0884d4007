/*
 * Shows the user's plants as a searchable, sortable expandable list and can open a connection to
 * one plant's device. When the activity resumes, the stored account is read and getListThread
 * posts it to the server in the background. The reply is split into one String[] per plant in
 * completeList, sorted, and optionally translated. Every sort button, search key and text change
 * rebuilds a Monitor_items from the active list and installs a fresh Monitor_adapter. Tapping the
 * first child of a plant opens a credential dialog, then a progress alert. A ConnectionThread
 * reports its progress through handler, which finally starts ProgrammatoreActivity.
 */
package com.quarara.combiEasy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quarara.combiEasy.adapter.Monitor_adapter;
import com.quarara.combiEasy.adapter.Monitor_items;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.service.translate_api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Row arrays in completeList and searchingList are read by fixed index: 0 is matched for
 * searchType 0, 1 for 2, 2 for 1, 3 by servSort, 4 as the "1" flag, 5 for the cloud state, 6 for
 * the anomaly text, and 8 for the maintenance date.
 */
public class MonitorImpianti extends AppCompatActivity {
    DatabaseHelper helper;
    Button back, ric_sn, ric_nome, ric_model, ord_ano, ord_conn, ord_serv, ord_manu, help, filterButton;
    /**
     * Selects which row field is matched, sorted and grouped: 0 reads field 0, 1 reads field 2,
     * and any other value reads field 1. It starts at 1, matching the name button that onCreate
     * shows as pressed.
     */
    public int searchType = 1;
    /**
     * Set by actionDraw when a finger drags outside the touched button, so that ACTION_UP does not
     * dismiss the dialog.
     */
    private boolean out = false;
    /**
     * Bounds of the button captured at ACTION_DOWN, in its parent's coordinates. ACTION_MOVE tests
     * against it, so a MOVE is only valid after a DOWN on the same view.
     */
    private Rect rect;
    public EditText searchText;

    /**
     * Set in onCreate and onResume and cleared in onPause, unless the credential dialog is open.
     * The dialog builders return early when it is null or finishing, and the connection thread
     * receives it as its context.
     */
    public static MonitorImpianti sIstance = null;
    /**
     * While programmatoreDialog is non-null, search-text changes, onResume reloading and onPause
     * clearing are all skipped. alertProg is cleared only by presentAlertErrConn, and onResume
     * reloads the list only while it is null.
     */
    Dialog programmatoreDialog = null, alertProg = null;
    TextView messageProg = null;
    ProgressBar progressAlert = null;
    Button okAlertProg = null;

    /**
     * Armed by the first back press on the progress alert and reset after 2000 ms. A second press
     * while it is armed closes the alert and disconnects.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Static, so the key listener and the worker thread can reach the current connection. onCreate
     * resets it to null, and it is created on a background thread once the credentials are
     * accepted.
     */
    public static ConnectionThread connessioneProgrammatore;

    List<String> listTitle, newListTitle;
    /**
     * Keyed by group position. The child-click handler reads child entries 1 and 2 from it, so it
     * must stay paired with the adapter currently set on expandableListView.
     */
    HashMap<Integer, List<String>> expandableListDetail;
    HashMap<Integer, List<Boolean>> infoList;
    /**
     * completeList holds every row from the last server reply. searchingList holds the rows
     * matching the search text and is rebuilt by refreshTableData. The sort helpers read
     * searchingList whenever searching is true.
     */
    public ArrayList<String[]> completeList, searchingList;

    public ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;

    LinearLayout  progress, label_main, panelFilter;
    HorizontalScrollView scrollView;
    ImageView arrow_filter;

    Monitor_items monitor;
    /**
     * True while the search box is non-empty. It makes each sort helper work on searchingList
     * instead of completeList.
     */
    public boolean searching = false;

    /**
     * Captured from the tapped group before the credential dialog opens, then sent as the "sn" and
     * "dispositivo" extras once the handler reports completion.
     */
    String snToProg, dispositivoToProg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All views and listeners are wired here, but no data is loaded: onResume starts the
        // download.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_impianti_activity);

        connessioneProgrammatore = null;
        sIstance = this;

        back = findViewById(R.id.back);
        searchText = findViewById(R.id.search);
        progress = findViewById(R.id.progress);

        expandableListView = findViewById(R.id.expandableListView);
        label_main = findViewById(R.id.label_main);
        panelFilter = findViewById(R.id.panel_filter);
        filterButton = findViewById(R.id.filterBtn);
        arrow_filter = findViewById(R.id.arrow_filter);

        ric_sn = findViewById(R.id.ric_snBtn);
        ric_nome = findViewById(R.id.ric_nomeBtn);
        ric_model = findViewById(R.id.ric_modelBtn);

        ord_ano = findViewById(R.id.ord_anoBtn);
        ord_conn = findViewById(R.id.ord_connBtn);
        ord_serv = findViewById(R.id.ord_premBtn);
        ord_manu = findViewById(R.id.ord_manuBtn);

        scrollView = findViewById(R.id.scrollView);

        // Search stays disabled until the first download finishes, because refreshTableData needs
        // completeList and a built adapter.
        searchText.setEnabled(false);

        // The name button starts pressed, matching the default searchType of 1.
        ric_nome.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
        ric_nome.setTextColor(getResources().getColor(R.color.white));
        ric_sn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        ric_model.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        ric_nome.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));

        // Each sort button's tag is its toggle state, with 1 meaning active. Anomaly sort starts
        // active, so getOrderedList and onPostExecute apply anomSort until another sort is chosen.
        ord_conn.setTag(0);
        ord_ano.setTag(1);
        ord_serv.setTag(0);
        ord_manu.setTag(0);
        ord_conn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        ord_ano.setTextColor(getResources().getColor(R.color.white));
        ord_ano.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
        ord_serv.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        ord_manu.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

        help = findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(label_main.getVisibility() == View.GONE) {
                    label_main.setVisibility(View.VISIBLE);
                }else{
                    label_main.setVisibility(View.GONE);
                }
            }
        });

        ric_sn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens before a list has loaded. Changing the field rebuilds the
                // adapter through getOrderedList, so the active sort and, while searching, the
                // filtered rows are kept. The hint changes, but the filter is not re-run against
                // the new field until the text changes.
                if(completeList != null && completeList.size() != 0) {
                    searchType = 0;
                    searchText.setHint(getString(R.string.ric_sn));
                    ric_sn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
                    ric_sn.setTextColor(getResources().getColor(R.color.white));
                    ric_nome.setTextColor(getResources().getColor(R.color.black));
                    ric_model.setTextColor(getResources().getColor(R.color.black));
                    ric_nome.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ric_model.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    // Monitor_items receives searchType both in its constructor and in getData,
                    // and titles and info are read from the same instance. The four results must
                    // therefore come from one object before the adapter is built.
                    monitor = new Monitor_items(getOrderedList(), searchType, getApplicationContext());
                    expandableListDetail = monitor.getData(searchType);
                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();
                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
        });

        ric_nome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(completeList != null && completeList.size() != 0) {
                    searchType = 1;
                    searchText.setHint(getString(R.string.ric_impianto));
                    ric_nome.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
                    ric_nome.setTextColor(getResources().getColor(R.color.white));
                    ric_sn.setTextColor(getResources().getColor(R.color.black));
                    ric_model.setTextColor(getResources().getColor(R.color.black));
                    ric_sn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ric_model.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    monitor = new Monitor_items(getOrderedList(), searchType, getApplicationContext());
                    expandableListDetail = monitor.getData(searchType);
                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();
                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
        });

        ric_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(completeList != null && completeList.size() != 0) {
                    searchType = 2;
                    searchText.setHint(getString(R.string.ric_mod));
                    ric_model.setTextColor(getResources().getColor(R.color.white));
                    ric_sn.setTextColor(getResources().getColor(R.color.black));
                    ric_nome.setTextColor(getResources().getColor(R.color.black));
                    ric_model.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
                    ric_sn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ric_nome.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    monitor = new Monitor_items(getOrderedList(), searchType, getApplicationContext());
                    expandableListDetail = monitor.getData(searchType);
                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();
                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
        });

        ord_manu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(completeList != null && completeList.size() != 0) {
                    // Tag 0 means the button is off, so this press activates maintenance-date
                    // ordering. A press while it is on falls through to the else branch.
                    if ((int) ord_manu.getTag() == 0) {
                        ord_manu.setTextColor(getResources().getColor(R.color.white));
                        ord_manu.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
                        ord_manu.setTag(1);
                        ArrayList<String[]> newList = manuSort();
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    } else {
                        ord_manu.setTextColor(getResources().getColor(R.color.black));
                        ord_manu.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                        ord_manu.setTag(0);

                        // Turning a sort off does not restore defaultSort. It shows searchingList
                        // or completeList in its current stored order, which may be an earlier
                        // sort order.
                        ArrayList<String[]> newList = new ArrayList<>();
                        if (searching) {
                            newList = searchingList;
                        } else {
                            newList = completeList;
                        }
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    }
                    // Only one sort can be active: the other three buttons are reset to tag 0 and
                    // the unpressed look. This lets getOrderedList test the tags in a fixed
                    // priority without conflict.
                    ord_conn.setTag(0);
                    ord_ano.setTag(0);
                    ord_serv.setTag(0);

                    ord_conn.setTextColor(getResources().getColor(R.color.black));
                    ord_ano.setTextColor(getResources().getColor(R.color.black));
                    ord_serv.setTextColor(getResources().getColor(R.color.black));
                    ord_conn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_ano.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_serv.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();
                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
        });

        ord_conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(completeList != null && completeList.size() != 0) {
                    // Same toggle pattern as the maintenance button, but connectionSort puts rows
                    // not connected to the cloud first.
                    if ((int) ord_conn.getTag() == 0) {
                        ord_conn.setTextColor(getResources().getColor(R.color.white));
                        ord_conn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
                        ord_conn.setTag(1);
                        ArrayList<String[]> newList = connectionSort();
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    }else{
                        ord_conn.setTextColor(getResources().getColor(R.color.black));
                        ord_conn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                        ord_conn.setTag(0);

                        ArrayList<String[]> newList = new ArrayList<>();
                        if(searching){
                            newList = searchingList;
                        } else {
                            newList = completeList;
                        }
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    }
                    ord_manu.setTag(0);
                    ord_ano.setTag(0);
                    ord_serv.setTag(0);

                    ord_manu.setTextColor(getResources().getColor(R.color.black));
                    ord_ano.setTextColor(getResources().getColor(R.color.black));
                    ord_serv.setTextColor(getResources().getColor(R.color.black));
                    ord_manu.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_ano.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_serv.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();
                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
        });

        ord_ano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(completeList != null && completeList.size() != 0) {
                    // Anomaly sort starts with tag 1, so the first press on this button turns it
                    // off rather than on.
                    if ((int) ord_ano.getTag() == 0) {
                        ord_ano.setTextColor(getResources().getColor(R.color.white));
                        ord_ano.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
                        ord_ano.setTag(1);
                        ArrayList<String[]> newList = anomSort();
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    } else{
                        ord_ano.setTextColor(getResources().getColor(R.color.black));
                        ord_ano.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                        ord_ano.setTag(0);

                        ArrayList<String[]> newList = new ArrayList<>();
                        if(searching){
                            newList = searchingList;
                        } else {
                            newList = completeList;
                        }
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    }
                    ord_manu.setTag(0);
                    ord_conn.setTag(0);
                    ord_serv.setTag(0);

                    ord_manu.setTextColor(getResources().getColor(R.color.black));
                    ord_conn.setTextColor(getResources().getColor(R.color.black));
                    ord_serv.setTextColor(getResources().getColor(R.color.black));
                    ord_manu.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_conn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_serv.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();
                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
        });

        ord_serv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(completeList != null && completeList.size() != 0) {
                    // The service toggle follows the same pattern, with servSort ordering by the
                    // flag in field 4 and then by the service text in field 3.
                    if ((int) ord_serv.getTag() == 0) {
                        ord_serv.setTextColor(getResources().getColor(R.color.white));
                        ord_serv.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
                        ord_serv.setTag(1);

                        ArrayList<String[]> newList = servSort();
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    }else{
                        ord_serv.setTextColor(getResources().getColor(R.color.black));
                        ord_serv.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                        ord_serv.setTag(0);

                        ArrayList<String[]> newList = new ArrayList<>();
                        if(searching){
                            newList = searchingList;
                        } else {
                            newList = completeList;
                        }
                        monitor = new Monitor_items(newList, searchType, getApplicationContext());
                        expandableListDetail = monitor.getData(searchType);
                    }
                    ord_manu.setTag(0);
                    ord_conn.setTag(0);
                    ord_ano.setTag(0);

                    ord_manu.setTextColor(getResources().getColor(R.color.black));
                    ord_conn.setTextColor(getResources().getColor(R.color.black));
                    ord_ano.setTextColor(getResources().getColor(R.color.black));
                    ord_manu.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_conn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    ord_ano.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();
                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel rotates the arrow, changes the colours, and, if needed,
                // scrolls the strip so that the last sort button is reachable.
                if(panelFilter.getVisibility() == View.GONE){
                    arrow_filter.setRotation(180);
                    arrow_filter.setColorFilter(ContextCompat.getColor(MonitorImpianti.this, R.color.gray_back));
                    filterButton.setTextColor(getResources().getColor(R.color.gray_back));
                    panelFilter.setVisibility(View.VISIBLE);

                    int[] location = {0,0};
                    ord_serv.getLocationOnScreen(location);
                    int screenWidth = scrollView.getWidth();
                    int x = location[0];
                    x += 40;
                    // Scrolls when the service button's left edge, plus 40 px, lies past the
                    // scroll view's width. For example, with the view 300 px wide, the button at
                    // x=280 and 120 px wide, 320 > 300, so it scrolls by 120 - 40 = 80 px.
                    if(x > screenWidth) {
                        scrollView.smoothScrollBy(ord_serv.getWidth() - ord_serv.getWidth() / 3, 0);
                    }
                }else{
                    arrow_filter.setRotation(0);
                    arrow_filter.setColorFilter(ContextCompat.getColor(MonitorImpianti.this, R.color.red_rgb));
                    filterButton.setTextColor(getResources().getColor(R.color.red_rgb));
                    panelFilter.setVisibility(View.GONE);
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                List<String> child = expandableListDetail.get(groupPosition);
                // Only groups whose child list has exactly seven entries can start a connection.
                // Which value is the serial and which the device depends on how searchType groups
                // the rows, so each branch reads them from different places.
                if(child.size() == 7){
                    if(searchType == 0){
                        snToProg = monitor.getTitoli().get(groupPosition);
                        dispositivoToProg = expandableListDetail.get(groupPosition).get(1);
                    }else if(searchType == 1){
                        snToProg = expandableListDetail.get(groupPosition).get(1);
                        dispositivoToProg = expandableListDetail.get(groupPosition).get(2);
                    }else{
                        snToProg = expandableListDetail.get(groupPosition).get(1);
                        dispositivoToProg = monitor.getTitoli().get(groupPosition);
                    }
                    // The values are captured on any child tap, but only the first child opens the
                    // credential dialog. Returning false leaves the click to the default handling.
                    if (childPosition == 0) {
                        presentDialogProgrammatore(snToProg);
                    }
                }
                return false;
            }
        });

        helper = new DatabaseHelper(MonitorImpianti.this);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing inside the credential dialog must not rebuild the list, so changes are
                // ignored while that dialog exists.
                if(programmatoreDialog != null)
                    return;
                // searching follows the box's emptiness. The refresh runs only once an adapter has
                // been built, meaning after the first successful load.
                if(completeList != null && (completeList == null || completeList.size() != 0) ) {
                    if (editable.length() > 0) {
                        searching = true;
                    } else {
                        searching = false;
                    }
                    if (expandableListAdapter != null)
                        refreshTableData();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(programmatoreDialog != null)
            return;

        // Clearing the text fires afterTextChanged, which may refresh with the old list before the
        // reload below replaces completeList.
        searchText.setText(null);

        searching = false;

        sIstance = this;

        // A reload needs no progress alert to be held. A fresh empty completeList is filled in
        // onPostExecute, and with no stored account the login screen is opened instead.
        if(alertProg == null) {
            progress.setVisibility(View.VISIBLE);
            completeList = new ArrayList<>();

            if (helper != null) {
                ArrayList<String> rs = helper.getAccount();
                // getAccount is read as username at index 0 and password at index 1. These are
                // passed in that order to getListThread.
                if (rs.size() > 0) {
                    Log.e("Account", "username: " + rs.get(0).toString());
                    new getListThread(MonitorImpianti.this).execute(rs.get(0).toString(), rs.get(1).toString());
                } else {
                    startActivity(new Intent(MonitorImpianti.this, LoginActivity.class));
                }
            }
        }
    }

    private void presentDialogProgrammatore(String sn){
        // Skips building the dialog when the activity is gone or finishing.
        if(sIstance == null || sIstance.isFinishing())
            return;

        programmatoreDialog = new Dialog(MonitorImpianti.this);
        programmatoreDialog.setContentView(R.layout.programmatore_login);

        // Cancelable: back or an outside tap closes it through the dismiss listener.
        programmatoreDialog.setCancelable(true);

        programmatoreDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        programmatoreDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        programmatoreDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        EditText username = programmatoreDialog.findViewById(R.id.username);
        EditText password = programmatoreDialog.findViewById(R.id.password);
        EditText codice = programmatoreDialog.findViewById(R.id.tecnico);

        Button procedi = programmatoreDialog.findViewById(R.id.procedi), close = programmatoreDialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programmatoreDialog.dismiss();
            }
        });
        // Closed or cancelled, the dialog no longer holds back search, reload and onPause.
        programmatoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (programmatoreDialog == dialogInterface)
                    programmatoreDialog = null;
            }
        });

        // The username is prefilled from the stored account. Password and technician code must
        // always be typed.
        ArrayList<String> rs = helper.getAccount();
        if (rs.size() > 0) {
            Log.e("Account", "username: " + rs.get(0).toString());
            username.setText(rs.get(0).toString());
        }
        procedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields must be non-empty. Otherwise the else branch resets every
                // field's background and marks only the empty ones.
                if(username.getText().toString().length() > 0 && password.getText().toString().length() > 0 &&
                        codice.getText().toString().length() > 0) {
                    // The dialog field is cleared so that search and onResume work again while the
                    // progress alert is shown. The dismiss listener would also clear it, but this
                    // branch does not rely on that.
                    programmatoreDialog.dismiss();
                    if(!programmatoreDialog.isShowing()) {
                        programmatoreDialog = null;
                        showAllertProg(sIstance, getString(R.string.programmatore), getString(R.string.connectionProg));
                        // The ConnectionThread is built and started off the UI thread. It reports
                        // through handler, which updates the alert created just above.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connessioneProgrammatore = new ConnectionThread(sIstance, handler,
                                        sn, username.getText().toString(), password.getText().toString(), codice.getText().toString());
                                connessioneProgrammatore.startReading();
                            }
                        }).start();
                    }
                }else {
                    username.setBackgroundResource(R.drawable.edittext);
                    password.setBackgroundResource(R.drawable.edittext);
                    codice.setBackgroundResource(R.drawable.edittext);
                    if (username.getText().length() == 0) {
                        username.setBackgroundResource(R.drawable.edittext_err);
                    }
                    if (password.getText().length() == 0) {
                        password.setBackgroundResource(R.drawable.edittext_err);
                    }
                    if (codice.getText().length() == 0) {
                        codice.setBackgroundResource(R.drawable.edittext_err);
                    }
                }
            }
        });
        programmatoreDialog.show();

    }

    private void showAllertProg(Context context, String title, String message){
        if(sIstance == null || sIstance.isFinishing())
            return;

        alertProg = new Dialog(context);
        alertProg.setContentView(R.layout.alert_dialog);

        // Not cancelable, so the only ways out are the OK button shown on an error or a double
        // back press.
        alertProg.setCancelable(false);

        alertProg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView titlte = alertProg.findViewById(R.id.title);
        messageProg = alertProg.findViewById(R.id.message);

        okAlertProg = alertProg.findViewById(R.id.ok);
        LinearLayout noLinear = alertProg.findViewById(R.id.noLinear);

        progressAlert = alertProg.findViewById(R.id.progressBar);
        progressAlert.setVisibility(View.VISIBLE);
        progressAlert.setMax(100);
        // Indeterminate until handler receives message 1. After that, message 2 sets a value on
        // the 0-100 scale.
        progressAlert.setIndeterminate(true);
        okAlertProg.setVisibility(View.GONE);
        noLinear.setVisibility(View.GONE);

        // Each new alert starts with the back-press guard disarmed.
        doubleBackToExitPressedOnce = false;

        titlte.setText(title);
        if (message != null)
            messageProg.setText(message);
        else
            messageProg.setVisibility(View.GONE);

        alertProg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Only back-key downs are handled. Without a connection or an alert, the key is
                // passed on by returning false.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

                    if(connessioneProgrammatore == null || alertProg== null)
                        return false;
                    // Second press within the window: the alert closes and the connection is told
                    // to disconnect.
                    if (doubleBackToExitPressedOnce) {
                        alertProg.dismiss();
                        connessioneProgrammatore.Disconnect();
                        return true;
                    }
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(MonitorImpianti.this, getString(R.string.back_press), Toast.LENGTH_LONG).show();
                    // The flag is disarmed after 2000 ms, so two presses must fall within that
                    // time to close the alert.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
                return false;
            }
        });

        okAlertProg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Guards against a touch arriving after alertProg was cleared by
                // presentAlertErrConn.
                if(alertProg == null)
                    return false;
                else
                    return actionDraw(v, event, false, alertProg);
            }
        });
        alertProg.show();
    }

    private boolean actionDraw(View v, MotionEvent event, boolean withNo,
                               Dialog dialog) {

        Log.e("c", "onTouch");
        // DOWN, MOVE and UP are consumed by returning true, which keeps the gesture's later events
        // coming to this view. Other actions return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                out = false;
                // Bounds are captured in parent coordinates, which is why MOVE adds
                // v.getLeft()/getTop() to the touch offsets before testing.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                // The rounded pressed background uses a shared helper from MainActivity. The
                // withNo flag selects its variant, and the background is only set on API 16 and
                // above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (withNo) {
                        v.setBackground(MainActivity.getDrawableWithRadius(true, true, dialog));
                    } else {
                        v.setBackground(MainActivity.getDrawableWithRadius(true, false, dialog));
                    }
                }
                v.setAlpha((float) 0.3);
                v.animate().alpha(1.f).setDuration(150);
            }
            break;
            case MotionEvent.ACTION_MOVE:
            {
                // Leaving the bounds restores full opacity, clears the background and sets out, so
                // lifting the finger there does nothing.
                if (!rect.contains(v.getLeft() + (int) event.getX(),
                        v.getTop() + (int) event.getY())) {
                    out = true;
                    v.setAlpha(1);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(android.graphics.Color.TRANSPARENT);
                    v.setBackground(drawable);
                } else
                    out = false;
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // A tap counts only if the finger stayed within the button. For example, a DOWN
                // then an UP with no MOVE outside dismisses the dialog.
                if (!out) {
                    dialog.dismiss();
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    private void presentAlertErrConn(Context context, String title, String message){
        // A shown progress alert is closed and cleared first. Clearing alertProg also lets the
        // next onResume reload the list.
        if(alertProg != null && alertProg.isShowing()){
            alertProg.dismiss();
            alertProg = null;
        }
        // The alert is still dismissed even when the activity is gone, but no new dialog is built.
        if(sIstance == null || sIstance.isFinishing())
            return;

        final Dialog alert = new Dialog(context);
        alert.setContentView(R.layout.alert_dialog);

        alert.setCancelable(false);

        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final Button ok = alert.findViewById(R.id.ok);
        LinearLayout noLinear = alert.findViewById(R.id.noLinear);

        TextView titlte = alert.findViewById(R.id.title);
        TextView messagge = alert.findViewById(R.id.message);

        titlte.setText(title);
        if (message != null)
            messagge.setText(message);
        else
            messagge.setVisibility(View.GONE);
        noLinear.setVisibility(View.GONE);

        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return actionDraw(v, event, false, alert);
            }
        });
        alert.show();
    }

    /**
     * Repeats onResume's reload without its guards. It can be called from outside through this
     * public method.
     */
    public void getNewMonitorList(){
        progress.setVisibility(View.VISIBLE);
        completeList = new ArrayList<>();

        if (helper != null) {
            ArrayList<String> rs = helper.getAccount();
            if (rs.size() > 0) {
                Log.e("Account", "username: " + rs.get(0).toString());
                new getListThread(MonitorImpianti.this).execute(rs.get(0).toString(), rs.get(1).toString());
            } else {
                startActivity(new Intent(MonitorImpianti.this, LoginActivity.class));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the credential dialog is open, sIstance is kept so that its Proceed handler can
        // still pass it on.
        if(programmatoreDialog != null)
            return;
        sIstance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Runs on getListThread's worker thread. It posts a form with the request name, the base64 of
     * username, char 1 and password, and the base64 of id_user, each URL-encoded. The reply is
     * split into records on char 2. It returns null on an empty reply or any exception; an
     * exception also queues an error dialog on the UI thread.
     */
    public String[] getList(String user, String password) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // id_user comes from the default shared preferences and is base64-encoded below.
        String id_user = sharedPreferences.getString("id_user", null), response="";
        String[] s = null;
        try {
            URL url = new URL("https://cloud.example/api/command_v2.php");
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(20000);
            // A 20-second limit applies both to connecting and to each read.
            conn.setConnectTimeout(20000);

            String parameter = "req=" + "getuser_impianti" + "&par=" + URLEncoder.encode(Base64.encodeToString((user + (char) 1 + password).getBytes(), Base64.DEFAULT), "UTF-8") + "&par2=" +
                    URLEncoder.encode(Base64.encodeToString(id_user.getBytes(), Base64.DEFAULT), "UTF-8");
           // Output must be enabled before getOutputStream, so the parameters are sent as the
           // request body.
           conn.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(parameter);
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so a multi-line reply is joined into one string before
            // it is split on char 2.
            while ((response = in.readLine()) != null) {
                sb.append(response);
            }
            in.close();

            response = sb.toString();
            s = null;
            if (!response.isEmpty()) {
                s = response.split(Character.toString((char) 2));
            }
        } catch (Exception e) {
            // The error dialog must be built on the UI thread, because this method runs in
            // doInBackground.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presentAlertErrConn(MonitorImpianti.this, getString(R.string.err_conn), getString(R.string.err_conn_mess));
                }
            });
            return null;
        }
        return s;
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish plays the slide-out animation pair, and every startActivity plays the
        // slide-in pair.
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Runs on the thread that built the activity and receives progress codes from the
     * ConnectionThread created in the Proceed handler. Messages are ignored once the alert is no
     * longer showing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!alertProg.isShowing()){
                return;
            }
            switch(msg.what){
                // Codes 0 and 3 to 8 are failures. Each shows its message string, hides the bar
                // and reveals OK, and actionDraw dismisses the alert when OK is tapped.
                case 0:{
                    messageProg.setText(getString(R.string.connDeviceErr));
                    progressAlert.setVisibility(View.GONE);
                    okAlertProg.setVisibility(View.VISIBLE);
                    break;
                }
                // Switches the bar from indeterminate to determinate before progress values arrive
                // with code 2.
                case 1:{
                    progressAlert.setIndeterminate(false);
                    messageProg.setText(getString(R.string.readProg));
                    break;
                }
                case 2:{
                    // msg.obj must be an Integer. A value of -1 ends the read: the alert closes
                    // and ProgrammatoreActivity opens with the serial and device taken from the
                    // tapped group.
                    if ((int)msg.obj != -1){
                        int progress = (int)msg.obj;
                        progressAlert.setProgress(progress);
                    }else{
                        alertProg.dismiss();
                        startActivity(new Intent(MonitorImpianti.this, ProgrammatoreActivity.class).
                                putExtra("sn", snToProg).putExtra("dispositivo", dispositivoToProg));
                    }
                    break;
                }
                case 3:{
                    messageProg.setText(getString(R.string.err_conn));
                    progressAlert.setVisibility(View.GONE);
                    okAlertProg.setVisibility(View.VISIBLE);
                    break;
                }
                case 4:{
                    messageProg.setText(getString(R.string.err_conn_mess));
                    progressAlert.setVisibility(View.GONE);
                    okAlertProg.setVisibility(View.VISIBLE);
                    break;
                }
                case 5:{
                    messageProg.setText(getString(R.string.cloudNotConn));
                    progressAlert.setVisibility(View.GONE);
                    okAlertProg.setVisibility(View.VISIBLE);
                    break;
                }
                case 6:{
                    messageProg.setText(getString(R.string.codiciErrati));
                    progressAlert.setVisibility(View.GONE);
                    okAlertProg.setVisibility(View.VISIBLE);
                    break;
                }
                case 7:{
                    messageProg.setText(getString(R.string.remErrato));
                    progressAlert.setVisibility(View.GONE);
                    okAlertProg.setVisibility(View.VISIBLE);
                    break;
                }
                case 8:{
                    messageProg.setText(getString(R.string.datiErr));
                    progressAlert.setVisibility(View.GONE);
                    okAlertProg.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    /**
     * doInBackground fetches and splits the reply. onPostExecute parses it into completeList,
     * sorts it, translates the anomaly texts outside Italian, builds the adapter and reports an
     * empty result.
     */
    private class getListThread extends AsyncTask<String, Void, String[]> {
        Context context;

        private getListThread(Context context) {
            this.context = context;
        }

        @Override
        protected String[] doInBackground(String... params) {

            // params must hold user at index 0 and password at index 1.
            String user = String.valueOf(params[0]), password = String.valueOf(params[1]);

            // Passes the array of raw records, or null on failure, to onPostExecute.
            return getList(user, password);
        }

        @Override
        protected void onPostExecute(final String[] result) {

            String to_translate = "";
            if (result != null) {
                // A null result leaves completeList empty, which produces the error dialog at the
                // end of this method.
                for(int i = 0; i < result.length; i++){
                    if(!result[i].equals("")){
                        // The limit of -1 keeps trailing empty fields, so fixed indexes such as 6
                        // and 8 stay in place when a record ends in blanks. A record with only one
                        // field is skipped.
                        String[] line = result[i].split(Character.toString((char) 1), -1);
                        if(line.length > 1)
                            completeList.add(line);
                    }
                }
            }
            // Search is enabled even on failure, but refreshTableData returns early while
            // completeList is empty.
            searchText.setEnabled(true);
            if(completeList != null && completeList.size() > 0) { // SE LA LISTA IMPIANTI NON È VUOTA --> TRANSLATE
                // defaultSort runs before translation, so the translated texts are matched to rows
                // in this sorted order.
                completeList = defaultSort();
                // Translation is skipped when the device language is Italian.
                if(!Locale.getDefault().getLanguage().equals("it")){
                    for(int i = 0; i < completeList.size(); i++){
                        // Each non-empty anomaly text, except the "not available" marker (first
                        // normalised to the localised string), is appended followed by char 2. For
                        // example, rows with "A", "" and "NON DISPONIBILE" produce "A" followed by
                        // char 2, and only the first row takes a translated piece.
                        if(!completeList.get(i)[6].isEmpty()) {
                            if (completeList.get(i)[6].equalsIgnoreCase("NON DISPONIBILE"))
                                completeList.get(i)[6] = context.getString(R.string.nonDisp);
                            if(!completeList.get(i)[6].equalsIgnoreCase(context.getString(R.string.nonDisp))) {
                                to_translate += completeList.get(i)[6];
                                to_translate += (char) 2;
                            }
                        }
                    }

                    // The rows are rebuilt only in onCompleted, so the list stays hidden until the
                    // translator calls back or fails.
                    translate_api translator = new translate_api();
                    translator.setOnTranslationCompleteListener(new translate_api.OnTranslationCompleteListener() {
                                           @Override
                                           public void onStartTranslation() {

                                           }

                                           @Override
                                           public void onCompleted(String translation) {
                                               int translationID = 0;
                                               String newText;
                                               // Runs of @ that contain a space are collapsed, and
                                               // the text is split on five @. The pieces are used
                                               // in the same order in which the non-empty,
                                               // non-marker rows were appended.
                                               if (!translation.isEmpty()) {
                                                   newText = translation.replace("@ @@@@", "@@@@@");
                                                   newText = newText.replace("@@@@ @", "@@@@@");
                                                   newText = newText.replace("@@ @", "@@@");
                                                   newText = newText.replace("@ @@", "@@@");
                                                   String[] text = newText.split("@@@@@");
                                                   translationID = 0;

                                                   // translationID advances only for rows that supplied
                                                   // text. Empty rows get the localised "no anomaly"
                                                   // string, and marker rows keep the "not available"
                                                   // string.
                                                   for (int i = 0; i < completeList.size(); i++) {
                                                       if(!completeList.get(i)[6].isEmpty()) {
                                                           if (!completeList.get(i)[6].equalsIgnoreCase(context.getString(R.string.nonDisp))) {
                                                               String[] temp = completeList.get(i);
                                                               temp[6] = text[translationID].trim();
                                                               completeList.set(i, temp);
                                                               translationID++;
                                                           } else {
                                                               String[] temp = completeList.get(i);
                                                               temp[6] = context.getString(R.string.nonDisp);
                                                               completeList.set(i, temp);
                                                           }
                                                       }else{
                                                           String[] temp = completeList.get(i);
                                                           temp[6] = context.getString(R.string.noAnom);
                                                           completeList.set(i, temp);
                                                       }
                                                   }
                                               }

                                               // Tag 0 means anomaly sort is off, so the
                                               // default-sorted list is shown. Otherwise anomSort
                                               // moves rows with real anomaly text to the top.
                                               if((int)ord_ano.getTag() == 0) {
                                                   monitor = new Monitor_items(completeList, searchType, context);
                                                   expandableListDetail = monitor.getData(searchType);
                                               }else {
                                                   ArrayList<String[]> newList = anomSort();
                                                   monitor = new Monitor_items(newList, searchType, context);
                                                   expandableListDetail = monitor.getData(searchType);
                                               }
                                               listTitle = monitor.getTitoli();
                                               infoList = monitor.getInfo();

                                               expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                                               expandableListView.setAdapter(expandableListAdapter);
                                           }

                                           @Override
                                           public void onError(Exception e) {
                                               // The list is shown untranslated.
                                               onCompleted("");
                                           }
                                       }
                    );
                    // The joined texts are translated from Italian to English. onError calls
                    // onCompleted with an empty string, so the rows are still shown.
                    translator.execute(to_translate, "it", "en");
                }else{
                    // This is the same adapter build as in onCompleted, done at once because there
                    // is nothing to translate.
                    if((int)ord_ano.getTag() == 0) {
                        monitor = new Monitor_items(completeList, searchType, context);
                        expandableListDetail = monitor.getData(searchType);
                    }else {
                        ArrayList<String[]> newList = anomSort();
                        monitor = new Monitor_items(newList, searchType, context);
                        expandableListDetail = monitor.getData(searchType);
                    }
                    listTitle = monitor.getTitoli();
                    infoList = monitor.getInfo();

                    expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, listTitle, expandableListDetail, infoList);
                    expandableListView.setAdapter(expandableListAdapter);
                }

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() { // SE LA LISTA IMPIANTI ESEGUITA DOPO L'ESECUZIONE DEL getList E' VUOTA DA ERRORE, ALTRIMENTI SCOMPARE E BASTA
                    // After a download, completeList is empty only when nothing parsed. The error
                    // is shown, and the spinner is hidden in every case.
                    if(completeList != null && completeList.size() == 0){
                        presentAlertErrConn(MonitorImpianti.this, getString(R.string.err), getString(R.string.err_req_mess));
                    }
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    private void refreshTableData() {
        String searchString;
        // There is nothing to filter or reorder before the first load.
        if (completeList == null || completeList.size() == 0) {
            return;
        }

        searchingList = new ArrayList<>();
        ArrayList<String[]> masterList = completeList;
        newListTitle = listTitle;
        // Rows are kept whose chosen field, upper-cased and trimmed, contains the trimmed search
        // text upper-cased. For example, typing "ab" with searchType 0 keeps a row whose field 0
        // is " XABY".
        if (searching && masterList.size() > 0) {
            searchString = searchText.getText().toString().trim();
            for (int i = 0; i < masterList.size(); i++) {
                String itemToScan;
                if (searchType == 0) { // SN
                    itemToScan = masterList.get(i)[0];
                } else if (searchType == 1) { // IMPIANTO
                    itemToScan = masterList.get(i)[2];
                } else { // MODELLO
                    itemToScan = masterList.get(i)[1];
                }
                if (itemToScan.toUpperCase().trim().contains(searchString.toUpperCase().trim())) {
                    searchingList.add(masterList.get(i));
                }
            }
            // getOrderedList reads searchingList while searching, so this reorders only the
            // matched rows under the active sort.
            searchingList = getOrderedList();
            monitor = new Monitor_items(searchingList, searchType, getApplicationContext());
        } else if (!searching){
            completeList = getOrderedList();
            monitor = new Monitor_items(completeList, searchType, getApplicationContext());
        }
        expandableListDetail = monitor.getData(searchType);
        infoList = monitor.getInfo();
        newListTitle = monitor.getTitoli();
        expandableListAdapter = new Monitor_adapter(MonitorImpianti.this, newListTitle, expandableListDetail, infoList);
        expandableListView.setAdapter(expandableListAdapter);
    }

    /**
     * Tags are checked in a fixed priority: anomaly, maintenance, service, connection. With no tag
     * set, rows are sorted alphabetically on the searchType field.
     */
    private ArrayList<String[]> getOrderedList(){
        if((int)ord_ano.getTag() == 1){
            return anomSort();
        }else if((int)ord_manu.getTag() == 1){
            return manuSort();
        }else if((int)ord_serv.getTag() == 1){
            return servSort();
        }else if((int)ord_conn.getTag() == 1){
            return connectionSort();
        }
        return defaultSort();
    }

    /**
     * There are two stable passes. Rows with field 4 equal to "1" come first. Then, in that order,
     * rows whose field 3 is not the free or unavailable service label come before those that are.
     */
    private ArrayList<String[]> servSort(){
        ArrayList<String[]> list;
        if(searching){
            list = searchingList;
        }else{
            list = completeList;
        }
        ArrayList<String[]> recent = new ArrayList<>();
        ArrayList<String[]> old = new ArrayList<>();
        ArrayList<String[]> newList = new ArrayList<>(), finalList = new ArrayList<>();

        // For example, rows A(4="1", free), B(4="0", paid) and C(4="1", paid) give the order A, C,
        // B after the first pass and C, B, A after the second.
        for(int i = 0; i < list.size(); i++){
            if(list.get(i)[4].equals("1")){
                recent.add(list.get(i));
            }else{
                old.add(list.get(i));
            }
        }
        recent.addAll(old);

        for(int i = 0; i < recent.size(); i++){
            if(!recent.get(i)[3].equalsIgnoreCase("SERVIZIO: FREE") &&
                    !recent.get(i)[3].equalsIgnoreCase("SERVIZIO: NON DISPONIBILE")){
                newList.add(recent.get(i));
            }else {
                finalList.add(recent.get(i));
            }
        }
        newList.addAll(finalList);
        return newList;
    }

    /**
     * Rows with a parsable maintenance date in field 8 are placed oldest first, and rows with no
     * date or the unavailable label follow in their original order.
     */
    private ArrayList<String[]> manuSort(){
        ArrayList<String[]> list;
        if(searching){
            list = searchingList;
        }else{
            list = completeList;
        }

        ArrayList<String[]> newList = new ArrayList<>();
        ArrayList<String[]> noManuList = new ArrayList<>();
        ArrayList<Date> dateList = new ArrayList<>();
        // The text after the "MANUTENZIONE: " prefix must match day/month/year hour:minute. A row
        // whose date fails to parse goes into neither list and is left out of the result.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date  d;
        for(int i = 0; i < list.size(); i++){
            if(list.get(i)[8].isEmpty() || list.get(i)[8].equalsIgnoreCase("MANUTENZIONE: NON DISPONIBILE")){
                noManuList.add(list.get(i));
            }else{
                String date = list.get(i)[8].replace("MANUTENZIONE: ", "");
                try {
                    d = format.parse(date);
                    dateList.add(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the dates are sorted. Each date is then mapped back to a row by rescanning the list
        // and parsing every date again.
        Collections.sort(dateList);
        for(int i = 0; i < dateList.size(); i++){
            for(int a = 0; a < list.size(); a++){
                if(!list.get(a)[8].isEmpty() && !list.get(a)[8].equalsIgnoreCase("MANUTENZIONE: NON DISPONIBILE")){
                    String date = list.get(a)[8].replace("MANUTENZIONE: ", "");
                    try {
                        d = format.parse(date);
                        // skip items already placed so equal dates don't repeat the same entry
                        if(dateList.get(i).equals(d) && !newList.contains(list.get(a))){
                            newList.add(list.get(a));
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Undated rows always go last.
        newList.addAll(noManuList);

        return newList;
    }

    /**
     * Works on a copy, because matched rows are removed as they are placed. Each row therefore
     * appears once even when several rows share a key.
     */
    private ArrayList<String[]> defaultSort(){
        ArrayList<String[]> list;
        if(searching){
            list = new ArrayList<>(searchingList);
        }else{
            list = new ArrayList<>(completeList);
        }
        ArrayList<String[]> newList = new ArrayList<>();

        // The key field follows searchType: 0 uses field 0, 1 uses field 2, and any other value
        // uses field 1.
        int field = 1;
        if(searchType == 0){
            field = 0;
        }else if(searchType == 1){
            field = 2;
        }
        // inserisco i valori da ordinare nella lista da comparare
        ArrayList<String> listToCompare = new ArrayList<>();
        // Keys are trimmed and lower-cased before sorting, so case does not affect the order. For
        // example, keys "b", "A" and "a" sort to "a", "a", "b", and the rows come out in that
        // order, with the first remaining match taken each time.
        for(int i = 0; i < list.size(); i++){
            listToCompare.add(list.get(i)[field].trim().toLowerCase());
        }
        // ordino la lista di riferimento
        Collections.sort(listToCompare);
        // scorro la lista ordinata
        for(int i = 0; i < listToCompare.size(); i++){
            // scorro la lista iniziale
            for(int a = 0; a < list.size(); a++){
                // se stesso elemento
                if(list.get(a)[field].trim().toLowerCase().equalsIgnoreCase(listToCompare.get(i))){
                    newList.add(list.get(a));
                    list.remove(a);
                    break;
                }
            }
        }
        return newList;
    }

    /**
     * A stable partition: rows whose field 6 holds real anomaly text come first. Empty text, "not
     * available" and "no anomaly" rows follow, with the localised strings compared ignoring case.
     */
    private ArrayList<String[]> anomSort(){
        ArrayList<String[]> list;
        if(searching){
            list = searchingList;
        }else{
            list = completeList;
        }

        ArrayList<String[]> newList = new ArrayList<>();
        ArrayList<String[]> finalList = new ArrayList<>();

        for(int i = 0; i < list.size(); i++){
            if(!list.get(i)[6].isEmpty() && !list.get(i)[6].equalsIgnoreCase(getString(R.string.nonDisp)) &&
                    !list.get(i)[6].equalsIgnoreCase(getString(R.string.noAnom))){
                newList.add(list.get(i));
            }else{
                finalList.add(list.get(i));
            }
        }
        newList.addAll(finalList);
        return newList;
    }

    /**
     * A stable partition: rows whose field 5 is anything other than the cloud-connected label come
     * first, and connected rows last. The order inside each group is kept.
     */
    private ArrayList<String[]> connectionSort(){
        ArrayList<String[]> list;
        if(searching){
            list = searchingList;
        }else{
            list = completeList;
        }

        ArrayList<String[]> newList = new ArrayList<>();
        ArrayList<String[]> finalList = new ArrayList<>();

        for(int i = 0; i < list.size(); i++){
            if(!list.get(i)[5].equalsIgnoreCase("CONNESSA AL CLOUD")){
                newList.add(list.get(i));
            }else{
                finalList.add(list.get(i));
            }
        }
        newList.addAll(finalList);
        return newList;
    }
}
