/*
 * Shows product rows (code, description and price) from parallel lists and tracks one selected
 * row. The same object serves as the list's item-click listener. A click stores the position and
 * redraws the list so the highlight moves. For users whose stored type is not "privato", it also
 * reveals the supplied button, labeled to add or to modify depending on whether
 * MainActivity.prod_prev already holds that product code.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.R;

import java.util.ArrayList;
import java.util.List;

public class InfoProdottiAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    Context context;
    LayoutInflater inflter;
    /**
     * tempCode sets the row count, and tempDesc and listaPrice are read at the same position, so a
     * non-empty description list or a price array must be at least as long as tempCode.
     */
    List<String> tempCode;
    List<String> tempDesc;
    String[] listaPrice;
    /**
     * Position of the highlighted row, or -1 when nothing is selected.
     */
    int selected;
    Button addPrev;

    public InfoProdottiAdapter(Context applicationContext,ArrayList<String> tempCode,ArrayList<String> tempDesc,String[] listaPrice, Button addPrev) {
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        this.tempCode = tempCode;
        this.tempDesc = tempDesc;
        this.listaPrice = listaPrice;
        this.addPrev = addPrev;
        selected = -1;
    }

    @Override
    public int getCount() {
        return tempCode.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflter.inflate(R.layout.lista_infoprodotti, null);
        }
        TextView code = convertView.findViewById(R.id.code);
        TextView desc = convertView.findViewById(R.id.desc);
        TextView prezzo = convertView.findViewById(R.id.prezzo);
        // The size checks skip filling from an empty list; a non-empty one must contain index i.
        if(tempCode.size()>0) {
            code.setText(tempCode.get(i));
        }
        if(tempDesc.size()>0) {
            desc.setText(tempDesc.get(i));
        }
        // A null price array shows the localized on-request text in every row instead of a price
        // followed by the euro sign.
        if(listaPrice!=null) {
            prezzo.setText(listaPrice[i]+"\u20ac");
        } else {
            prezzo.setText(context.getString(R.string.surichiesta));
        }
        // Both branches set a color because a recycled view keeps the background of the row it
        // showed before.
        if(selected==i) {
            convertView.setBackgroundColor(Color.parseColor("#CE313C"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#918882"));
        }
        return convertView;
    }

    /**
     * Clears the selection without notifying the list, so the caller must trigger a redraw for the
     * highlight to disappear.
     */
    public void reset() {
        selected = -1;
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        selected = i;
        if (!settings.getString("type", "").equalsIgnoreCase("privato")) {
            addPrev.setText(context.getString(R.string.add_prev));
            // Codes are compared ignoring case; the first match switches the label to the modify
            // text and stops the scan.
            for(int j=0;j<MainActivity.prod_prev.size();j++) {
                if(MainActivity.prod_prev.get(j).getCodice().equalsIgnoreCase(tempCode.get(selected))) {
                    addPrev.setText(context.getString(R.string.mod_prev));
                    break;
                }
            }
            addPrev.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }
}
