/*
 * Android screen for choosing which events are reported, in three tabs: inputs, the InsTot and
 * InsArea flags, and the BatteriaScarica flag, each shown as rows with one checkbox column for
 * CodiciAllarme and one for CodiciRipristino. onCreate reads the shared programming data from
 * ConnectionThread.datiprog and builds the row label lists. Each tab button creates its
 * ProgrammatoreReport_adapter on first use and then reuses it. The save button's touch listener
 * copies the checkbox arrays of every adapter created so far back into digit. The final
 * performClick on ingBtn must come after all listeners are registered, so the inputs tab is what
 * the screen opens on.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.ProgrammatoreReport_adapter;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiIO;
import com.quarara.combiEasy.programmazione.DatiTrasmDigit;

import java.util.ArrayList;

public class ProgrammatoreReportEventiActivity extends AppCompatActivity {


    /**
     * Points to the running screen only between onResume and onPause; at other times it is null.
     */
    public static ProgrammatoreReportEventiActivity sIstance;

    /**
     * Both fields point at the objects held in ConnectionThread.datiprog, so the setters called on
     * save edit that shared programming data in place.
     */
    DatiTrasmDigit digit;
    ArrayList<DatiIO> dati;
    public ListView ListView;
    /**
     * Each adapter stays null until its tab is first opened; save skips null adapters, so a tab
     * that was never opened leaves its flags unchanged.
     */
    ProgrammatoreReport_adapter ListAdapterIng, ListAdapterIns, ListAdapterAltro;
    CheckBox checkBoxImpTot, checkBoxImpTot2;
    Button salva, back, ingBtn, insBtn, altroBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_report_eventi);
        sIstance = this;

        digit = ConnectionThread.datiprog.TrasmDigit;
        dati = ConnectionThread.datiprog.IO;


        ArrayList<String> listIngressi = new ArrayList<>();
        ArrayList<String> listInserimenti = new ArrayList<>();
        ArrayList<String> listAltri = new ArrayList<>();

        // Maps each row of listInserimenti to its position in dati. Slot 0 holds -1 for the InsTot
        // row added just below, which keeps the two lists the same length and aligned row by row.
        ArrayList<Integer> indexList = new ArrayList<>();
        indexList.add(-1);

        listInserimenti.add(getString(R.string.impTotale));
        listAltri.add(getString(R.string.battScar));

        // Every dati entry gets one row in listIngressi. An unlabelled entry is numbered from one,
        // so an unlabelled entry at index 2 is shown with the number 3.
        for (int i = 0; i < dati.size(); i++) {
            if (dati.get(i).getLabel().isEmpty())
                listIngressi.add(getString(R.string.ingresso) + ": " + (i + 1));
            else
                listIngressi.add(dati.get(i).getLabel());

            // Only entries with type 2 and opMode 1 become rows here. Example: if indices 1 and 4
            // qualify, indexList becomes [-1, 1, 4] and listInserimenti has three rows.
            if(dati.get(i).getType() == 2 && dati.get(i).getOpMode() == 1) {
                listInserimenti.add(dati.get(i).getComAtt() + "/" + dati.get(i).getComDisatt());
                indexList.add(i);
            }
        }

        back = (Button) findViewById(R.id.back);
        salva = (Button) findViewById(R.id.salva);
        ListView = findViewById(R.id.ListView);
        checkBoxImpTot = (CheckBox) findViewById(R.id.checkBox);
        checkBoxImpTot2 = (CheckBox) findViewById(R.id.checkBox2);
        ingBtn = (Button) findViewById(R.id.ingBtn);
        insBtn = (Button) findViewById(R.id.insBtn);
        altroBtn = (Button) findViewById(R.id.altroBtn);

        // A touch listener is used instead of a click listener so the press can be animated, while
        // the save action still runs only when the finger is lifted inside the button.
        salva.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect; // Bounds of the view captured on ACTION_DOWN.
            // On ACTION_UP, MotionEvent.getX() and getY() are relative to the view itself, so they are
            // offset by getLeft()/getTop() and compared against this Rect to tell if the touch ended inside the view

            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                Log.e("c", "onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The bounds are in the parent's coordinates, which is why the release
                        // point is later offset by getLeft/getTop before the containment test.
                        this.rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.5F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator anim) {
                                super.onAnimationEnd(anim);
                                // After the shrink animation, alpha 0.5 is set again only while
                                // VisualizzaPreventivi.sIstance is non-null and not finishing;
                                // otherwise the value left by the animation stays.
                                if (VisualizzaPreventivi.sIstance != null && !VisualizzaPreventivi.sIstance.isFinishing()) {
                                    salva.setAlpha(0.5F);
                                }
                            }
                        });
                        // Consuming ACTION_DOWN is what makes the view deliver the later ACTION_UP
                        // to this listener.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                        view.animate().scaleX(1F).scaleY(1F).alpha(1F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator anim) {
                                super.onAnimationEnd(anim);
                                // The test runs when the 150 ms release animation ends, not at the
                                // moment of release, so the save happens after the button has
                                // returned to full size.
                                if (!rect.contains(view.getLeft() + x, view.getTop() + y)) {
                                    //move was outside, no action
                                    salva.setAlpha(1.0f);

                                } else {
                                    //move was inside - calling custom click action
                                    salva.setAlpha(1.0f);

                                    // As used here, element 0 of getDati goes to CodiciAllarme and
                                    // element 1 to CodiciRipristino, the same order in which the
                                    // arrays were passed to the adapter constructor.
                                    if(ListAdapterIng != null){
                                        ArrayList<boolean[]> dati = ListAdapterIng.getDati();
                                        digit.getCodiciAllarme().setAllarmeIngresso(dati.get(0));
                                        digit.getCodiciRipristino().setAllarmeIngresso(dati.get(1));
                                    }

                                    if(ListAdapterIns != null){
                                        ArrayList<boolean[]> dati = ListAdapterIns.getDati();
                                        // Row 0 of the arming tab is the InsTot row, so its
                                        // checkbox states go to setInsTot rather than into the
                                        // InsArea arrays.
                                        boolean insTotAll = dati.get(0)[0];
                                        boolean insTotRip = dati.get(1)[0];

                                        digit.getCodiciRipristino().setInsTot(insTotRip);
                                        digit.getCodiciAllarme().setInsTot(insTotAll);

                                        // The current InsArea is copied first, and then only the
                                        // positions listed in indexList are overwritten, so areas
                                        // with no row keep their values. Example: with indexList
                                        // [-1, 1, 4], position 1 takes row 1 and position 4 takes
                                        // row 2. An indexList value at or above size matches no j
                                        // and is ignored.
                                        int size = digit.getCodiciRipristino().getInsArea().length;
                                        boolean[] insAreeRipristino = new boolean[size];
                                        for(int i = 0; i < size; i++ )
                                            insAreeRipristino[i] = digit.getCodiciRipristino().getInsArea()[i];

                                        for(int i = 1; i < indexList.size(); i++ ){
                                            for(int j=0;j<size;j++) {
                                                if (indexList.get(i) == j)
                                                    insAreeRipristino[j] = dati.get(1)[i];
                                            }
                                        }

                                        // The same merge is repeated for CodiciAllarme, using its
                                        // own InsArea length and column 0 of the adapter data.
                                        size = digit.getCodiciAllarme().getInsArea().length;
                                        boolean[] insAreeAllarme = new boolean[size];
                                        for(int i = 0; i < size; i++ )
                                            insAreeAllarme[i] = digit.getCodiciAllarme().getInsArea()[i];

                                        for(int i = 1; i < indexList.size(); i++ ){
                                            for(int j=0;j<size;j++) {
                                                if (indexList.get(i) == j)
                                                    insAreeAllarme[j] = dati.get(0)[i];
                                            }
                                        }

                                        digit.getCodiciAllarme().setInsArea(insAreeAllarme);
                                        digit.getCodiciRipristino().setInsArea(insAreeRipristino);
                                    }

                                    // This tab has a single row, so only element [0] of each
                                    // column is used.
                                    if(ListAdapterAltro != null){
                                        ArrayList<boolean[]> dati = ListAdapterAltro.getDati();

                                        digit.getCodiciAllarme().setBatteriaScarica(dati.get(0)[0]);
                                        digit.getCodiciRipristino().setBatteriaScarica(dati.get(1)[0]);
                                    }

                                    // The confirmation is shown on every release inside the
                                    // button, even when no adapter exists and nothing was written.
                                    Toast.makeText(ProgrammatoreReportEventiActivity.this, getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return true;
                    }
                }
                // Any other action, such as a move or a cancel, is not consumed and reaches the
                // view's default handling.
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tag of 1 marks the selected tab. Only insBtn's listener reads the tag, so only that
        // tab ignores a repeat click.
        ingBtn.setTag(1);
        insBtn.setTag(0);
        altroBtn.setTag(0);

        insBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        ingBtn.setTextColor(getResources().getColor(R.color.white));
        ingBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));
        altroBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

        altroBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                altroBtn.setTextColor(getResources().getColor(R.color.white));
                altroBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));

                altroBtn.setTag(1);
                insBtn.setTag(0);
                ingBtn.setTag(0);

                insBtn.setTextColor(getResources().getColor(R.color.black));
                ingBtn.setTextColor(getResources().getColor(R.color.black));

                insBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                ingBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                // One-element copies of the BatteriaScarica flags, matching the single row in
                // listAltri.
                boolean[] stateAll = new boolean[1];
                boolean[] stateRip = new boolean[1];

                stateAll[0] = digit.getCodiciAllarme().isBatteriaScarica();
                stateRip[0] = digit.getCodiciRipristino().isBatteriaScarica();

                // Sized from listAltri, which holds one row. That row gets -1, the same marker
                // indexList uses for its non-input row.
                int[] index = new int[listAltri.size()];
                index[0] = -1;


                // Once created, the adapter is reused, so checkbox edits survive switching tabs.
                // On later clicks the state arrays built above are discarded.
                if(ListAdapterAltro == null )
                    ListAdapterAltro = new ProgrammatoreReport_adapter(ProgrammatoreReportEventiActivity.this, listAltri, stateAll, stateRip, index, true);

                ListView.setAdapter(ListAdapterAltro);
            }
        });

        ingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingBtn.setTextColor(getResources().getColor(R.color.white));
                ingBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));

                ingBtn.setTag(1);
                insBtn.setTag(0);
                altroBtn.setTag(0);

                insBtn.setTextColor(getResources().getColor(R.color.black));
                altroBtn.setTextColor(getResources().getColor(R.color.black));

                insBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                altroBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));


                // The arrays are copied element by element, so the adapter edits its own arrays
                // and digit changes only when save writes them back.
                boolean[] alarme = new boolean[digit.getCodiciAllarme().getAllarmeIngresso().length];
                boolean[] ripristino = new boolean[digit.getCodiciRipristino().getAllarmeIngresso().length];
                for (int i = 0; i < alarme.length; i++)
                    alarme[i] = digit.getCodiciAllarme().getAllarmeIngresso()[i];
                for (int i = 0; i < ripristino.length; i++)
                    ripristino[i] = digit.getCodiciRipristino().getAllarmeIngresso()[i];

                int[] index = new int[listIngressi.size()];
                // Row numbers are one-based: row i shows input number i + 1.
                for(int i = 0; i < index.length; i++)index[i] = i + 1;

                if(ListAdapterIng == null )
                    ListAdapterIng = new ProgrammatoreReport_adapter(ProgrammatoreReportEventiActivity.this, listIngressi, alarme, ripristino, index, true);

                ListView.setAdapter(ListAdapterIng);

            }
        });

        insBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tab is rebuilt only when it is not already selected. The other two tab
                // buttons run their full handler on every click.
                if(((Integer)insBtn.getTag()) == 0 ) {
                    insBtn.setTextColor(getResources().getColor(R.color.white));
                    insBtn.setBackground(getResources().getDrawable(R.drawable.border_button_pressed));

                    insBtn.setTag(1);
                    ingBtn.setTag(0);
                    altroBtn.setTag(0);

                    ingBtn.setTextColor(getResources().getColor(R.color.black));
                    altroBtn.setTextColor(getResources().getColor(R.color.black));

                    ingBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                    altroBtn.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

                    boolean[] alarme = new boolean[digit.getCodiciAllarme().getInsArea().length];
                    boolean[] ripristino = new boolean[digit.getCodiciRipristino().getInsArea().length];
                    for (int i = 0; i < alarme.length; i++)
                        alarme[i] = digit.getCodiciAllarme().getInsArea()[i];
                    for (int i = 0; i < ripristino.length; i++)
                        ripristino[i] = digit.getCodiciRipristino().getInsArea()[i];

                    // Projects InsArea onto the rows: slot 0 takes InsTot and slot i takes
                    // InsArea[indexList.get(i)]. Every listed dati index must be below the InsArea
                    // length, or the read at that index throws.
                    boolean[] alarme2 = new boolean[indexList.size()];
                    for (int i = 1; i < alarme2.length; i++)
                        alarme2[i] = alarme[indexList.get(i)];
                    alarme2[0] = digit.getCodiciAllarme().isInsTot();

                    boolean[] ripristino2 = new boolean[indexList.size()];
                    for (int i = 1; i < ripristino2.length; i++)
                        ripristino2[i] = ripristino[indexList.get(i)];
                    ripristino2[0] = digit.getCodiciRipristino().isInsTot();

                    int[] index = new int[indexList.size()];
                    // Rows hold one-based dati positions, so indexList [-1, 1, 4] gives [0, 2, 5].
                    // Slot 0 is then forced to -1.
                    for (int i = 0; i < index.length; i++)
                        index[i] = indexList.get(i) + 1;

                    index[0] = -1;

                    if(ListAdapterIns == null )
                        ListAdapterIns = new ProgrammatoreReport_adapter(ProgrammatoreReportEventiActivity.this, listInserimenti, alarme2, ripristino2, index, false);

                    ListView.setAdapter(ListAdapterIns);
                }

            }
        });


        // Runs the ingBtn handler, which selects the inputs tab and attaches ListAdapterIng before
        // the screen is first shown.
        ingBtn.performClick();

    }

    /**
     * Scales dp by the screen density and rounds. Example: 3 dp at density 1.5 is 4.5, which
     * rounds to 5 px.
     */
    public static int dpToPx(int dp, Context ctx) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the reference on pause means other code that checks sIstance sees null whenever
        // this screen is not in the foreground.
        sIstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIstance = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this screen slides in from the right, because the enter
        // transition is applied immediately after the launch.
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
