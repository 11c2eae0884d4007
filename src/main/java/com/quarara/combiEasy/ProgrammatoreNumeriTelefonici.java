/*
 * Shows the phone-number memories from ConnectionThread.datiprog.NumTelU and lets the user browse,
 * edit, save or clear them. onCreate copies the shared array into tempDati, then builds a
 * horizontal icon strip whose on/off state comes from stati and a ViewPager of memory titles. It
 * then shows either fragment_empty or memorie_view for currentPage. The left and right buttons and
 * icon clicks each move currentPage and resync the pager, the fragment in frame_container and the
 * memoria text. The edit and annulla buttons act on their current label, and a save or removal
 * writes tempDati back to the shared NumTelU array.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quarara.combiEasy.Fragment.fragment_empty;
import com.quarara.combiEasy.Fragment.memorie_edit;
import com.quarara.combiEasy.Fragment.memorie_view;
import com.quarara.combiEasy.adapter.ViewPagerAdapter;
import com.quarara.combiEasy.adapter.horizontalAdapter;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.Costanti;
import com.quarara.combiEasy.programmazione.DatiNumeri;

import java.util.ArrayList;
import java.util.Date;

/**
 * Manages the phone book
 */
public class ProgrammatoreNumeriTelefonici extends AppCompatActivity  implements horizontalAdapter.ItemClickListener {

    /**
     * Handle to the live activity: set in onCreate and set back to null in onDestroy, so other
     * code sees null when no instance exists.
     */
    public static ProgrammatoreNumeriTelefonici sIstance;
    LinearLayout bottomView;
    RecyclerView list;
    Button back,edit,annulla,leftNav,rightNav,help;
    EditText memoria;
    ViewPager viewPager;
    LinearLayout framePage;
    /**
     * Index of the selected memory, shared by tempDati, stati, the pager and the icon strip; the
     * navigation handlers keep it within 0..tempDati.size()-1, wrapping at both ends.
     */
    public int currentPage =0;
    /**
     * Set to true when edit mode opens and back to false after a valid save; this class only ever
     * writes it.
     */
    boolean newPage = false;
    private Fragment currFragment;
    /**
     * Edit fragment for the current memory. The save branch reads its getDati(), so it must have
     * been created by addFirstPage or the mod_data branch before a save can run.
     */
    memorie_edit editPage;
    /**
     * Titles fed to the ViewPager, one per memory. It holds a single title even when there are no
     * memories, so the pager still has a page.
     */
    ArrayList<String> tempMemorie;

    /**
     * Drawables of the memory icons, off and on state
     */
    int[] drawableOff = {R.drawable.m1_off, R.drawable.m2_off, R.drawable.m3_off, R.drawable.m4_off, R.drawable.m5_off, R.drawable.m6_off,
            R.drawable.m7_off, R.drawable.m8_off,  R.drawable.m9_off, R.drawable.m10_off, R.drawable.m11_off, R.drawable.m12_off,
            R.drawable.m13_off, R.drawable.m14_off, R.drawable.m15_off, R.drawable.m16_off};

    /**
     * Parallel to drawableOff: index i is the icon for memory i+1 when stati[i] is true.
     */
    int[] drawableOn = {R.drawable.m1_on, R.drawable.m2_on, R.drawable.m3_on, R.drawable.m4_on, R.drawable.m5_on, R.drawable.m6_on,
            R.drawable.m7_on, R.drawable.m8_on,  R.drawable.m9_on, R.drawable.m10_on, R.drawable.m11_on, R.drawable.m12_on,
            R.drawable.m13_on, R.drawable.m14_on, R.drawable.m15_on, R.drawable.m16_on};
    /**
     * Working list of memories, filled in onCreate with the same object references held in
     * NumTelU; changes reach the shared array only when it is reassigned from this list.
     */
    ArrayList<DatiNumeri> tempDati = new ArrayList<>();

