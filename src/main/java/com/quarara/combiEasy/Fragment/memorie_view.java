/*
 * Shows a read-only summary of one DatiNumeri entry as five text lines built in onCreateView. Slot
 * 0 of bClipU_AR becomes a yes or no text. The other clip slots and the first six voice and SMS
 * flags become comma-separated lists of their numbers, or the no string when none is set. SMS
 * flags from index 6 on become one alarm name per line.
 */
package com.quarara.combiEasy.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarara.combiEasy.R;
import com.quarara.combiEasy.programmazione.DatiNumeri;

public class memorie_view extends Fragment {
    DatiNumeri dati;
    /**
     * For the system, which re-creates a shown fragment with no arguments (rotation, restore); its
     * activity then opens the page it shows afresh, so a blank entry stands in.
     */
    public memorie_view() {
        this(new DatiNumeri());
    }
    public memorie_view (DatiNumeri dati) {
        this.dati = dati;
    }
    TextView accRem , fClip , ingFonia , ingSms , anomSms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_mem_view , container , false);
        accRem = root.findViewById(R.id.accRem);
        fClip = root.findViewById(R.id.fClip);
        ingFonia = root.findViewById(R.id.ingFonia);
        ingSms = root.findViewById(R.id.ingSms);
        anomSms = root.findViewById(R.id.anomSms);

        Boolean [] bClipU_AR =  dati.getbClipU_AR();
        Boolean [] chkFonia =  dati.getChkFonia();
        Boolean []  chkSms =  dati.getChkSms();

        accRem.setText( bClipU_AR[0]  ? getString(R.string.si) : getString(R.string.no));

        String value = "";
        // Clip numbering starts at index 1 because slot 0 is shown separately, e.g. true at
        // indexes 1 and 3 builds "1, 3, ".
        for (int k = 1 ; k < bClipU_AR.length; k++) {
            if (bClipU_AR[k] == false)
                continue;
            value = value +  k;
            value = value + ", ";
        }
        if (value.isEmpty()) {
            value = getString(R.string.no);
        }
        // Only a built list ends with ", ", so removing the last two characters turns "1, 3, "
        // into "1, 3".
        if (value.contains(", "))
            value = value.substring(0 , value.length()-2);
        fClip.setText(value);

        value = "";
        // Voice flags are indexed from 0 but shown from 1, e.g. true at indexes 0 and 4 gives "1,
        // 5"; only the first six entries are listed.
        for (int k = 0 ; k < 6; k++) {
            if (chkFonia[k] == false)
                continue;
            value = value +  (k+1);
            value = value + ", ";
        }
        if (value.isEmpty()) {
            value = getString(R.string.no);
        }
        if (value.contains(", "))
            value = value.substring(0 , value.length()-2);
        ingFonia.setText(value);

        value = "";
        for (int k = 0 ; k < 6; k++) {
            if (chkSms[k] == false)
                continue;
            value = value +  (k+1);
            value = value + ", ";
        }
        if (value.isEmpty()) {
            value = getString(R.string.no);
        }
        if (value.contains(", "))
            value = value.substring(0 , value.length()-2);
        ingSms.setText(value);

        value = "";
        // Each set flag at indexes 6 to 9 adds its alarm text and a newline, e.g. flags at 6 and 9
        // give the battScar text, a newline, "SMS Test" and a newline.
        for (int k = 6 ; k < chkSms.length; k++) {
            if (chkSms[k] == false)
                continue;
            switch (k) {
                case 6: {
                    value = value + getString(R.string.battScar);
                    break;
                }
                case 7: {
                    value = value + getString(R.string.bassCred);
                    break;
                }
                case 8: {
                    value = value + getString(R.string.scadSim);
                    break;
                }

                case 9: {
                    value = value + "SMS Test";
                    break;
                }
            }
            value = value + "\n";
        }
        if (value.isEmpty()) {
            value = "NO";
        }
        if (value.contains(", "))
            value = value.substring(0 , value.length()-2);
        anomSms.setText(value);
        return root;
    }

}
