/*
 * Binds a list of string arrays to rows of the lista_notifiche_impianti layout and paints the
 * first toRead rows red and the rest gray. Items expose no object or id, so rows are used only by
 * position.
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

public class notificheMonitorAdapter extends BaseAdapter {
    Context context;
    List<String[]> list;
    LayoutInflater inflter;
    /**
     * Number of leading rows painted red; at 0 no background is set, so a row keeps the color it
     * was inflated or recycled with.
     */
    int toRead=0;


    public notificheMonitorAdapter(Context context, List<String[]>list,int toRead) {
        this.context = context;
        inflter = (LayoutInflater.from(context));
        this.list = list;
        this.toRead=toRead;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, so the view lookups below run on every
        // call.
        if(convertView == null)
            convertView = inflter.inflate(R.layout.lista_notifiche_impianti, null);
        TextView text_title = convertView.findViewById(R.id.text_title);
        LinearLayout background=convertView.findViewById(R.id.background);
        TextView text_desc = convertView.findViewById(R.id.text_desc);
        TextView text_data = convertView.findViewById(R.id.text_data);
        if(toRead>0){
            if(position<toRead) {
                background.setBackgroundColor(context.getResources().getColor(R.color.red_rgb));
            }
            else
            background.setBackgroundColor(context.getResources().getColor(R.color.gray_back));
        }

        // Each array needs at least three entries (title, description, date); only the first two
        // are trimmed.
        text_title.setText(list.get(position)[0].trim());
        text_desc.setText(list.get(position)[1].trim());
        text_data.setText(list.get(position)[2]);


        return convertView;
    }
}