    /**
     * One flag per memory, true when its number is non-empty; the icon strip reads it to choose
     * the on or off drawable.
     */
    boolean [] stati;

    /**
     * Replaces whatever fragment is in frame_container and remembers it. commit() schedules the
     * transaction, so the new fragment appears on a later pass of the main thread, not on return.
     */
    public void openFragment(Fragment currFragment){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, currFragment);
        fragmentTransaction.commit();
        this.currFragment = currFragment;
    }

    /**
     * Opens the current memory in edit mode
     */
    public void addFirstPage(){
        newPage = true;
        memoria.setText("");
        memoria.setEnabled(true);
        memoria.setClickable(true);
        memoria.setCursorVisible(true);
        memoria.requestFocus();
        // A fresh adapter resets the pager, so the current memory is reselected right after.
        ViewPagerAdapter adapterVP = new ViewPagerAdapter(getApplicationContext(), tempMemorie);
        viewPager.setAdapter(adapterVP);
        viewPager.setCurrentItem(currentPage);

        annulla.setText(getString(R.string.annulla));
        edit.setText(getString(R.string.salva));
        bottomView.setVisibility(View.VISIBLE);
        framePage.setVisibility(View.GONE);
        // Requires a non-empty tempDati with a valid currentPage, because get() throws on an
        // out-of-range index.
        editPage = new memorie_edit(tempDati.get(currentPage));
        openFragment(editPage);
        // The field was cleared above and is now filled with the stored number, so editing starts
        // from the existing value.
        memoria.setText(tempDati.get(currentPage).getNumTel());
    }

    /**
     * Lista utilizzata per nominare i numeri delle memorie
     */
    String[] listMemorie = new String[Costanti.NumTelN];

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Drops the static handle so nothing keeps using a destroyed activity.
        sIstance = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_numeri_telefonici);
        sIstance = this;
        // Needs ConnectionThread.datiprog to be loaded before this activity starts.
        DatiNumeri[]  temp = ConnectionThread.datiprog.NumTelU;

        // Builds one title per slot from the memoria string plus a 1-based index: i=0 gives
        // "<memoria> 1", i=2 gives "<memoria> 3".
        for (int i=0; i<listMemorie.length; i=i+1) {
            listMemorie[i] = getString(R.string.memoria) + " " + (i + 1);
        }


        for(int i =0;i<temp.length;i++) {
            tempDati.add(temp[i]);
        }

        bottomView = findViewById(R.id.bottomView);
        list = findViewById(R.id.ListView);
        back = (Button) findViewById(R.id.back);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        framePage = (LinearLayout)findViewById(R.id.framePager);
        edit = (Button)findViewById(R.id.edit);
        annulla = (Button)findViewById(R.id.annulla);
        memoria = (EditText)findViewById(R.id.memoriaTitle);
        leftNav =(Button)findViewById(R.id.left_nav);
        rightNav =(Button)findViewById(R.id.right_nav);
        help = (Button)findViewById(R.id.help);
        tempMemorie = new ArrayList<>();
        // With no memories, the empty placeholder is shown and a single title is added so the
        // pager is not blank. The loop below then adds nothing; otherwise it needs tempDati.size()
        // to be no larger than Costanti.NumTelN.
        if (tempDati.size()==0){
            openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addNumber)));
            bottomView.setVisibility(View.GONE);
            tempMemorie.add(listMemorie[0]);
        }
        for (int k = 0; k < tempDati.size(); k++) {
            tempMemorie.add(listMemorie[k]);
        }

        // The number field stays read-only until edit mode turns it on.
        memoria.setEnabled(false);
        memoria.setClickable(false);
        memoria.setCursorVisible(false);
        // Hidden by default; the branch further down shows it again only when the current memory
        // already holds a number.
        bottomView.setVisibility(View.GONE);
        // Opens the manual page in a browser, appending the current time in milliseconds as a
        // query value so each request URL differs.
        help.setOnClickListener(view -> {
            Date date = new Date();
            String url = "https://www.manuals.example/public/File/manuali/tec/programmatore/3.html?time="+date.getTime();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        });

        // Sized from the shared array, which has the same length as tempDati.
        stati = new boolean[temp.length];
        for(int i=0; i<temp.length;i++)
        {
            DatiNumeri item = temp[i];
            stati[i]=!item.getNumTel().isEmpty();
        }
        // The adapter receives the stati array itself. After a save or removal a new adapter and
        // layout manager are installed over it rather than notifying this one.
        adapter = new horizontalAdapter(drawableOff,drawableOn,stati);
        adapter.setClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(adapter);

        ViewPagerAdapter adapterVP = new ViewPagerAdapter(getApplicationContext(), tempMemorie);
        viewPager.setAdapter(adapterVP);
        // Guards the get() calls, since index 0 does not exist when the list is empty.
        if(tempDati.size()>0){
            if(tempDati.get(currentPage).getNumTel().isEmpty())
            {
                openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addNumber)));
            }
            else {
                bottomView.setVisibility(View.VISIBLE);
                openFragment(new memorie_view(tempDati.get(currentPage)));
            }
            memoria.setText(tempDati.get(currentPage).getNumTel());
        }
        // Press-and-release handling: a press shrinks and dims the button, and a release restores
        // it. The action runs only if the release point lies inside the bounds captured at press
        // time.
        annulla.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e("c","onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // rect is in parent coordinates, while event x and y are relative to the
                        // button, so the check adds left and top. Example: a button at left 100,
                        // top 40, size 200x60 gives rect (100,40,300,100). A release at local
                        // (50,20) maps to (150,60), which is inside, so the action runs. A release
                        // at (250,20) maps to (350,60), which is outside, so only the alpha is
                        // restored.
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.5F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (VisualizzaPreventivi.sIstance == null || VisualizzaPreventivi.sIstance.isFinishing()) {
                                    return;
                                }
                                else{
                                    edit.setAlpha(0.5F);
                                }
                            }
                        });
                        // Consuming ACTION_DOWN is what makes the later ACTION_UP reach this
                        // listener.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // The action runs only when the 150 ms release animation ends, not at the
                        // moment the finger lifts. The event is recycled once dispatched, so the
                        // release point is read now.
                        final int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                        view.animate().scaleX(1F).scaleY(1F).alpha(1F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (!rect.contains(view.getLeft() + x, view.getTop() + y)) {
                                    edit.setAlpha(1F);
                                }
                                else{
                                    edit.setAlpha(1F);
                                    // A label reading annulla means edit mode is open, so pressing
                                    // it cancels. tempDati was never changed, so the typed text is
                                    // dropped and the stored memory is shown again. Any other
                                    // label (rimuovi) clears the memory.
                                    if (annulla.getText().toString().equalsIgnoreCase(getString(R.string.annulla))) {
                                        framePage.setVisibility(View.VISIBLE);
                                        annulla.setText(getString(R.string.rimuovi));
                                        edit.setText(getString(R.string.mod_data));
                                        if(tempDati.get(currentPage).getNumTel().isEmpty())
                                        {
                                            openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addNumber)));
                                            bottomView.setVisibility(View.GONE);
                                            memoria.setText("");
                                        }
                                        else {
                                            openFragment(new memorie_view(tempDati.get(currentPage)));
                                            bottomView.setVisibility(View.VISIBLE);
                                        }
                                        memoria.setEnabled(false);
                                        memoria.setClickable(false);
                                        memoria.setCursorVisible(false);
                                    }
                                    else {
                                        // The slot gets a newly constructed DatiNumeri, and its
                                        // flag is set false directly, so its icon switches off.
                                        DatiNumeri datoNull = new DatiNumeri();
                                        tempDati.set(currentPage,datoNull);
                                        memoria.setText("");
                                        openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addNumber)));
                                        bottomView.setVisibility(View.GONE);
                                        stati[currentPage] = false;
                                        // A new adapter and layout manager are installed so the
                                        // strip redraws with the updated stati.
                                        ProgrammatoreNumeriTelefonici.this.adapter = new horizontalAdapter(drawableOff, drawableOn, stati);
                                        ProgrammatoreNumeriTelefonici.this.adapter.setClickListener(ProgrammatoreNumeriTelefonici.this);
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ProgrammatoreNumeriTelefonici.this, LinearLayoutManager.HORIZONTAL, false);
                                        list.setLayoutManager(linearLayoutManager);
                                        list.setAdapter(ProgrammatoreNumeriTelefonici.this.adapter);
                                        // Writes the list back to the shared data; toArray with a
                                        // zero-length array returns a new array of exactly
                                        // tempDati.size().
                                        ConnectionThread.datiprog.NumTelU = tempDati.toArray(new DatiNumeri[0]);
                                    }
                                }
                            }
                        });

                        return true;
                }
                // Any other action is not consumed.
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() is overridden below to add the exit slide.
                finish();
            }
        });
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the pager's own position, so a swipe made since the last button
                // press is taken into account. Going left from 0 wraps to the last memory: with 5
                // memories, 0 goes to 4. This needs a non-empty tempDati, or get(-1) throws.
                currentPage=viewPager.getCurrentItem();
                if(currentPage>0) {
                    currentPage -= 1;
                }
                else {
                    currentPage = tempDati.size() - 1;
                }
                viewPager.setCurrentItem(currentPage);
                if(tempDati.get(currentPage).getNumTel().isEmpty())
                {
                    openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addNumber)));
                    bottomView.setVisibility(View.GONE);
                }
                else {
                    openFragment(new memorie_view(tempDati.get(currentPage)));
                    bottomView.setVisibility(View.VISIBLE);
                }
                memoria.setText(tempDati.get(currentPage).getNumTel());
                // The icon strip is notified and scrolled so the selected memory's icon is brought
                // into view.
                if(ProgrammatoreNumeriTelefonici.this.adapter!=null) {
                    ProgrammatoreNumeriTelefonici.this.adapter.notifyDataSetChanged();
                }
                list.smoothScrollToPosition(currentPage);
            }
        });
        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPage=viewPager.getCurrentItem();
                // Wraps from the last memory to the first: with 5 memories, 4 goes to 0.
                if(currentPage<tempDati.size()-1) {
                    currentPage += 1;
                }
                else {
                    currentPage = 0;
                }

                viewPager.setCurrentItem(currentPage);
                if(tempDati.get(currentPage).getNumTel().isEmpty())
                {
                    bottomView.setVisibility(View.GONE);
                    openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addNumber)));
                }
                else {
                    bottomView.setVisibility(View.VISIBLE);
                    openFragment(new memorie_view(tempDati.get(currentPage)));
                }
                memoria.setText(tempDati.get(currentPage).getNumTel());
                if(ProgrammatoreNumeriTelefonici.this.adapter!=null) {
                    ProgrammatoreNumeriTelefonici.this.adapter.notifyDataSetChanged();
                }
                list.smoothScrollToPosition(currentPage);
            }
        });

        // Same press-and-release pattern as annulla. The label picks the action: mod_data opens
        // edit mode, and any other label (salva) tries to save.
        edit.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e("c","onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.5F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (VisualizzaPreventivi.sIstance == null || VisualizzaPreventivi.sIstance.isFinishing()) {
                                    return;
                                }
                                else{
                                    edit.setAlpha(0.5F);
                                }
                            }
                        });
                        return true;

                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                        view.animate().scaleX(1F).scaleY(1F).alpha(1F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (!rect.contains(view.getLeft() + x, view.getTop() + y)) {
                                    edit.setAlpha(1F);
                                }
                                else{
                                    edit.setAlpha(1F);
                                    // Entering edit mode keeps the current number in memoria and
                                    // does not rebuild the pager, unlike addFirstPage.
                                    if (edit.getText().toString().equalsIgnoreCase(getString(R.string.mod_data))) {
                                        newPage = true;
                                        memoria.setEnabled(true);
                                        memoria.setClickable(true);
                                        memoria.setCursorVisible(true);
                                        memoria.requestFocus();
                                        annulla.setText(getString(R.string.annulla));
                                        edit.setText(getString(R.string.salva));
                                        framePage.setVisibility(View.GONE);
                                        editPage = new memorie_edit(tempDati.get(currentPage));
                                        openFragment(editPage);
                                    }
                                    else {
                                        // A number is accepted only when it is non-empty and
                                        // shorter than Costanti.NumTelSize. A text whose length
                                        // equals NumTelSize is rejected; one character shorter is
                                        // accepted.
                                        if(!(memoria.getText().toString().isEmpty()==true) && !(memoria.getText().toString().length()>= Costanti.NumTelSize)){
                                            newPage = false;
                                            // Takes the data object from the edit fragment, sets
                                            // its number from the field and stores it in the slot,
                                            // so fields changed in the fragment are saved along
                                            // with the number.
                                            DatiNumeri dato = editPage.getDati();
                                            dato.setNumTel(memoria.getText().toString());
                                            tempDati.set(currentPage,dato);
                                            memoria.setEnabled(false);
                                            memoria.setClickable(false);
                                            memoria.setCursorVisible(false);
                                            annulla.setText(getString(R.string.rimuovi));
                                            edit.setText(getString(R.string.mod_data));
                                            framePage.setVisibility(View.VISIBLE);
                                            openFragment(new memorie_view(tempDati.get(currentPage)));
                                            // Always true here, because the check above already
                                            // required a non-empty number.
                                            stati[ProgrammatoreNumeriTelefonici.this.currentPage]= !dato.getNumTel().isEmpty();
                                            ProgrammatoreNumeriTelefonici.this.adapter = new horizontalAdapter(drawableOff,drawableOn,stati);
                                            ProgrammatoreNumeriTelefonici.this.adapter.setClickListener(ProgrammatoreNumeriTelefonici.this);
                                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ProgrammatoreNumeriTelefonici.this, LinearLayoutManager.HORIZONTAL, false);
                                            list.setLayoutManager(linearLayoutManager);
                                            list.setAdapter(ProgrammatoreNumeriTelefonici.this.adapter);
                                            // Commits the saved memory to the shared array, as the
                                            // removal branch does.
                                            ConnectionThread.datiprog.NumTelU = tempDati.toArray(new DatiNumeri[0]);
                                            // Shows the number as stored after the save.
                                            memoria.setText(tempDati.get(currentPage).getNumTel());
                                        }
                                        else{
                                            // Edit mode stays open with the typed text, so the
                                            // user can correct it and press save again.
                                            Toast.makeText(getApplicationContext(),getString(R.string.numberNotvalid), Toast.LENGTH_LONG).show();
                                        }

                                    }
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
     * Icon strip adapter: created in onCreate and replaced after each save or removal; the
     * navigation code checks it for null before notifying.
     */
    horizontalAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the closing activity slides out to the right.
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here, including the browser opened by help, gets the enter
        // slide.
        overridePendingTransitionEnter();
    }

    /**
     * Animates the activity
     */
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Animates the activity
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Uses the tapped icon's position directly and resyncs the pager, fragment and text the
        // same way the left and right buttons do, without scrolling the strip.
        currentPage=position;
        viewPager.setCurrentItem(currentPage);
        if(tempDati.get(currentPage).getNumTel().isEmpty())
        {
            bottomView.setVisibility(View.GONE);
            openFragment(new fragment_empty(getApplicationContext(), getString(R.string.addNumber)));
        }
        else {
            bottomView.setVisibility(View.VISIBLE);
            openFragment(new memorie_view(tempDati.get(currentPage)));
        }
        memoria.setText(tempDati.get(currentPage).getNumTel());
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }
}
