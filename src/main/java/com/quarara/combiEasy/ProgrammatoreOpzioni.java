/*
 * Edits the general options of the device data held in the static ConnectionThread.datiprog: the
 * display language, the input assigned to each of two buttons, the input 4 block flag, and two
 * daylight-time flags. onCreate binds the widgets, fills the spinners and loads the current values
 * from the shared DatiProg and its DatiOpzioni. The save button's touch listener plays a press
 * animation and, when the finger lifts inside the button, writes the widget states back into those
 * same shared objects. finish and startActivity are overridden so that leaving this screen, and
 * every screen opened from it, uses a slide transition.
 */
package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiOpzioni;
import com.quarara.combiEasy.programmazione.DatiProg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgrammatoreOpzioni extends AppCompatActivity {

    DatabaseHelper helper;
    Spinner spinner;
    Spinner spinner2;
    Spinner spinner3;
    CheckBox checkBlocco;
    CheckBox checkLegale;
    CheckBox checkSolare;
    TextView textIng4;
    Button back;
    Button help;
    Button salva;
    /**
     * Set in onCreate, so openPDFFiles works only after onCreate has run.
     */
    private Context context=null;

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
     * caller must close both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies the asset with this name into the app's private files directory under the same name,
     * then opens it through a FileProvider content URI typed as text/html. A failure while copying
     * is ignored and the view step still runs. A RuntimeException from building the URI or from
     * starting the viewer is shown as an error dialog instead of propagating.
     */
    private void openPDFFiles(String filename)
    {
        AssetManager am = context.getAssets();
        File outFile = new File(context.getFilesDir(), filename);
        try {

            InputStream inpu = am.open(filename);
            // outFile lives in getFilesDir(), so opening it by bare name reaches the same path;
            // MODE_PRIVATE replaces any earlier copy.
            OutputStream outt=context.openFileOutput(outFile.getName(), Context.MODE_PRIVATE);
            copyFile(inpu, outt);
            inpu.close();
            outt.flush();
            outt.close();
        }
        catch(Exception e){
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile throws IllegalArgumentException when no provider matches the authority
            // or the file lies outside the provider's configured paths, which lands in the catch
            // below.
            intent.setDataAndType(FileProvider.getUriForFile(context,"com.quarara.combimanual.fileprovider", outFile), "text/html");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // This goes through the overridden startActivity, so the enter slide applies.
            startActivity(intent);
        }
        catch (RuntimeException e)
        {
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage(context.getString(R.string.err))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @SuppressWarnings("UnnecessaryLocalVariable")
                        public void onClick(final DialogInterface dialog, @SuppressWarnings({"UnusedParameters", "UnnecessaryLocalVariable"}) final int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_opzioni_gen);
        textIng4= findViewById( R.id.textIngresso4);
        checkBlocco= findViewById( R.id.checkBoxBlocco);
        checkLegale= findViewById( R.id.checkBoxlegale);
        checkSolare=findViewById( R.id.checkBoxSolare);
        spinner=findViewById( R.id.spinner1);
        spinner2=findViewById( R.id.spinner2);
        spinner3=findViewById( R.id.spinner3);
        salva=findViewById(R.id.salva);
        help=findViewById(R.id.help);
        back=findViewById(R.id.back);
        help=findViewById(R.id.help);
        // The label reads as the localized "input" word, the number 4, then the alarm-block text.
        textIng4.setText(getString(R.string.ingresso)+" 4 "+getString(R.string.bloccoAllarme));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Date date = new Date();
                // The millisecond timestamp makes each request address unique, so a cached copy of
                // the page is not reused.
                String uri ="https://www.manuals.example/public/File/manuali/tec/programmatore/1.html?time="+date.getTime();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });

        context=this;

        helper = new DatabaseHelper(this);

        // The list position is the stored value (setSelection(getLingua) and
        // setLingua(getSelectedItemPosition)), so reordering these entries changes the meaning of
        // saved languages.
        List<String> list = new ArrayList<>();
        list.add("Italiano");
        list.add("English");
        list.add("Deutsch");
        list.add("Français");
        list.add("Español");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_bold, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // Position 0 means none and positions 1 to 6 are inputs 1 to 6, so the stored value equals
        // the input number, or 0 for none.
        List<String> listL = new ArrayList<>();
        listL.add(getString(R.string.nessuno));

        listL.add(getString(R.string.ingresso)+" 1");
        listL.add(getString(R.string.ingresso)+" 2");
        listL.add(getString(R.string.ingresso)+" 3");
        listL.add(getString(R.string.ingresso)+" 4");
        listL.add(getString(R.string.ingresso)+" 5");
        listL.add(getString(R.string.ingresso)+" 6");

        ArrayAdapter<String> dataAdapterL = new ArrayAdapter<>(this, R.layout.simple_spinner_item_bold, listL);
        dataAdapterL.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(dataAdapterL);
        // Both spinners share one adapter, which only supplies items; each spinner keeps its own
        // selection.
        spinner3.setAdapter(dataAdapterL);

        // ConnectionThread.datiprog must already be filled before this activity opens, or the
        // reads below throw.
        final DatiProg datiprog= ConnectionThread.datiprog;
        final DatiOpzioni opzioni = datiprog.Opzioni;

        spinner.setSelection(opzioni.getLingua());
        spinner2.setSelection(opzioni.getTastAntirap());
        spinner3.setSelection(opzioni.getTastSoccMed());

        checkBlocco.setChecked(opzioni.getBloccoIngr4());

        checkLegale.setChecked(datiprog.OraLegale);
        checkSolare.setChecked(datiprog.OraSolare);


        // Press animation; options are saved when the touch is released inside the button
        salva.setOnTouchListener(new View.OnTouchListener() {
            // The button's bounds in parent coordinates, captured on ACTION_DOWN and read again on
            // ACTION_UP.
            private Rect rect;
            public boolean onTouch(final View view, final MotionEvent motionEvent)
            {
                Log.e("c", "onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        rect=new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        view.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Half transparency is re-applied at the end of the press
                                // animation only while the VisualizzaPreventivi instance exists
                                // and is not finishing.
                                if(VisualizzaPreventivi.sIstance!=null && !VisualizzaPreventivi.sIstance.isFinishing())
                                {
                                    salva.setAlpha(0.5f);
                                }
                            }
                        });
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        // The event is recycled once dispatched, so the release point is read now.
                        final int x = (int) motionEvent.getX(), y = (int) motionEvent.getY();
                        view.animate().scaleX(1).scaleY(1).alpha(1f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The touch point is relative to the button, so adding its left
                                // and top puts it in the same parent coordinates as rect: with
                                // left 20 and x 30 the test point is 50, inside when rect spans 20
                                // to 120.
                                if(!rect.contains(view.getLeft() + x, view.getTop() + y)) {
                                    // A release outside the button only restores opacity and saves
                                    // nothing.
                                    salva.setAlpha(1f);
                                }
                                else {
                                    salva.setAlpha(1f);
                                    // Saving only updates the in-memory shared objects; nothing is
                                    // written to storage or sent from this method.
                                    opzioni.setLingua(spinner.getSelectedItemPosition());
                                    opzioni.setTastAntirap(spinner2.getSelectedItemPosition());
                                    opzioni.setTastSoccMed(spinner3.getSelectedItemPosition());
                                    opzioni.setBlkIngre4(checkBlocco.isChecked());
                                    datiprog.OraLegale = checkLegale.isChecked();
                                    datiprog.OraSolare = checkSolare.isChecked();
                                    Toast.makeText(getApplicationContext(), getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return true;
                    }
                    // A cancelled press (e.g. a scrolling parent takes the gesture) saves nothing
                    // and only undoes the press animation.
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing the listener drops the one set on ACTION_DOWN, so no
                        // end-of-animation callback runs for the cancelled press.
                        view.animate().scaleX(1).scaleY(1).alpha(1f).setDuration(150).setListener(null);
                        return true;
                    // Moves and any other action fall through and return false.
                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back navigation also ends here, so leaving by either the back key or the back button gets
     * the exit slide.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    @Override public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        // The new screen enters from the right while this one leaves to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void overridePendingTransitionExit() {
        // The reverse of the enter slide, so a closing screen appears to slide back the way it
        // came.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
