/*
 * Backs a list where each row has a title and two check boxes, and stores each box's tick straight
 * into one of two boolean arrays shared with the caller, one entry per row. getView draws a row
 * from those arrays and wires each box to write back into the same index, so the arrays hold what
 * the user sees. getDati hands both arrays back for reading. A per-row number array adds an
 * optional badge, and a flag picks which pair of captions the two boxes carry.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarara.combiEasy.R;

import java.util.ArrayList;

public class ProgrammatoreReport_adapter extends BaseAdapter {


    LayoutInflater inflter;
    private ArrayList<String> dati;
    private Context context;
    private ArrayList<Integer> indexOrder;
    /**
     * Both arrays are indexed by row position, so each must be at least as long as dati. They are
     * the caller's own arrays, so ticks made here reach the caller without copying back.
     */
    private boolean[] checkBoxState, checkBox2State;
    private int expanded = -1;
    private boolean isIngresso;
    /**
     * Badge number per row; -1 means that row shows no badge.
     */
    int[] pos;
    private int firstUscita = -1;

    // Constructor
    public ProgrammatoreReport_adapter(Context applicationContext, ArrayList<String> dati, boolean[] checkBoxState, boolean[] checkBox2State, int[] pos, boolean isIngresso) {
        this.context = applicationContext;
        inflter = LayoutInflater.from(applicationContext);
        this.dati = dati;
        this.checkBoxState = checkBoxState;
        this.checkBox2State = checkBox2State;
        this.isIngresso = isIngresso;
        this.pos = pos;

    }

    /**
     * Returns the two state arrays in a fixed order: index 0 holds the first box of each row,
     * index 1 the second.
     */
    public ArrayList<boolean[]> getDati() {
        ArrayList<boolean[]> ret = new ArrayList<>();
        ret.add(checkBoxState);
        ret.add(checkBox2State);
        return ret;
    }

    @Override
    public int getCount() {
        return dati.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The row view may be a recycled one from another row, so every widget below is reset on each
     * call.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflter.inflate(R.layout.report_list, null);
        }
        TextView textTitle = view.findViewById(R.id.text_title);
        TextView badgeText = view.findViewById(R.id.badgeText);
        FrameLayout frameLayout = view.findViewById(R.id.badgeView);

        TextView testo = view.findViewById(R.id.testo);
        TextView testo2 = view.findViewById(R.id.testo2);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        CheckBox checkBox2 = view.findViewById(R.id.checkBox2);

        // True gives both boxes of every row the allarme and ripristino captions; false gives them
        // the disinserimento and inserimento ones.
        if (isIngresso) {
            testo.setText(context.getString(R.string.allarme));
            testo2.setText(context.getString(R.string.ripristino));
        } else {
            testo.setText(context.getString(R.string.disinserimento));
            testo2.setText(context.getString(R.string.inserimento));
        }

        // The listeners are replaced before setChecked. Otherwise, on a recycled view, the old
        // listener would write this row's value into the previous row's index. With the new
        // listener in place, setChecked only writes back the value it just read.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxState[position] = isChecked;
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBox2State[position] = isChecked;
            }
        });
        checkBox.setChecked(checkBoxState[position]);
        checkBox2.setChecked(checkBox2State[position]);

        LinearLayout stack_row = view.findViewById(R.id.stack_row);

        // Implementare un tag differente per ogni row, in modo da tenere traccia dei valori espansi o meno
        view.setTag(String.valueOf(position));
        stack_row.setTag(String.valueOf(position));
        // Settare la scritta che si riferisce alla posizione
        textTitle.setText(dati.get(position));
        // Mostrare il badge solo se la posizione è valorizzata
        if (pos[position] != -1) {
            // Example: pos[position] = 4 shows a badge reading 4. A value of -1 sets the badge
            // frame to GONE, so it takes no space.
            frameLayout.setVisibility(View.VISIBLE);
            badgeText.setText(String.valueOf(pos[position]));
        } else {
            frameLayout.setVisibility(View.GONE);
        }

        return view;
    }
}
