/*
 * Edits the flags of one DatiNumeri entry as checkboxes: one separate flag, six clip flags, six
 * voice flags, six SMS flags and four more SMS flags. onCreateView binds the boxes and labels,
 * numbers the labels 1 to 6 and copies the entry's three Boolean arrays into the boxes. getDati
 * copies the box states back into those arrays and returns the same entry. getDati reads the boxes
 * directly, so it needs onCreateView to have run first.
 */
package com.quarara.combiEasy.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarara.combiEasy.R;
import com.quarara.combiEasy.programmazione.DatiNumeri;

public class memorie_edit extends Fragment {
    DatiNumeri dati ;

    /**
     * checkRem maps to bClipU_AR index 0 and checkClip1 to checkClip6 to indexes 1 to 6, so that
     * array needs seven slots.
     */
    CheckBox checkRem , checkClip1 , checkClip2 , checkClip3 , checkClip4 , checkClip5 , checkClip6;
    /**
     * Voice boxes 1 to 6 map to chkFonia indexes 0 to 5.
     */
    CheckBox checkFonia1 , checkFonia2 , checkFonia3 , checkFonia4 , checkFonia5 , checkFonia6;
    /**
     * SMS boxes 1 to 6 map to chkSms indexes 0 to 5.
     */
    CheckBox checkSms1 , checkSms2 , checkSms3 , checkSms4 , checkSms5 , checkSms6;
    /**
     * These four fill chkSms indexes 6 to 9 in this order, so chkSms needs ten slots.
     */
    CheckBox checkSmsBatt , checkSmsBassoCred , checkSmsScadSim , checkSmsTest;

    /**
     * Labels are held only to receive their numbered text in onCreateView.
     */
    TextView labelFonia1 , labelFonia2 , labelFonia3 , labelFonia4 , labelFonia5 , labelFonia6;
    TextView labelsms1 , labelsms2 , labelsms3 , labelsms4 , labelsms5 , labelsms6;
    TextView labelclip1 , labelclip2 , labelclip3 , labelclip4 , labelclip5 , labelclip6;

    /**
     * For the system, which re-creates a shown fragment with no arguments (rotation, restore); its
     * activity then opens the page it shows afresh, so a blank entry stands in.
     */
    public memorie_edit() {
        this(new DatiNumeri());
    }
    public  memorie_edit (DatiNumeri dati) {
        this.dati = dati ;
    }
    /**
     * Writes into the arrays the getters return and then hands them back through the setters, so
     * the entry is updated whether the getters give the stored arrays or copies.
     */
    public DatiNumeri getDati ()  {
        Boolean [] bClipU_AR = dati.getbClipU_AR() ;
        Boolean [] chkFonia = dati.getChkFonia() ;
        Boolean [] chkSms = dati.getChkSms() ;

        bClipU_AR[0] = checkRem.isChecked()  ;
        bClipU_AR[1] =  checkClip1.isChecked();
        bClipU_AR[2] = checkClip2.isChecked()  ;
        bClipU_AR[3] = checkClip3.isChecked()  ;
        bClipU_AR[4] = checkClip4.isChecked()  ;
        bClipU_AR[5] = checkClip5.isChecked()  ;
        bClipU_AR[6] = checkClip6.isChecked()  ;

        chkFonia[0] = checkFonia1.isChecked()  ;
        chkFonia[1] = checkFonia2.isChecked()  ;
        chkFonia[2] = checkFonia3.isChecked()  ;
        chkFonia[3] = checkFonia4.isChecked()  ;
        chkFonia[4] = checkFonia5.isChecked()  ;
        chkFonia[5] = checkFonia6.isChecked()  ;

        chkSms[0] = checkSms1.isChecked()  ;
        chkSms[1] = checkSms2.isChecked()  ;
        chkSms[2] = checkSms3.isChecked()  ;
        chkSms[3] = checkSms4.isChecked()  ;
        chkSms[4] = checkSms5.isChecked()  ;
        chkSms[5] = checkSms6.isChecked()  ;

        // The four extra SMS flags follow the six per-input ones; memorie_view reads indexes 6 to
        // 9 with this same meaning.
        chkSms[6] = checkSmsBatt.isChecked()  ;
        chkSms[7] = checkSmsBassoCred.isChecked()  ;
        chkSms[8] = checkSmsScadSim.isChecked()  ;
        chkSms[9] = checkSmsTest.isChecked()  ;

        dati.setbClipU_AR(bClipU_AR);
        dati.setChkFonia(chkFonia);
        dati.setChkSms(chkSms);
        return dati;
    }

