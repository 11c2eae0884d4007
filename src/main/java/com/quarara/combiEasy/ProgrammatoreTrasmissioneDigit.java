/*
 * Edits the IP endpoint settings and digital transmission settings held in
 * ConnectionThread.datiprog. onCreate copies into the widgets the two endpoints' addresses and
 * ports, the device code, the attempt count, the periodic-test interval, three remote numbers, two
 * check boxes and two format choices. While the user types, MyTextWatcher keeps the attempts and
 * interval fields in range. The plus and minus buttons use MyClickListener to step those fields,
 * and both helpers read the field through valore. A press on the save button animates it; when the
 * release lands inside the button, the end of the release animation checks the ports and writes
 * every field back into the same objects.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiProgTrasmIp;
import com.quarara.combiEasy.programmazione.DatiTrasmDigit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgrammatoreTrasmissioneDigit extends AppCompatActivity {
    EditText indirizzo1,indirizzo2,porta1,porta2,textCodice,textTentativi,textNumPeriodico,textNumRem1,textNumRem2,textNumRem3;
    Button back,help,salva,less1,less2,add1,add2;

    CheckBox checkTestPeriodico,checkBoxTimestamp;
    TextView textFormatoDati;
    LinearLayout layoutFormatoDati,reportEventiLayout;

    /**
     * Set to this activity in onCreate and used as the context for both spinner adapters.
     */
    private Context ctx = null;

    DatabaseHelper helper;
    /**
     * Taken from ConnectionThread.datiprog in onCreate; the initial widget values are read from
     * them and the save step writes back through their setters.
     */
    DatiTrasmDigit trasmDigit;
    DatiProgTrasmIp trasmIp;
    /**
     * spinner holds the stored data format, mapped to a position as shown below; spinner2 holds
     * the index stored as SiaIP.
     */
    Spinner spinner,spinner2;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_trasmissione_digit);
        indirizzo1 = findViewById(R.id.textIndirizzo);
        indirizzo2 = findViewById(R.id.textIndirizzo2);
        porta1 = findViewById(R.id.textPorta);
        porta2 = findViewById(R.id.textPorta2);
        textCodice = findViewById(R.id.textCodice);
        textTentativi = findViewById(R.id.textTentativi);
        textNumPeriodico = findViewById(R.id.textnumPeriodico);
        textNumRem1 = findViewById(R.id.textNumRem1);
        textNumRem2 = findViewById(R.id.textNumRem2);
        textNumRem3 = findViewById(R.id.textNumRem3);

        checkTestPeriodico = findViewById(R.id.checktestPeriodico);
        checkBoxTimestamp = findViewById(R.id.checkBoxTimestamp);

        spinner = findViewById(R.id.spinner);
        spinner2 = findViewById(R.id.spinner2);

        textFormatoDati = findViewById(R.id.formatoDatiText);

        layoutFormatoDati = findViewById(R.id.layoutFormatoDati);

        reportEventiLayout = findViewById(R.id.reportEventiLayout);

        less1 = findViewById(R.id.less1);
        less2 = findViewById(R.id.less2);

        help=findViewById(R.id.help);

        add1 = findViewById(R.id.add1);
        add2 = findViewById(R.id.add2);

        salva = findViewById(R.id.salva);
        back = findViewById(R.id.back);

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending the current time in milliseconds makes each opened URL distinct, so a
                // previously loaded copy is not reused.
                String url= "https://manuals.example/public/File/manuali/tec/programmatore/7.html"+"?time="+new Date().getTime();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        // Type 1 bounds the attempts field to 0..9 and type 0 bounds the interval field to
        // 0..1275.
        textTentativi.addTextChangedListener(new MyTextWatcher(1,textTentativi));
        textNumPeriodico.addTextChangedListener(new MyTextWatcher(0,textNumPeriodico));

        // Attempts move in steps of 1 and the interval in steps of 5; the type passed here picks
        // the step as well as the range.
        less1.setOnClickListener(new MyClickListener(1,textTentativi,false));
        less2.setOnClickListener(new MyClickListener(0,textNumPeriodico,false));

        add1.setOnClickListener(new MyClickListener(1,textTentativi,true));
        add2.setOnClickListener(new MyClickListener(0,textNumPeriodico,true));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ctx=this;
        helper=new DatabaseHelper(this);

        // ConnectionThread.datiprog must already hold both objects when this screen opens, because
        // their members are read straight away below.
        trasmDigit = ConnectionThread.datiprog.TrasmDigit;
        trasmIp = ConnectionThread.datiprog.ProgTrasmIP;

        // Endpoints are read at indexes 0 and 1, and the ports are shown as decimal text.
        indirizzo1.setText(trasmIp.getIPEndPointDummy()[0].getIndirizzoIP());
        indirizzo2.setText(trasmIp.getIPEndPointDummy()[1].getIndirizzoIP());
        porta1.setText(String.valueOf(trasmIp.getIPEndPointDummy()[0].getPorta()));
        porta2.setText(String.valueOf(trasmIp.getIPEndPointDummy()[1].getPorta()));
        textCodice.setText(trasmDigit.getCodicePeriferica());
        textTentativi.setText(String.valueOf(trasmDigit.getTentativiChiamateDati()));
        textNumPeriodico.setText(String.valueOf(trasmDigit.getIntervalloTestPeriodico()));
        // The remote numbers array must have at least three entries, at indexes 0 to 2.
        textNumRem1.setText(trasmDigit.getNumTelIntRm()[0]);
        textNumRem2.setText(trasmDigit.getNumTelIntRm()[1]);
        textNumRem3.setText(trasmDigit.getNumTelIntRm()[2]);

        checkTestPeriodico.setChecked(trasmDigit.getCodiciAllarme().isTestPeriodico());
        checkBoxTimestamp.setChecked(trasmDigit.isTimeStamp());
        int formatoDati = trasmDigit.getFormatoDati();
        // The label gets the same text whatever formatoDati holds; the stored format only drives
        // the spinner selection below.
        textFormatoDati.setText(getString(R.string.formatoDati) + " SIA IP");

        List<String> list = new ArrayList<String>();
        list.add(ctx.getString(R.string.nessuno));
        list.add("Quarara IP");
        list.add("SIA IP");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // stored formats 3 and 4 are shown at spinner positions 1 and 2
        int posForm = formatoDati;
        // Example: a stored 4 selects position 2 and a stored 0 selects position 0, while a value
        // not listed, such as 1, is used as the position unchanged.
        switch (formatoDati) {
            case 3:
                posForm = 1;
                break;
            case 4:
                posForm = 2;
                break;
        }

        spinner.setSelection(posForm);

        List<String> list2 = new ArrayList<String>();
        list2.add("Ademco CID");
        list2.add("SiA-DCS");

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapter2);
        // The stored SiaIP value is used directly as a position in this two-entry list, so it is
        // expected to be 0 or 1.
        spinner2.setSelection(trasmDigit.getSiaIP());

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 2 shows layoutFormatoDati; position 0, position 1 and any other
                // value hide it.
                switch (position) {
                    case 0:// NESSUNO
                    case 1:
                    default:
                        layoutFormatoDati.setVisibility(View.GONE);
                        break;
                    case 2:// IP
                        layoutFormatoDati.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        reportEventiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProgrammatoreTrasmissioneDigit.this, ProgrammatoreReportEventiActivity.class));
            }
        });

        salva.setOnTouchListener(new View.OnTouchListener() {
            // Bounds of the button in its parent's coordinates, recorded on ACTION_DOWN and read
            // when the release animation ends.
            private Rect rect;

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                Log.e("c","onTouch");
                // Any action other than down and up, such as a move or a cancel, returns false and
                // is left unhandled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: a button at left 100, top 200, right 400 and bottom 260 gives
                        // the rectangle (100, 200)–(400, 260).
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The half-transparent look is set again only while
                                // VisualizzaPreventivi.sIstance exists and is not finishing.
                                if (VisualizzaPreventivi.sIstance != null && !VisualizzaPreventivi.sIstance.isFinishing()) {
                                    salva.setAlpha(0.5f);
                                }
                            }
                        });
                        // Consuming the down event is what makes the later ACTION_UP of the same
                        // gesture reach this listener.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Saving runs in the end callback of this 150 ms release animation, not at
                        // the moment of the touch-up. The event is recycled once dispatched, so the
                        // release point is read now.
                        final int x = (int) event.getX(), y = (int) event.getY();
                        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The release point is local to the button, so adding its left and
                                // top converts it to parent coordinates. Example: with the
                                // rectangle above, a release at x = 350 becomes 450, which lies
                                // past the right edge of 400, so nothing is saved and only the
                                // alpha is restored.
                                if (!rect.contains(view.getLeft() + x, view.getTop() + y)) {
                                    salva.setAlpha(1f);
                                } else {
                                    salva.setAlpha(1f);
                                    // Both ports must be filled and lie in 0..65535 before
                                    // anything is written back.
                                    if (porta1.getText().toString().isEmpty() || porta2.getText().toString().isEmpty() || Integer.parseInt(porta1.getText().toString()) > 65535 || Integer.parseInt(porta1.getText().toString()) < 0 || Integer.parseInt(porta2.getText().toString()) > 65535 || Integer.parseInt(porta2.getText().toString()) < 0) {
                                        // When a port is invalid nothing is written and the fields
                                        // stay as typed, so the user can correct them and press
                                        // save again.
                                        Toast.makeText(ProgrammatoreTrasmissioneDigit.this, getString(R.string.errorePorta), Toast.LENGTH_LONG).show();
                                    } else {
                                        trasmIp.getIPEndPointDummy()[0].setIndirizzoIP(indirizzo1.getText().toString());
                                        trasmIp.getIPEndPointDummy()[1].setIndirizzoIP(indirizzo2.getText().toString());
                                        trasmIp.getIPEndPointDummy()[0].setPorta(Integer.parseInt(porta1.getText().toString()));
                                        trasmIp.getIPEndPointDummy()[1].setPorta(Integer.parseInt(porta2.getText().toString()));
                                        trasmDigit.setCodicePeriferica(textCodice.getText().toString());
                                        trasmDigit.setTentativiChiamateDati(valore(textTentativi));
                                        trasmDigit.setIntervalloTestPeriodico(valore(textNumPeriodico));
                                        // The new array keeps the length of the current one, but
                                        // only the first three slots are filled from the fields;
                                        // any further slots are left null.
                                        String[] num = new String[trasmDigit.getNumTelIntRm().length];
                                        num[0] = textNumRem1.getText().toString();
                                        num[1] = textNumRem2.getText().toString();
                                        num[2] = textNumRem3.getText().toString();
                                        trasmDigit.setNumTelIntRm(num);

                                        trasmDigit.getCodiciAllarme().setTestPeriodico(checkTestPeriodico.isChecked());
                                        trasmDigit.setTimeStamp(checkBoxTimestamp.isChecked());
                                        int pos = spinner.getSelectedItemPosition();
                                        // spinner positions other than "none" are stored shifted by 2
                                        int posForm = pos != 0 ? pos + 2 : pos;

                                        trasmDigit.setFormatoDati(posForm);
                                        // The protocol choice is stored as its raw position,
                                        // matching how onCreate selects it.
                                        trasmDigit.setSiaIP(spinner2.getSelectedItemPosition());
                                        // The confirmation toast is shown only on the branch where
                                        // every value has been written.
                                        Toast.makeText(ProgrammatoreTrasmissioneDigit.this, getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Clamps the field after each edit. The setText call runs afterTextChanged again, this time
     * with an in-range value, so the second pass changes nothing. Example: typing 12 into attempts
     * replaces it with 9.
     */
    class MyTextWatcher implements TextWatcher {

        private int type; //0 num periodico, 1 tentativi
        EditText editText;

        public MyTextWatcher(int type,EditText editText) {

            this.type=type;
            this.editText=editText;

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int val;
            // An empty field is left alone so the user can clear it while typing; valore later
            // reads it as 0.
            if(!editable.toString().isEmpty()) {
                val = Integer.parseInt(editable.toString());


                switch (type) {
                    case 1:
                        //TENTATIVI
                        if (val > 9) {
                            editText.setText("9");
                        } else if (val < 0) {
                            editText.setText("0");
                        }
                        break;
                    case 0:
                        //T PERIODICO
                        if (val > 1275) {
                            editText.setText("1275");
                        } else if (val < 0) {
                            editText.setText("0");
                        }
                        break;


                }


            }
        }
    }

    /**
     * The number in the attempts or interval field. An empty field, which the watcher lets the user
     * leave, counts as 0, the lowest value of both ranges.
     */
    static int valore(EditText text) {
        return text.getText().toString().isEmpty() ? 0 : Integer.parseInt(text.getText().toString());
    }

    /**
     * Handles one plus or minus button for one field: it steps the field's value and then clamps
     * it to the same ranges that MyTextWatcher uses.
     */
    class MyClickListener implements View.OnClickListener {

        EditText text;



        int type=0;
        boolean add;

        MyClickListener(int type, EditText text, boolean add){

            this.text=text;
            this.type=type;
            this.add=add;


        }

        @Override
        public void onClick(View view) {
            // An empty field counts as 0.
            int val = valore(text);
            String res="";
            // Example: an interval of 1273 plus 5 gives 1278, which is written as 1275; an
            // attempts value of 0 minus 1 gives -1, which is written as 0.
            if(add){
                if(type==0){
                    val=val+5;
                }else{
                    val=val+1;
                }
                res=String.valueOf(val);

            } else{
                if(type==0){
                    val=val-5;
                }else {

                    val=val-1;
                }
                res=String.valueOf(val);
            }


            // Writing res only when it is in range means the text set here never needs a second
            // correction by the watcher.
            switch (type){

                case 1:
                    //TENTATIVI
                    if (val > 9) {
                        text.setText("9");
                    } else if (val < 0) {
                        text.setText("0");
                    }else {text.setText(res);}
                    break;
                case 0:
                    //PERIODICITA' T periodico
                    if (val > 1275) {
                        text.setText("1275");
                    } else if (val < 0) {
                        text.setText("0");
                    }else {text.setText(res);}
                    break;


            }
        }
    }



    @Override
    public void onBackPressed() {
        // The default back handling ends by calling finish, so the exit slide from the override
        // below also applies to the back key.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish so that it replaces the default closing
        // animation of this activity.
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this screen, both the help page and the event report screen, passes
        // through here and gets the slide-in animation.
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
