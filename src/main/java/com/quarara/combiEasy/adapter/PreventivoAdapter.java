/*
 * Shows the lines of a quote as RecyclerView rows, each with a unit price, quantity and discount
 * editors, and a running total. Typed or stepped changes pass through MyTextWatcher, which checks
 * the input and then calls calcTotal. calcTotal writes quantity, discount and total into
 * MainActivity.prod_prev at the row's position and asks PreventivoActivity.sIstance to recompute
 * the final figure. The watchers reach the adapter only through the static istance, so an adapter
 * must be built before any watcher fires. In advanced mode rows can be dragged to reorder them,
 * and the order is saved when a drag ends. Otherwise each row has a remove button with a
 * confirmation dialog, and the last row opens a dialog for adding a free-form item.
 */
package com.quarara.combiEasy.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.PreventivoActivity;
import com.quarara.combiEasy.R;
import com.quarara.combiEasy.common.utils.ViewUtils;
import com.quarara.combiEasy.infoPreventivi;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Also serves as the draggable-item adapter: the drag callbacks below reorder mProvider, and
 * getItemCount doubles as the point where the activity's header and footer views are refreshed.
 */
public class  PreventivoAdapter
        extends RecyclerView.Adapter<PreventivoAdapter.MyViewHolder>
        implements DraggableItemAdapter<PreventivoAdapter.MyViewHolder> {
    private static final String TAG = "MyDraggableItemAdapter";

    Context context;
    private ArrayList<infoPreventivi> mProvider;
    /**
     * Pattern used by calcTotal to round totals to two decimals; the result may use a comma under
     * the default locale, so callers swap it back to a dot before parsing.
     */
    public static DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Set by the constructor; static watchers read tempSconto and tempPrezzo and call calcTotal
     * through it, so the most recently built adapter is the one they act on.
     */
    static PreventivoAdapter istance;
    /**
     * True from onItemDragStarted until onItemDragFinished; while set, getItemCount leaves the
     * bottom and catalog views as the drag left them.
     */
    private boolean onDrag = false;
    /**
     * Bounds of the touched button in its parent's coordinates, captured on ACTION_DOWN and tested
     * on ACTION_MOVE.
     */
    private Rect rect;
    /**
     * Set once the finger leaves the button's bounds; ACTION_UP only acts while it is false, so
     * sliding off a button cancels the press.
     */
    private boolean out = false;
    /**
     * Last accepted discount text, written back when a typed discount is rejected; comma-decimal
     * like the field itself.
     */
    String tempSconto = "0,0";
    String tempPrezzo = "0,0";

    /**
     * Each holder builds its two watchers once and keeps them as view tags, so rebinding retargets
     * them instead of stacking new listeners on the same EditTexts.
     */
    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public ImageView icon;
        public TextView title, code, price, totale;
        public Button dragBtn, lessQt, lessSc, addSc, addQt, remove;
        public EditText textQt, textSc;
        public LinearLayout stackrow;
        public RelativeLayout mContainer;

        public MyViewHolder(View v) {
            super(v);

            icon = v.findViewById(R.id.icon);
            title = v.findViewById(R.id.text_title);
            code = v.findViewById(R.id.text_desc);
            price = v.findViewById(R.id.pr_unit);
            totale = v.findViewById(R.id.totale);
            lessQt = v.findViewById(R.id.lessQt);
            addQt = v.findViewById(R.id.addQt);
            lessSc = v.findViewById(R.id.lessSc);
            addSc = v.findViewById(R.id.addSc);
            textQt = v.findViewById(R.id.textQt);
            textSc = v.findViewById(R.id.textSc);
            stackrow = v.findViewById(R.id.stack_row);
            remove = v.findViewById(R.id.removeBtn);
            dragBtn = v.findViewById(R.id.dragBtn);
            mContainer = v.findViewById(R.id.mainCell);

            // Position 0 is a placeholder until onBindViewHolder calls uploadValue; type 0 checks
            // quantity, type 1 checks discount.
            MyTextWatcher qtWatcher = new MyTextWatcher( price, textQt, textSc, totale, 0, 0);
            MyTextWatcher scWatcher = new MyTextWatcher(price, textQt, textSc, totale, 0, 1);

            // Keys are the EditText ids, which onBindViewHolder uses to fetch the same watcher
            // objects back.
            v.setTag(R.id.textQt, qtWatcher);
            v.setTag(R.id.textSc, scWatcher);

            textSc.addTextChangedListener(scWatcher);
            textQt.addTextChangedListener(qtWatcher);
        }
    }

    /**
     * The type field selects which field is checked: 0 quantity, 1 discount, 2 price. Accepted
     * edits recalculate the row total only when a totale view is set.
     */
    public static class MyTextWatcher implements TextWatcher {
        private TextView price, textQt, textSc, totale;
        /**
         * When true, the next afterTextChanged only clears the flag, so one programmatic setText
         * is neither checked nor recalculated.
         */
        private boolean byMe = false;
        private int position;
        private int type = -1;

        public MyTextWatcher(TextView price, TextView textQt, TextView textSc, TextView totale, int pos, int type) {
            super();
            System.out.println("hashCode: " + hashCode() + " pos " + pos);
            position = pos;
            this.price = price;
            this.textQt = textQt;
            this.textSc = textSc;
            this.totale = totale;
            this.type = type;
        }

        public void setByMe(boolean flag) {
            byMe = flag;
        }

        /**
         * Points the watcher at the views and adapter position of the current binding; the type
         * set at construction stays as it was.
         */
        public void uploadValue(TextView price, TextView textQt, TextView textSc, TextView totale, int pos) {
            position = pos;
            this.price = price;
            this.textQt = textQt;
            this.textSc = textSc;
            this.totale = totale;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            System.out.println("hashCode: " + hashCode() + " pos " + position);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            System.out.println("hashCode33: " + hashCode() + " pos " + position);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A programmatic change flagged by setByMe falls through to the else branch at the
            // end, which just resets the flag.
            if (byMe == false) {
                System.out.println("hashCode22: " + hashCode() + " pos " + position);
                String newValue = editable.toString();
                if (newValue.isEmpty() == false) {
                    try {

                        if (type == 0) {
                            // Values below one become "1"; the listener is removed around setText
                            // so the correction does not re-enter this method. Text that is not an
                            // integer, such as "-", throws and is reset in the catch block.
                            if (Integer.parseInt(newValue) < 1) {
                                textQt.removeTextChangedListener(this);
                                textQt.setText("1");
                                textQt.addTextChangedListener(this);
                            }
                        } else if (type == 1) {
                            // Commas are turned into dots so Float.parseFloat accepts them, and
                            // the separators are counted to reject inputs like "1,2,3".
                            newValue = newValue.replace(',', '.');
                            int punto = 0;
                            for (int i = 0; i < newValue.length(); i++) {
                                if (newValue.charAt(i) == '.') {
                                    punto++;
                                }
                            }
                            // A leading separator (",5") or a second one ("1.2.3" has two dots)
                            // restores the last accepted discount text.
                            if (newValue.charAt(0) == '.' || punto > 1) {
                                textSc.removeTextChangedListener(this);
                                textSc.setText(istance.tempSconto);
                                textSc.addTextChangedListener(this);
                            } else if (Float.parseFloat(newValue) > 100) {
                                textSc.removeTextChangedListener(this);
                                textSc.setText("100,0");
                                textSc.addTextChangedListener(this);
                            }
                        } else {
                            // Price path: the same separator checks as the discount, but with no
                            // upper bound.
                            newValue = newValue.replace(',', '.');
                            int punto = 0;
                            for (int i = 0; i < newValue.length(); i++) {
                                if (newValue.charAt(i) == '.') {
                                    punto++;
                                }
                            }
                            if (newValue.charAt(0) == '.' || punto > 1) {
                                price.removeTextChangedListener(this);
                                price.setText(istance.tempPrezzo);
                                price.addTextChangedListener(this);
                            }
                        }

                    } catch (NumberFormatException e) {
                        // Here setText runs with the listener still attached, so the reset value
                        // passes through this method again and is checked like typed input.
                        e.getMessage();
                        if (type == 0) {
                            textQt.setText("1");
                        } else if (type == 1) {
                            if (istance.tempSconto != null)
                                textSc.setText(istance.tempSconto);
                            else
                                textSc.setText("0,0");
                        } else {
                            if (istance.tempPrezzo != null)
                                price.setText(istance.tempPrezzo);
                            else
                                price.setText("0,0");
                        }
                    }
                    // The discount text is stored on every accepted edit, whatever the type; the
                    // price text only on price edits.
                    istance.tempSconto = textSc.getText().toString();
                    if(type == 2){istance.tempPrezzo = price.getText().toString();}
                    // Dialog watchers are built with a null totale, so they check input without
                    // recalculating any row.
                    if (totale != null) {
                        istance.calcTotal(price, textQt, textSc, totale, position);
                    }
                } else {
                    // An emptied field is refilled at once: quantity with "1", discount and price
                    // with the last accepted text or "0,0". That setText triggers this watcher
                    // again with non-empty text, which then runs the checks and the total.
                    if (type == 0) {
                        textQt.setText("1");
                    } else if (type == 1) {
                        if (istance.tempSconto != null)
                            textSc.setText(istance.tempSconto);
                        else
                            textSc.setText("0,0");
                    } else {
                        if (istance.tempPrezzo != null)
                            price.setText(istance.tempPrezzo);
                        else
                            price.setText("0,0");
                    }
                }
            } else {
                // Consumes the skip flag set by onBindViewHolder, so only one change is ignored.
                byMe = false;
            }
        }

    }

    /**
     * Registers itself as the static istance the watchers use. Stable ids pair with getItemId
     * below.
     */
    public PreventivoAdapter(ArrayList<infoPreventivi> provider, Context context) {
        this.context = context;
        istance = this;
        mProvider = provider;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lista_preventivo, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * Opens a dialog for adding an item that is not in the catalog, with description, unit price,
     * quantity and discount. It does nothing unless the quote activity exists and is not
     * finishing.
     */
    private void presentSubDialog() {
        if (PreventivoActivity.sIstance != null && !PreventivoActivity.sIstance.isFinishing()) {
            Dialog alert = new Dialog(context);
            alert.setContentView(R.layout.prev_sub_dialog);
            alert.setCancelable(false);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            Button addQt = alert.findViewById(R.id.addQt);
            Button lessQt = alert.findViewById(R.id.lessQt);
            Button addSc = alert.findViewById(R.id.addSc);
            Button lessSc = alert.findViewById(R.id.lessSc);
            EditText subTextPrice = alert.findViewById(R.id.textPrice);
            EditText subTextQt = alert.findViewById(R.id.textQt);
            EditText subTextSc = alert.findViewById(R.id.textSc);
            Button closeBtn = alert.findViewById(R.id.closeConfirm);
            Button confirm = alert.findViewById(R.id.confirmBtn);
            EditText subDesc = alert.findViewById(R.id.subDesc);

            // All three watchers get a null totale, so they only check the fields; the dialog's
            // total is computed on confirm.
            MyTextWatcher qtWatcher = new MyTextWatcher(subTextPrice, subTextQt, subTextSc, null, 0, 0);
            MyTextWatcher scWatcher = new MyTextWatcher(subTextPrice, subTextQt, subTextSc, null, 0, 1);
            MyTextWatcher priceWatcher = new MyTextWatcher(subTextPrice, subTextQt, subTextSc, null, 0, 2);

            subTextPrice.addTextChangedListener(priceWatcher);
            subTextQt.addTextChangedListener(qtWatcher);
            subTextSc.addTextChangedListener(scWatcher);

            addQt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Parses the current text as it stands, then writes the incremented value
                    // back; the quantity watcher re-checks it.
                    int qt = Integer.parseInt(subTextQt.getText().toString());
                    qt++;
                    subTextQt.setText(String.valueOf(qt));
                }
            });

            lessQt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int qt = Integer.parseInt(subTextQt.getText().toString());
                    // Quantity never steps below one.
                    if (qt > 1) {
                        qt--;
                        subTextQt.setText(String.valueOf(qt));
                    }
                }
            });

            addSc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double sc = Float.parseFloat(subTextSc.getText().toString().replace(',', '.'));
                    // Only steps up while the discount is at most 95, so the result stays at or
                    // below 100; e.g. 92,5 becomes 97,5.
                    if (sc <= 95) {
                        // Keeps at most two decimals and drops trailing zeros, so 15.0 formats as
                        // "15"; dots are then swapped back to commas for display.
                        DecimalFormat curFormater = new DecimalFormat("##.##");
                        sc += 5;
                        String result = curFormater.format(sc);
                        result = result.replace('.', ',');
                        subTextSc.setText(result);
                    }
                }
            });

            lessSc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double sc = Float.parseFloat(subTextSc.getText().toString().replace(',', '.'));
                    // Only steps down while at least 5, so the discount never goes negative.
                    if (sc >= 5) {
                        DecimalFormat curFormater = new DecimalFormat("##.##");
                        sc -= 5;
                        String result = curFormater.format(sc);
                        result = result.replace('.', ',');
                        subTextSc.setText(result);
                    }
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row total is the unit price times the quantity, less the discount
                    // percentage: price 10, quantity 3, discount 10 gives 30 - 3 = 27. Unlike
                    // calcTotal, this total is not rounded to two decimals.
                    float price = Float.parseFloat(subTextPrice.getText().toString().replace(',', '.'));
                    int qt = Integer.parseInt(subTextQt.getText().toString());
                    float sc = Float.parseFloat(subTextSc.getText().toString().replace(',', '.'));
                    float tot = price * qt;
                    float scval = tot * sc / 100;
                    tot -= scval;

                    // Needs a positive price and a non-empty description; otherwise an error
                    // dialog names the missing field and the dialog stays open.
                    if (price > 0) {
                        if (!subDesc.getText().toString().isEmpty()) {
                            // The new item has empty title and code and no image, is appended to
                            // MainActivity.prod_prev and saved, and then the activity's wrapped
                            // adapter is refreshed.
                            MainActivity.prod_prev.add(new infoPreventivi("", null, "", subDesc.getText().toString(),
                                    qt, price, sc, tot));
                            MainActivity.savePrev(context);
                            PreventivoActivity.sIstance.mWrappedAdapter.notifyDataSetChanged();
                            alert.dismiss();
                        } else {
                            showSubErr(context, false);
                        }
                    } else {
                        showSubErr(context, true);
                    }
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });

            alert.show();
        }
    }

    /**
     * Single-button error dialog; price true asks for a price and false asks for a description.
     */
    private void showSubErr(Context context, boolean price) {
        if (PreventivoActivity.sIstance != null && !PreventivoActivity.sIstance.isFinishing()) {
            Dialog alert = new Dialog(context);
            alert.setContentView(R.layout.alert_dialog);
            alert.setCancelable(false);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            Button ok = alert.findViewById(R.id.ok);
            LinearLayout linear = alert.findViewById(R.id.noLinear);
            TextView title = alert.findViewById(R.id.title);
            TextView desc = alert.findViewById(R.id.message);

            title.setText(context.getString(R.string.err));
            if (price)
                desc.setText(context.getString(R.string.ins_prezzo));
            else
                desc.setText(context.getString(R.string.ins_desc));
            // Hides the noLinear container, leaving the ok button to close the dialog.
            linear.setVisibility(View.GONE);

            // Press feedback and dismissal are handled by the activity's actionDraw; the touch is
            // not consumed if the activity is gone or finishing.
            ok.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean ret = false;
                    if (PreventivoActivity.sIstance != null && !PreventivoActivity.sIstance.isFinishing()) {
                        ret = PreventivoActivity.sIstance.actionDraw(view, motionEvent, false, alert, false);
                    }
                    return ret;
                }
            });

            alert.show();
        }
    }

    /**
     * Reuses the holder's watchers, wires the buttons to the bound position, sets row layout for
     * the current mode, and fills in the item's values.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final TextView textQt = holder.textQt, textSc = holder.textSc,
                price = holder.price, totale = holder.totale;
        MyTextWatcher qtWatcher = (MyTextWatcher) holder.itemView.getTag(R.id.textQt);
        MyTextWatcher scWatcher = (MyTextWatcher) holder.itemView.getTag(R.id.textSc);

        // Retargets the existing watchers to this binding, so edits update the right entry in
        // MainActivity.prod_prev.
        qtWatcher.uploadValue(price, textQt, textSc, totale, position);
        scWatcher.uploadValue(price, textQt, textSc, totale, position);

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound, and the removal dialog acts on
                // that index.
                showAllertRemoveCell(context, context.getString(R.string.removeProd_prev), position);
            }
        });

        holder.addSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double sc = Float.parseFloat(textSc.getText().toString().replace(',', '.'));
                // Same 95 cap as the dialog, so a step never passes 100.
                if (sc <= 95){
                    String result;
                    sc += 5;
                    // The float read from the field, widened to double, can carry a long tail:
                    // "12,3" gives 12.300000190734863, plus 5 is 17.30000019…, which is longer
                    // than five characters and so is reformatted to "17.3" and then "17,3". Short
                    // results like "15.0" are kept as they are.
                    result = String.valueOf(sc);
                    //per l'arrotondamento delle cifre decimali
                    if(result.length() > 5){
                        DecimalFormat curFormater = new DecimalFormat("##.##");
                        result = curFormater.format(sc);
                    }
                    result = result.replace('.', ',');
                    textSc.setText(result);
                    // Recomputes from the texts just set and writes the new discount into the
                    // shared list.
                    calcTotal(price, textQt, textSc, totale, position);
                }
            }
        });

        holder.lessSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double sc = Float.parseFloat(textSc.getText().toString().replace(',', '.'));
                if (sc >= 5){
                    String result;
                    sc -= 5;
                    result = String.valueOf(sc);
                    //per l'arrotondamento delle cifre decimali
                    if(result.length() > 5) {
                        DecimalFormat curFormater = new DecimalFormat("##.##");
                        result = curFormater.format(sc);
                    }
                    result = result.replace('.', ',');
                    textSc.setText(result);
                    calcTotal(price, textQt, textSc, totale, position);
                }
            }
        });

        holder.addQt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int qt = Integer.parseInt(textQt.getText().toString());
                qt++;
                textQt.setText(String.valueOf(qt));
                calcTotal(price, textQt, textSc, totale, position);
            }
        });

        holder.lessQt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qtst = textQt.getText().toString();
                // An empty quantity field is left alone instead of being parsed.
                if (!qtst.isEmpty()) {
                    int qt = Integer.parseInt(qtst);
                    if (qt > 1) {
                        qt--;
                        textQt.setText(String.valueOf(qt));
                        calcTotal(price, textQt, textSc, totale, position);
                    }
                }
            }
        });

        // Opens the add-item dialog; this strip is only visible on the last row outside advanced
        // mode.
        holder.stackrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PreventivoActivity.sIstance != null) {
                    presentSubDialog();
                }
            }
        });

        // Advanced mode swaps the remove button for the drag handle and fixes the row height at
        // 90dp; normal mode lets the row wrap its content.
        if (PreventivoActivity.sIstance.advancedMode) {
            holder.remove.setVisibility(View.GONE);
            holder.dragBtn.setVisibility(View.VISIBLE);
            // Converts dp to pixels with the system display density; at density 2.0 this is 180
            // px.
            int pixels = (int) (90 * Resources.getSystem().getDisplayMetrics().density);
            holder.mContainer.getLayoutParams().height = pixels;
            holder.mContainer.requestLayout();
        } else {
            holder.remove.setVisibility(View.VISIBLE);
            holder.dragBtn.setVisibility(View.GONE);
            holder.mContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mContainer.requestLayout();
        }

        // The add-item strip shows only under the last row, and never in advanced mode.
        if (position == mProvider.size() - 1 && PreventivoActivity.sIstance.advancedMode == false) {
            holder.stackrow.setVisibility(View.VISIBLE);
        } else {
            holder.stackrow.setVisibility(View.GONE);
        }

        // Guard for an empty list, where there is no item at this position to read.
        if (mProvider.size() > 0) {
            infoPreventivi item = mProvider.get(position);
            holder.title.setText(item.getTitolo());
            holder.code.setText(item.getCodice());
            // Each watcher skips the next afterTextChanged, so filling in stored values neither
            // rewrites them nor recalculates.
            qtWatcher.setByMe(true);
            scWatcher.setByMe(true);

            holder.textQt.setText(String.valueOf(item.getQuantita()));
            holder.textSc.setText(String.valueOf(item.getSconto()).replace('.', ','));
            // The stored total is shown with a comma decimal between the "totale" label and a euro
            // sign.
            holder.totale.setText(context.getString(R.string.totale) + " " + String.valueOf(item.getTotale()).replace('.', ',') + "€");
            // The price text ends in "€", which calcTotal strips before parsing.
            holder.price.setText(String.valueOf(item.getPr_unit()).replace('.', ',') + "€");
            if (item.getImmagine() != null)
                holder.icon.setImageBitmap(item.getImmagine());
            else
                holder.icon.setImageBitmap(null);
        }

    }

    /**
     * Reads price, quantity and discount from the row's views and needs all three to hold numbers.
     * Price "10,5€", quantity 2 and discount "10,0" give 21 - 2.1 = 18.9, which is shown as
     * "18,9€". It then stores the values at this position in MainActivity.prod_prev and refreshes
     * the quote's final figure.
     */
    private void calcTotal(TextView price, TextView textQt, TextView textSc, TextView totale, int position) {
        String priceStr = price.getText().toString().replace(',', '.').replace("€", "");
        float pr = Float.parseFloat(priceStr);
        int qt = Integer.parseInt(textQt.getText().toString());
        float sc = Float.parseFloat(textSc.getText().toString().replace(',', '.'));
        float tot = pr * qt;
        float scval = tot * sc / 100;
        tot -= scval;
        // Rounds to two decimals by formatting with df and parsing the result back.
        tot = Float.parseFloat(df.format(tot).replace(',', '.'));
        totale.setText(context.getString(R.string.totale) + " " + String.valueOf(tot).replace('.', ',') + "€");
        MainActivity.prod_prev.get(position).setQuantita(qt);
        MainActivity.prod_prev.get(position).setSconto(sc);
        MainActivity.prod_prev.get(position).setTotale(tot);
        if (PreventivoActivity.sIstance != null) {
            PreventivoActivity.sIstance.calcoloFinale();
        }
    }

    /**
     * Touch feedback for the removal dialog buttons: yes is true for the keep button and false for
     * the confirm button. A press that ends inside the button fades it and, on the confirm button,
     * removes the item at position.
     */
    private boolean actionDraw(View view, MotionEvent motionEvent, boolean yes, Dialog alert, int position) {
        GradientDrawable drawable;
        Log.e("c", "onTouch");

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                out = false;
                // The stored bounds use parent coordinates; ACTION_MOVE adds the view's left and
                // top to the event's view-relative x and y before testing.
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                // View.setBackground needs API 16 or higher, so older devices skip the pressed
                // background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (yes) {
                        view.setBackground(MainActivity.getDrawableWithRadius(true, true, alert));
                    } else {
                        view.setBackground(MainActivity.getDrawableWithRadius(true, false, alert));
                    }
                }

                view.setAlpha(0.3f);
                view.animate()
                        .alpha(1f)
                        .setDuration(150);
                return true;
            case MotionEvent.ACTION_MOVE:
                //check if finger it's into the card or out
                if (!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                    out = true;
                    view.setAlpha(1f);

                    drawable = new GradientDrawable();
                    //set color to transparent
                    drawable.setColor(Color.TRANSPARENT);
                    view.setBackground(drawable);
                } else {
                    out = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release outside the button does nothing; inside, the dialog action waits for
                // the fade to finish.
                if (!out) {
                    view.animate()
                            .alpha(0.5f)
                            .setDuration(150)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    if (yes == false) {
                                        // Removes from the shared list at the bound index, saves
                                        // the change, and rebinds every row so the positions
                                        // captured in the listeners are fresh.
                                        MainActivity.prod_prev.remove(position);
                                        MainActivity.savePrev(context);
                                        PreventivoAdapter.this.notifyDataSetChanged();
                                        alert.dismiss();
                                    } else {
                                        alert.dismiss();
                                    }
                                }
                            });
                }
                return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }

    /**
     * Confirmation dialog used by the row remove button; the message is shown as the title and the
     * description view is hidden.
     */
    private void showAllertRemoveCell(Context context, String message, int position) {

        Dialog alert = new Dialog(context);
        alert.setContentView(R.layout.alert_dialog);
        alert.setCancelable(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Button no = alert.findViewById(R.id.no);
        Button ok = alert.findViewById(R.id.ok);
        TextView title = alert.findViewById(R.id.title);
        TextView desc = alert.findViewById(R.id.message);

        title.setText(message);
        desc.setVisibility(View.GONE);

        no.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return actionDraw(view, motionEvent, true, alert, position);
            }
        });

        ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return actionDraw(view, motionEvent, false, alert, position);
            }
        });

        alert.show();
    }

    /**
     * Besides returning the size, this updates the activity's title, header and the bottom and
     * catalog views each time the RecyclerView asks for the count. It returns 0 while no quote
     * activity exists.
     */
    @Override
    public int getItemCount() {
        if (PreventivoActivity.sIstance != null) {
            int presentCodice = 0;
            // presentCodice becomes 1 when any item has a non-empty code; items added through the
            // sub dialog have an empty code.
            for (int i = 0; i<mProvider.size(); i++){
                if(mProvider.get(i).getCodice().isEmpty() == false){presentCodice = 1;break;}
            }
            // With no items, the quote is reset: the catalog is shown, the bottom view is hidden,
            // tempData is cleared and the saved "preventivo" preference is removed and committed
            // synchronously.
            if (mProvider.size() == 0) {
                PreventivoActivity.sIstance.catalogView.setVisibility(View.VISIBLE);
                PreventivoActivity.sIstance.bottomView.setVisibility(View.GONE);
                PreventivoActivity.sIstance.title.setText(context.getString(R.string.crea_prev));
                PreventivoActivity.sIstance.tableHeader.setText(context.getString(R.string.no_curr_prev));
                //puliamo il file e il buidle

                PreventivoActivity.sIstance.tempData.clear();
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preference.edit();
                editor.remove("preventivo");
                editor.commit();


            } else {
                PreventivoActivity.sIstance.tableHeader.setText(context.getString(R.string.curr_prev));
                PreventivoActivity.sIstance.title.setText(context.getString(R.string.mod_preventivo));

                if(presentCodice == 1) {
                    if (PreventivoActivity.sIstance.advancedMode == false) {
                        PreventivoActivity.sIstance.bottomView.setVisibility(View.VISIBLE);
                        PreventivoActivity.sIstance.catalogView.setVisibility(View.GONE);
                    } else {
                        // During a drag, onItemDragStarted has already hidden the catalog, and it
                        // stays hidden until the drag ends.
                        if (onDrag == false) {
                            PreventivoActivity.sIstance.bottomView.setVisibility(View.GONE);
                            PreventivoActivity.sIstance.catalogView.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    PreventivoActivity.sIstance.bottomView.setVisibility(View.GONE);
                    PreventivoActivity.sIstance.catalogView.setVisibility(View.VISIBLE);
                }
                PreventivoActivity.sIstance.calcoloFinale();
            }
            return mProvider.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Removing then inserting at toPosition leaves the item at final index toPosition: moving
        // 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
        if (fromPosition == toPosition) {
            return;
        }

        final infoPreventivi item = mProvider.remove(fromPosition);

        mProvider.add(toPosition, item);
    }

    /**
     * Drags can start only in advanced mode and only when the touch lands on the drag button. The
     * touch point is made relative to the container, with its translation rounded by adding 0.5.
     */
    @Override
    public boolean onCheckCanStartDrag(final MyViewHolder holder, int position, int x, int y) {
        if (PreventivoActivity.sIstance.advancedMode) {
            final View containerView = holder.mContainer;
            final int relativeBtnX = x - (containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f));
            final int relativeBtnY = y - (containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f));
            return ViewUtils.hitTest(holder.dragBtn, relativeBtnX, relativeBtnY);
        } else {
            return false;
        }

    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // No range is given, so drags are not limited to part of the list.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Hides the catalog for the duration of the drag; onDrag keeps getItemCount from showing
        // it again.
        PreventivoActivity.sIstance.catalogView.setVisibility(View.GONE);
        onDrag = true;
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds all rows so the captured positions match the new order, then persists the list.
        onDrag = false;
        this.notifyDataSetChanged();
        MainActivity.savePrev(context);
    }

    /**
     * Ids follow the items, so a moved row keeps its id; onItemDragFinished refreshes the whole
     * list and saves the new order.
     */
    @Override
    public long getItemId(int position) {
        // The id is based on object identity, so two items with the same content still get
        // different ids.
        return System.identityHashCode(mProvider.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single lista_preventivo layout.
        return 0;
    }


}