    /**
     * Every box and label is looked up before any value is set, so all fields are bound before the
     * entry's values are applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_mem_edit , container , false);

        checkRem = root.findViewById(R.id.checkBoxAccRem);
        checkClip1 = root.findViewById(R.id.checkBoxMemIng1);
        checkClip2 = root.findViewById(R.id.checkBoxMemIng2);
        checkClip3 = root.findViewById(R.id.checkBoxMemIng3);
        checkClip4 = root.findViewById(R.id.checkBoxMemIng4);
        checkClip5 = root.findViewById(R.id.checkBoxMemIng5);
        checkClip6 = root.findViewById(R.id.checkBoxMemIng6);

        checkFonia1 = root.findViewById(R.id.checkBoxIng1);
        checkFonia2 = root.findViewById(R.id.checkBoxIng2);
        checkFonia3 = root.findViewById(R.id.checkBoxIng3);
        checkFonia4 = root.findViewById(R.id.checkBoxIng4);
        checkFonia5 = root.findViewById(R.id.checkBoxIng5);
        checkFonia6 = root.findViewById(R.id.checkBoxIng6);

        checkSms1 = root.findViewById(R.id.checkBoxSmsIng1);
        checkSms2 = root.findViewById(R.id.checkBoxSmsIng2);
        checkSms3 = root.findViewById(R.id.checkBoxSmsIng3);
        checkSms4 = root.findViewById(R.id.checkBoxSmsIng4);
        checkSms5 = root.findViewById(R.id.checkBoxSmsIng5);
        checkSms6 = root.findViewById(R.id.checkBoxSmsIng6);

        checkSmsBatt = root.findViewById(R.id.checkBoxSmsIngBatt);
        checkSmsBassoCred = root.findViewById(R.id.checkBoxSmsIngBassoCred);
        checkSmsScadSim = root.findViewById(R.id.checkBoxSmsIngScadSim);
        checkSmsTest = root.findViewById(R.id.checkBoxSmsIngSmsTest);

        labelFonia1 = root.findViewById(R.id.labelFonia1);
        labelFonia2 = root.findViewById(R.id.labelFonia2);
        labelFonia3 = root.findViewById(R.id.labelFonia3);
        labelFonia4 = root.findViewById(R.id.labelFonia4);
        labelFonia5 = root.findViewById(R.id.labelFonia5);
        labelFonia6 = root.findViewById(R.id.labelFonia6);

        // Each label is the ingresso string plus its number, e.g. ingresso followed by " 3"; the
        // SMS rows below use the same wording.
        labelFonia1.setText(getContext().getString(R.string.ingresso) + " 1"); ;
        labelFonia2.setText(getContext().getString(R.string.ingresso) + " 2"); ;
        labelFonia3.setText(getContext().getString(R.string.ingresso) + " 3"); ;
        labelFonia4.setText(getContext().getString(R.string.ingresso) + " 4"); ;
        labelFonia5.setText(getContext().getString(R.string.ingresso) + " 5"); ;
        labelFonia6.setText(getContext().getString(R.string.ingresso) + " 6"); ;

        labelsms1 = root.findViewById(R.id.labelSms1);
        labelsms2 = root.findViewById(R.id.labelSms2);
        labelsms3 = root.findViewById(R.id.labelSms3);
        labelsms4 = root.findViewById(R.id.labelSms4);
        labelsms5 = root.findViewById(R.id.labelSms5);
        labelsms6 = root.findViewById(R.id.labelSms6);

        labelsms1.setText(getContext().getString(R.string.ingresso) + " 1"); ;
        labelsms2.setText(getContext().getString(R.string.ingresso) + " 2"); ;
        labelsms3.setText(getContext().getString(R.string.ingresso) + " 3"); ;
        labelsms4.setText(getContext().getString(R.string.ingresso) + " 4"); ;
        labelsms5.setText(getContext().getString(R.string.ingresso) + " 5"); ;
        labelsms6.setText(getContext().getString(R.string.ingresso) + " 6"); ;

        labelclip1 = root.findViewById(R.id.labelclip1);
        labelclip2 = root.findViewById(R.id.labelclip2);
        labelclip3 = root.findViewById(R.id.labelclip3);
        labelclip4 = root.findViewById(R.id.labelclip4);
        labelclip5 = root.findViewById(R.id.labelclip5);
        labelclip6 = root.findViewById(R.id.labelclip6);

        // Clip rows use the funzclipcomm string with numbers 1 to 6, matching bClipU_AR indexes 1
        // to 6.
        labelclip1.setText(getContext().getString(R.string.funzclipcomm) + " 1"); ;
        labelclip2.setText(getContext().getString(R.string.funzclipcomm) + " 2"); ;
        labelclip3.setText(getContext().getString(R.string.funzclipcomm) + " 3"); ;
        labelclip4.setText(getContext().getString(R.string.funzclipcomm) + " 4"); ;
        labelclip5.setText(getContext().getString(R.string.funzclipcomm) + " 5"); ;
        labelclip6.setText(getContext().getString(R.string.funzclipcomm) + " 6"); ;


        // Values flow from the arrays into the boxes here, and getDati uses the same index mapping
        // in reverse, so both must change together.
        Boolean [] bClipU_AR =  dati.getbClipU_AR();
        Boolean [] chkFonia =  dati.getChkFonia();
        Boolean []  chkSms =  dati.getChkSms();

        // setChecked takes a primitive boolean, so each Boolean is unboxed and a null slot throws
        // NullPointerException.
        checkRem.setChecked(bClipU_AR[0]);
        checkClip1.setChecked(bClipU_AR[1]);
        checkClip2.setChecked(bClipU_AR[2]);
        checkClip3.setChecked(bClipU_AR[3]);
        checkClip4.setChecked(bClipU_AR[4]);
        checkClip5.setChecked(bClipU_AR[5]);
        checkClip6.setChecked(bClipU_AR[6]);

        checkFonia1.setChecked(chkFonia[0]);
        checkFonia2.setChecked(chkFonia[1]);
        checkFonia3.setChecked(chkFonia[2]);
        checkFonia4.setChecked(chkFonia[3]);
        checkFonia5.setChecked(chkFonia[4]);
        checkFonia6.setChecked(chkFonia[5]);

        checkSms1.setChecked(chkSms[0]);
        checkSms2.setChecked(chkSms[1]);
        checkSms3.setChecked(chkSms[2]);
        checkSms4.setChecked(chkSms[3]);
        checkSms5.setChecked(chkSms[4]);
        checkSms6.setChecked(chkSms[5]);

        checkSmsBatt.setChecked(chkSms[6]);
        checkSmsBassoCred.setChecked(chkSms[7]);
        checkSmsScadSim.setChecked(chkSms[8]);
        checkSmsTest.setChecked(chkSms[9]);

        return root;
    }

}
