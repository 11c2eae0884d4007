/*
 * Supplies the rows of an adapter view of products and the pop-up dialog each row opens. Each row
 * shows a title resolved for the device language by langSplit, an optional description and a
 * bitmap taken by position from prodottiActivity.sIstance.listaImg. Each row also has two buttons
 * that, once released, call presentDialog. In info mode the dialog shows a description, brochure
 * links and a video link that getTxt loads on a background thread. In price mode splitForCode
 * parses codes into a grid backed by InfoProdottiAdapter, and a confirm panel stores the chosen
 * code with quantity and discount in MainActivity.prod_prev. Fields such as tempCode, tempDesc,
 * listaPrice, pdfArray and videoUrl are rewritten by every presentDialog call and read by its
 * listeners, so they always hold the data of the latest dialog.
 */
package com.quarara.combiEasy.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarara.combiEasy.MainActivity;
import com.quarara.combiEasy.R;
import com.quarara.combiEasy.infoPreventivi;
import com.quarara.combiEasy.prodottiActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProdottiAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and used by getView to inflate new rows.
     */
    LayoutInflater inflter;
    /**
     * One String array per row, addressed by position. Index 0 is the tagged title and index 1 an
     * image URL. When category is above 100, the code text, description and brochure fields start
     * at index 2; otherwise they sit one index later.
     */
    List<String[]> list;
    /**
     * Rebuilt for each price-mode dialog; its getSelected value indexes tempCode, tempDesc and
     * listaPrice together.
     */
    InfoProdottiAdapter mainAdapter;
    Context context;

    /**
     * Compared against 100 to choose the row field layout and whether the row description is
     * shown.
     */
    int category=-1;

    /**
     * The add button of the dialog that is currently open; it is also handed to
     * InfoProdottiAdapter, and it is hidden again after a confirm or a cancel.
     */
    Button addPrev;
    /**
     * Taken from index 1 of the row in price mode and stored in every quote entry created from
     * that dialog.
     */
    String imageStrUrl="";
    /**
     * Prices split from the row's price field, aligned by position with tempCode.
     */
    String[] listaPrice;
    /**
     * Brochure entries split on "@@@"; entry 0 is opened by broInst and entry 1 by broUser.
     */
    String[] pdfArray;
    /**
     * First line of the text file fetched by getTxt, opened by the video row.
     */
    String videoUrl="";
    /**
     * Filled in step with tempCode by splitForCode, so index k of each list belongs to the same
     * product code.
     */
    ArrayList<String> tempDesc;
    ArrayList<String> tempCode;

    /**
     * Replaced on every add-button click. The plus and minus buttons call setByMe on these before
     * a programmatic setText, so that one change skips validation.
     */
    MyTextWatcher tempQt;
    MyTextWatcher tempSc;
    /**
     * Last discount text seen after a non-empty edit, put back when a new discount entry is
     * rejected.
     */
    String tempSconto="0.0";
    LinearLayout video;
    /**
     * The context is kept for inflating, reading strings and preferences, and starting activities;
     * category fixes the row field layout for the whole adapter.
     */
    public ProdottiAdapter(Context context, List<String[]> list,int category) {
        this.context = context;
        inflter = (LayoutInflater.from(context));
        this.list=list;
        this.category=category;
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Bitmap[] image = {null};
        View v=view;
        // Recycled rows are reused as they are; views and listeners are rebound below on every
        // call so they capture the current position i.
        if(v==null)
        {
            v = inflter.inflate(R.layout.lista_prodotti, null);
        }
        ImageView icon = v.findViewById(R.id.icon);
        TextView name = v.findViewById(R.id.text_title);
        TextView desc = v.findViewById(R.id.text_desc);
        final Button infoLink=v.findViewById(R.id.infoBtn);
        final Button listini=v.findViewById(R.id.listinoBtn);
        infoLink.setTag(i);
        listini.setTag(i);
        desc.setVisibility(View.GONE);
        // The "[:]" end markers are removed first, then langSplit keeps only the part of the title
        // for the device language.
        final String selectedTitle=langSplit(list.get(i)[0].replace("[:]",""));
        name.setText(selectedTitle);

        // Only categories below 100 show the row description from index 2; otherwise it stays GONE
        // as set above.
        if(category<100)
        {
           desc.setVisibility(View.VISIBLE);
            desc.setText(list.get(i)[2]);
        }
        // The image list is read at the same position as list, so both must have the same order.
        if(prodottiActivity.sIstance!=null&&prodottiActivity.sIstance.listaImg.size()>0) {
            image[0] = prodottiActivity.sIstance.listaImg.get(i);
            icon.setImageBitmap(image[0]);
        }
        final Bitmap finalImage = image[0];
        // Pressing shrinks the button to 90% and dims it to 0.4 once that animation ends.
        // Releasing restores it and, only when the 150 ms restore has finished, opens the info
        // dialog. Cancel and outside events restore the button without opening anything. Returning
        // true keeps the later events of the gesture coming to this listener.
        infoLink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                Log.e("c", "onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(0.9f)
                                .scaleY(0.9f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                infoLink.setAlpha(0.4f);
                            }
                        });
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.animate().scaleX(1)
                                .scaleY(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                infoLink.setAlpha(1F);
                                presentDialog(true, finalImage,selectedTitle,i);
                            }
                        });
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        v.animate().scaleX(1)
                                .scaleY(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                infoLink.setAlpha(1F);
                            }
                        });
                        return true;
                }
                return false;
            }
        });

        // Same press animation as the info button, but the release opens the dialog in price mode.
        listini.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                Log.e("c", "onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(0.9f)
                                .scaleY(0.9f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                listini.setAlpha(0.4f);
                            }
                        });
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.animate().scaleX(1)
                                .scaleY(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                listini.setAlpha(1F);
                                presentDialog(false, finalImage,selectedTitle,i);
                            }
                        });
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        v.animate().scaleX(1)
                                .scaleY(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                listini.setAlpha(1F);
                            }
                        });
                        return true;
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Returns at once when no activity instance exists, since the dialog needs it as its window
     * owner. It builds the dialog and wires every listener before filling the data. In info mode
     * the dialog is shown only from getTxt's callbacks. In price mode it is shown only when at
     * least one code was parsed, so a row without codes opens nothing.
     */
    private void presentDialog(boolean isInfo,Bitmap img,String titolo,Integer index)
    {
        if(prodottiActivity.sIstance==null)
            return;
        final Dialog alert=new Dialog(prodottiActivity.sIstance);
        alert.setContentView(R.layout.infoprodotti_dialog);
        alert.setCancelable(true);
        // A transparent window background leaves only the layout's own drawing visible, and the
        // width fills the screen.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        final GridView table=alert.findViewById(R.id.tableView);
        ImageView icon=alert.findViewById(R.id.icon);
        RelativeLayout tableDesc=alert.findViewById(R.id.tableDesc);
        final RelativeLayout confirmView=alert.findViewById(R.id.confirmView);

        final LinearLayout broInst=alert.findViewById(R.id.broInst);
        final LinearLayout broUser=alert.findViewById(R.id.broUtente);

        final LinearLayout backgroundBack=alert.findViewById(R.id.backgroundBack);
        video=alert.findViewById(R.id.video);

        addPrev = alert.findViewById(R.id.addPrev);

        Button close=alert.findViewById(R.id.close);
        final Button lessQt=alert.findViewById(R.id.lessQt);
        final Button addQt=alert.findViewById(R.id.addQt);
        final Button lessSc=alert.findViewById(R.id.lessSc);
        final Button addSc=alert.findViewById(R.id.addSc);

        final EditText quantita=alert.findViewById(R.id.textQt);
        final EditText sconto=alert.findViewById(R.id.textSc);

        final Button closeConfirm=alert.findViewById(R.id.closeConfirm);
        final Button buttonConfirm=alert.findViewById(R.id.confirmBtn);

        final TextView titoloDialog=alert.findViewById(R.id.titolo);
        TextView descDialog=alert.findViewById(R.id.desc);

        TextView headerText=alert.findViewById(R.id.tableHeader);
        final TextView inLista=alert.findViewById(R.id.textInList);

        titoloDialog.setText(titolo);
        if(img!=null)
        icon.setImageBitmap(img);


        // Raises the discount by 5 only while it is at most 95, so the buttons never pass 100. The
        // text is parsed as a float and widened to double. "0.1" therefore becomes
        // 0.10000000149011612, plus 5 gives a string longer than 5 characters, and the format
        // trims it to "5.1". A short result such as 2.5 + 5 = "7.5" is written as is.
        addSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double scPercent=Float.parseFloat(sconto.getText().toString().replace(',', '.'));
                if(scPercent<=95) {
                    scPercent += 5;

                    String sc = String.valueOf(scPercent);
                    if (sc.length() > 5) {
                        DecimalFormat df = new DecimalFormat("##.##");
                        sc = df.format(scPercent);
                    }
                    // Flags the discount watcher so this programmatic change is not validated.
                    tempSc.setByMe(true);
                    sconto.setText(sc);
                }
            }
        });

        // Lowers the discount by 5 only while it is at least 5, so it never goes below 0. Long
        // results are trimmed in the same way as when adding.
        lessSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double scPercent=Float.parseFloat(sconto.getText().toString().replace(',', '.'));
                if(scPercent>=5) {
                    scPercent -= 5;

                    String sc = String.valueOf(scPercent);
                    if (sc.length() > 5) {
                        DecimalFormat df = new DecimalFormat("##.##");
                        sc = df.format(scPercent);
                    }
                    tempSc.setByMe(true);
                    sconto.setText(sc);
                }
            }
        });

        // Quantity has no upper limit here; the watcher only enforces a minimum of 1.
        addQt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempQt.setByMe(true);
                quantita.setText(String.valueOf(Integer.parseInt(quantita.getText().toString())+1));
            }
        });

        // Quantity is lowered only while above 1, so the field never drops below 1 from this
        // button.
        lessQt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Integer.parseInt(quantita.getText().toString())>1)
                {
                    tempQt.setByMe(true);
                    quantita.setText(String.valueOf(Integer.parseInt(quantita.getText().toString())-1));
                }
            }
        });

        final View.OnClickListener finalListener;
        // Builds a quote entry from the grid selection and the two fields. Worked example: price
        // 12.5, quantity 3 and discount 10 give tot 37.5 and totSconto 37.5 - 3.75 = 33.75.
        buttonConfirm.setOnClickListener(finalListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected grid position indexes tempCode, tempDesc and listaPrice, which were
                // filled in matching order.
                String codice = tempCode.get(mainAdapter.getSelected());
                Bitmap bitmap = img;
                String desc = tempDesc.get(mainAdapter.getSelected());
                int qta = Integer.parseInt(quantita.getText().toString());
                float prezzo = Float.parseFloat(listaPrice[mainAdapter.getSelected()]);
                float sc = Float.parseFloat(sconto.getText().toString().replace(',', '.'));
                float tot = (prezzo * qta);
                float totSconto = (tot - (tot * sc / 100));
                boolean esiste = false;
                // Every entry whose code matches, ignoring case, is replaced with the new values;
                // only when none matches is a new entry appended. This path therefore never adds a
                // second entry for an existing code.
                for (int m = 0; m < MainActivity.prod_prev.size(); m++) {
                    if (MainActivity.prod_prev.get(m).getCodice().equalsIgnoreCase(codice)) {
                        MainActivity.prod_prev.set(m, new infoPreventivi(codice, bitmap,imageStrUrl, desc, qta, prezzo, sc, totSconto));
                        esiste = true;
                    }
                }
                if (!esiste) {
                    MainActivity.prod_prev.add(new infoPreventivi(codice, bitmap,imageStrUrl, desc, qta, prezzo, sc, totSconto));
                }
                // Saved after the list change so the stored quote matches MainActivity.prod_prev.
                MainActivity.savePrev(context);
                addPrev.setVisibility(View.GONE);
                addPrev.setText(context.getString(R.string.add_prev));

                // Leaves confirm mode: the dim overlay fades out, the grid is re-enabled, the
                // panel and the "in list" label are hidden, and the grid selection is cleared.
                backgroundBack.animate().alpha(0F).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backgroundBack.setAlpha(0F);
                    }
                });
                table.setEnabled(true);
                inLista.setVisibility(View.INVISIBLE);
                confirmView.setVisibility(View.GONE);
                mainAdapter.reset();
                mainAdapter.notifyDataSetChanged();
            }
        });

        // Opens the confirm panel for the selected code. The fields start at "1" and "0.0"; if the
        // quote already holds that code, its quantity and discount are loaded instead and the "in
        // list" label is shown. The watchers are attached only after these setText calls, so the
        // prefilled values are not run through validation.
        addPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantita.setText("1");
                sconto.setText("0.0");
                String codeTemp=tempCode.get(mainAdapter.getSelected());
                for (int i = 0; i < MainActivity.prod_prev.size(); i++) {
                    infoPreventivi tempPrev=MainActivity.prod_prev.get(i);
                    if(tempPrev.getCodice().equalsIgnoreCase(codeTemp))
                    {
                        quantita.setText(String.valueOf(tempPrev.getQuantita()));
                        sconto.setText(String.valueOf(tempPrev.getSconto()));
                        inLista.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                // The fields tempQt and tempSc point at the newest watchers, which are the ones
                // the plus and minus buttons flag.
                tempQt=new MyTextWatcher(quantita,sconto,true);
                tempSc=new MyTextWatcher(quantita,sconto,false);
                sconto.addTextChangedListener(tempSc);
                quantita.addTextChangedListener(tempQt);

                confirmView.setVisibility(View.VISIBLE);
                backgroundBack.animate().alpha(0.5F).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backgroundBack.setAlpha(0.5F);
                    }
                });
                // The grid is disabled while the confirm panel is open, so the selection cannot
                // change under it.
                table.setEnabled(false);
            }
        });

        // Cancels confirm mode without touching the quote list and restores the add button's text.
        closeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPrev.setVisibility(View.GONE);
                mainAdapter.reset();
                mainAdapter.notifyDataSetChanged();
                backgroundBack.animate().alpha(0F).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backgroundBack.setAlpha(0F);
                    }
                });
                confirmView.setVisibility(View.GONE);
                inLista.setVisibility(View.INVISIBLE);
                table.setEnabled(true);
                addPrev.setText(context.getString(R.string.add_prev));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        String prod="";
        // Fresh lists for every dialog, so codes from an earlier row never mix into this one.
        tempDesc=new ArrayList<>();
        tempCode=new ArrayList<>();
        String codice;
        String lista;
        // Info mode: the description panel replaces the grid, and the activity's loading indicator
        // stays visible until getTxt finishes.
        if(isInfo) {
            headerText.setText(context.getString(R.string.desc));
            table.setVisibility(View.GONE);
            tableDesc.setVisibility(View.VISIBLE);
            prodottiActivity.sIstance.loading.setVisibility(View.VISIBLE);
            //Descrizione Prodotto
            final String aux;
            // Categories above 100 keep code text, description and brochures at indices 2, 4 and
            // 5; the others use 3, 5 and 6.
            if(category>100) {
                prod = list.get(index)[2];
                aux = list.get(index)[4];
                lista=list.get(index)[5];
            }
            else {
                prod = list.get(index)[3];
                aux = list.get(index)[5];
                lista=list.get(index)[6];
            }
            // Only the first parsed code is used here, to name the video text file.
            splitForCode(prod);

            prod=tempCode.isEmpty()?"":tempCode.get(0);
            // A code such as "12.345" becomes the file name "12345". Every code added by
            // splitForCode has this shape; without a code the video row stays hidden.
            if(prod.length()==6&&prod.charAt(2)=='.')
                    prod=prod.replace(".", "");
            else
                prod="";

            // Whitespace is trimmed, and only non-blank text replaces the description the layout
            // already has.
            String auxNew=aux.trim();
            if(!auxNew.isEmpty())
            {
                descDialog.setText(auxNew);
            }

            // For Italian, the user brochure appears when a second entry exists. The installer
            // brochure appears unless the saved "type" preference equals "privato", ignoring case.
            // For other languages each brochure also needs an "[:en]" part in its entry.
            if(!lista.isEmpty())
            {
                pdfArray=lista.split("@@@");
                if(Locale.getDefault().getLanguage().equals("it")) {
                    if(pdfArray.length>1)
                        broUser.setVisibility(View.VISIBLE);
                    if(!PreferenceManager.getDefaultSharedPreferences(context).getString("type","").equalsIgnoreCase("privato"))
                        broInst.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(pdfArray.length>1&&pdfArray[1].contains("[:en]"))
                        broUser.setVisibility(View.VISIBLE);
                    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                    if(pdfArray[0].contains("[:en]"))
                        if(!shared.getString("type","").equalsIgnoreCase("privato"))
                            broInst.setVisibility(View.VISIBLE);
                }
            }
            // The file name is the dotless code, or empty when no code was found. The dialog is
            // shown by getTxt whether the fetch succeeds or fails.
            getTxt("https://www.vendor.example/public/File/manuali/tec/vid/"+prod+".txt",alert,index);
        }
        else {
            // Price mode: categories above 100 take codes from index 2 and prices from 3; the
            // others use 3 and 4.
            if(category>100) {
                codice=list.get(index)[2];
                lista=list.get(index)[3];
            }
            else {
                codice = list.get(index)[3];
                lista = list.get(index)[4];
            }
            splitForCode(codice);

            // With no parsed code the method ends here, and the dialog is never shown.
            if(tempDesc.size()>0) {
                if (list.get(index).length>0) {
                    // Prices are split on "-", commas become dots and spaces are trimmed; " 12,50
                    // - 8 " gives "12.50" and "8", which match tempCode positions 0 and 1.
                    String[] auxArray = lista.split("-");
                    listaPrice = auxArray;
                    for (int m = 0; m < auxArray.length; m++) {
                        if (listaPrice[m].contains(","))
                            listaPrice[m] = listaPrice[m].replace(',', '.');
                        listaPrice[m] = listaPrice[m].trim();
                        imageStrUrl = list.get(index)[1];
                    }
                }
                // The grid gets the parallel lists and the add button; its item clicks go to the
                // same adapter, which feeds getSelected.
                mainAdapter = new InfoProdottiAdapter(context, tempCode, tempDesc, listaPrice,addPrev);
                table.setAdapter(mainAdapter);
                table.setOnItemClickListener(mainAdapter);
                alert.show();
            }
        }


        // On press, the view's bounds are stored in parent coordinates. On release, after the
        // restore animation, the link opens only if the release point, turned into parent
        // coordinates by adding getLeft and getTop, is still inside those bounds. For bounds
        // 20..220 across, a release at x = 250 gives 270, so sliding off the view opens nothing.
        // Entry 0 is passed through langSplit to pick the URL for the device language.
        broInst.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
             @Override
             public boolean onTouch(final View v, MotionEvent event) {
                 Log.e("c", "onTouch");
                 switch (event.getAction()) {
                     case MotionEvent.ACTION_DOWN:
                         rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                         v.animate().scaleX(0.95f)
                                 .scaleY(0.95f).alpha(0.6F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {
                                 super.onAnimationEnd(animation);
                                 broInst.setAlpha(0.6F);
                             }
                         });
                         return true;
                     case MotionEvent.ACTION_UP:
                         // The event is recycled once dispatched, so the release point is read now.
                         final int x = (int) event.getX(), y = (int) event.getY();
                         v.animate().scaleX(1)
                                 .scaleY(1).alpha(1F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {
                                 super.onAnimationEnd(animation);
                                 broInst.setAlpha(1F);
                                 if (rect.contains(v.getLeft() + x, v.getTop() + y)) {
                                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(langSplit(pdfArray[0]))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                     context.startActivity(intent);
                                 }
                             }
                         });
                         return true;

                     case MotionEvent.ACTION_CANCEL:
                         v.animate().scaleX(1)
                                 .scaleY(1).alpha(1F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {
                                 super.onAnimationEnd(animation);
                                 broInst.setAlpha(1F);
                             }
                         });
                         return true;

                 }
                 return false;
             }

         });

        // Same press-and-release rule as the installer brochure, opening entry 1 of pdfArray;
        // there is no cancel case here.
        broUser.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                Log.e("c", "onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        v.animate().scaleX(1)
                                .scaleY(1).alpha(1F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                broUser.setAlpha(1F);
                                if (rect.contains(v.getLeft() + x, v.getTop() + y)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(langSplit(pdfArray[1]))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        return true;

                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate().scaleX(0.95f)
                                .scaleY(0.95f).alpha(0.6F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                broUser.setAlpha(0.6F);
                            }
                        });
                        return true;
                }
                return false;
            }

        });

        // Same press-and-release rule, opening the videoUrl that getTxt stored.
        video.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                Log.e("c", "onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        v.animate().scaleX(1)
                                .scaleY(1).alpha(1F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                video.setAlpha(1F);
                                if (rect.contains(v.getLeft() + x, v.getTop() + y)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        return true;

                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate().scaleX(0.95f)
                                .scaleY(0.95f).alpha(0.6F).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                video.setAlpha(0.6F);
                            }
                        });
                        return true;
                }
                return false;
            }

        });

    }


    /**
     * Opens an HTTP connection on a new thread with a 60 second connect timeout. It then posts a
     * runnable to the activity's UI thread, where the first line of the reply is read. A non-null
     * line becomes videoUrl and reveals the video row. Any exception while connecting hides the
     * row instead. Both paths hide the loading indicator and show the dialog, but only while an
     * activity instance exists.
     */
    private void getTxt(final String url, final Dialog alert,final int index) {

        Thread thread=new Thread(new Runnable() {
                 @Override public void run() {
                     try {
                         URL target = new URL(url);
                         HttpURLConnection connection = (HttpURLConnection)target.openConnection();
                         connection.setConnectTimeout(60000);
                         final BufferedReader in = new BufferedReader( new InputStreamReader( connection.getInputStream()));

                         if(prodottiActivity.sIstance!=null) {
                             prodottiActivity.sIstance.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     try {
                                         String code = in.readLine();
                                         if(code!=null) {
                                             if (list.get(index).length > 0) {
                                                 videoUrl = code;
                                                 video.setVisibility(View.VISIBLE);
                                             }
                                             else
                                                 video.setVisibility(View.GONE);
                                         }
                                         in.close();
                                     } catch (IOException e) {
                                         e.printStackTrace();
                                     }
                                     // Runs whether or not a line was read, so the dialog always
                                     // appears once the reply has been handled.
                                     prodottiActivity.sIstance.loading.setVisibility(View.GONE);
                                     alert.show();
                                 }
                             });
                         }
                     } catch (Exception e) {
                         Log.d("MyTag", e.toString());
                         if(prodottiActivity.sIstance!=null) {
                             prodottiActivity.sIstance.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     video.setVisibility(View.GONE);
                                     prodottiActivity.sIstance.loading.setVisibility(View.GONE);
                                     alert.show();
                                 }
                             });
                         }
                     }
                 }
             }
        );
        thread.start();

    }

    /**
     * Returns the text before the first code marker: "COD" plus a dot, any one character, then two
     * digits, a dot and three digits, matched ignoring case. The result is passed through
     * langSplit and trimmed, or null when no marker exists. For "Lamp COD. 12.345", the dot at
     * index 12 has "COD." at 5..8, so the result is "Lamp". The scan is anchored on the dot inside
     * the code.
     */
    private String splitDesc(String desc)
    {
        String result=null;
        for (int i = 0; i < desc.length(); i++) {
            if(desc.charAt(i)=='.')
            {
                if(i-7>=0&&desc.toUpperCase().charAt(i-7)=='C'&&desc.toUpperCase().charAt(i-6)=='O'&&desc.toUpperCase().charAt(i-5)=='D'&&desc.toUpperCase().charAt(i-4)=='.')
                {
                    String temp=desc.substring(i-2);
                    if(Character.isDigit(temp.charAt(0)))
                        if(Character.isDigit(temp.charAt(1)))
                            if(Character.isDigit(temp.charAt(3)))
                                if(Character.isDigit(temp.charAt(4)))
                                    if(Character.isDigit(temp.charAt(5)))
                                    {
                                        result=desc.substring(0,i-7);
                                        result=langSplit(result).trim();
                                        break;
                                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds one entry to tempCode and one to tempDesc for every code marker, so both lists stay the
     * same length. The code is the six characters "dd.ddd". Its description is the text after the
     * code up to the next marker, found by splitDesc, or the whole rest when no marker follows.
     * Surrounding parentheses are then removed. "COD. 12.345 (Red lamp) COD. 67.890 Blue" gives
     * codes 12.345 and 67.890 with descriptions "Red lamp" and "Blue".
     */
    private void splitForCode(String desc)
    {
        for (int i = 0; i < desc.length(); i++) {
            if(desc.charAt(i)=='.')
            {
                // The i-7 check keeps the "COD." lookback inside the string; the character at i-3
                // is not checked.
                if(i-7>=0&&desc.toUpperCase().charAt(i-7)=='C'&&desc.toUpperCase().charAt(i-6)=='O'&&desc.toUpperCase().charAt(i-5)=='D'&&desc.toUpperCase().charAt(i-4)=='.')
                {
                    String temp=desc.substring(i-2);
                    if(Character.isDigit(temp.charAt(0)))
                        if(Character.isDigit(temp.charAt(1)))
                            if(Character.isDigit(temp.charAt(3)))
                                if(Character.isDigit(temp.charAt(4)))
                                    if(Character.isDigit(temp.charAt(5)))
                                    {
                                        String code=temp.substring(0,6);
                                        String tempDescString=temp.substring(6).trim();
                                        tempCode.add(code);

                                        String tempDescTest=splitDesc(tempDescString);
                                        if(tempDescTest!=null) {
                                            if(tempDescTest.startsWith("(")&&tempDescTest.endsWith(")"))
                                                tempDesc.add(tempDescTest.substring(1,tempDescTest.length()-1));
                                            else
                                                tempDesc.add(tempDescTest);
                                        }
                                        else
                                        {
                                            if(tempDescString.startsWith("(")&&tempDescString.endsWith(")"))
                                                tempDesc.add(tempDescString.substring(1,tempDescString.length()-1));
                                            else
                                                tempDesc.add(tempDescString);
                                        }
                                    }
                }
            }
        }
    }

    /**
     * Picks the part of a tagged text for the device language. For Italian it strips "[:it]" and
     * cuts at the first remaining tag. For other languages it strips "[:it]", starts after the
     * last "[:en]" that comes before a "[:de]" or "[:]", and then cuts at the first remaining tag.
     * "[:it]Sirena[:en]Siren[:]" gives "Sirena" in Italian and "Siren" otherwise.
     */
    private String langSplit(String lang)
    {

        if(Locale.getDefault().getLanguage().equals("it")) {
            if(lang.contains("[:it]"))
                lang=lang.replace("[:it]","");
            if (lang.contains("[:")) {
                int j=0;
                for (int i = 0; i < lang.length(); i++) {
                    // j advances in step with i, so charAt(j+1), charAt(j+2) and charAt(j+4) read
                    // the characters 1, 2 and 4 places after the bracket. That matches "[:]" or a
                    // five-character tag such as "[:en]".
                    if (lang.charAt(i) == '['&&lang.charAt(j+1)==':'&&(lang.charAt(j+2)==']'||lang.charAt(j+4)==']')) {
                        lang = lang.substring(0, j);
                        break;
                    }
                    j++;
                }
            }
        }
        else
        {
            lang=lang.replace("[:it]","");
            if(lang.contains("[:en]"))
            {
                // start stays -1 until an "[:en]" tag is found; it then holds the index just past
                // that tag's five characters.
                int j = 0;
                int start=-1;
                for (int i = 0; i < lang.length(); i++) {
                    if (lang.charAt(i) == '[' && lang.charAt(j + 1) == ':' && lang.charAt(j+2)=='d'&&lang.charAt(j+3)=='e'&&lang.charAt(j + 4) == ']') {
                        if (start!=-1)
                            lang = lang.substring(start);
                        break;
                    }
                    else if (lang.charAt(i) == '[' && lang.charAt(j + 1) == ':' && lang.charAt(j + 2) == 'e'&&lang.charAt(j+3)=='n'&&lang.charAt(j + 4) == ']') {
                        // A later "[:en]" overwrites start, so the last one before the terminator
                        // wins.
                        start=j+5;
                    }
                    else if (lang.charAt(i) == '[' && lang.charAt(j + 1) == ':' &&lang.charAt(j+2)==']')
                    {
                        if(start!=-1)
                            lang=lang.substring(start);
                        break;
                    }

                    j++;
                }
            }

            // Keeps only the text before the first remaining "[:]" or five-character tag.
            // "Siren[:de]Sirene" becomes "Siren".
            if (lang.contains("[:")) {
                int j=0;
                for (int i = 0; i < lang.length(); i++) {
                    if (lang.charAt(i) == '['&&lang.charAt(j+1)==':'&&(lang.charAt(j+2)==']'||lang.charAt(j+4)==']')) {
                        lang = lang.substring(0, j);
                        break;
                    }
                    j++;
                }
            }
        }
        return lang;
    }

    /**
     * Checks the quantity field (isQt true) or the discount field after each edit. When byMe is
     * set, it clears the flag and skips exactly one change. Quantity below 1, empty or not a
     * number becomes "1". For the discount, commas are read as dots; a leading dot or more than
     * one dot restores tempSconto, values above 100 become "100.0", and empty or unparsable text
     * restores tempSconto. Around its own corrections the watcher detaches itself, so those writes
     * do not trigger it again.
     */
    class MyTextWatcher implements TextWatcher
    {
        private TextView textSc;
        private TextView textQt;
        /**
         * One-shot flag: set before a programmatic setText and cleared by the next
         * afterTextChanged.
         */
        private boolean byMe=false;
        private boolean isQt;
        public MyTextWatcher(TextView quantita,TextView sconto,boolean tipo)
        {
            textSc=sconto;
            textQt=quantita;
            this.isQt=tipo;
        }

        public void setByMe(boolean b)
        {
            byMe=b;
        }

        /**
         * Points the watcher at other fields; the quantity or discount role chosen in the
         * constructor stays.
         */
        public void uploadValue(TextView quantita,TextView sconto)
        {
            textSc=sconto;
            textQt=quantita;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(!byMe) {
                String input = editable.toString();
                if (!input.isEmpty()) {
                    try {
                        if (isQt) {
                            if (Integer.parseInt(input) < 1) {
                                textQt.removeTextChangedListener(this);
                                textQt.setText("1");
                                textQt.addTextChangedListener(this);
                            }
                        } else {
                            // Commas are accepted as the decimal mark by converting them before
                            // counting dots.
                            input = input.replace(',', '.');

                            // Counts dots: "1.2.3" has 2 and ".5" starts with one, so both are
                            // replaced by the last accepted discount.
                            int p = 0;
                            for (int i = 0; i < input.length(); i++) {
                                if (input.charAt(i) == '.')
                                    p++;
                            }
                            // charAt(0) is safe here because the empty case was handled by the
                            // outer check.
                            if (input.charAt(0) == '.' || p > 1) {
                                textSc.removeTextChangedListener(this);
                                textSc.setText(tempSconto);
                                textSc.addTextChangedListener(this);
                            } else {
                                // Over 100 is capped; "100,5" becomes "100.5" and the field is set
                                // to "100.0".
                                if (Float.parseFloat(input) > 100) {
                                    textSc.removeTextChangedListener(this);
                                    textSc.setText("100.0");
                                    textSc.addTextChangedListener(this);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.getMessage();
                        if (isQt) {
                            textQt.setText("1");
                        } else {
                            if (tempSconto != null)
                                textSc.setText(tempSconto);
                            else
                                textSc.setText("0,0");
                        }
                    }
                    // Records whatever the discount field now holds, which is the value restored
                    // on the next rejected discount.
                    tempSconto = textSc.getText().toString();
                }
                else {
                    if (isQt) {
                        textQt.setText("1");
                    } else {
                        if (tempSconto != null)
                            textSc.setText(tempSconto);
                        else
                            textSc.setText("0,0");
                    }
                }
            }
            else
                byMe=false;
        }
    }
}
