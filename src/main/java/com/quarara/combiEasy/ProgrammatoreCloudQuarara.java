/*
 * Edits the cloud connection settings kept in the shared DatiProgTrasmIp object: user and
 * technician passwords, a voice delay, one endpoint address and port, the connection type and a
 * timeout. onCreate takes that object from ConnectionThread.datiprog and wires the buttons and
 * watchers before it fills the fields from the object. Values go back into the same object only
 * when the save button is released inside its bounds and the port field passes its check. The
 * delay field (type 1, 0..255) and the timeout field (type 0, 1..30) are kept in range in two
 * ways: MyTextWatcher clamps them while typing, and MyClickListener clamps them on the step
 * buttons, both reading the field through valore.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiProgTrasmIp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgrammatoreCloudQuarara extends AppCompatActivity{

    /**
     * Set to this in onCreate and used to build the spinner adapter and to look up its strings.
     */
    private Context ctx=null;
    Button back, salva, less1,less2,add1, add2,help;
    EditText editTecnico,editUtente,editIndirizzo,editPorta,editRitardo,editTimeout;
    Spinner spinner1;
    /**
     * The shared settings object itself, assigned by reference, so saving writes straight into the
     * data ConnectionThread holds.
     */
    DatiProgTrasmIp dati;
    CheckBox checkIndirizzo, checkPorta;

    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_conn_cloud);
        ctx=this;
        dati=ConnectionThread.datiprog.ProgTrasmIP;
        // Read before the UI is built; only end[0] is shown, so the array must hold at least one
        // element.
        DatiProgTrasmIp.iPEndPoint[] end=dati.getCloudEndPoint();
        spinner1=findViewById(R.id.spinner1);
        editTecnico=findViewById(R.id.textTecnico);editUtente=findViewById(R.id.textUtente);editIndirizzo=findViewById(R.id.textIndirizzo);editPorta=findViewById(R.id.textPorta);editRitardo=findViewById(R.id.textRitardo);editTimeout=findViewById(R.id.textTimeout);
        less1=findViewById(R.id.less1);less2=findViewById(R.id.less2);add1=findViewById(R.id.add1);add2=findViewById(R.id.add2);
        help=findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time is appended as a query parameter, so each open requests a
                // different address.
                String url = "https://docs.example/public/File/manuali/tec/programmatore/2.html?time="+new Date().getTime();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Type 1 means the delay range and type 0 the timeout range; a field's buttons and its
        // watcher must use the same type.
        less1.setOnClickListener(new MyClickListener(1, editRitardo, false));
        less2.setOnClickListener(new MyClickListener(0, editTimeout, false));
        add1.setOnClickListener(new MyClickListener(1, editRitardo, true));
        add2.setOnClickListener(new MyClickListener(0, editTimeout, true));
        editRitardo.addTextChangedListener(new MyTextWatcher(1, editRitardo));
        editTimeout.addTextChangedListener(new MyTextWatcher(0,editTimeout));
        ArrayList<String> prdArray=new ArrayList<String>();
        List spinnerConn = new ArrayList<String>();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,R.layout.simple_spinner_item_bold,spinnerConn);
        // Position 0 is the "none" entry and position 1 is LTE / GPRS; the position index is what
        // setCloudConn stores, so this order must match the stored values.
        spinnerConn.add(ctx.getString(R.string.nessuno));spinnerConn.add("LTE / GPRS");
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Disabled, so the selection loaded from the data is only shown and is saved back
        // unchanged.
        spinner1.setEnabled(false);
        spinner1.setAdapter(adapter);
        back=findViewById(R.id.back);
        salva=findViewById(R.id.salva);
        salva.setOnTouchListener(new View.OnTouchListener() {
            // The button's bounds in parent coordinates, captured on ACTION_DOWN and tested when
            // the release animation ends.
            private Rect rect;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("c","onTouch");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The event is recycled once dispatched, so the release point is read now,
                        // not in the callback.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        // The release animation restores scale and alpha, and the save runs in its
                        // end callback, so it happens 150 ms after the finger lifts.
                        v.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .alpha(1f)
                                .setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Save only if the touch was released inside the button
                                        if (!rect.contains(v.getLeft() + x, v.getTop() + y)) {
                                            salva.setAlpha(1.0f);
                                        } else {
                                            salva.setAlpha(1.0f);
                                            // The port field must hold an integer in 0..65535.
                                            // Empty or outside that range, nothing is saved and
                                            // only the error toast shows.
                                            if(editPorta.getText().toString().isEmpty() || Integer.parseInt(editPorta.getText().toString())>65535 || Integer.parseInt(editPorta.getText().toString())<0) Toast.makeText(ProgrammatoreCloudQuarara.this, getString(R.string.errorePorta), Toast.LENGTH_SHORT).show(); else{
                                                dati.setPwdCloud(editUtente.getText().toString());
                                                dati.setPwdTecCloud(editTecnico.getText().toString());
                                                dati.setRitardoFonia(valore(1, editRitardo));
                                                // The endpoint is built fresh from the address and
                                                // port fields and passed as a one-element array.
                                                DatiProgTrasmIp.iPEndPoint[] endpoint = new DatiProgTrasmIp.iPEndPoint[]{
                                                        new DatiProgTrasmIp.iPEndPoint()
                                                };
                                                endpoint[0].setIndirizzoIP(editIndirizzo.getText().toString());endpoint[0].setPorta(Integer.parseInt(editPorta.getText().toString()));
                                                dati.setCloudEndPoint(endpoint);
                                                // Stores the spinner position, 0 or 1, as the
                                                // connection type.
                                                dati.setCloudConn(spinner1.getSelectedItemPosition());
                                                dati.setCloudRitardoTimeout(valore(0, editTimeout));
                                                Toast.makeText(getApplicationContext(), getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                        // Returning true consumes the event, so saving happens only through this
                        // touch path and not through a click listener.
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate()
                                .scaleX(0.98f)
                                .scaleY(0.98f)
                                .alpha(0.5f)
                                .setDuration(150)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The pressed alpha is set again only while
                                        // VisualizzaPreventivi has a live instance that is not
                                        // finishing; otherwise the animated alpha of 0.5 is left
                                        // as it is.
                                        if(VisualizzaPreventivi.sIstance==null||VisualizzaPreventivi.sIstance.isFinishing()){

                                        }else salva.setAlpha(0.5f);
                                    }
                                });
                        return true;
                }
                // Other actions, such as moves, are not consumed.
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fields are filled after the watchers are attached, so out-of-range stored delay or
        // timeout values are clamped as soon as they are shown.
        editUtente.setText(dati.getPwdCloud());editTecnico.setText(dati.getPwdTecCloud());editRitardo.setText(String.valueOf(dati.getRitardoFonia()));editTimeout.setText(String.valueOf(dati.getCloudRitardoTimeout()));
        editIndirizzo.setText(end[0].getIndirizzoIP());editPorta.setText(end[0].getPorta().toString());
        // The stored connection type is used directly as a spinner position, so it must be 0 or 1.
        spinner1.setSelection(dati.getCloudConn());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The exit slide is applied after finish, so leaving slides in from the left.
        super.finish();
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start from this screen, the help browser included, uses the enter slide.
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The number in a delay (type 1) or timeout (type 0) field. An empty field, which the watcher
     * lets the user leave, counts as the lowest value of its range, as the watcher would clamp it.
     */
    static int valore(int type, EditText text) {
        // Example: an empty timeout gives 1, an empty delay gives 0, and "12" gives 12.
        return text.getText().toString().isEmpty() ? (type == 0 ? 1 : 0) : Integer.parseInt(text.getText().toString());
    }

    /**
     * Steps a numeric field by one and clamps it: type 0 to 1..30, type 1 to 0..255. An empty field
     * counts as the lowest value. Example: timeout "30" plus one gives 31, which is written back
     * as "30".
     */
    class MyClickListener implements View.OnClickListener{
        EditText text;
        boolean add;
        int type;

        MyClickListener(int type,EditText text, boolean add){
            this.text=text;
            this.type=type;
            this.add=add;
        }

        @Override
        public void onClick(View v) {
            // An empty field starts from the lowest value, so plus one on an empty timeout gives
            // 2.
            int value=valore(type, text);
            String newValue="";
            if(add){
                value=value+1;
                newValue=String.valueOf(value);
            }
            else{
                value=value-1;
                newValue=String.valueOf(value);
            }

            // newValue is written only when in range; otherwise the bound is written. Example:
            // delay "0" minus one gives -1, which is written as "0".
            switch(type){
                case 0:
                    if(value>30)
                        text.setText("30");
                    else if(value<1)
                        text.setText("1");
                    else text.setText(newValue);
                    break;
                case 1:
                    if(value>255)
                        text.setText("255");
                    else if(value<0)
                        text.setText("0");
                    else text.setText(newValue);
                    break;
            }

        }
    }

    /**
     * Clamps a typed delay or timeout to its range, for example a typed timeout of "45" becomes
     * "30". setText inside afterTextChanged fires the watcher again, but that second pass sees an
     * in-range value and changes nothing, so it does not loop.
     */
    class MyTextWatcher implements TextWatcher {
        private int type;
        EditText editText;

        public MyTextWatcher(int type, EditText editText) {
            this.type=type;
            this.editText=editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field is left alone so the user can clear it; valore counts empty as the
            // lowest value.
            if(!editable.toString().isEmpty()) {
                int value = Integer.parseInt(editable.toString());
                switch (type) {
                    case 0:
                        if (value > 30)
                            editText.setText("30");
                        else if (value < 1)
                            editText.setText("1");
                        break;
                    case 1:
                        if (value > 255)
                            editText.setText("255");
                        else if (value < 0)
                            editText.setText("0");
                        break;
                } } } }

}
