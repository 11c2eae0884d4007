/*
 * Shows and edits the GSM options held in the shared ConnectionThread.datiprog object. onCreate
 * binds the views, copies values from datiprog and its ParamLinee, Opzioni and ProgTrasmIP parts
 * into text fields, pickers and check boxes, and then wires the listeners. Numeric fields are kept
 * in one of four ranges by MyTextWatcher while typing and by MyClickListener for the plus and
 * minus buttons. Both are keyed by the same type number that valore reads. Only a release of the
 * save button inside its bounds writes the values back into those same objects; until then nothing
 * in datiprog changes.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiGsm;
import com.quarara.combiEasy.programmazione.DatiOpzioni;
import com.quarara.combiEasy.programmazione.DatiProg;
import com.quarara.combiEasy.programmazione.DatiProgTrasmIp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProgrammatoreOpzioniGSM extends AppCompatActivity {

    private Context ctx = null;
    DatabaseHelper helper;
    /**
     * Each numeric field is paired with a range type in onCreate: 0 is 1..9, 1 is 0..240, 2 is
     * 0..12, 3 is 0..9. Neither editNumMulti nor editPrefisso has a type; they are copied as text.
     */
    EditText editNumChiamate, editRipMessaggio, editNumSMS, editRitChiamata, editRitAnom, editNumMulti, editPrefisso, editIncrementoScad, editSogliaCred;
    EditText editAPN;
    TextView dataScad, oraTest;
    TextView dataScadTime;
    Button back, salva, help;
    Button less1, less2, less3, less4, less5, less6, less7;
    Button add1, add2, add3, add4, add5, add6, add7;
    CheckBox checkAnom, checkScadSim, checkTestSms, checkAbilitaCred, checkAbilitaAPN;
    DatePickerDialog datePickerDialog;
    TimePicker timePickerDialog;;
    /**
     * These four hold references into ConnectionThread.datiprog, taken in onCreate. Setters called
     * on them while saving change the shared object itself, not a copy.
     */
    DatiProg datiProg;
    DatiGsm opzioniGsm;
    DatiOpzioni opzioni;
    DatiProgTrasmIp datiTrasm;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_opzioni_gsm);

        editNumChiamate = findViewById(R.id.textnumChiamate);
        editRipMessaggio = findViewById(R.id.textRipMess);
        editNumSMS = findViewById(R.id.textnumSms);
        editRitChiamata = findViewById(R.id.textRitChiamata);
        editRitAnom = findViewById(R.id.textRitAnomalia);
        editNumMulti = findViewById(R.id.textNumMulti);
        editPrefisso = findViewById(R.id.textPref);
        checkAnom = findViewById((R.id.checkBoxAbilitaAnom));

        help = findViewById(R.id.help);
        salva = findViewById((R.id.salva));
        back = findViewById((R.id.back));

        dataScad = findViewById(R.id.textScadSimPicker);
        oraTest = findViewById(R.id.testSMSPicker);
        dataScadTime = findViewById(R.id.textScadSimPickerTimer);
        editIncrementoScad = findViewById(R.id.textIncrementoScad);
        editSogliaCred = findViewById(R.id.textSogliaCred);
        editAPN = findViewById(R.id.textAPN);


        checkScadSim = findViewById(R.id.checkBoxScadSim);
        checkTestSms = findViewById(R.id.checkBoxTestSms);
        checkAbilitaCred = findViewById(R.id.checkBoxAbilitaCredRes);


        // The type passed to each watcher must match the one given to that field's plus and minus
        // buttons and to valore when saving, or typing, stepping and saving would use different
        // ranges.
        editSogliaCred.addTextChangedListener(new MyTextWatcher(3,editSogliaCred));
        editIncrementoScad.addTextChangedListener(new MyTextWatcher(2,editIncrementoScad));
        editNumChiamate.addTextChangedListener(new MyTextWatcher(0,editNumChiamate));
        editRipMessaggio.addTextChangedListener(new MyTextWatcher(0,editRipMessaggio));
        editNumSMS.addTextChangedListener(new MyTextWatcher(0,editNumSMS));
        editRitChiamata.addTextChangedListener(new MyTextWatcher(1,editRitChiamata));
        editRitAnom.addTextChangedListener(new MyTextWatcher(1,editRitAnom));



        less1 = findViewById(R.id.less1);
        less2 = findViewById(R.id.less2);
        less3 = findViewById(R.id.less3);
        less4 = findViewById(R.id.less4);
        less5 = findViewById(R.id.less5);
        less6 = findViewById(R.id.less6);
        less7 = findViewById(R.id.less7);
        add1 = findViewById(R.id.add1);
        add2 = findViewById(R.id.add2);
        add3 = findViewById(R.id.add3);
        add4 = findViewById(R.id.add4);
        add5 = findViewById(R.id.add5);
        add6 = findViewById(R.id.add6);
        add7 = findViewById(R.id.add7);

        // Minus buttons step down by one and plus buttons step up by one, clamped to the field's
        // range. less1 and add1 through less7 and add7 pair with the same seven fields in the same
        // order.
        less1.setOnClickListener(new MyClickListener(0,editNumChiamate, false));
        less2.setOnClickListener(new MyClickListener(0,editRipMessaggio, false));
        less3.setOnClickListener(new MyClickListener(0,editNumSMS, false));
        less4.setOnClickListener(new MyClickListener(1,editRitChiamata, false));
        less5.setOnClickListener(new MyClickListener(1,editRitAnom, false));
        less6.setOnClickListener(new MyClickListener(2,editIncrementoScad, false));
        less7.setOnClickListener(new MyClickListener(3,editSogliaCred, false));


        add1.setOnClickListener(new MyClickListener(0,editNumChiamate, true));
        add2.setOnClickListener(new MyClickListener(0,editRipMessaggio, true));
        add3.setOnClickListener(new MyClickListener(0,editNumSMS, true));
        add4.setOnClickListener(new MyClickListener(1,editRitChiamata, true));
        add5.setOnClickListener(new MyClickListener(1,editRitAnom, true));
        add6.setOnClickListener(new MyClickListener(2,editIncrementoScad, true));
        add7.setOnClickListener(new MyClickListener(3,editSogliaCred, true));


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ctx = this;
        helper = new DatabaseHelper(ProgrammatoreOpzioniGSM.this);
        // ConnectionThread.datiprog must already be loaded when this activity is created, because
        // it and its parts are dereferenced here and below without a null check.
        opzioniGsm = ConnectionThread.datiprog.ParamLinee;
        opzioni = ConnectionThread.datiprog.Opzioni;

        datiProg = ConnectionThread.datiprog;
        datiTrasm = ConnectionThread.datiprog.ProgTrasmIP;



       //DATA SCADENZA SIM

        if(ConnectionThread.datiprog.ScadSim!=null) {
            Date date=ConnectionThread.datiprog.ScadSim;
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime( date );
            int day = calendar.get( GregorianCalendar.DAY_OF_MONTH );
            // Calendar months count from zero, so March reads as 2 and is shown as 3.
            int month = calendar.get( GregorianCalendar.MONTH )+1;
            int year = calendar.get( GregorianCalendar.YEAR );
            String data =  day + "/" + month + "/" +year;

            // Hours and minutes are joined without padding, so 09:05 shows as "9:5". Saving parses
            // this back with the "HH:mm" part of the pattern.
            String orario =  ConnectionThread.datiprog.ScadSim.getHours() + ":" + ConnectionThread.datiprog.ScadSim.getMinutes();
            dataScad.setText(data);
            dataScadTime.setText(orario);
        }

        if(ConnectionThread.datiprog.OraSmsTest!=null)
        {
            String orarioSmsTest = ConnectionThread.datiprog.OraSmsTest.getHours() + ":" + ConnectionThread.datiprog.OraSmsTest.getMinutes();
            oraTest.setText(orarioSmsTest);
        }
        editNumChiamate.setText(String.valueOf(opzioni.getNumChiam()));
        editRipMessaggio.setText(String.valueOf(opzioni.getRipMess()));
        editNumSMS.setText(String.valueOf(opzioni.getNumSms()));
        editRitChiamata.setText(String.valueOf(opzioni.getRitChiam()));
        editRitAnom.setText(String.valueOf(opzioniGsm.getRitGsm()));
        // editNumMulti and editPrefisso take the stored strings as they are; neither has a
        // watcher, so any text is kept and saved unchanged.
        editNumMulti.setText(opzioniGsm.getnMultiCtrl());
        editPrefisso.setText(opzioniGsm.getPrefInt());

        checkAnom.setChecked(opzioniGsm.getBuzzerON());

        // These alphas follow the boxes' state as loaded from the layout. The stored state is
        // applied further down, and the listeners then set the dim or full look when a box
        // changes.
        dataScad.setAlpha(checkScadSim.isChecked()? 1.0f :0.5f);
        dataScadTime.setAlpha(checkScadSim.isChecked()? 1.0f :0.5f);

        oraTest.setAlpha(!checkTestSms.isChecked()?0.5f:1.0f);


        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "https://manuals.example/public/File/manuali/tec/programmatore/5.html" + "?time=" + new java.util.Date().getTime();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });


        //DATA SCADENZA
        dataScad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker opens on today's date, not on the date already shown. Only the
                // text of dataScad changes; ScadSim is set when saving.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);


                datePickerDialog = new DatePickerDialog(ProgrammatoreOpzioniGSM.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                dataScad.setText(dayOfMonth
                                        + "/" + (monthOfYear + 1) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });


        oraTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the expiry time picker, this one starts at the current hour and minute in
                // 24-hour mode. The chosen value lives only in the TextView until saving.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(ProgrammatoreOpzioniGSM.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                       oraTest.setText( selectedHour +":"+selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.show();

            }
        });

        dataScadTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(ProgrammatoreOpzioniGSM.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override

                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        dataScadTime.setText( selectedHour +":"+selectedMinute);

                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.show();


            }

        });

        checkScadSim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {



                // Unchecking dims the date and time to half opacity and disables their click
                // listeners, so no picker can open. The text stays in place but is not saved while
                // the box is off.
                dataScad.setAlpha(isChecked? 1.0f :0.5f);
                dataScad.setEnabled(isChecked);
                dataScadTime.setAlpha(!isChecked?0.5f:1.0f);
                dataScadTime.setEnabled(isChecked);




            }
        });

        checkTestSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                oraTest.setAlpha(isChecked?1.0f:0.5f);
                oraTest.setEnabled(isChecked);

            }
        });

        // These values are filled in after the listeners are attached. The two watched fields
        // therefore clamp a stored value that is out of range as soon as it is set, e.g. a
        // ScadSimAuto of 20 shows as 12.
        editIncrementoScad.setText(String.valueOf(this.datiProg.ScadSimAuto));
        editSogliaCred.setText(String.valueOf(opzioniGsm.getValCredRes()));
        editAPN.setText(this.datiTrasm.getAPN());
        checkAbilitaCred.setChecked(opzioniGsm.getAbCredRes());
        // A stored expiry date or test time turns its box on; none stored turns it off. Set after
        // the listeners above, so the pickers' enabled state follows.
        checkScadSim.setChecked(ConnectionThread.datiprog.ScadSim != null);
        checkTestSms.setChecked(ConnectionThread.datiprog.OraSmsTest != null);

        // A touch listener is used instead of a click listener so the button can shrink and fade
        // on press. It returns true for down and up, which consumes the gesture.
        salva.setOnTouchListener(new View.OnTouchListener()
        {
            private Rect rect;

            @Override
            public boolean onTouch(final View v, MotionEvent event)
            {
                Log.e("c","onTouch");

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // These are the button's bounds in its parent's coordinates at press time.
                        // ACTION_UP compares the release point against them, so sliding off the
                        // button before release cancels the save.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        v.animate().scaleX(0.98f).scaleY(0.98f).alpha((float) 0.5).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The faded alpha is only set again after the press animation if
                                // VisualizzaPreventivi.sIstance exists and is not finishing;
                                // otherwise the animated alpha of 0.5 stays as it is.
                                if(VisualizzaPreventivi.sIstance != null  && !VisualizzaPreventivi.sIstance.isFinishing() ) {

                                    salva.setAlpha((float) 0.5);
                                }
                            }
                        });
                        return true;

                    case MotionEvent.ACTION_UP:

                        // Saving runs in onAnimationEnd, about 150 ms after release. Field values
                        // are read at that moment, not at the instant of the touch; the release
                        // point is read now, as the event is recycled once dispatched.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        v.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // event.getX and getY are relative to the view, so adding its left
                                // and top gives parent coordinates, comparable with rect. For
                                // example, a button at left 100 released at x 30 checks 130.
                                if (rect.contains(v.getLeft() + x, v.getTop() + y))
                                {
                                    salva.setAlpha(1.0f);
                                    // Every value is read from the views at this point and written
                                    // straight into the shared objects. There is no separate
                                    // commit step.
                                    opzioniGsm.setAbCredRes(checkAbilitaCred.isChecked());
                                    opzioniGsm.setBuzzerON(checkAnom.isChecked());
                                    opzioniGsm.setnMultiCtrl(editNumMulti.getText().toString());
                                    opzioniGsm.setPrefInt(editPrefisso.getText().toString());
                                    // The watchers clamp values into range but leave an empty
                                    // field empty; valore reads that as the lowest value.
                                    opzioniGsm.setRitGsm(valore(1, editRitAnom));
                                    opzioniGsm.setValCredRes(valore(3, editSogliaCred));

                                    opzioni.setNumChiam(valore(0, editNumChiamate));
                                    opzioni.setRipMess(valore(0, editRipMessaggio));
                                    opzioni.setNumSms(valore(0, editNumSMS));
                                    opzioni.setRitChiam(valore(1, editRitChiamata));
                                    // ScadSimAuto is a plain field on datiProg and is assigned
                                    // directly. The other numbers go through setters on the
                                    // Opzioni and ParamLinee parts.
                                    ProgrammatoreOpzioniGSM.this.datiProg.ScadSimAuto = valore(2, editIncrementoScad);


                                  // DATA SIM
                                    Date dataSIM = null;

                                    // Date and time text are joined with a space, e.g. "5/3/2025
                                    // 9:5", to match the "dd/MM/yyyy HH:mm" pattern. If parsing
                                    // fails, or the expiry box is off, null is stored in ScadSim.
                                    String s = dataScad.getText().toString()+" "+dataScadTime.getText().toString() ;
                                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                    try {
                                        dataSIM = format.parse(s);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    ProgrammatoreOpzioniGSM.this.datiProg.ScadSim = checkScadSim.isChecked() ? dataSIM : null;


                                    Date oraTestDate= null;
                                    String t = oraTest.getText().toString();
                                    // Only hour and minute are parsed, so the stored Date carries
                                    // the formatter's default date part. If parsing fails, or the
                                    // test box is off, OraSmsTest becomes null.
                                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                                    try {
                                        oraTestDate = formatter.parse(t);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    ProgrammatoreOpzioniGSM.this.datiProg.OraSmsTest = checkTestSms.isChecked() ? oraTestDate : null;
                                    // The APN text is stored as typed. editAPN has no watcher, so
                                    // an empty field stores an empty string.
                                    ProgrammatoreOpzioniGSM.this.datiTrasm.setAPN(editAPN.getText().toString());


                                    // The toast confirms the in-memory update only. Nothing in
                                    // this handler sends the data anywhere.
                                    Toast.makeText(ProgrammatoreOpzioniGSM.this, getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    // A release outside the recorded bounds just restores full
                                    // opacity and leaves every stored value untouched.
                                    salva.setAlpha(1.0f);
                                }

                            }
                        });
                        return true;
                }
                // Move, cancel and other actions fall through to false and are not consumed. A
                // cancelled gesture leaves the button at its pressed scale and alpha until the
                // next down and up.
                return false;
            }
        });
}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every way of leaving this screen through finish, including the back button handler,
        // plays the slide-out animation.
        super.finish();
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from here, including the help page in a browser, plays the slide-in
        // animation.
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }




    /**
     * The watcher clamps the field's number into its type's range as the user types. It rewrites
     * the text only when the value is out of range, and leaves in-range text as typed.
     */
    class MyTextWatcher implements TextWatcher
    {
        private int type;
        EditText editText;


        public MyTextWatcher(int type,EditText editText)
        {
            this.type=type;
            this.editText=editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Calling setText below fires this watcher again with the clamped text. That value is
            // in range, so the second pass makes no change and the recursion stops after one step.
            int val;

            // An empty field is skipped, so the user can clear it before typing a new number.
            // valore and MyClickListener read the empty case as the lowest value of the range.
            if(!s.toString().isEmpty())
            {
                val=Integer.parseInt(s.toString());

                switch (type){
                    // For type 0, typing "0" becomes "1" and "25" becomes "9". For type 1, "300"
                    // becomes "240".
                    case 0: {
                        if(val>9)
                            editText.setText("9");
                        else
                        if(val<1)
                            editText.setText("1");
                        break;
                    }
                    case 1: {
                       if(val>240)
                          editText.setText("240");
                       else if(val<0) editText.setText("0");
                        break;
                    }
                    case 2: {
                        if(val>12)
                            editText.setText("12");
                        else if(val<0) editText.setText("0");
                        break;
                    }
                    case 3: {
                        if(val>9)
                            editText.setText("9");
                        else if(val<0) editText.setText("0");
                        break;
                    }
                }
            }
        }

    }

    /**
     * The number in a field of the given MyTextWatcher type. An empty field, which the watchers let
     * the user leave, counts as the lowest value of its range, as the watcher would clamp it.
     */
    static int valore(int type, EditText text) {
        // For example, an empty type 0 field gives 1, an empty type 2 field gives 0, and "7" gives
        // 7 whatever the type.
        return text.getText().toString().isEmpty() ? (type == 0 ? 1 : 0) : Integer.parseInt(text.getText().toString());
    }

    /**
     * Each button steps its field by one and writes the result back clamped to the type's range.
     * The written text also passes through the field's watcher, which finds it already in range.
     */
    class MyClickListener implements  View.OnClickListener
    {
        EditText text;
        int type;
        boolean add;

        MyClickListener(int type,EditText field,boolean add)
        {
            this.text=field;
            this.type=type;
            this.add=add;
        }

        @Override
        public void onClick(View v)
        {

            // The current value is read before stepping; an empty field counts as the lowest value.
            int val=valore(type, text);
            String str;

            // Both branches only change val by one. The range check below decides whether str or a
            // bound is written.
            if(add) {
                val++;
                str=String.valueOf(val);
            }
            else
            {
                val--;
                str=String.valueOf(val);
            }

            switch (type){
                // For example, plus on "9" gives 10 and writes "9". Minus on an empty type 0 field
                // reads 1, gives 0 and writes "1". Minus on "0" in a type 3 field gives -1 and
                // writes "0".
                case 0: {
                    if(val>9)
                        text.setText("9");
                    else
                    if(val<1)
                        text.setText("1");
                    else
                    text.setText(str);

                    break;
                }
                // For example, plus on "240" in a retry-delay field gives 241 and stays "240",
                // while plus on "35" writes "36".
                case 1: {
                    if(val>240)
                        text.setText("240");
                    else if(val<0) text.setText("0");
                    else
                        text.setText(str);
                    break;
                }
                // For example, plus on "12" in the expiry increment field stays "12", and minus on
                // an empty field reads 0, gives -1 and writes "0".
                case 2: {
                    if(val>12)
                        text.setText("12");
                    else if(val<0) text.setText("0");
                    else
                     text.setText(str);
                    break;
                }
                case 3: {
                    if(val>9)
                        text.setText("9");
                    else if(val<0) text.setText("0");
                     else
                    text.setText(str);
                    break;
                }
            }

        }
    }

}
