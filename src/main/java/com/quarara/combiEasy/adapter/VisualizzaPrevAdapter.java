/*
 * Lists saved quotes, each a String array holding key, total, surname and date. It keeps the
 * hosting VisualizzaPreventivi screen in step through that screen's static instance. getCount does
 * more than count: it rebuilds the shown list from the full one, filters it by the surname typed
 * in the search field and shows or hides the bottom panel; when no search is active it writes the
 * made, pending and accepted totals into the screen's headers instead. Each quote's accepted flag
 * lives in default SharedPreferences under the quote's key and is flipped by the row switch. A tap
 * selects or deselects one row and slides the bottom panel in or out.
 */
package com.quarara.combiEasy.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quarara.combiEasy.R;
import com.quarara.combiEasy.VisualizzaPreventivi;

import java.util.ArrayList;
import java.util.List;

public class VisualizzaPrevAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    LayoutInflater inflter;
    List<String[]> lista;
    /**
     * Full unfiltered data. lista is the view of it that getCount last built, and it is what
     * getView and getSelectedInfo read.
     */
    List<String[]> completeList;
    Context context;
    View gridView;
    /**
     * Position in lista of the selected row, or -1 for none.
     */
    int selected;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;


    // Constructor
    public VisualizzaPrevAdapter(Context applicationContext, List<String[]> lista) {
        if (applicationContext != null) {
            this.context = applicationContext;
            inflter = LayoutInflater.from(applicationContext);
            this.completeList = lista;
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            editor = prefs.edit();
            selected = -1;
        }
    }

    /**
     * The list view calls this before getView reads lista, so the filtering here decides which
     * rows are drawn. With no data or no screen instance it returns 0 and leaves lista as it was.
     */
    @Override
    public int getCount() {
        List<String[]> list = new ArrayList<>();
        // se non è stato procede alla chiamata di questo metodo la variabile completeList potrebbe essere null.
        if (completeList == null || completeList.size() <= 0 || VisualizzaPreventivi.sIstance == null) {
            return 0;
        }
        this.lista = completeList;

        // Questo if avviene soltanto se l'utente ha digitato una parola nella ricerca.
        if (VisualizzaPreventivi.sIstance.searching && lista.size() > 0) {
            String cognomeRicerca = VisualizzaPreventivi.sIstance.searchText.getText().toString();

            for (int i = 0; i < this.lista.size(); i++) {
                String[] dati = this.lista.get(i);
                String cognome = dati[2];
                // The match is a case-insensitive substring test on the trimmed surname, so an
                // empty search text keeps every row.
                if (cognome.trim().toUpperCase().trim().contains(cognomeRicerca.toUpperCase().trim())) {
                    list.add(dati);
                }
            }
            this.lista = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                lista.add(list.get(i));
            }
            // While a row is selected, the panel is hidden when the filter leaves nothing and
            // shown otherwise. The selected index itself is not changed.
            if (selected != -1 && VisualizzaPreventivi.sIstance.bottomView != null) {
                if (lista.size() == 0) {
                    VisualizzaPreventivi.sIstance.bottomView.setVisibility(View.GONE);
                } else {
                    VisualizzaPreventivi.sIstance.bottomView.setVisibility(View.VISIBLE);
                }
            }
            return list.size();
        }

        // A quote stored as true counts as accepted. Example: 5 quotes with 2 stored as true give
        // effettuati 5, incorso 3, accettati 2.
        int effettuati, incorso, accettati;
        effettuati = this.lista.size();
        incorso = effettuati;

        for (int i = 0; i < this.lista.size(); i++) {
            String[] data = this.lista.get(i);
            String key = data[0];
            boolean valore = prefs.getBoolean(key, false);
            if (valore)
                incorso--;
        }
        accettati = effettuati - incorso;

        VisualizzaPreventivi.sIstance.headerEffettuati.setText(context.getString(R.string.prev_fatti) + ": " + effettuati);
        VisualizzaPreventivi.sIstance.headerIncorso.setText(context.getString(R.string.in_corso) + ": " + incorso);
        VisualizzaPreventivi.sIstance.headerAccettati.setText(context.getString(R.string.accettati) + ": " + accettati);

        return this.lista.size();
    }

    /**
     * Clears the selection without touching the bottom panel.
     */
    public void reset() {
        selected = -1;
    }

    public int getSelectedIndex() {
        return selected;
    }

    /**
     * Needs a valid selected index: -1, or an index past the end of the filtered list, makes
     * lista.get throw. Returns key, surname and date, or null for a row with three fields or
     * fewer.
     */
    public String[] getSelectedInfo() {
        if (lista == null || lista.get(selected).length <= 3)
            return null;
        String indice = lista.get(selected)[0];
        String cognome = lista.get(selected)[2];
        String data = lista.get(selected)[3];

        String[] ret = new String[3];
        ret[0] = indice;
        ret[1] = cognome;
        ret[2] = data;
        return ret;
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

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.visual_prev_list, null);
        }
        TextView txtData = view.findViewById(R.id.text_data);
        TextView txtTotale = view.findViewById(R.id.text_totale);
        TextView txtNome = view.findViewById(R.id.text_nome);
        Switch toggle = view.findViewById(R.id.toggleButton);

        FrameLayout frameLayout = view.findViewById(R.id.badgeView);
        TextView badgeText = view.findViewById(R.id.badgeText);
        View spacer = view.findViewById(R.id.bottomView);

        // The new listener replaces the one from the row this view last showed. The tag is set to
        // the current key before setChecked below, so a switch change fired during binding reads
        // this row's key. Comparing with the stored value means binding never rewrites
        // preferences; only a real change recolours the badge and commits. notifyDataSetChanged
        // then reruns getCount, so the header totals follow.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String tag = (String) compoundButton.getTag();

                if (prefs.getBoolean(tag, false) != b) {
                    if (b) {
                        badgeText.setTextColor(Color.WHITE);
                        frameLayout.setBackgroundResource(R.drawable.badge_green);
                    } else {
                        badgeText.setTextColor(Color.BLACK);
                        frameLayout.setBackgroundResource(R.drawable.badge_white);
                    }

                    editor.putBoolean(tag, b);
                    editor.commit();
                }
                notifyDataSetChanged();
            }
        });

        // La lista è completata, ci possono entrare nell'if.
        if (lista.get(position).length > 3) {
            // The last row gets a 50dp spacer below it and every other row gets 2dp, each
            // converted to pixels for the screen density.
            if (position == lista.size() - 1) {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams lp = spacer.getLayoutParams();
                lp.height = px;
                spacer.setLayoutParams(lp);
            } else {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams lp = spacer.getLayoutParams();
                lp.height = px;
                spacer.setLayoutParams(lp);
            }

            String indice = lista.get(position)[0];
            String totale = lista.get(position)[1];
            String cognome = lista.get(position)[2];
            String data = lista.get(position)[3];

            toggle.setTag(indice);

            badgeText.setText(indice);
            txtData.setText(context.getString(R.string.data) + ": " + data);
            txtTotale.setText(context.getString(R.string.totale) + " " + totale + " €");
            txtNome.setText(context.getString(R.string.cliente) + ": " + cognome);

            boolean valore = prefs.getBoolean(indice, false);

            if (valore) {
                toggle.setChecked(true);
                badgeText.setTextColor(Color.WHITE);
                frameLayout.setBackgroundResource(R.drawable.badge_green);
            } else {
                toggle.setChecked(false);
                badgeText.setTextColor(Color.BLACK);
                frameLayout.setBackgroundResource(R.drawable.badge_white);
            }

        }
        // The selected row gets its own background colour and all others share another. Both are
        // set on every bind because views are recycled.
        if (selected == position) {
            view.setBackgroundColor(Color.parseColor("#CE313C"));
        } else {
            view.setBackgroundColor(Color.parseColor("#918882"));
        }
        return view;
    }

    /**
     * Tapping a new row selects it. If the panel is hidden, the panel then starts 140 pixels low
     * and fully transparent, and slides up while fading in over 250 ms. Tapping the selected row
     * again clears the selection and slides the panel back down, hiding it when the animation
     * ends. A redraw follows either way to recolour the rows.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (VisualizzaPreventivi.sIstance != null) {
            if (selected != i) // ho appena cliccato ma non era stato cliccato prima
            {
                selected = i;
                // ricordarsi che la visibilità V.GONE va considerata soltanto quando il ListView ha tutti elementi, invece nel
                // caso della ricerca, backspace etc. il ListView si WRAP CONTENT ed il bottomView si trova sotto il
                // ListView.
                if (VisualizzaPreventivi.sIstance.bottomView.getVisibility() == View.GONE) {

                    VisualizzaPreventivi.sIstance.bottomView.setVisibility(View.VISIBLE);
                    VisualizzaPreventivi.sIstance.bottomView.setTranslationY(140);
                    VisualizzaPreventivi.sIstance.bottomView.setAlpha(0);

                    VisualizzaPreventivi.sIstance.bottomView.animate()
                            .translationY(0)
                            .alpha(1)
                            .setDuration(250)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    VisualizzaPreventivi.sIstance.bottomView.setTranslationY(0);
                                }
                            });
                }
            } else // ho appena cliccato ma era stato cliccato prima (deseleziono)
            {
                selected = -1;

                VisualizzaPreventivi.sIstance.bottomView.animate()
                        .alpha(0)
                        .translationY(140)
                        .setDuration(250)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                VisualizzaPreventivi.sIstance.bottomView.setAlpha(0);
                                VisualizzaPreventivi.sIstance.bottomView.setTranslationY(140);
                                VisualizzaPreventivi.sIstance.bottomView.setVisibility(View.GONE);
                            }
                        });
            }
            notifyDataSetChanged();
        }
    }
}
