/*
 * Editor of the time programs in ConnectionThread.datiprog.ProgOrario. The icon strip, the pager
 * arrows and list taps all set currentPage and call showPage, which redraws the screen in view
 * mode. The edit button toggles: the first press calls addFirstPage, which keeps a programma_edit
 * in editPage; the second press saves from it. The remove button cancels while editing and
 * otherwise empties the program. Every change is written only into datiprog in memory.
 */
package com.quarara.combiEasy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarara.combiEasy.Fragment.fragment_empty;
import com.quarara.combiEasy.Fragment.programma_edit;
import com.quarara.combiEasy.Fragment.programma_view;
import com.quarara.combiEasy.adapter.ViewPagerAdapter;
import com.quarara.combiEasy.adapter.horizontalAdapter;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiFestivita;
import com.quarara.combiEasy.programmazione.DatiProgOrario;

import java.util.ArrayList;
import java.util.Date;

/**
 * Time programs: one page per datiprog.ProgOrario entry. A program in use (ProgOn) shows
 * programma_view, an unused one fragment_empty; edit and add open programma_edit, whose save
 * writes the program, with the label typed in memoriaTitle, back into datiprog.
 */
public class ProgrammatoreOrario extends AppCompatActivity implements horizontalAdapter.ItemClickListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static ProgrammatoreOrario sIstance;
    /**
     * Index shared by ProgOrario, stati and the pager; the arrows wrap it around.
     */
    public int currentPage = 0;
    LinearLayout bottomView, framePage;
    RecyclerView list;
    ViewPager viewPager;
    EditText label;
    Button back, help, edit, remove, leftNav, rightNav;
    horizontalAdapter adapter;
    // The edit page on show, or null: the save reads its time bands and holidays from it.
    programma_edit editPage;
    /**
     * One flag per program, true when the program is in use. It is handed to horizontalAdapter and
     * updated on save and on remove.
     */
    boolean[] stati;

    int[] drawableOff = {R.drawable.p1_off, R.drawable.p2_off, R.drawable.p3_off, R.drawable.p4_off, R.drawable.p5_off, R.drawable.p6_off};
    int[] drawableOn = {R.drawable.p1_on, R.drawable.p2_on, R.drawable.p3_on, R.drawable.p4_on, R.drawable.p5_on, R.drawable.p6_on};

    void openFragment(Fragment fragment) {
        // replace() swaps out whatever fragment is in frame_container; commit() only schedules the
        // change, which runs later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    /**
     * Shows the current program read-only, or the add page when it is unused.
     */
    void showPage() {
        DatiProgOrario d = ConnectionThread.datiprog.ProgOrario[currentPage];
        // A null editPage marks view mode; the edit and remove listeners branch on it.
        editPage = null;
        viewPager.setCurrentItem(currentPage);
        framePage.setVisibility(View.VISIBLE);
        label.setEnabled(false);
        label.setText(d.getLabel());
        remove.setText(getString(R.string.rimuovi));
        edit.setText(getString(R.string.mod_data));
        // The bottom bar is hidden for an unused program, whose page offers only the add action.
        bottomView.setVisibility(d.getProgOn() ? View.VISIBLE : View.GONE);
        openFragment(d.getProgOn() ? new programma_view(this, d) : new fragment_empty(getApplicationContext(), getString(R.string.addProg)));
        // Redraws the icon strip after stati changes.
        adapter.notifyDataSetChanged();
        list.smoothScrollToPosition(currentPage);
    }

    /**
     * Opens the current program in edit mode (fragment_empty's add button and the edit button).
     */
    public void addFirstPage() {
        label.setEnabled(true);
        label.requestFocus();
        remove.setText(getString(R.string.annulla));
        edit.setText(getString(R.string.salva));
        bottomView.setVisibility(View.VISIBLE);
        framePage.setVisibility(View.GONE);
        // The edit page receives the stored DatiProgOrario of the current page; the save takes its
        // result from getDati().
        editPage = new programma_edit(this, ConnectionThread.datiprog.ProgOrario[currentPage]);
        openFragment(editPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_orario);
        sIstance = this;
        bottomView = findViewById(R.id.bottomView);
        list = findViewById(R.id.ListView);
        viewPager = findViewById(R.id.viewpager);
        framePage = findViewById(R.id.framePager);
        label = findViewById(R.id.memoriaTitle);
        back = findViewById(R.id.back);
        help = findViewById(R.id.help);
        edit = findViewById(R.id.edit);
        remove = findViewById(R.id.annulla);
        leftNav = findViewById(R.id.left_nav);
        rightNav = findViewById(R.id.right_nav);

        DatiProgOrario[] prog = ConnectionThread.datiprog.ProgOrario;
        ArrayList<String> titles = new ArrayList<>();
        stati = new boolean[prog.length];
        for (int i = 0; i < prog.length; i++) {
            // Titles are 1-based: page 0 is labelled "… 1".
            titles.add(getString(R.string.progOrario) + " " + (i + 1));
            stati[i] = prog[i].getProgOn();
        }
        adapter = new horizontalAdapter(drawableOff, drawableOn, stati);
        adapter.setClickListener(this);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        viewPager.setAdapter(new ViewPagerAdapter(getApplicationContext(), titles));
        // Must run after the list and pager adapters are set, because showPage uses both.
        showPage();

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The time query value changes on every tap, so each opened URL is different.
                String url = "https://www.manuals.example/public/File/manuali/tec/programmatore/9.html?time=" + new Date().getTime();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        leftNav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adding stati.length keeps the dividend non-negative. Example with 6 programs on
                // page 0: (0 + 6 − 1) % 6 = 5, so the arrow wraps to the last program.
                currentPage = (viewPager.getCurrentItem() + stati.length - 1) % stati.length;
                showPage();
            }
        });
        rightNav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example with 6 programs on page 5: (5 + 1) % 6 = 0, so the arrow wraps to the
                // first program.
                currentPage = (viewPager.getCurrentItem() + 1) % stati.length;
                showPage();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editPage == null) {
                    addFirstPage();
                    return;
                }
                DatiProgOrario d = editPage.getDati();
                d.setLabel(label.getText().toString());
                // Saving always marks the program as in use, whatever the edit page holds.
                d.setProgOn(true);
                ConnectionThread.datiprog.ProgOrario[currentPage] = d;
                DatiFestivita[] festivita = editPage.getDatiFest();
                // Festivita is a single field shared by all programs; it is replaced only when the
                // edit page returns a non-null array.
                if (festivita != null) ConnectionThread.datiprog.Festivita = festivita;
                stati[currentPage] = true;
                // Returns to view mode, which clears editPage.
                showPage();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While editing the button cancels; otherwise it empties the program.
                if (editPage == null) {
                    // A new DatiProgOrario replaces the entry, and the matching stati flag goes
                    // false so the icon redraws as off.
                    ConnectionThread.datiprog.ProgOrario[currentPage] = new DatiProgOrario();
                    stati[currentPage] = false;
                }
                // In both cases showPage drops editPage without reading it.
                showPage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sIstance = null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap on the icon strip jumps straight to that program.
        currentPage = position;
        showPage();
    }
}
