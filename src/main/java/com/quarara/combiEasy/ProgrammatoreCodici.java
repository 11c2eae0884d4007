/*
 * Lets the user review and edit the installer code, the master code and a row of per-user codes
 * kept in ConnectionThread.datiprog, with every code of one length, 4 or 6 digits. onCreate copies
 * the stored user codes into tempDati and builds, for each slot, a codici_view page (or null for
 * an empty slot), a name in nomeUtenti and a flag in stati, all indexed alike and addressed
 * through currentPage. The arrows, the icon row (via itemClicked) and the pager move currentPage
 * and show either that slot's page or a fragment_empty prompt. addFirstPage opens a new entry, the
 * edit button confirms it into tempDati, the remove button cancels it or clears a slot, and the
 * general save button checks lengths and writes everything back to datiprog. sIstance exposes the
 * live activity to other classes and is cleared in onDestroy.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarara.combiEasy.Fragment.codici_view;
import com.quarara.combiEasy.Fragment.fragment_empty;
import com.quarara.combiEasy.adapter.ViewPagerAdapter;
import com.quarara.combiEasy.adapter.horizontalAdapter;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.Costanti;
import com.quarara.combiEasy.programmazione.DatiCodUtente;
import com.quarara.combiEasy.programmazione.DatiOpzioni;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the icon row's click listener; onItemClick passes each tapped position on to
 * itemClicked.
 */
public class ProgrammatoreCodici extends AppCompatActivity implements horizontalAdapter.ItemClickListener{

    /**
     * Required digit count for every code on this screen, 4 or 6; the general save refuses any
     * code of another length.
     */
    public int lenCode;
    /**
     * Static handle to the running activity, set in onCreate and reset to null in onDestroy.
     */
    public static ProgrammatoreCodici sIstance;
    public int currentPage = 0;
    /**
     * Set to true by addFirstPage when a new entry opens and set back to false when the edit
     * button confirms it.
     */
    boolean newPage = false;
    /**
     * Working copy of the stored user codes, index-aligned with tempUtenti, nomeUtenti, editPage
     * and stati; only the remove and general save paths write it back to datiprog.
     */
    ArrayList<DatiCodUtente> tempDati = new ArrayList<>();
    /**
     * Label for each possible slot, made of the user-code string and a 1-based number, so slot 0
     * reads as that string followed by 1.
     */
    String[] listUtenti = new String[Costanti.MAX_COD_UTENTE];
    ArrayList<String> tempUtenti;
    /**
     * Per-slot user names, kept in step with the name field by its TextWatcher, so each edit lands
     * in the slot currentPage points to.
     */
    ArrayList<String> nomeUtenti;
    /**
     * Per-slot editor fragment, or null where the slot holds no code; a non-null entry is what
     * marks a slot as in use for navigation, validation and saving.
     */
    ArrayList<codici_view> editPage;
    /**
     * Per-slot flags handed to the icon adapter, true where editPage holds a page.
     */
    boolean[] stati;

    RecyclerView list;
    ViewPager viewPager;
    FrameLayout framePage;

    horizontalAdapter adapter;
    LinearLayout bottomLinear;
    LinearLayout linearLayout;

    EditText tecCode;
    EditText masterCode;
    EditText utenteText;

    RadioButton check4;
    RadioButton check6;

    Button back;
    Button help;
    Button leftNav;
    Button rightNav;
    Button edit;
    Button remove;
    Button saveGeneral;

