/*
 * Lets the user edit one time program through seven weekday toggle buttons and a single list that
 * shows either the program's time bands or its holiday selections; tapping the holiday row
 * switches between the two. onCreateView loads the weekday flags into the button tags, copies the
 * holiday flags and time bands into the fragment's own structures, and opens on the time-band
 * adapter. Nothing is written back while the user edits. getDati gathers the tags, the current
 * time-band adapter's list and, if the holiday view was ever opened, the holiday adapter's flags
 * into the DatiProgOrario it was given, and returns that object. getDati needs onCreateView to
 * have run first, because the buttons and the adapter are only assigned there.
 */
package com.quarara.combiEasy.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarara.combiEasy.R;
import com.quarara.combiEasy.adapter.EditfasciaOrariaAdapter;
import com.quarara.combiEasy.adapter.ProgrammatoreFestivi_adapter;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiFestivita;
import com.quarara.combiEasy.programmazione.DatiProgOrario;
import com.quarara.combiEasy.programmazione.DatiProgramma;

import java.util.ArrayList;

public class programma_edit extends Fragment {
    /**
     * The current time-band adapter; it is replaced each time the list switches back from
     * holidays, and getDati reads whichever one is current.
     */
    EditfasciaOrariaAdapter adapter;
    ImageView iconFest;
    /**
     * Holds the fragment itself, so the anonymous click listener in onCreateView, where this means
     * the listener, can pass the fragment to the adapters it builds.
     */
    public programma_edit instance;
    public ArrayList<DatiProgramma> completeList;
    /**
     * A fresh copy of the program's holiday flags, made in onCreateView; every holiday adapter
     * gets this same array.
     */
    boolean[] listFestivi;
    Button lun,mar,mer,gio,ven,sab,dom,festivi;
    ProgrammatoreFestivi_adapter adapter_festivi;
    LinearLayout layoutFestivi,setLayoutFestivi;
    TextView sett;
    public ListView lista;
    private DatiProgOrario dati;
    Context context;

    /**
     * For the system, which re-creates a shown fragment with no arguments (rotation, restore); its
     * activity then opens the page it shows afresh, so a blank program stands in.
     */
    public programma_edit() {
        this(null, new DatiProgOrario());
    }
    /**
     * d must not be null, since onCreateView and getDati read its weekday, holiday and program
     * arrays.
     */
    public programma_edit(Context c, DatiProgOrario d){
        this.dati=d;
        this.context=c;
        this.instance=this;

    }

    /**
     * Returns null until the holiday view has been opened at least once, because adapter_festivi
     * is only created on that switch.
     */
    public DatiFestivita[] getDatiFest(){
        if(adapter_festivi!=null) {
            return adapter_festivi.getDati();
        }else
            return null;

    }

    /**
     * Overwrites indexes 0 to 6 of the weekday array from the lun to dom button tags, where a tag
     * of 1 gives true; with only mar and dom toggled on, the result is
     * [false,true,false,false,false,false,true].
     */
    public DatiProgOrario getDati(){
        boolean[] settimana=dati.getGiorniSett();
        settimana[0]=((int)lun.getTag())==1;
        settimana[1]=((int)mar.getTag())==1;
        settimana[2]=((int)mer.getTag())==1;
        settimana[3]=((int)gio.getTag())==1;
        settimana[4]=((int)ven.getTag())==1;
        settimana[5]=((int)sab.getTag())==1;
        settimana[6]=((int)dom.getTag())==1;
        // Reads from whichever time-band adapter is current. Each one after the first is built
        // on the previous one's list, so switching views keeps the bands' edits.
        dati.setProgramma(adapter.getListaDati().toArray(new DatiProgramma[0]));
        dati.setGiorniSett(settimana);
        // Holiday flags are written only when a holiday adapter exists; otherwise dati keeps the
        // flags it came with, because listFestivi is only a copy.
        if(adapter_festivi!=null) {
            dati.setFestivi(adapter_festivi.getFestivi());

        }

        return dati;
    }

