/*
 * Supplies a nine-entry list of programming sections, each row a title with an icon, built once in
 * the constructor and bound by position. getView reuses recycled rows and resets their styling on
 * each bind.
 */
package com.quarara.combiEasy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarara.combiEasy.R;

import java.util.ArrayList;

public class ProgrammatoreAdapter extends BaseAdapter {
    Context context;
    /**
     * title and icons are parallel lists: entry n of one pairs with entry n of the other, so both
     * must grow together or getView fails with an index error.
     */
    ArrayList<String> title;
    LayoutInflater inflter;
    ArrayList<Integer> icons = new ArrayList<Integer>();
    public ProgrammatoreAdapter(Context applicationContext) {
        context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
        title = new ArrayList<String>();
        title.add(this.context.getString(R.string.generalOption));
        title.add(this.context.getString(R.string.connCloudCombi));
        title.add(this.context.getString(R.string.numeriTel));
        title.add(this.context.getString(R.string.smsMessage));
        title.add(this.context.getString(R.string.opzioniComunicatore));
        title.add(this.context.getString(R.string.usciteOption));
        title.add(this.context.getString(R.string.trasmDigit));
        title.add(this.context.getString(R.string.codiciUtente));
        title.add(this.context.getString(R.string.progOrario));

        icons.add(R.drawable.programmatore_opzioni);
        icons.add(R.drawable.programmatore_cloud);
        icons.add(R.drawable.programmatore_numeri);
        icons.add(R.drawable.programmatore_sms);
        icons.add(R.drawable.programmatore_gsm);
        icons.add(R.drawable.programmatore_ingressi);
        icons.add(R.drawable.trasmissione_digitale);
        icons.add(R.drawable.programmatore_codici);
        icons.add(R.drawable.programmatore_orario);

    }

    @Override
    public int getCount() {
        // The count follows title, so icons must have at least as many entries.
        return title.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        // This adapter reuses convertView, inflating the lista layout only when no view is handed
        // in.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            gridView = new View(context);
            gridView = inflater.inflate(R.layout.lista, null);
        } else {
            gridView = convertView;
        }

        ImageView imageView = (ImageView)gridView.findViewById(R.id.icon);
        TextView text_title = (TextView) gridView.findViewById(R.id.text_title);
        text_title.setText(title.get(position));
        // Colour, typeface, background and icon visibility are set on every bind, so a recycled
        // row looks the same whatever position it held before.
        text_title.setTextColor(context.getResources().getColor(R.color.black));
        text_title.setTypeface(null, Typeface.NORMAL);
        gridView.setBackground(null);
        imageView.setVisibility(View.VISIBLE);

        // Context.getDrawable(int) needs API 21; older devices use setImageResource with the same
        // resource id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) imageView.setImageDrawable(context.getDrawable(icons.get(position)));
        else imageView.setImageResource(icons.get(position));

        return gridView;
    }

}