    // Rejects any input containing non-digit characters
    public static InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each inserted character is matched on its own; one non-digit makes the method return
            // an empty string so the whole insertion is dropped (pasting 12a4 inserts nothing),
            // while null keeps the source as typed.
            Pattern pattern = Pattern.compile("[1234567890]*");
            for (int i = start; i < end; i++) {
                 Matcher matcher = pattern.matcher(String.valueOf(source.charAt(i)));
                if (!matcher.matches()) {
                    return "";
                }
            }
            return null;
        }
    };

    private Fragment currFragment;

    /**
     * Off and on icons for up to 32 slots, passed to horizontalAdapter together with the stati
     * flags.
     */
    int[] drawableOff = {
            R.drawable.c1_off, R.drawable.c2_off, R.drawable.c3_off, R.drawable.c4_off,
            R.drawable.c5_off, R.drawable.c6_off, R.drawable.c7_off, R.drawable.c8_off,
            R.drawable.c9_off, R.drawable.c10_off, R.drawable.c11_off, R.drawable.c12_off,
            R.drawable.c13_off, R.drawable.c14_off, R.drawable.c15_off, R.drawable.c16_off,
            R.drawable.c17_off, R.drawable.c18_off, R.drawable.c19_off, R.drawable.c20_off,
            R.drawable.c21_off, R.drawable.c22_off, R.drawable.c23_off, R.drawable.c24_off,
            R.drawable.c25_off, R.drawable.c26_off, R.drawable.c27_off, R.drawable.c28_off,
            R.drawable.c29_off, R.drawable.c30_off, R.drawable.c31_off, R.drawable.c32_off
    };

    int[] drawableOn = {
            R.drawable.c1_on, R.drawable.c2_on, R.drawable.c3_on, R.drawable.c4_on,
            R.drawable.c5_on, R.drawable.c6_on, R.drawable.c7_on, R.drawable.c8_on,
            R.drawable.c9_on, R.drawable.c10_on, R.drawable.c11_on, R.drawable.c12_on,
            R.drawable.c13_on, R.drawable.c14_on, R.drawable.c15_on, R.drawable.c16_on,
            R.drawable.c17_on, R.drawable.c18_on, R.drawable.c19_on, R.drawable.c20_on,
            R.drawable.c21_on, R.drawable.c22_on, R.drawable.c23_on, R.drawable.c24_on,
            R.drawable.c25_on, R.drawable.c26_on, R.drawable.c27_on, R.drawable.c28_on,
            R.drawable.c29_on, R.drawable.c30_on, R.drawable.c31_on, R.drawable.c32_on
    };

    /**
     * Replaces whatever sits in frame_container and records the new fragment in currFragment;
     * commit only schedules the transaction, so the fragment is not attached yet when this
     * returns.
     */
    public void openFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
        currFragment = fragment;
    }

    /**
     * Opens a new entry for slot currentPage: unlocks the name field, gives the pager a new
     * adapter over the same labels and reselects the slot, and shows the bottom bar with the
     * cancel and save labels. The cancel label is what the remove handler later checks to tell a
     * cancelled entry from a removal. The top container and pager frame stay hidden until the
     * remove or edit handler shows them again. The new codici_view replaces any page the slot held
     * and starts from that slot's tempDati record.
     */
    public void addFirstPage(){
        newPage = true;
        utenteText.setEnabled(true);
        utenteText.setClickable(true);
        utenteText.setCursorVisible(true);
        utenteText.requestFocus();
        final ViewPagerAdapter adapterVP = new ViewPagerAdapter(ProgrammatoreCodici.this.getApplicationContext(), this.tempUtenti);
        viewPager.setAdapter(adapterVP);
        viewPager.setCurrentItem(this.currentPage);
        bottomLinear.setVisibility(View.VISIBLE);
        remove.setText(getString(R.string.annulla));
        edit.setText(getString(R.string.salva));
        remove.setVisibility(View.VISIBLE);
        edit.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);
        framePage.setVisibility(View.GONE);
        editPage.set(this.currentPage, new codici_view(getApplicationContext(), this.tempDati.get(this.currentPage)));
        openFragment(editPage.get(this.currentPage));
    }

    @Override
    protected void onDestroy(){
        // Clears the static handle so other classes no longer reach a destroyed activity through
        // sIstance.
        super.onDestroy();
        sIstance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Builds the per-slot lists from the stored data and wires every control; all listeners
        // below share those lists and currentPage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_codici);
        sIstance = this;

        DatiCodUtente[] datiPrg = ConnectionThread.datiprog.codici;
        DatiOpzioni datiOpzioni = ConnectionThread.datiprog.Opzioni;

        // A stored digit option of 0 means 4-digit codes and any other value 6; the general save
        // writes it back as 0 or 1.
        this.lenCode = datiOpzioni.getNumCifreCod() == 0 ? 4 : 6;

        for(int i = 0; i < this.listUtenti.length; i++)
            this.listUtenti[i] = this.getString(R.string.codUtente) + " " + (i + 1);

        // The records themselves are put in the list, so changes made through tempDati entries
        // reach the same objects the stored array holds.
        for(int i = 0; i < datiPrg.length; i++)
            this.tempDati.add(datiPrg[i]);

        this.help = findViewById(R.id.help);
        this.check4 = findViewById(R.id.radio_4);
        this.check6 = findViewById(R.id.radio_6);

        this.tecCode = findViewById(R.id.tecCode);
        this.masterCode = findViewById(R.id.masterCode);

        this.linearLayout = findViewById(R.id.topContainer);
        this.bottomLinear = findViewById(R.id.bottomView);
        this.list = findViewById(R.id.ListView);
        this.back = findViewById(R.id.back);
        this.viewPager = findViewById(R.id.viewpager);
        this.framePage = findViewById(R.id.framePager);
        this.edit = findViewById(R.id.edit);
        this.remove = findViewById(R.id.remove);
        this.saveGeneral = findViewById(R.id.saveGeneral);
        this.utenteText = findViewById(R.id.memoriaTitle);
        this.leftNav = findViewById(R.id.left_nav);
        this.rightNav = findViewById(R.id.right_nav);

        this.tempUtenti = new ArrayList<>();
        this.nomeUtenti = new ArrayList<>();
        this.editPage = new ArrayList<>();

        // Each stored record becomes one slot; an empty code marks it unused, with a blank name
        // and a null page. listUtenti is indexed by the same position, so the stored array must
        // not hold more than Costanti.MAX_COD_UTENTE records.
        for( int i = 0; i < this.tempDati.size(); i++) {
            this.tempUtenti.add(this.listUtenti[i]);
            if(!this.tempDati.get(i).getCode().isEmpty()) {
                this.nomeUtenti.add(this.tempDati.get(i).getName());
                this.editPage.add(new codici_view(ProgrammatoreCodici.this, this.tempDati.get(i)));
            }else {
                this.nomeUtenti.add("");
                this.editPage.add(null);
            }
        }
        // The bottom buttons stay hidden until a slot with a page is shown.
        this.bottomLinear.setVisibility(View.GONE);

        this.help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds is appended as a query value, so each request
                // address differs.
                String link = "https://www.manuals.example/public/File/manuali/tec/programmatore/8.html?time=" + new Date().getTime();
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
                startActivity(i);
            }
        });

        // Both general fields accept digits only, capped at the current length; the filters are in
        // place before setText below, so the stored values go through them as well.
        this.tecCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(lenCode)});
        this.masterCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(lenCode)});

        this.tecCode.setText(ConnectionThread.datiprog.codInst);
        this.masterCode.setText(ConnectionThread.datiprog.codMaster);

        // The radio state is set before the listeners are attached, so this start-up selection
        // does not run their trimming and padding.
        if( this.lenCode == 4)
            this.check4.setChecked(true);
        else
            this.check6.setChecked(true);

        // Switching to 4 digits cuts both general codes to their first four digits. Pages of the
        // other slots are rebuilt from their tempDati records, while the visible page keeps its
        // content and is only refiltered and trimmed the same way.
        this.check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    lenCode = 4;
                    tecCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
                    masterCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
                    String master = masterCode.getText().toString();
                    masterCode.setText(master.substring(0, Math.min(4, master.length())));
                    String tec = tecCode.getText().toString();
                    tecCode.setText(tec.substring(0, Math.min(4, tec.length())));
                    for(int i = 0; i < editPage.size(); i++){
                        if(editPage.get(i) != null) {
                            if (i != currentPage) editPage.set(i, new codici_view(ProgrammatoreCodici.this, tempDati.get(i)));
                            else {
                                editPage.get(currentPage).setFilterText(4);
                                String code = editPage.get(currentPage).getCode();
                                editPage.get(currentPage).setCode(code.substring(0, Math.min(4, code.length())));
                            }
                        }
                    }
                }
            }
        });

        this.check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    lenCode = 6;
                    tecCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(6)});
                    masterCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(6)});
                    // A code of up to four digits is restored to the stored 6-digit value when
                    // that value starts with the same four digits, otherwise padded with 00:
                    // stored 123456 with field 1234 gives 123456, while field 9876 gives 987600.
                    if(tecCode.getText().toString().length() <= 4) {
                        if (ConnectionThread.datiprog.codInst.length() == 6 && ConnectionThread.datiprog.codInst.substring(0,4).equalsIgnoreCase(tecCode.getText().toString()))
                            tecCode.setText(ConnectionThread.datiprog.codInst);
                        else tecCode.setText(tecCode.getText().toString() + "00");
                    }
                    // Same restore-or-pad rule for the master code, checked against codMaster.
                    if(masterCode.getText().toString().length() <= 4) {
                        if (ConnectionThread.datiprog.codMaster.length() == 6&& ConnectionThread.datiprog.codMaster.substring(0,4).equalsIgnoreCase(masterCode.getText().toString()))
                            masterCode.setText(ConnectionThread.datiprog.codMaster);
                        else  masterCode.setText(masterCode.getText().toString() + "00");
                    }
                    for(int i = 0; i < editPage.size(); i++){
                        if(editPage.get(i) != null) {
                            if (i != currentPage) editPage.set(i, new codici_view(ProgrammatoreCodici.this, tempDati.get(i)));
                            else {
                                editPage.get(currentPage).setFilterText(6);
                                // The visible page follows the same rule against its own tempDati
                                // record instead of the general codes.
                                if(editPage.get(currentPage).getCode().length() <= 4){
                                    if (tempDati.get(currentPage).getCode().length() == 6 && tempDati.get(currentPage).getCode().substring(0,4).equalsIgnoreCase(editPage.get(currentPage).getCode()))
                                        editPage.get(currentPage).setCode(tempDati.get(currentPage).getCode());
                                    else editPage.get(currentPage).setCode(editPage.get(currentPage).getCode() + "00");
                                }
                            }
                        }
                    }
                }
            }
        });

        // One flag per slot, true where a page was built, so the icon row matches the slots that
        // hold a code.
        this.stati = new boolean[editPage.size()];
        for(int i = 0; i < this.editPage.size(); i++)
            this.stati[i] = this.editPage.get(i) != null;

        // The adapter receives both icon arrays and the flags; this activity is its click
        // listener, so icon taps reach onItemClick.
        this.adapter = new horizontalAdapter(this.drawableOff, this.drawableOn, this.stati);
        this.adapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(this.adapter);

        final ViewPagerAdapter adapterVP = new ViewPagerAdapter(getApplicationContext(), this.tempUtenti);
        this.viewPager.setAdapter(adapterVP);
        this.rightNav.setTag(0);
        // The name field starts locked and is unlocked only when a slot with a page is shown.
        this.utenteText.setEnabled(false);
        this.utenteText.setClickable(false);
        this.utenteText.setCursorVisible(false);

        // With at least one slot, slot 0 is shown on start: its page and name if it holds a code,
        // otherwise the empty fragment with the add-code prompt.
        if(this.tempDati.size() > 0) {
            if (this.editPage.get(0) != null) {
                utenteText.setEnabled(true);
                utenteText.setClickable(true);
                utenteText.setCursorVisible(true);
                bottomLinear.setVisibility(View.VISIBLE);
                openFragment(editPage.get(0));
                if(currentPage >= 0) utenteText.setText(nomeUtenti.get(currentPage));
            }else openFragment(new fragment_empty(this.getApplicationContext(), this.getString(R.string.addCode)));
        }
        this.utenteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every setText on the name field also arrives here, so navigation must move
                // currentPage before loading the new slot's name, or that name would overwrite the
                // previous slot's entry.
                if(nomeUtenti.size() > currentPage)
                    nomeUtenti.set(currentPage, s.toString());
            }
        });

        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgrammatoreCodici.this.finish();
            }
        });

        this.leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the pager's own item so a swipe is taken into account, then steps
                // back with wrap-around: with 3 slots, slot 0 goes to slot 2.
                currentPage = viewPager.getCurrentItem();
                if(currentPage > 0) currentPage--;
                else currentPage = tempDati.size() - 1;
                viewPager.setCurrentItem(currentPage);
                // A slot with a page gets an editable name and the bottom bar; an empty slot gets
                // the prompt fragment and a locked name field.
                if(editPage.get(currentPage) != null){
                    utenteText.setEnabled(true);
                    utenteText.setClickable(true);
                    utenteText.setCursorVisible(true);
                    bottomLinear.setVisibility(View.VISIBLE);
                    openFragment(editPage.get(currentPage));
                }else {
                    utenteText.setEnabled(false);
                    utenteText.setClickable(false);
                    utenteText.setCursorVisible(false);
                    bottomLinear.setVisibility(View.GONE);
                    openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addCode)));
                }
                if(currentPage >= 0) utenteText.setText(nomeUtenti.get(currentPage));
                if(adapter != null) adapter.notifyDataSetChanged();
                // Keeps the icon for the new slot in view.
                list.smoothScrollToPosition(currentPage);
            }
        });

        this.rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward with wrap-around, from the last slot back to slot 0, starting from
                // the pager's current item.
                currentPage = viewPager.getCurrentItem();
                if(currentPage < tempDati.size() -1) currentPage++;
                else currentPage = 0;
                viewPager.setCurrentItem(currentPage);
                if(editPage.get(currentPage) != null){
                    utenteText.setEnabled(true);
                    utenteText.setClickable(true);
                    utenteText.setCursorVisible(true);
                    bottomLinear.setVisibility(View.VISIBLE);
                    openFragment(editPage.get(currentPage));
                }else {
                    utenteText.setEnabled(false);
                    utenteText.setClickable(false);
                    utenteText.setCursorVisible(false);
                    bottomLinear.setVisibility(View.GONE);
                    openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addCode)));
                }
                if(currentPage >= 0) utenteText.setText(nomeUtenti.get(currentPage));
                if(adapter != null) adapter.notifyDataSetChanged();
                list.smoothScrollToPosition(currentPage);
            }
        });

        // Press feedback on the general save: on down the button's bounds in parent coordinates
        // are stored and it shrinks and fades; on up it animates back, and the save runs only if
        // the release point, shifted by the view's left and top, lies inside those bounds, so
        // sliding off the button cancels.
        this.saveGeneral.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                Log.e("c", "onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (VisualizzaPreventivi.sIstance != null && !VisualizzaPreventivi.sIstance.isFinishing())
                                    edit.setAlpha(0.5f);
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
                                boolean isInside = rect.contains(view.getLeft() + x, view.getTop() + y);
                                if (!isInside) edit.setAlpha(1f);
                                else {
                                    edit.setAlpha(1f);
                                    // Both general codes must have exactly lenCode digits, e.g.
                                    // 123 with 4-digit codes is refused before anything is
                                    // written.
                                    if(tecCode.getText().toString().length() != lenCode || masterCode.getText().toString().length() != lenCode){
                                        Toast.makeText(getApplicationContext(), getString(R.string.codeLenErr), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Every slot with a page must match the current length too;
                                    // one mismatch aborts the save with nothing written.
                                    for(int i = 0; i < editPage.size(); i++){
                                        if(editPage.get(i) != null && editPage.get(i).getCode() != null) {
                                            if (editPage.get(i).getCode().length() != lenCode) {
                                                Toast.makeText(getApplicationContext(), getString(R.string.codeLenErr), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                    }
                                    ConnectionThread.datiprog.codInst = tecCode.getText().toString();
                                    ConnectionThread.datiprog.codMaster = masterCode.getText().toString();
                                    // Stored as 0 for 4 digits and 1 for 6, matching how onCreate
                                    // reads it.
                                    datiOpzioni.setNumCifreCod(!check4.isChecked()? 1 : 0);
                                    // Rebuilds every slot: one with a page and data takes that
                                    // data and its current name, any other becomes a blank record,
                                    // so cancelled or removed entries are saved as empty.
                                    for(int i = 0; i < editPage.size(); i++){
                                        DatiCodUtente curr = new DatiCodUtente();
                                        if(editPage.get(i) != null && editPage.get(i).getDati() != null){
                                            curr = editPage.get(i).getDati();
                                            curr.setName(nomeUtenti.get(i));
                                        }
                                        tempDati.set(i, curr);
                                    }
                                    // The whole slot list replaces the stored array in one
                                    // assignment.
                                    ConnectionThread.datiprog.codici = tempDati.toArray(new DatiCodUtente[0]);
                                    Toast.makeText(getApplicationContext(), getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return true;
                }
                // Moves and other actions are not consumed.
                return false;
            }
        });

        // Same press-and-release pattern as the general save: the action runs only when the finger
        // lifts inside the button.
        this.remove.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                Log.e("c", "onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (VisualizzaPreventivi.sIstance != null && !VisualizzaPreventivi.sIstance.isFinishing())
                                    remove.setAlpha(0.5f);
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
                                boolean isInside = rect.contains(view.getLeft() + x, view.getTop() + y);
                                if (!isInside) remove.setAlpha(1f);
                                else {
                                    remove.setAlpha(1f);
                                    // Clearing the name also empties this slot's nomeUtenti entry
                                    // through the TextWatcher.
                                    utenteText.setText("");
                                    editPage.set(currentPage, null);
                                    openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addCode)));
                                    bottomLinear.setVisibility(View.GONE);
                                    edit.setVisibility(View.GONE);
                                    // Flags are computed after the slot's page is set to null, so
                                    // its icon shows as unused.
                                    boolean[] status = new boolean[editPage.size()];
                                    for (int a = 0; a < editPage.size(); a++)
                                        status[a] = editPage.get(a) != null;
                                    // The button label doubles as the mode: after addFirstPage it
                                    // reads as cancel, and then only the layout is restored while
                                    // tempDati is left untouched. With the remove label the slot's
                                    // record is replaced by a blank one and the code array is
                                    // published to datiprog at once, without waiting for the
                                    // general save.
                                    if(remove.getText().toString().equalsIgnoreCase(getString(R.string.annulla))){
                                        linearLayout.setVisibility(View.VISIBLE);
                                        framePage.setVisibility(View.VISIBLE);
                                        remove.setText(getString(R.string.rimuovi));
                                        utenteText.setEnabled(false);
                                        utenteText.setClickable(false);
                                        utenteText.setCursorVisible(false);
                                    }else{
                                        DatiCodUtente curr = new DatiCodUtente();
                                        tempDati.set(currentPage, curr);
                                        ConnectionThread.datiprog.codici = tempDati.toArray(new DatiCodUtente[0]);
                                    }
                                    // stati follows, or a later edit would turn the cleared
                                    // slot's icon on again.
                                    stati = status;
                                    // A new adapter and layout manager are installed rather than
                                    // notifying the old adapter, so the row is rebuilt from the
                                    // new flags.
                                    adapter = new horizontalAdapter(drawableOff, drawableOn, status);
                                    adapter.setClickListener(ProgrammatoreCodici.this);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(ProgrammatoreCodici.this, LinearLayoutManager.HORIZONTAL, false);
                                    list.setLayoutManager(layoutManager);
                                    list.setAdapter(adapter);
                                }
                            }
                        });
                        return true;
                }
                return false;
            }
        });

        // Confirms the entry being edited, with the same press-and-release pattern as the other
        // buttons.
        this.edit.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                Log.e("c", "onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (VisualizzaPreventivi.sIstance != null && !VisualizzaPreventivi.sIstance.isFinishing())
                                    edit.setAlpha(0.5f);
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
                                boolean isInside = rect.contains(view.getLeft() + x, view.getTop() + y);
                                if (!isInside) edit.setAlpha(1f);
                                else {
                                    edit.setAlpha(1f);
                                    // Needs a page at currentPage, which addFirstPage installs
                                    // before it shows this button. An empty name only raises a
                                    // warning; the entry is still accepted.
                                    if(editPage.get(currentPage).validCode()) {
                                        if(utenteText.getText().toString().isEmpty()) Toast.makeText(getApplicationContext(), getString(R.string.enterUser), Toast.LENGTH_LONG).show();
                                        // The confirmed record takes the typed name and goes into
                                        // tempDati only; datiprog changes later through the
                                        // general save. The remove label returns to its delete
                                        // meaning and the hidden containers reappear.
                                        if (editPage.get(currentPage).getDati() != null) {
                                            newPage = false;
                                            remove.setText(getString(R.string.rimuovi));
                                            DatiCodUtente curr = editPage.get(currentPage).getDati();
                                            curr.setName(utenteText.getText().toString());
                                            tempDati.set(currentPage, curr);
                                            linearLayout.setVisibility(View.VISIBLE);
                                            framePage.setVisibility(View.VISIBLE);
                                            openFragment(editPage.get(currentPage));
                                            if(currentPage >= 0) utenteText.setText(nomeUtenti.get(currentPage));
                                            // The slot's flag is set in the shared stati array,
                                            // which the remove path may have replaced, and the
                                            // icon row is rebuilt from it.
                                            stati[currentPage] = editPage.get(currentPage) != null;
                                            adapter = new horizontalAdapter(drawableOff, drawableOn, stati);
                                            adapter.setClickListener(ProgrammatoreCodici.this);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(ProgrammatoreCodici.this, LinearLayoutManager.HORIZONTAL, false);
                                            list.setLayoutManager(layoutManager);
                                            list.setAdapter(adapter);
                                            // Hiding the edit button ends the entry; addFirstPage
                                            // shows it again for the next one.
                                            edit.setVisibility(View.GONE);
                                        } else
                                            Toast.makeText(getApplicationContext(), getString(R.string.check_code), Toast.LENGTH_LONG).show();
                                    }else
                                        Toast.makeText(getApplicationContext(), getString(R.string.check_code), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default handling.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every close of this activity plays the slide-out transition.
        super.finish();
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from here, including the help page, plays the slide-in transition.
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
     * Handles an icon tap with the slot index: shows that slot the way the arrows do, but with no
     * wrap-around and no scrolling of the row. The index must be inside the slot lists, since
     * editPage and nomeUtenti are read with it directly.
     */
    public void itemClicked(int pos){
        this.currentPage = pos;
        viewPager.setCurrentItem(pos);
        if(editPage.get(currentPage) != null) {
            utenteText.setEnabled(true);
            utenteText.setClickable(true);
            utenteText.setCursorVisible(true);
            bottomLinear.setVisibility(View.VISIBLE);
            openFragment(editPage.get(currentPage));
        }else {
            utenteText.setEnabled(false);
            utenteText.setClickable(false);
            utenteText.setCursorVisible(false);
            bottomLinear.setVisibility(View.GONE);
            openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addCode)));
        }
        if(currentPage >= 0) utenteText.setText(nomeUtenti.get(currentPage));
        // Refreshes the icon row against the current flags.
        if(this.adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        this.itemClicked(position);
    }
}
