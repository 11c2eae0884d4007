/*
 * Shows a horizontal strip of icons, one per entry in state, choosing between an on and an off
 * drawable for each. The cell for the current page of whichever programming screen is open gets a
 * highlighted background, found through those screens' static instances. Taps on a cell are
 * forwarded with its position to the listener set through setClickListener; without one, taps are
 * ignored.
 */
package com.quarara.combiEasy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarara.combiEasy.ProgrammatoreCodici;
import com.quarara.combiEasy.ProgrammatoreNumeriTelefonici;
import com.quarara.combiEasy.ProgrammatoreOrario;
import com.quarara.combiEasy.R;

public class horizontalAdapter extends RecyclerView.Adapter<horizontalAdapter.MyViewHolder> {

    /**
     * Parallel to state: both drawable arrays must be at least as long as state, since
     * getItemCount returns state.length.
     */
    int[] drawableOff, drawableOn;
    boolean[] state;

    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public horizontalAdapter(int[] drawableOff, int[] drawableOn, boolean[] state) {
        this.state = state;
        this.drawableOff = drawableOff;
        this.drawableOn = drawableOn;

    }

    // inflates the row layout from xml when needed
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.simple_list, parent, false);
        return new MyViewHolder(view);
    }

    // binds the data to the view at each cell
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // evidenzia la pagina corrente della schermata attiva
        if (ProgrammatoreNumeriTelefonici.sIstance != null) {
            // The screens are checked in a fixed order: phone numbers, then codes, then time. The
            // first non-null instance decides which cell is highlighted, and resource 0 clears the
            // highlight on the others. With no instance set, the recycled background is left as it
            // was.
            if (position == ProgrammatoreNumeriTelefonici.sIstance.currentPage) {
                holder.itemView.setBackgroundResource(R.color.background);
            } else {
                holder.itemView.setBackgroundResource(0);
            }
        } else if (ProgrammatoreCodici.sIstance != null) {
            if (position == ProgrammatoreCodici.sIstance.currentPage) {
                holder.itemView.setBackgroundResource(R.color.background);
            } else {
                holder.itemView.setBackgroundResource(0);
            }
        } else if (ProgrammatoreOrario.sIstance != null) {
            if (position == ProgrammatoreOrario.sIstance.currentPage) {
                holder.itemView.setBackgroundResource(R.color.background);
            } else {
                holder.itemView.setBackgroundResource(0);
            }
        }


        if (state[position] == true) {
            holder.icon.setImageResource(drawableOn[position]);
        } else {
            holder.icon.setImageResource(drawableOff[position]);
        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return state.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;

        MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition gives the cell's current adapter position. It can be
                // RecyclerView.NO_POSITION (-1) while an update is pending, so the listener
                // receives whatever value it returns.
                mClickListener.onItemClick(view, getAdapterPosition());
            }

        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Returns the on/off state of a cell, not a data object. The array is the caller's, so changes
     * the caller makes show after a rebind.
     */
    public boolean getItem(int position) {
        return state[position];
    }
}
