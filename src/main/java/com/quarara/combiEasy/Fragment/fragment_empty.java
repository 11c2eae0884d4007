/*
 * Shows a placeholder page with a title and an add button, where the title decides which
 * programming screen the button adds a first page to. The click compares the title, ignoring case,
 * with the addNumber, addCode and addProg strings and calls addFirstPage on the matching screen
 * instance. It does nothing if that instance is null or the title matches none.
 */
package com.quarara.combiEasy.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarara.combiEasy.ProgrammatoreCodici;
import com.quarara.combiEasy.ProgrammatoreNumeriTelefonici;
import com.quarara.combiEasy.ProgrammatoreOrario;
import com.quarara.combiEasy.R;

public class fragment_empty extends Fragment {
    /**
     * Context used to look up the strings the title is compared against.
     */
    Context context ;
    String title ;
    /**
     * For the system, which re-creates a shown fragment with no arguments (rotation, restore); its
     * activity then opens the page it shows afresh, so a blank title stands in.
     */
    public fragment_empty() {
        this(null, "");
    }
    public fragment_empty(Context context , String title) {
        this.context = context;
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_empty , container , false);
        TextView testo = root.findViewById(R.id.testo);

        Button addBtn = root.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title made from the same resources, e.g. getString(R.string.addCode), selects
                // ProgrammatoreCodici; the checks run in order and the first match wins.
                if (title.equalsIgnoreCase(context.getString(R.string.addNumber))) {
                    if (ProgrammatoreNumeriTelefonici.sIstance != null)
                    ProgrammatoreNumeriTelefonici.sIstance.addFirstPage();
                } else
                if (title.equalsIgnoreCase(context.getString(R.string.addCode))) {
                    if (ProgrammatoreCodici.sIstance != null)
                    ProgrammatoreCodici.sIstance.addFirstPage();
                } else  if (title.equalsIgnoreCase(context.getString(R.string.addProg))) {
                    if (ProgrammatoreOrario.sIstance != null)
                        ProgrammatoreOrario.sIstance.addFirstPage();
                }

            }
        });
        testo.setText(title);
        return  root ;
    }
}
