package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quarara.combiEasy.R;

import java.util.ArrayList;

/**
 * Editable list over dati. Every edit is written back into the same array that getDati returns.
 */
public class ProgrammatoreSMS_adapter extends BaseAdapter {


    LayoutInflater inflter;
    private String[] dati;
    private Context context;
    private ArrayList<Integer> indexOrder;
    private int expanded = -1;
    private int firstUscita = -1;

    // Constructor
    public ProgrammatoreSMS_adapter(Context applicationContext, String[] dati) {
        this.context = applicationContext;
        inflter = LayoutInflater.from(applicationContext);
        this.dati = dati;
    }

    @Override
    public int getCount() {
        return dati.length;
    }

    public String[] getDati() {
        return dati;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        EditText text;
        if (view == null) {
            view = inflter.inflate(R.layout.lista_ingressi_sms, null);
            // One watcher per row view, added when it is made: the watcher reads the row index
            // from the tag when the text changes, so it follows whatever row the view shows.
            text = view.findViewById(R.id.text_title);
            text.addTextChangedListener(new myTextWatcher(text));
        }
        text = view.findViewById(R.id.text_title);
        TextView badgeText = view.findViewById(R.id.badgeText);

        // Implementare un tag differente per ogni row, in modo da tenere traccia dei valori espansi o meno
        text.setTag(String.valueOf(position));
        view.setTag(String.valueOf(position));

        // Settare il nome.
        text.setText(dati[position]);
        // The badge is 1-based: row 0 shows 1.
        badgeText.setText(String.valueOf(position + 1));
        return view;

    }

    private class myTextWatcher implements TextWatcher {

        EditText text;

        myTextWatcher(EditText text) {
            this.text = text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The tag is set before setText in getView, so the watcher on a recycled field writes
            // the new text to the new row's index.
            int position = Integer.parseInt(String.valueOf(text.getTag()));
            dati[position] = editable.toString();
        }
    }
}
