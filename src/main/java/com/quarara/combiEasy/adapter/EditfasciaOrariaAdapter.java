/*
 * Drives an editable list of time slots, each backed by a new DatiProgramma in listaDati whose
 * fields are set from the list passed in. Each row offers an action spinner, a time field that
 * opens a TimePickerDialog, and, depending on the action, a command spinner or a multi-select
 * codes spinner. Every widget is tagged with its row position as a string. Listeners turn that tag
 * back into an index into listaDati and find sibling widgets through
 * istanceProg.lista.findViewWithTag. The command and code choices are built once in the
 * constructor from ConnectionThread.datiprog, so that data must be loaded first. A clear button
 * opens a confirmation dialog whose touch handling resets the slot.
 */
package com.quarara.combiEasy.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quarara.combiEasy.Fragment.programma_edit;
import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.R;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiCodUtente;
import com.quarara.combiEasy.programmazione.DatiIO;
import com.quarara.combiEasy.programmazione.DatiProgramma;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditfasciaOrariaAdapter extends BaseAdapter {
    LayoutInflater inflter;
    /**
     * listaComandiAtt and listaComandiDisatt run parallel to indexCommand: spinner position p
     * refers to IO index indexCommand.get(p). listaCodici and indexlistaCodici run parallel as
     * display name and 1-based code number.
     */
    List listaComandiAtt, listaComandiDisatt, listaCodici, indexlistaCodici;
    List listSpinner1;
    public ArrayList<DatiProgramma> listaDati;
    ArrayList<DatiIO> datiIO;
    /**
     * Holds the most recently constructed adapter, reassigned by each constructor call.
     */
    public static EditfasciaOrariaAdapter istanceAdapter;
    public List<DatiProgramma> getListaDati(){return listaDati;}
    /**
     * Holds one StateVO list per slot, replaced each time a codes action is chosen for that slot.
     */
    ArrayList<ArrayList<StateVO>> listVOs;
    Context context;
    /**
     * Set by a touch on any command spinner and cleared by the next selection, so the selection
     * listener can skip selections made in code.
     */
    private boolean isSpinnerComTouched = false;
    programma_edit istanceProg;
    ArrayList<Integer> indexCommand;
    /**
     * rect and out carry state between the touch events of actionDraw: rect is captured on down,
     * and out records whether the finger has left it.
     */
    private Rect rect;
    private boolean out = false;
    DatiCodUtente[] datiCodUtente;

    public EditfasciaOrariaAdapter(programma_edit istance, ArrayList<DatiProgramma> lista) {
        istanceProg = istance;
        context = istanceProg.getContext();
        inflter = LayoutInflater.from(context);

        listaDati = new ArrayList<>();
        for (int i = 0; i < lista.size(); i++){
            DatiProgramma tmp = new DatiProgramma();
            tmp.setParamCode(lista.get(i).getParamCode());
            tmp.setParamCommand(lista.get(i).getParamCommand());
            tmp.setAttivita(lista.get(i).getAttivita());
            tmp.setOraProg(lista.get(i).getOraProg());
            listaDati.add(tmp);
        }

        datiIO = ConnectionThread.datiprog.IO;
        datiCodUtente = ConnectionThread.datiprog.codici;
        listVOs = new ArrayList<>();
        istanceAdapter = this;
        // Pre-filling one empty list per slot lets the codes branch call listVOs.set(position,
        // ...) without going out of range.
        for (int i = 0; i < listaDati.size(); i++){
            listVOs.add(new ArrayList<StateVO>());
        }

        indexCommand = new ArrayList<>();
        // The -1 at index 0 lines up with the "none" entry added to both command lists, so a later
        // lookup of index 0 yields -1.
        indexCommand.add(-1);

        listaComandiAtt = new ArrayList<>();
        listaComandiDisatt = new ArrayList<>();
        listaCodici = new ArrayList<>();
        indexlistaCodici = new ArrayList<>();

        listaComandiAtt.add(istanceProg.getString(R.string.nessuno));
        listaComandiDisatt.add(istanceProg.getString(R.string.nessuno));

        for (int i = 0; i < datiIO.size(); i++){
            // Only IO entries with opMode 1 and type 1 or 2 become commands. An unnamed one is
            // labelled with its 1-based index, for example IO index 4 becomes "uscita 5".
            if (datiIO.get(i).getOpMode() == 1 && (datiIO.get(i).getType() == 1 || datiIO.get(i).getType() == 2)){
                if (!datiIO.get(i).getComAtt().isEmpty()){
                    listaComandiAtt.add(datiIO.get(i).getComAtt());
                }else {
                    listaComandiAtt.add(context.getString(R.string.uscita) + " " + (i+1));
                }

                if (!datiIO.get(i).getComDisatt().isEmpty()){
                    listaComandiDisatt.add(datiIO.get(i).getComDisatt());
                }else {
                    listaComandiDisatt.add(context.getString(R.string.uscita) + " " + (i+1));
                }

                indexCommand.add(i);
            }

        }

        // Only codes flagged temporaneo are offered, stored as array index + 1, so index 0 is code
        // 1.
        for (int i = 0; i < datiCodUtente.length; i++){
            if (datiCodUtente[i].getTemporaneo()){

                if (!datiCodUtente[i].getName().isEmpty()){
                    listaCodici.add(datiCodUtente[i].getName());
                }else {
                    listaCodici.add(istanceProg.getString(R.string.utente) + " " + (i+1));
                }

                indexlistaCodici.add(i+1);
            }
        }

        // This order fixes the action values stored through setAttivita: 0 none, 1 activate
        // command, 2 deactivate command, 3 enable codes, 4 disable codes. The action listener
        // compares against these numbers.
        listSpinner1 = new ArrayList<>();
        listSpinner1.add(istanceProg.getString(R.string.nessuno));
        listSpinner1.add(istanceProg.getString(R.string.attivaComando));
        listSpinner1.add(istanceProg.getString(R.string.disattivaComando));
        listSpinner1.add(istanceProg.getString(R.string.abilitaCodici));
        listSpinner1.add(istanceProg.getString(R.string.disabilitaCodici));

    }

    @Override
    public int getCount() {
        return listaDati.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if ( view == null ) {
            view = inflter.inflate(R.layout.list_fascia_oraria_edit, null);
        }
        // Without the fragment there is nothing to look up or read strings from, so the row is
        // returned unbound.
        if (istanceProg == null) return view;
        TextView text = view.findViewById(R.id.text_title);
        Spinner spinnerAct = view.findViewById(R.id.spinner1);
        Spinner spinnerCom = view.findViewById(R.id.spinnerComando);
        Spinner spinnerCod = view.findViewById(R.id.spinnerCodici);
        TextView time = view.findViewById(R.id.oraAttivazione);
        TextView textCommand = view.findViewById(R.id.textCommand);
        LinearLayout linearLayout1 = view.findViewById(R.id.linearOra);
        LinearLayout linearLayout2 = view.findViewById(R.id.linearComando);
        Button btnclear = view.findViewById(R.id.clear);

        // Rows are recycled, so every bind rewrites the tags with the current position. The
        // listeners read these tags instead of the captured i.
        view.setTag(String.valueOf(i));
        btnclear.setTag(String.valueOf(i));
        time.setTag(String.valueOf(i));
        spinnerAct.setTag(String.valueOf(i));
        spinnerCom.setTag(String.valueOf(i));
        spinnerCod.setTag(String.valueOf(i));
        text.setTag(String.valueOf(i));
        linearLayout1.setTag(String.valueOf(i));
        linearLayout2.setTag(String.valueOf(i));
        textCommand.setTag(String.valueOf(i));


        text.setText(istanceProg.getString(R.string.fasciaOraria) + " " + (i+1));


        if (listaDati.get(i).getOraProg() != null){
            // Shows the stored hour and minute zero-padded, for example 7 and 5 become "07 : 05".
            // A slot without a time shows empty text, which the click handler uses to tell the two
            // cases apart.
            String ora = String.format("%02d : %02d", listaDati.get(i).getOraProg().getHours(), listaDati.get(i).getOraProg().getMinutes());
            time.setText(ora);
        }else{
            time.setText(null);
        }

        ArrayAdapter spinner_edit = new ArrayAdapter(context, R.layout.simple_spinner_item_bold, listSpinner1);
        spinner_edit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAct.setAdapter(spinner_edit);
        // The stored action value indexes listSpinner1 directly. The listener set below is what
        // configures the command or codes part for that value.
        spinnerAct.setSelection(listaDati.get(i).getAttivita());

        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = String.valueOf(view.getTag());
                showAllertRemoveProg(context, context.getString(R.string.clearProg), tag);
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (istanceProg == null) return;
                final String tag = String.valueOf(view.getTag());
                // Takes the time field from the row currently carrying this tag, so the text
                // update lands on the displayed row.
                TextView t = istanceProg.lista.findViewWithTag(tag).findViewById(R.id.oraAttivazione);

                final int position = Integer.parseInt(tag);
                // An empty slot opens the picker at the current time. Otherwise it opens at the
                // stored time, which is non-null here because the text was filled from it.
                if (t.getText().toString().isEmpty()){
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            t.setText(String.format("%02d : %02d", selectedHour, selectedMinute));
                            DatiProgramma temp = listaDati.get(position);
                            // Only the hour and minute are read back from this Date (through
                            // getHours and getMinutes), so the other constructor arguments are
                            // placeholders.
                            temp.setOraProg(new Date(-1, -1, -1, selectedHour, selectedMinute));
                            listaDati.set(position, temp);
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.show();
                }else {
                    DatiProgramma tmp = listaDati.get(position);
                    final int hour = tmp.getOraProg().getHours();
                    final int minute = tmp.getOraProg().getMinutes();

                    TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            int i = Integer.parseInt(tag);
                            t.setText(String.format("%02d : %02d", selectedHour, selectedMinute));
                            DatiProgramma temp = listaDati.get(i);
                            temp.setOraProg(new Date(-1, -1, -1, selectedHour, selectedMinute));
                            listaDati.set(i, temp);
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.show();
                }
            }
        });

        spinnerAct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Here i is the chosen action, while the spinner's tag gives the slot.
                String tag = String.valueOf(adapterView.getTag());
                int position = Integer.parseInt(tag);
                if (istanceProg == null) return;
                View row = istanceProg.lista.findViewWithTag(tag);

                // spinner_edit stays null for actions 0, 3 and 4, which do not use the command
                // spinner.
                ArrayAdapter spinner_edit = null;
                if (i == 1){
                    spinner_edit = new ArrayAdapter(context, R.layout.simple_spinner_item_bold, listaComandiAtt);
                    spinner_edit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                }else if (i == 2){
                    spinner_edit = new ArrayAdapter(context, R.layout.simple_spinner_item_bold, listaComandiDisatt);
                    spinner_edit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                }

                LinearLayout linearLayout1 = row.findViewById(R.id.linearOra);
                LinearLayout linearLayout2 = row.findViewById(R.id.linearComando);
                Spinner spinnerCom = row.findViewById(R.id.spinnerComando);
                Spinner spinnerCodici = row.findViewById(R.id.spinnerCodici);
                TextView time = row.findViewById(R.id.oraAttivazione);
                TextView textCommand = row.findViewById(R.id.textCommand);
                // Both adapters are dropped first so a previous action's choices never stay
                // visible after switching.
                spinnerCom.setAdapter(null);
                spinnerCodici.setAdapter(null);

                DatiProgramma temp = listaDati.get(position);

                // Action 0 dims and disables the time and command areas. Any other action enables
                // them.
                if (i != 0) {
                    linearLayout2.setAlpha(1f);
                    spinnerCom.setEnabled(true);
                    spinnerCodici.setEnabled(true);
                    linearLayout1.setAlpha(1f);
                    time.setEnabled(true);
                }else {
                    linearLayout2.setAlpha(0.5f);
                    spinnerCom.setEnabled(false);
                    spinnerCodici.setEnabled(false);
                    linearLayout1.setAlpha(0.5f);
                    time.setEnabled(false);
                }

                if (i == 1 || i == 2){
                    linearLayout2.setAlpha(1f);

                    spinnerCodici.setVisibility(View.GONE);
                    spinnerCom.setVisibility(View.VISIBLE);

                    spinnerCom.setEnabled(true);
                    textCommand.setText(context.getString(R.string.comando));

                    // paramCommand is a 1-based IO index. For example, 3 gives x = 2, and
                    // indexCommand.indexOf(2) is its spinner position. If nothing matches,
                    // indexcom stays -1 and no selection is set.
                    int indexcom = -1;
                    for (int x = 0; x < datiIO.size(); x++){
                        if (datiIO.get(x).getOpMode() == 1){
                            if (listaDati.get(position).getParamCommand() == x + 1){
                                indexcom = indexCommand.indexOf(x);
                            }

                        }
                    }
                    textCommand.setText(context.getString(R.string.comando));
                    spinnerCom.setAdapter(spinner_edit);
                    if (indexcom != -1) {
                        spinnerCom.setSelection(indexcom);
                    }
                }else if (i == 3 || i == 4){
                    spinnerCom.setVisibility(View.GONE);
                    spinnerCodici.setVisibility(View.VISIBLE);
                    linearLayout2.setAlpha(1f);
                    spinnerCodici.setEnabled(true);

                    // Builds a summary from the paramCode flags. For example, [true, false, true]
                    // gives "1, 3, ", which is trimmed to "1, 3".
                    String s = "";
                    for (int x = 0; x < listaDati.get(position).getParamCode().length; x++) {
                        if (listaDati.get(position).getParamCode()[x]) {
                            s = s + (x + 1);
                            s = s + ", ";
                        }
                    }

                    if (s.contains(", ")){
                        s = s.substring(0, s.length() -2);
                    }

                    // First entry shows the currently selected codes as summary
                    StateVO stateVO = new StateVO();
                    stateVO.setTitle(s);
                    stateVO.setSelected(false);

                    ArrayList<StateVO> listVO = new ArrayList<>();
                    listVO.add(stateVO);

                    // Each code entry carries its 1-based number from indexlistaCodici as its
                    // code.
                    for (int x = 0; x < listaCodici.size(); x++){
                        StateVO tmpState = new StateVO();
                        tmpState.setTitle(listaCodici.get(x).toString());
                        tmpState.setSelected(false);
                        tmpState.setCode(indexlistaCodici.get(x).toString());

                        listVO.add(tmpState);
                    }

                    listVOs.set(position, listVO);
                    spinnerCodici.setAdapter(new MultipleAdapter(context, 0, listVOs.get(position), position));
                    textCommand.setText(context.getString(R.string.codici));
                }else {
                    // Reached for action 0, where the command area stays dimmed and both spinners
                    // disabled.
                    linearLayout2.setAlpha(0.5f);
                    spinnerCom.setEnabled(false);
                    spinnerCodici.setEnabled(false);
                }
                // The action is saved on every selection, including the one that follows
                // setSelection during binding.
                temp.setAttivita(adapterView.getSelectedItemPosition());
                listaDati.set(position, temp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerCom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSpinnerComTouched = true;
                // Returning false lets the spinner still handle the touch and open its drop-down.
                return false;
            }
        });

        spinnerCom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String tag = String.valueOf(adapterView.getTag());
                int position = Integer.parseInt(tag);
                if (istanceProg == null) return;
                // Only react to selections made by the user, not programmatic ones
                if (isSpinnerComTouched) {
                    isSpinnerComTouched = false;
                } else {
                    return;
                }

                DatiProgramma temp = listaDati.get(position);
                // Maps spinner position to IO index and stores it 1-based. For example, position 2
                // with indexCommand [-1, 0, 3] stores 4. Position 0 stores -1 + 1 = 0.
                temp.setParamCommand(indexCommand.get(adapterView.getSelectedItemPosition())+1);
                listaDati.set(position, temp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    /**
     * Touch handler shared by both dialog buttons. It returns true for down, up and move so the
     * button keeps receiving the rest of the gesture. noButton tells the cancel button from the
     * confirm button.
     */
    public boolean actionDraw(View v, MotionEvent ev, final boolean noButton, final Dialog alert, final String tag) {
        Log.e("c", "onTouch");

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                out = false;
                // The button's bounds in its parent's coordinates, used on move to check whether
                // the finger is still over it.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (noButton) {
                        v.setBackground(MainActivity.getDrawableWithRadius(true, true, alert));
                    } else {
                        v.setBackground(MainActivity.getDrawableWithRadius(true, false, alert));
                    }
                }
                v.setAlpha(0.3f);
                v.animate().alpha(1).setDuration(150);


                return true;

            case MotionEvent.ACTION_UP:

            // Only a release without leaving the button acts. The action runs when the fade
            // animation ends.
            if (!out) {
                v.animate()
                        .alpha(0.5f)
                        .setDuration(150)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (istanceProg == null) return;
                                // Confirming replaces the slot with an empty DatiProgramma and
                                // redraws the list. Both buttons then dismiss the dialog.
                                if (!noButton) {
                                    int position = Integer.parseInt(tag);
                                    DatiProgramma temp = new DatiProgramma();
                                    listaDati.set
                                            (position, temp);
                                    notifyDataSetChanged();
                                }
                                alert.dismiss();
                            }
                        });
            }


            return true;

            case MotionEvent.ACTION_MOVE:

            // getX and getY are relative to the button, so adding its left and top converts the
            // point to the same coordinates as rect.
            if (!rect.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY())) {
                out = true;

                v.setAlpha(1.0f);
                GradientDrawable bgShape = new GradientDrawable();
                bgShape.setColor(Color.TRANSPARENT);
                v.setBackground(bgShape);


            } else {
                out = false;
            }
            return true;
        }

        // Any other action, such as a cancel, is not consumed.
        return false;
    }

    /**
     * Builds a non-cancelable confirmation dialog with the message line hidden and the text in the
     * title. The slot tag is passed through to actionDraw for both buttons.
     */
    private void showAllertRemoveProg(Context context, String messaggio, final String tag){
        if (istanceProg == null) return;
        final Dialog alert = new Dialog(context);
        alert.setContentView(R.layout.alert_dialog);
        alert.setCancelable(false);
        // Removes the window's default background behind the dialog layout.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button no = alert.findViewById(R.id.no);
        final Button yes = alert.findViewById(R.id.ok);
        final TextView title_dialog = alert.findViewById(R.id.title);
        final TextView msg = alert.findViewById(R.id.message);
        msg.setVisibility(View.GONE);
        title_dialog.setText(messaggio);

        no.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return actionDraw(view, motionEvent, true, alert, tag);

            }
        });

        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return actionDraw(view, motionEvent, false, alert, tag);

            }
        });

        alert.show();
    }


}
