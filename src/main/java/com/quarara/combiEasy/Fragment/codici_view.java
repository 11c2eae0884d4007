/*
 * Edits one user code page: the fragment shows a code field, a temporary flag and six command
 * checkboxes, fills them from a DatiCodUtente in onCreateView and writes them back into that same
 * object in getDati. The code field takes its length limit and character filter from the running
 * ProgrammatoreCodici instance. A text watcher compares each edit with the codes held in
 * ConnectionThread.datiprog. Which command boxes appear depends on the first six IO entries of
 * that shared data. The view fields stay null until onCreateView runs, so setCode, getCode,
 * setFilterText and getDati check them before use.
 */
package com.quarara.combiEasy.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quarara.combiEasy.ProgrammatoreCodici;
import com.quarara.combiEasy.R;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiCodUtente;
import com.quarara.combiEasy.programmazione.DatiIO;

import java.util.ArrayList;

public class codici_view extends Fragment {

    /**
     * Container of the six command checkboxes; it is hidden when none of them applies.
     */
    LinearLayout comandiStack ;
    EditText codice;
    CheckBox checkTemp , radio1 , radio2 , radio3 , radio4 , radio5 , radio6;
    DatiCodUtente dati;
    Context context ;
    /**
     * Accepts only a field length of exactly 4 or 6 characters, e.g. "12345" gives false; it reads
     * the field directly, so onCreateView must have run first.
     */
    public boolean validCode ()  {
        if (codice.length() == 4 || codice.length() == 6) {
            return true ;
        }  else {
            return  false ;
        }
    }
    public DatiCodUtente getDati ()  {

        if (radio1 != null) {
            // Flags go in checkbox order, so index 0 is radio1; hidden boxes still add their
            // checked state.
            boolean[] comandi = {radio1.isChecked(), radio2.isChecked(), radio3.isChecked(), radio4.isChecked(), radio5.isChecked(), radio6.isChecked()};
            dati.setTelecomandi(comandi);
        }

        if (codice != null) {
            dati.setCode(codice.getText().toString());
        }
        if (checkTemp != null) {
            dati.setTemporaneo(checkTemp.isChecked());
        }
        // Returns the object passed to the constructor, now updated in place.
        return  dati;
    }

    /**
     * For the system, which re-creates a shown fragment with no arguments (rotation, restore); its
     * activity then opens the page it shows afresh, so a blank code stands in.
     */
    public codici_view() {
        this(null, new DatiCodUtente());
    }
    public codici_view(Context context , DatiCodUtente dati) {
        super();
            this.context = context;
            this.dati = dati;
    }
    public void setCode (String code)  {
        if (codice == null)
            return;
        codice.setText(code);
    }
    public String getCode ()  {
        if (codice != null) {
            return codice.getText().toString() ;
        }
      return  null;
    }
    /**
     * Setting filters replaces all of them, so the character filter is passed again next to the
     * new length limit.
     */
    public void setFilterText (int max) {
        if (codice == null)
            return;
        codice.setFilters(new InputFilter[] {ProgrammatoreCodici.filter , new InputFilter.LengthFilter(max)});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container
            , Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_codici_view, container, false);
        comandiStack = root.findViewById(R.id.comandiStack);
        codice = root.findViewById(R.id.codice);

        checkTemp = root.findViewById(R.id.temp);
        radio1 = root.findViewById(R.id.radio_1);
        radio2 = root.findViewById(R.id.radio_2);
        radio3 = root.findViewById(R.id.radio_3);
        radio4 = root.findViewById(R.id.radio_4);
        radio5 = root.findViewById(R.id.radio_5);
        radio6 = root.findViewById(R.id.radio_6);
        radio1.setVisibility(View.GONE);
        radio2.setVisibility(View.GONE);
        radio3.setVisibility(View.GONE);
        radio4.setVisibility(View.GONE);
        radio5.setVisibility(View.GONE);
        radio6.setVisibility(View.GONE);
        // Without a running ProgrammatoreCodici the field keeps no filter, no saved text and no
        // clash check, and all command boxes stay hidden.
        if (ProgrammatoreCodici.sIstance == null)
           return  root ;
        int lencod =ProgrammatoreCodici.sIstance.lenCode;
        codice.setFilters(new InputFilter[]{ProgrammatoreCodici.filter, new InputFilter.LengthFilter(lencod)});

