/*
 * Shows a time program read-only. It uses the editor's layout, shows only the enabled weekday and
 * holiday buttons in the selected style, and lists the program's time bands through
 * ViewfasciaOrariaAdapter. onCreateView hides all seven weekday and sixteen holiday buttons, then
 * reveals one button for each true flag. Each button row and its heading appear only when at least
 * one of its buttons is shown. No click listeners are attached, and getDati returns the given
 * object untouched, so this fragment never changes the program.
 */
package com.quarara.combiEasy.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarara.combiEasy.R;
import com.quarara.combiEasy.adapter.ViewfasciaOrariaAdapter;
import com.quarara.combiEasy.programmazione.DatiProgOrario;
import com.quarara.combiEasy.programmazione.DatiProgramma;

import java.util.ArrayList;

public class programma_view extends Fragment {
    ViewfasciaOrariaAdapter adapter;
    public ArrayList<DatiProgramma> completeList;
    /**
     * The scroll rows that hold the weekday buttons (h1) and the holiday buttons (h2); each row is
     * hidden when none of its buttons is enabled.
     */
    HorizontalScrollView h1,h2;
    ListView lista;
    Button lun,mar,mer,gio,ven,sab,dom;
    /**
     * One button for each holiday flag: f1 for index 0 up to f16 for index 15.
     */
    Button f1,f2,f3,f4,f5,f6,f7,f8,f9,f10,f11,f12,f13,f14,f15,f16;
    /**
     * Headings above the two rows; each is overwritten only when its row has at least one shown
     * button.
     */
    TextView sett,festiv;

    DatiProgOrario dati;
    Context context;

    /**
     * For the system, which re-creates a shown fragment with no arguments (rotation, restore); its
     * activity then opens the page it shows afresh, so a blank program stands in.
     */
    public programma_view() {
        this(null, new DatiProgOrario());
    }
    /**
     * data is read in onCreateView, so it must not be null; its weekday array needs at least 7
     * entries and its holiday array at least 16, or the fixed indexes below throw.
     */
    public programma_view(Context c,DatiProgOrario data){
        this.dati=data;
        this.context=c;

    }

    /**
     * Returns the object passed in; nothing in this fragment writes to it.
     */
    public DatiProgOrario getDati(){

        return dati;
    }

