/*
 * Shows the I/O entries of the shared programming data in an expandable list and lets chosen
 * entries be reset to one of two default forms. onCreate copies each DatiIO from
 * ConnectionThread.datiprog.IO into a local list. orderList then puts opMode 0 entries first and
 * records in indexOrder where each one came from, and both lists go to ProgrammatoreIO_adapter.
 * The confirm button reads editingMode, indexSelected and tempOrder, none of which this class sets
 * except resetting editingMode, so they must be filled before a confirm in mode 1 or 2. On
 * confirm, each chosen entry is replaced in both the shared list and the local copy, the list is
 * reordered and a new adapter is installed.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.ProgrammatoreIO_adapter;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiIO;

import java.util.ArrayList;
import java.util.Date;

public class ProgrammatoreIO extends AppCompatActivity{

    Button back,help;
    Button conferma;
    /**
     * tempOrder maps each value in indexSelected to a position in the original I/O list.
     */
    public ArrayList<Integer> indexSelected,tempOrder;
    /**
     * 0 does nothing on confirm, 1 resets the chosen entries to DatiIO(0), and 2 resets them to
     * DatiIO(1) with numbered defaults; it is set back to 0 after each confirm.
     */
    public int editingMode=0;
    public TextView textBottom;
    public ExpandableListView expandableListView;
    /**
     * Set in onCreate and onResume and cleared in onPause, so it is non-null only between resume
     * and pause.
     */
    public static ProgrammatoreIO sIstance;
    ProgrammatoreIO_adapter expandableListAdapter;
    ArrayList<DatiIO> dati,datiOrdinati;
    /**
     * indexOrder.get(k) is the original position of datiOrdinati.get(k).
     */
    ArrayList<Integer> indexOrder;
    public LinearLayout bottomView;

    // Puts entries with opMode 0 first; indexOrder keeps their original positions
    private ArrayList<DatiIO> orderList(ArrayList<DatiIO> dati){
        ArrayList<DatiIO> out = new ArrayList<>(), out1=new ArrayList<>();
        indexOrder=new ArrayList<>();
        ArrayList<Integer> index=new ArrayList<>();
        for (int i = 0; i < dati.size(); i++) {
            if (dati.get(i).getOpMode()==0){
                out.add(dati.get(i));
                indexOrder.add(i);
            }
            else{
                out1.add(dati.get(i));
                index.add(i);
            }
        }
        indexOrder.addAll(index);
        out.addAll(out1);
        return out;
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_io);
        sIstance=this;
        // The shared list itself, which the confirm handler writes into.
        ArrayList<DatiIO> datiProg = ConnectionThread.datiprog.IO;
        dati=new ArrayList<>();
        DatiIO element;
        for(int i=0;i<datiProg.size();i++){
            // Each entry is copied field by field, so the local list holds separate objects from
            // the shared one until a confirm replaces an entry.
            element=new DatiIO(datiProg.get(i).getComAtt(),datiProg.get(i).getComDisatt(),datiProg.get(i).getSmsCodAtt(),
                    datiProg.get(i).getSmsCodDisatt(),datiProg.get(i).getLabel(),datiProg.get(i).getIngFeed(),datiProg.get(i).getTermLinea(),
                    datiProg.get(i).getOpMode(),datiProg.get(i).getFunzClip(),datiProg.get(i).getDurImp(),datiProg.get(i).getType(),
                    datiProg.get(i).getStatoRiposo(),datiProg.get(i).getTipoUscita());
            dati.add(element);
        }
        back=findViewById(R.id.back);expandableListView=findViewById(R.id.expandableListView);bottomView=findViewById(R.id.bottomView);conferma=findViewById(R.id.conferma);textBottom=findViewById(R.id.textBottom);
        help=findViewById(R.id.help);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // This must run before the adapter is built because it fills indexOrder.
        datiOrdinati=orderList(dati);
        expandableListAdapter=new ProgrammatoreIO_adapter(this, datiOrdinati,indexOrder);
        expandableListView.setAdapter(expandableListAdapter);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://docs.example/public/File/manuali/tec/programmatore/6.html?time="+new Date().getTime();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        conferma.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        v.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .alpha(1f)
                                .setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        if (!rect.contains(v.getLeft() + x, v.getTop() + y)) {
                                            conferma.setAlpha(1.0f);
                                        } else {
                                            conferma.setAlpha(1.0f);
                                            DatiIO element;
                                            if(editingMode==1){
                                                for(int i=0;i<indexSelected.size();i++){
                                                    // index is an original position, and dati was built
                                                    // in the same order as datiProg, so the same slot is
                                                    // replaced in both lists.
                                                    int index=tempOrder.get(indexSelected.get(i));
                                                    element=new DatiIO(0);
                                                    // The same new object goes into both lists, so after
                                                    // confirm they share that entry.
                                                    datiProg.set(index,element);
                                                    dati.set(index,element);
                                                }
                                            }else if(editingMode==2){
                                                for(int i=0;i<indexSelected.size();i++){
                                                    int index=tempOrder.get(indexSelected.get(i));
                                                    element=new DatiIO(1);
                                                        // Numbering is 1-based: original position 2 gives
                                                        // "ON3", "OFF3" and labels ending in 3.
                                                        element.setSmsCodAtt("ON"+(index+1));element.setSmsCodDisatt("OFF"+(index+1));
                                                        element.setComAtt(getString(R.string.attivato)+" "+(index+1));element.setComDisatt(getString(R.string.disattivato)+" "+(index+1));
                                                        dati.set(index,element);datiProg.set(index,element);
                                                }
                                            }
                                            // Reordered because the replaced entries may have
                                            // changed opMode, and a new adapter is built because
                                            // indexOrder is now a new list.
                                            datiOrdinati=orderList(dati);
                                            editingMode=0;
                                            expandableListAdapter=new ProgrammatoreIO_adapter(ProgrammatoreIO.this, datiOrdinati,indexOrder);
                                            expandableListView.setAdapter(expandableListAdapter);
                                        }
                                    }
                                });
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate()
                                .scaleX(0.95f)
                                .scaleY(0.95f)
                                .alpha(0.5f)
                                .setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                            conferma.setAlpha(0.5f);
                                    }
                                });
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so outside code sees no instance while this screen is not in the
        // foreground.
        sIstance=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIstance=this;
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
        }

        @Override
        public void finish() {
            super.finish();
            overridePendingTransitionExit();
        }

        @Override
        public void startActivity(Intent intent) {
            super.startActivity(intent);
            overridePendingTransitionEnter();
        }

        protected void overridePendingTransitionEnter() {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        protected void overridePendingTransitionExit() {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }


}
