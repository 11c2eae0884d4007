/*
 * Drives an editable list in which each row shows a numbered entry with a label, an on/off switch
 * and, when expanded, a start date and an end date chosen through date picker dialogs. The adapter
 * works on its own copies of the entry array and the flag array. The row widgets write edits
 * straight into these copies, and the owning screen can read them back through getFestivi and
 * getDati. At most one row is expanded at a time, tracked by the expanded index, and tapping a
 * row's add area toggles it and rebuilds the list. Each row's widgets are tagged with the row
 * position as a string, which the listeners use to index the arrays and to find the row again
 * inside the owner's list.
 */
package com.quarara.combiEasy.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarara.combiEasy.Fragment.programma_edit;
import com.quarara.combiEasy.R;
import com.quarara.combiEasy.programmazione.DatiFestivita;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProgrammatoreFestivi_adapter extends BaseAdapter {
    Context context;
    DatePickerDialog datePickerDialog;
    LayoutInflater inflter;
    /**
     * Position of the single expanded row, or -1 when every row is collapsed; shared by all rows
     * and changed only by the add-area touch handler.
     */
    private int expanded = -1;
    /**
     * Adapter-owned entries; getCount and getView index this array by list position.
     */
    private DatiFestivita[] dati;
    /**
     * On/off flag per row, indexed like dati; getView reads festivi[position] for every position
     * up to dati.length - 1, so it must be at least that long.
     */
    boolean[] festivi;

    /**
     * Owning screen; the listeners read its instance field to decide whether to act and its lista
     * field to find rows by tag.
     */
    programma_edit istanceProg;

    /**
     * Builds new DatiFestivita holders and a new flag array from the inputs, so label edits and
     * toggles change these copies and not the caller's arrays; the edited state is reachable only
     * through getDati and getFestivi.
     */
    public ProgrammatoreFestivi_adapter(programma_edit prog, DatiFestivita[] dati, boolean[] festivi) {
        istanceProg = prog;
        context = prog.getContext();
        inflter = (LayoutInflater.from(context));
        this.dati = new DatiFestivita[dati.length];
        for (int i = 0; i < dati.length; i++) {
            this.dati[i] = new DatiFestivita();
            this.dati[i].setLabel(dati[i].getLabel());
            this.dati[i].setDataInizio(dati[i].getDataInizio());
            this.dati[i].setDataFine(dati[i].getDataFine());
        }
        this.festivi = new boolean[festivi.length];
        for (int i = 0; i < festivi.length; i++) {
            this.festivi[i] = festivi[i];
        }
    }

    /**
     * Returns the adapter's own array, so it reflects every toggle made so far.
     */
    public boolean[] getFestivi() {
        return festivi;
    }

    public DatiFestivita[] getDati() {
        return dati;
    }

    @Override
    public int getCount() {
        return dati.length;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        // A fresh row is inflated on every call and the passed-in view is not reused, so each call
        // attaches a new set of listeners to new widgets.
        row = inflter.inflate(R.layout.lista_festivita, null);
        final EditText label = (EditText) row.findViewById(R.id.text_title);
        final CheckBox enable = (CheckBox) row.findViewById(R.id.checkBox);
        final TextView badge = (TextView) row.findViewById(R.id.badgeText);
        final LinearLayout stack = (LinearLayout) row.findViewById(R.id.stack_row);
        final LinearLayout add = (LinearLayout) row.findViewById(R.id.add_row);
        final TextView textDatainizio = (TextView) row.findViewById(R.id.textDatainizio);
        final TextView textDatafine = (TextView) row.findViewById(R.id.textDatafine);
        final TextView textEnable = (TextView) row.findViewById(R.id.textEnable);
        final TextView textAdd = (TextView) row.findViewById(R.id.textAddRow);
        final ImageView arrow = (ImageView) row.findViewById(R.id.arrow);

        // Every widget in the row carries the position as a string tag. Listeners read it back to
        // index dati and festivi and to search the owner's list with findViewWithTag.
        row.setTag(String.valueOf(position));
        stack.setTag(String.valueOf(position));
        add.setTag(String.valueOf(position));
        enable.setTag(String.valueOf(position));
        textDatainizio.setTag(String.valueOf(position));
        textDatafine.setTag(String.valueOf(position));
        textEnable.setTag(String.valueOf(position));
        textAdd.setTag(String.valueOf(position));
        arrow.setTag(String.valueOf(position));
        label.setTag(String.valueOf(position));

        // Only overwrites the label when it differs ignoring case. This happens before the watcher
        // below is attached, so the initial fill is not written back into dati.
        if (!dati[position].getLabel().equalsIgnoreCase( label.getText().toString())) {
            label.setText(dati[position].getLabel());
        }

        // Badge numbers are 1-based: position 0 shows 1.
        badge.setText(String.valueOf(position + 1));

        // SET ON - OFF
        if (festivi[position]) {
            textEnable.setTextColor(Color.parseColor("#FFFFFF"));
            textEnable.setText("ON");

        } else {
            textEnable.setTextColor(Color.parseColor("#000000"));
            textEnable.setText("OFF");

        }

        // Syncs the checkbox before its listener is set further down, so restoring the saved state
        // does not run the handler.
        if (festivi[position] != enable.isChecked()) {
            enable.setChecked(festivi[position]);
        }

        // label changed listener
        label.addTextChangedListener(new TextWatcher() {
                                         @Override
                                         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                         }

                                         @Override
                                         public void onTextChanged(CharSequence s, int start, int before, int count) {

                                         }

                                         @Override
                                         public void afterTextChanged(Editable s) {
                                             // Every keystroke stores the full current text into
                                             // this row's entry.
                                             dati[position].setLabel(s.toString());
                                         }
                                     }
        );


        // For the expanded row the arrow is turned 180 degrees, the add area is hidden and the
        // date area is shown. Dates are written as weekday, two-digit day and two-digit month, so
        // 5 March shows as "<weekday> 05 / 03". A null date leaves that text as the layout
        // provides it.
        if (expanded == position) {
            arrow.setRotation(180);
            add.setVisibility(View.GONE);
            stack.setVisibility(View.VISIBLE);
            String giorno = null;
            String mese = null;
            if (dati[position].getDataInizio() != null) {
                giorno = DateFormat.format("dd", dati[position].getDataInizio()).toString();
                mese = DateFormat.format("MM", dati[position].getDataInizio()).toString();
                textDatainizio.setText(DateFormat.format("EEEE", dati[position].getDataInizio()) + " " + giorno + " / " + mese);
            }
            if (dati[position].getDataFine() != null) {
                giorno = DateFormat.format("dd", dati[position].getDataFine()).toString();
                mese = DateFormat.format("MM", dati[position].getDataFine()).toString();
                textDatafine.setText(DateFormat.format("EEEE", dati[position].getDataFine()) + " " + giorno + " / " + mese);


            }
        } else {
            arrow.setRotation(0);
            add.setVisibility(View.VISIBLE);
            stack.setVisibility(View.GONE);
        }

        textDatafine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // No dialog opens while the owner's instance field is null, so the end date stays
                // unchanged.
                if (istanceProg.instance == null) {
                    return;
                }

                // The picker always opens on today's date, not on the stored end date.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, as GregorianCalendar also expects,
                                // but the display adds 1. Picking 5 March gives monthOfYear 2 and
                                // the text "<weekday> 5 / 3", without the zero padding used in the
                                // expanded view.
                                Date dt = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                                String GiornoDellaSettimana = DateFormat.format("EEEE", dt).toString();
                                data.setText(GiornoDellaSettimana + " " + dayOfMonth + " / " + (monthOfYear + 1));
                                dati[position].setDataFine(dt);
                            }

                            // These anonymous-class fields are initialised when the listener is
                            // built at click time. So data is the end-date view of the row whose
                            // tag matches the clicked view, looked up in the owner's list.
                            String tag = String.valueOf(v.getTag());
                            View row = istanceProg.lista.findViewWithTag(tag);
                            final TextView data = (TextView) row.findViewById(R.id.textDatafine);


                        }, year, month, day);
                datePickerDialog.show();
            }
        });


        add.setOnTouchListener(new View.OnTouchListener() {
            // Bounds of the view in its parent's coordinates, captured at press time and used by
            // the release check.
            private Rect rect;

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                Log.e("c", "onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Press feedback shrinks the view to 98% and fades it to half opacity over
                        // 150 ms, then pins alpha at 0.5 unless the owner's activity is finishing.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f)
                                .setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (istanceProg.instance == null) {
                                            return;
                                        }
                                        if (!istanceProg.instance.getActivity().isFinishing()) {
                                            add.setAlpha(0.5f);
                                        }
                                    }
                                });
                        // Consuming the down event is what makes the view receive the matching up
                        // or cancel event.
                        return true;
                    case MotionEvent.ACTION_UP: {
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        v.animate().scaleX(1f).scaleY(1f).alpha(1f)
                                .setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The release point is in view coordinates, so adding
                                        // getLeft and getTop moves it into the same parent space
                                        // as rect. With rect (0,100,400,180), a release at x 50, y
                                        // 30 tests (50,130), which is inside, and toggles. A
                                        // release at y -40 tests (50,60), which is outside, and
                                        // only restores alpha.
                                        if (rect.contains(
                                                v.getLeft() + x,
                                                v.getTop() + y)) {
                                            add.setAlpha(1f);
                                            // Tapping the expanded row sets -1 and collapses it;
                                            // tapping any other row moves the expansion there. For
                                            // example, expanded 2 and a tap on row 4 gives 4.
                                            if (expanded != -1 && expanded == position) {
                                                expanded = -1;
                                            } else {
                                                expanded = position;
                                            }
                                            // Rebuilds every row so getView reapplies the arrow,
                                            // the visibility and the date text for the new
                                            // expanded index.
                                            notifyDataSetChanged();
                                        } else {
                                            add.setAlpha(1f);
                                        }
                                    }


                                });
                    }
                    return true;
                    // A cancelled, outside or hover-exit event undoes the press and leaves the
                    // expansion as it is.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        add.setAlpha(1f);
                        // Restores full size and opacity with no end listener, so nothing runs
                        // when this animation finishes.
                        v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).setListener(null);
                        return true;
                }
                return false;
            }
        });

        textDatainizio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (istanceProg.instance == null) {
                    return;
                }
                // Same flow as the end-date picker: it opens on today's date, but stores into the
                // start date and updates the start-date text of the tagged row.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Date dt = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                                String GiornoDellaSettimana = DateFormat.format("EEEE", dt).toString();
                                data.setText(GiornoDellaSettimana + " " + dayOfMonth + " / " + (monthOfYear + 1));
                                dati[position].setDataInizio(dt);
                            }
                            String tag = String.valueOf(v.getTag());
                            View row = istanceProg.lista.findViewWithTag(tag);
                            final TextView data = (TextView) row.findViewById(R.id.textDatainizio);


                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (istanceProg.instance == null) {
                    return;
                }
                String tag = String.valueOf(button.getTag());
                // The tagged row is looked up through istanceProg.instance.lista, and its ON/OFF
                // text is recoloured, white for on and black for off.
                View row = istanceProg.instance.lista.findViewWithTag(tag);
                final TextView TextEnable = (TextView) row.findViewById(R.id.textEnable);
                if (checked) {
                    TextEnable.setTextColor(Color.parseColor("#FFFFFF"));
                    TextEnable.setText("ON");
                } else {
                    TextEnable.setTextColor(Color.parseColor("#000000"));
                    TextEnable.setText("OFF");
                }

                // The tag converts back to the row position, which indexes the adapter's festivi
                // copy.
                festivi[Integer.parseInt(tag)] = checked;
            }
        });
        return row;
    }


}