        // The saved code is set before the watcher below is attached, so loading it does not run
        // the clash check or show its toast.
        codice.setText(dati.getCode());
        // A saved 4-character code on a 6-character device is padded with two zeros, e.g. "1234"
        // becomes "123400".
        if (lencod == 6 && dati.getCode().length() == 4) {
            codice.setText(codice.getText().toString()+"00");
        }
        checkTemp.setChecked(dati.getTemporaneo());

        // Reject a code already used by another user page or by the master/installer code
        codice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                if (ConnectionThread.datiprog == null)
                    return ;
                if (ProgrammatoreCodici.sIstance == null)
                    return  ;
                DatiCodUtente[] cod = ConnectionThread.datiprog.codici;
                for (int k = 0; k < cod.length; k++) {
                    // Empty slots are unused and never count as a clash, nor does the page being
                    // edited, so a code does not clash with its own saved value.
                    boolean altro = !cod[k].getCode().isEmpty() && ProgrammatoreCodici.sIstance.currentPage != k;
                    // Matching ignores case. The master and installer codes are compared on every
                    // pass, so they are checked even when no other page holds a code; an empty
                    // field, which clearing it here makes, matches neither.
                    if ((altro && code.equalsIgnoreCase(cod[k].getCode())) || (!code.isEmpty() && (code.equalsIgnoreCase(ConnectionThread.datiprog.codMaster) || code.equalsIgnoreCase(ConnectionThread.datiprog.codInst)))) {
                        codice.setText("");
                        Toast.makeText(context , getString(R.string.codeUsed) , Toast.LENGTH_SHORT).show();
                        // One clash is enough, so the loop stops after clearing the field and
                        // showing the toast.
                        break ;
                    }
                }
            }
        });

        // Each of the first six IO entries of type 1 or 2 reveals the matching box, e.g. types
        // 1,0,2,0,0,0 show radio1 and radio3; the list must hold at least six entries.
        boolean visible = false ;
        ArrayList<DatiIO> IO = ConnectionThread.datiprog.IO;
        if (IO.get(0).getType() == 1 || (IO.get(0).getType() == 2)) {
            radio1.setVisibility(View.VISIBLE);
            visible = true ;
        }
        if (IO.get(1).getType() == 1 || (IO.get(1).getType() == 2)) {
            radio2.setVisibility(View.VISIBLE);
            visible = true ;
        }
        if (IO.get(2).getType() == 1 || (IO.get(2).getType() == 2)) {
            radio3.setVisibility(View.VISIBLE);
            visible = true ;
        }
        if (IO.get(3).getType() == 1 || (IO.get(3).getType() == 2)) {
            radio4.setVisibility(View.VISIBLE);
            visible = true ;
        }
        if (IO.get(4).getType() == 1 || (IO.get(4).getType() == 2)) {
            radio5.setVisibility(View.VISIBLE);
            visible = true ;
        }
        if (IO.get(5).getType() == 1 || (IO.get(5).getType() == 2)) {
            radio6.setVisibility(View.VISIBLE);
            visible = true ;
        }
        if (visible) {
            comandiStack.setVisibility(View.VISIBLE);
        } else {
            comandiStack.setVisibility(View.GONE);
        }
        // Only true flags are set here; they apply to hidden boxes too, and since those cannot be
        // changed getDati writes them back unchanged.
        if (dati.getComandi()[0]) {
            radio1.setChecked(true);
        }
        if (dati.getComandi()[1]) {
            radio2.setChecked(true);
        }
        if (dati.getComandi()[2]) {
            radio3.setChecked(true);
        }
        if (dati.getComandi()[3]) {
            radio4.setChecked(true);
        }
        if (dati.getComandi()[4]) {
            radio5.setChecked(true);
        }
        if (dati.getComandi()[5]) {
            radio6.setChecked(true);
        }
        return  root;
    }

}
