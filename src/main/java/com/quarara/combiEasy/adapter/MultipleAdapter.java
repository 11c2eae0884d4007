/*
 * Backs a multi-select spinner whose first row is a summary and whose other rows each hold a code
 * and a checkbox. The constructor ticks rows named in the summary title, getCount rebuilds that
 * summary from the ticked rows, and the closed view and drop-down rows share one binding method.
 * Ticking a box updates its row, refreshes the adapter so the summary is rebuilt, and writes the
 * chosen codes as a boolean array into the DatiProgramma at this adapter's index in the shared
 * EditfasciaOrariaAdapter instance.
 */
package com.quarara.combiEasy.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarara.combiEasy.R;
import com.quarara.combiEasy.programmazione.DatiProgramma;

import java.util.ArrayList;
import java.util.List;

public class MultipleAdapter extends ArrayAdapter<StateVO> {

    private Context mContext;
    public ArrayList<StateVO> listState;
    private MultipleAdapter multipleAdapter;
    /**
     * True only while getCustomView sets a checkbox from the model, so a listener left on a
     * recycled checkbox ignores that change instead of writing it to its old row.
     */
    private boolean isFromView = false;
    /**
     * Position in EditfasciaOrariaAdapter.istanceAdapter.listaDati of the DatiProgramma this
     * adapter edits.
     */
    int index;
    String msg;

    public MultipleAdapter(Context context, int resource, List<StateVO> objects,int index) {
        super(context, resource, objects);
        this.mContext = context;
        // The cast requires an ArrayList; row 0 is later replaced in place, so the caller's list
        // changes too.
        this.listState = (ArrayList<StateVO>) objects;
        this.multipleAdapter = this;
        this.index = index;
        // Needs a non-empty list. Row 0's title is split on comma-space, and each later row whose
        // code matches a part, ignoring case, starts ticked: a title "1, 3" ticks the rows with
        // codes 1 and 3.
        String[] selection = listState.get(0).getTitle().split(", ");
        if(selection.length > 0){
            for (int i=1; i<listState.size(); i++){
                for(int j=0; j<selection.length; j++){
                    if(listState.get(i).getCode().equalsIgnoreCase(selection[j])){
                        listState.get(i).setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Runs whenever the framework asks for the size, so the summary is rebuilt each time:
        // ticked codes 1 and 3 give "C1, C3, ", trimmed to "C1, C3"; with nothing ticked the title
        // stays empty.
        msg = "";
        for (int i=1; i<listState.size(); i++){
            if(listState.get(i).isSelected()){
                    msg+= "C"+listState.get(i).getCode()+", ";
            }
        }
        if(msg.contains(", ")){
            msg = msg.substring(0,msg.length()-2);
        }
        // Row 0 is swapped for a new StateVO holding only the title, so the count is unchanged.
        StateVO summary = new StateVO();
        summary.setTitle(msg);
        listState.set(0, summary);
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,convertView,parent);

    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.simple_spinner_item_bold_multiple,null);
            mViewHolder = new ViewHolder();
            mViewHolder.mTextView = (TextView) convertView.findViewById(R.id.text);
            mViewHolder.vista = (View) convertView.findViewById(R.id.vista);
            mViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            mViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.mTextView.setText(listState.get(position).getTitle());
        isFromView = true;
        mViewHolder.mCheckBox.setChecked(listState.get(position).isSelected());
        isFromView = false;
        // Row 0 is the summary: bold, with the vista view shown and no checkbox.
        if(position == 0){
            mViewHolder.mTextView.setTypeface(null, Typeface.BOLD);
            mViewHolder.vista.setVisibility(View.VISIBLE);
            mViewHolder.mCheckBox.setVisibility(View.GONE);
        }else{
            mViewHolder.mTextView.setTypeface(null, Typeface.NORMAL);
            mViewHolder.vista.setVisibility(View.GONE);
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
        }
        // A recycled checkbox gets a new tag and listener on each bind; the listener writes to the
        // position it was created with.
        mViewHolder.mCheckBox.setTag(position);
        mViewHolder.mCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final int getPosition = (Integer) buttonView.getTag();
                if(!isFromView)
                {
                    listState.get(position).setSelected(isChecked);
                    // Redraws the rows, which calls getCount and so refreshes the summary title.
                    multipleAdapter.notifyDataSetChanged();
                    // With no EditfasciaOrariaAdapter instance set, only this adapter's selection
                    // changes.
                    if(EditfasciaOrariaAdapter.istanceAdapter != null){
                        DatiProgramma programma = EditfasciaOrariaAdapter.istanceAdapter.listaDati.get(index);
                        // Builds a fresh array sized from the current parameter array. Any code not
                        // selected here ends up false.
                        boolean[] codici = new boolean[programma.getParamCode().length];
                        for (int i=0; i<listState.size();i++){
                            if(listState.get(i).isSelected() == true){
                                // Codes are 1-based. For example, code "3" sets codici[2]. A code
                                // that is not numeric, or is outside 1 to the array length,
                                // throws.
                                int canale = Integer.parseInt(listState.get(i).getCode())-1;
                                codici[canale] = true;
                            }
                        }
                        programma.setParamCode(codici);
                        EditfasciaOrariaAdapter.istanceAdapter.listaDati.set(index,programma);
                    }

                }
            }
        });
        return convertView;
    }
    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
        private RelativeLayout layout;
        private View vista;
    }

}