    /**
     * Everything shown is rebuilt from dati each time the view is created, so no view state is
     * kept between creations.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the same layout as programma_edit, so the ids match; this fragment only hides,
        // shows and paints the views in it.
        View view=inflater.inflate(R.layout.fragment_programma_orario, container, false);
        lista=view.findViewById(R.id.listView);
        lun=view.findViewById(R.id.lun);
        mar=view.findViewById(R.id.mar);
        mer=view.findViewById(R.id.mer);
        gio=view.findViewById(R.id.gio);
        ven=view.findViewById(R.id.ver);
        sab=view.findViewById(R.id.sab);
        dom=view.findViewById(R.id.dom);
        sett=view.findViewById(R.id.textSettimanali);
        festiv=view.findViewById(R.id.textFestivi);
        h1=view.findViewById(R.id.scrollView);
        h2=view.findViewById(R.id.scrollViewFestivi);
        f1=view.findViewById(R.id.f1);
        f2=view.findViewById(R.id.f2);
        f3=view.findViewById(R.id.f3);
        f4=view.findViewById(R.id.f4);
        f5=view.findViewById(R.id.f5);
        f6=view.findViewById(R.id.f6);
        f7=view.findViewById(R.id.f7);
        f8=view.findViewById(R.id.f8);
        f9=view.findViewById(R.id.f9);
        f10=view.findViewById(R.id.f10);
        f11=view.findViewById(R.id.f11);
        f12=view.findViewById(R.id.f12);
        f13=view.findViewById(R.id.f13);
        f14=view.findViewById(R.id.f14);
        f15=view.findViewById(R.id.f15);
        f16=view.findViewById(R.id.f16);


        // Every button starts hidden, whatever the layout sets, so that only the enabled ones
        // below become visible.
        lun.setVisibility(View.GONE);
        mar.setVisibility(View.GONE);
        mer.setVisibility(View.GONE);
        gio.setVisibility(View.GONE);
        ven.setVisibility(View.GONE);
        sab.setVisibility(View.GONE);
        dom.setVisibility(View.GONE);
        f1.setVisibility(View.GONE);
        f2.setVisibility(View.GONE);
        f3.setVisibility(View.GONE);
        f4.setVisibility(View.GONE);
        f5.setVisibility(View.GONE);
        f6.setVisibility(View.GONE);


        f7.setVisibility(View.GONE);
        f8.setVisibility(View.GONE);
        f9.setVisibility(View.GONE);
        f10.setVisibility(View.GONE);
        f11.setVisibility(View.GONE);
        f12.setVisibility(View.GONE);
        f13.setVisibility(View.GONE);
        f14.setVisibility(View.GONE);
        f15.setVisibility(View.GONE);
        f16.setVisibility(View.GONE);

        // Each flag turns true once any button in its row is shown: deviModificareH for the
        // weekday row and deviModificareH2 for the holiday row. Each one then decides whether its
        // row and heading appear.
        boolean deviModificareH=false;
        boolean deviModificareH2=false;
        // Weekday indexes 0 to 6 map to lun through dom; each true flag shows its button with the
        // red pressed background and white text, the same look the editor gives a selected day.
        if(dati.getGiorniSett()[0]) {
            lun.setVisibility(View.VISIBLE);
            lun.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            lun.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH=true;

        }
        if(dati.getGiorniSett()[1]) {
            mar.setVisibility(View.VISIBLE);
            mar.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            mar.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH=true;
        }
        if(dati.getGiorniSett()[2]) {
            mer.setVisibility(View.VISIBLE);
            mer.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            mer.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH=true;
        }
        if(dati.getGiorniSett()[3]){
            gio.setVisibility(View.VISIBLE);
            gio.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            gio.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH=true;
        }
        if(dati.getGiorniSett()[4]){
            ven.setVisibility(View.VISIBLE);
            ven.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            ven.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH=true;
        }
        if(dati.getGiorniSett()[5]){
            sab.setVisibility(View.VISIBLE);
            sab.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            sab.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH=true;
        }
        if(dati.getGiorniSett()[6]) {
            dom.setVisibility(View.VISIBLE);
            dom.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            dom.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH=true;
        }
        // Example: with flags true only for mar and sab, those two buttons show, h1 becomes
        // visible and sett gets giorniSettAbilitati; with all flags false, h1 is hidden and sett
        // keeps the layout's text.
        if(deviModificareH){
            h1.setVisibility(View.VISIBLE);
            sett.setText(getString(R.string.giorniSettAbilitati));
        }else{
            h1.setVisibility(View.GONE);
        }

        // Holiday index i maps to button f(i+1), and only indexes 0 to 15 are read, so later
        // entries in a longer array are never shown; with only index 2 true, f3 alone appears.
        if(dati.getFestivi()[0]) {
            f1.setVisibility(View.VISIBLE);
            f1.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f1.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[1]) {
            f2.setVisibility(View.VISIBLE);
            f2.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f2.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[2]) {
            f3.setVisibility(View.VISIBLE);
            f3.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f3.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[3]){
            f4.setVisibility(View.VISIBLE);
            f4.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f4.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[4]){
            f5.setVisibility(View.VISIBLE);
            f5.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f5.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[5]) {
            f6.setVisibility(View.VISIBLE);
            f6.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f6.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[6]){
            f7.setVisibility(View.VISIBLE);
            f7.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f7.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[7]){
            f8.setVisibility(View.VISIBLE);
            f8.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f8.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[8]) {
            f9.setVisibility(View.VISIBLE);
            f9.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f9.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[9]){
            f10.setVisibility(View.VISIBLE);
            f10.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f10.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[10]){
            f11.setVisibility(View.VISIBLE);
            f11.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f11.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[11]) {
            f12.setVisibility(View.VISIBLE);
            f12.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f12.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[12]){
            f13.setVisibility(View.VISIBLE);
            f13.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f13.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[13]){
            f14.setVisibility(View.VISIBLE);
            f14.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f14.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[14]) {
            f15.setVisibility(View.VISIBLE);
            f15.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f15.setTextColor(Color.parseColor("#FFFFFF"));
            deviModificareH2=true;
        }
        if(dati.getFestivi()[15]){
            f16.setVisibility(View.VISIBLE);
            f16.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            f16.setTextColor(Color.parseColor("#FFFFFF"));

            deviModificareH2=true;
        }
        // Works like the weekday row: any shown holiday button makes h2 visible and sets festiv to
        // festiviAbilitati; otherwise h2 is hidden.
        if(deviModificareH2){
            h2.setVisibility(View.VISIBLE);
            festiv.setText(getString(R.string.festiviAbilitati));
        }else{
            h2.setVisibility(View.GONE);
        }


        // Copies the program's entries in order into a list for the adapter; the DatiProgramma
        // objects themselves are still shared with dati.
        completeList=new ArrayList<>();
        for(int i=0;i<dati.getProgramma().length;i++){
            DatiProgramma d=dati.getProgramma()[i];

                completeList.add(d);

        }

        // The adapter gets the fragment's own context, its activity, which a fragment the system
        // re-created has too.
        adapter = new ViewfasciaOrariaAdapter(getContext(), completeList);
        lista.setAdapter(adapter);

        return view;
    }


}
