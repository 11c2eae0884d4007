/*
 * Renders a list of warranty records as text cells, with one string array per row. getCount takes
 * its size from the supplied list, and getView fills a cell with a four-line summary of that row's
 * fields. The cell is either a recycled view or a freshly inflated one.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarara.combiEasy.R;

import java.util.List;

public class GaranziaAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflter;
    List<String[]> list;

    public GaranziaAdapter(Context applicationContext, List<String[]> list) {
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int i, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled view to offer; a recycled cell already holds
        // the text view and is just refilled.
        if (convertView == null) {
            convertView = inflter.inflate(R.layout.table, null);
        }
        TextView text = convertView.findViewById(R.id.text_title);
        // Each array needs at least four entries: index 0 after "S/N: ", index 2 on its own line,
        // index 1 after the product-code label, index 3 after the warranty-until label.
        text.setText("S/N: " + list.get(i)[0]
                + "\n" + list.get(i)[2]
                + "\n"+context.getString(R.string.cod_prodotto)+": " + list.get(i)[1]
                + "\n"+context.getString(R.string.gar_fino)+": " + list.get(i)[3]);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setPadding(30, 30, 30, 30);

        return convertView;
    }

}