    /**
     * Toggles a weekday button between its two states; the tag is the state that getDati reads,
     * and the background and text colour only display it. A tag of 0 becomes 1 with the red
     * pressed background and white text; any other tag becomes 0 with the white background and
     * black text.
     */
    public class MyOnItemClickedListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Button b=(Button)view;
            int tag_bottone=(int)view.getTag();
            if(tag_bottone==0){
                b.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
                b.setTextColor(Color.parseColor("#FFFFFF"));


                b.setTag(1);
            }else{
                b.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
                b.setTag(0);
                b.setTextColor(getResources().getColor(R.color.black));

            }



        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_programma_orario, container, false);


        lista=view.findViewById(R.id.listView);
        lun=view.findViewById(R.id.lun);
        mar=view.findViewById(R.id.mar);
        mer=view.findViewById(R.id.mer);
        gio=view.findViewById(R.id.gio);
        ven=view.findViewById(R.id.ver);
        sab=view.findViewById(R.id.sab);
        dom=view.findViewById(R.id.dom);
        festivi=view.findViewById(R.id.editFestivi);
        layoutFestivi=view.findViewById(R.id.layoutFestivi);
        setLayoutFestivi=view.findViewById(R.id.setFestiviLayout);
        sett=view.findViewById(R.id.textSettimanali);
        iconFest=view.findViewById(R.id.iconFest);

        sett.setText(getString(R.string.setGiorniSett));

        // The layoutFestivi section stays hidden and the setFestiviLayout row, whose tap switches
        // the list, is shown.
        layoutFestivi.setVisibility(View.GONE);
        setLayoutFestivi.setVisibility(View.VISIBLE);

        boolean[] giornisett=dati.getGiorniSett();

        // Each tag stores its day's state as 1 or 0, the form MyOnItemClickedListener flips and
        // getDati reads back.
        lun.setTag(giornisett[0]?1:0);
        mar.setTag(giornisett[1]?1:0);
        mer.setTag(giornisett[2]?1:0);
        gio.setTag(giornisett[3]?1:0);
        ven.setTag(giornisett[4]?1:0);
        sab.setTag(giornisett[5]?1:0);
        dom.setTag(giornisett[6]?1:0);

        // Every button first gets the unselected background, and only enabled days are then
        // repainted red with white text; unselected buttons keep the text colour the layout gives
        // them.
        lun.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        mar.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        mer.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        gio.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        ven.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        sab.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));
        dom.setBackground(getResources().getDrawable(R.drawable.border_button_white_state));

        if(giornisett[0]) {
            lun.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            lun.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if(giornisett[1]) {
            mar.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            mar.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if(giornisett[2]) {
            mer.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            mer.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if(giornisett[3]){
            gio.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            gio.setTextColor(Color.parseColor("#FFFFFF"));
           }
        if(giornisett[4]){
            ven.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            ven.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if(giornisett[5]){
            sab.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            sab.setTextColor(Color.parseColor("#FFFFFF"));
            }
        if(giornisett[6]) {
            dom.setBackground(getResources().getDrawable(R.drawable.border_button_pressed_red));
            dom.setTextColor(Color.parseColor("#FFFFFF"));
        }

        lun.setOnClickListener(new programma_edit.MyOnItemClickedListener());
        mar.setOnClickListener(new programma_edit.MyOnItemClickedListener());
        mer.setOnClickListener(new programma_edit.MyOnItemClickedListener());
        gio.setOnClickListener(new programma_edit.MyOnItemClickedListener());
        ven.setOnClickListener(new programma_edit.MyOnItemClickedListener());
        sab.setOnClickListener(new programma_edit.MyOnItemClickedListener());
        dom.setOnClickListener(new programma_edit.MyOnItemClickedListener());

        // Copied element by element, so the holiday adapters get this array and not dati's own.
        listFestivi=new boolean[dati.getFestivi().length];
        for(int i=0;i<listFestivi.length;i++)
            listFestivi[i]=dati.getFestivi()[i];

        // Holds the same DatiProgramma objects as dati, in the same order, in a list the time-band
        // adapter can be built on.
        completeList=new ArrayList<>();
        for(int i=0;i<dati.getProgramma().length;i++){
            DatiProgramma d=dati.getProgramma()[i];
                completeList.add(d);

        }
        /*COSTRUISCO L'ADAPTER CON NUOVI DATI*/
        setLayoutFestivi.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        if(festivi.getText().toString().equalsIgnoreCase(getString(R.string.setFestivi))){
        festivi.setText(getString(R.string.setProg));

        iconFest.setImageResource(R.drawable.orologio);
        /*CARICO L'ADAPTER DEI FESTIVI*/
        // A new holiday adapter is built on every switch, always over the same listFestivi array.
        adapter_festivi=new ProgrammatoreFestivi_adapter(instance,ConnectionThread.datiprog.Festivita,listFestivi);
        lista.setAdapter(adapter_festivi);
        }else{
        iconFest.setImageResource(R.drawable.sunny);
        festivi.setText(getString(R.string.setFestivi));
    /*CARICO L'ADAPTER DATE FASCE*/


        adapter = new EditfasciaOrariaAdapter(instance, adapter.listaDati);

        lista.setAdapter(adapter);
        }
        }
        });

        // The first view is the time bands, built on completeList.
        adapter = new EditfasciaOrariaAdapter(instance, completeList);
        lista.setAdapter(adapter);
        return view;
    }
}
