/*
 * Drives the programmer's option screens under Robolectric and checks what each one writes into
 * the panel data. App.servers() runs once for the class, and App.readPanel() runs before every
 * test to give the menu that each test opens its screen from. Most tests edit widgets and then
 * call program(). It taps the screen's save control, asks the menu to program, and deserializes
 * the buffer App.programma returns into a new DatiProg, so the assertions see values that went
 * through serialization. Other tests read ConnectionThread.datiprog straight after a save tap,
 * which checks the shared object without that round trip.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiProg;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

/** The programmer's option screens, opened from the menu after a read of the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ProgrammerScreensTest {

    /**
     * Reassigned before each test by read(), so every test starts from the menu of its own panel
     * read.
     */
    ProgrammatoreActivity menu;

    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    @Before
    public void read() throws Exception {
        // A fresh read per test gives each test the panel's values as its starting point, which
        // the default checks (port 2901, APN, ticked boxes) rely on.
        menu = App.readPanel();
    }

    /** Saves on the screen, then "programma" on the menu, and reads the panel's image back. */
    DatiProg program(View salva) throws Exception {
        // The save tap must come first, because programming sends what the screen saved; reading
        // back without it would show the old values.
        App.tap(salva);
        DatiProg panel = new DatiProg(menu);
        panel.bufferDati = App.programma(menu);
        // Fills the typed fields (Opzioni, ProgTrasmIP, TrasmDigit, IO, ScadSim, OraSmsTest) from
        // bufferDati, which must be set before this call.
        panel.deserialize();
        return panel;
    }

    @Test
    public void generalOptions() throws Exception {
        ProgrammatoreOpzioni s = App.tile(menu, 0);
        // Defaults after the read: language at position 0 and the legal box ticked.
        assertEquals(0, s.spinner.getSelectedItemPosition());
        assertTrue(s.checkLegale.isChecked());
        // no watcher here: the spinners offer only none and inputs 1..6
        assertEquals(7, s.spinner2.getCount());
        s.spinner.setSelection(2);
        s.spinner2.setSelection(3);
        DatiProg p = program(s.salva);
        // Spinner positions are stored as they stand: position 2 reads back as language 2, and
        // position 3 as TastAntirap 3.
        assertEquals(2, p.Opzioni.getLingua());
        assertEquals(3, p.Opzioni.getTastAntirap());
    }

    @Test
    public void generalOptionsSavedByTapAsDelivered() throws Exception {
        ProgrammatoreOpzioni s = App.tile(menu, 0);
        s.spinner.setSelection(2);
        App.tap(s.salva);
        // Read straight from the shared ConnectionThread.datiprog with no programming, so the save
        // tap alone must write there.
        assertEquals(2, ConnectionThread.datiprog.Opzioni.getLingua());
    }

    @Test
    public void cloud() throws Exception {
        ProgrammatoreCloudQuarara s = App.tile(menu, 1);
        assertEquals("cloudpwd", s.editUtente.getText().toString());
        assertEquals("2901", s.editPorta.getText().toString());
        // 70000 is above 65535, the largest port number, so the save tap is expected to show the
        // port error toast.
        s.editPorta.setText("70000");
        App.tap(s.salva);
        assertEquals(s.getString(R.string.errorePorta), ShadowToast.getTextOfLatestToast());
        // 8080: above 127 in its low byte
        s.editPorta.setText("8080");
        s.editUtente.setText("newpwd");
        DatiProg p = program(s.salva);
        assertEquals("newpwd", p.ProgTrasmIP.getPwdCloud());
        // 8080 is 0x1F90, with low byte 0x90 = 144, which as a signed Java byte is -112; getting
        // 8080 back shows the port survives that byte.
        assertEquals(8080, (int) p.ProgTrasmIP.getCloudEndPoint()[0].getPorta());
    }

    /** Fields the user has cleared: the port gives its error; delay and timeout count as their lowest values. */
    @Test
    public void cloudEmptyFields() throws Exception {
        ProgrammatoreCloudQuarara s = App.tile(menu, 1);
        // An empty port is rejected like an out-of-range one.
        s.editPorta.setText("");
        App.tap(s.salva);
        assertEquals(s.getString(R.string.errorePorta), ShadowToast.getTextOfLatestToast());
        s.editPorta.setText("2901");
        s.editRitardo.setText("");
        // With the delay cleared, add1 treats it as 0 and steps to 1.
        s.add1.performClick();
        assertEquals("1", s.editRitardo.getText().toString());
        s.editRitardo.setText("");
        s.editTimeout.setText("");
        // Delay and timeout are saved empty: the delay reads back 0 and the timeout 1, the lowest
        // value of each.
        DatiProg p = program(s.salva);
        assertEquals(0, p.ProgTrasmIP.getRitardoFonia());
        assertEquals(1, p.ProgTrasmIP.getCloudRitardoTimeout());
    }

    @Test
    public void gsmOptions() throws Exception {
        ProgrammatoreOpzioniGSM s = App.tile(menu, 4);
        assertEquals("3", s.editNumChiamate.getText().toString());
        assertEquals("31/12/2027", s.dataScad.getText().toString());
        assertEquals("apn.example", s.editAPN.getText().toString());
        // 15 is clamped as it is typed to 9, the field's maximum, and 9 is also the number of
        // calls saved.
        s.editNumChiamate.setText("15");
        assertEquals("9", s.editNumChiamate.getText().toString());
        s.dataScad.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June: 15 June 2028, confirmed with the
        // positive button.
        d.updateDate(2028, 5, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.editAPN.setText("web.example");
        DatiProg p = program(s.salva);
        // The expiry is stored as that day at 12:00, so the expected date carries the noon time.
        assertEquals(new GregorianCalendar(2028, 5, 15, 12, 0).getTime(), p.ScadSim);
        assertEquals("web.example", p.ProgTrasmIP.getAPN());
        assertEquals(9, p.Opzioni.getNumChiam());
    }

    /** Cleared fields count as their lowest values; unticked boxes save no SIM expiry and no test SMS time. */
    @Test
    public void gsmEmptyFieldsAndBoxes() throws Exception {
        ProgrammatoreOpzioniGSM s = App.tile(menu, 4);
        assertTrue(s.checkScadSim.isChecked());
        s.editRitChiamata.setText("");
        // less4 on a cleared call delay stays at 0 instead of going below it.
        s.less4.performClick();
        assertEquals("0", s.editRitChiamata.getText().toString());
        s.editNumSMS.setText("");
        s.checkScadSim.setChecked(false);
        s.checkTestSms.setChecked(false);
        // The empty SMS count saves as 1, its lowest value, while the unticked boxes save null for
        // both the SIM expiry and the test SMS time.
        DatiProg p = program(s.salva);
        assertEquals(1, p.Opzioni.getNumSms());
        assertEquals(null, p.ScadSim);
        assertEquals(null, p.OraSmsTest);
        // Reopening the screen reads the saved nulls back as unticked boxes.
        ProgrammatoreOpzioniGSM again = App.open(new Intent(App.context(), ProgrammatoreOpzioniGSM.class));
        assertFalse(again.checkScadSim.isChecked());
        assertFalse(again.checkTestSms.isChecked());
    }

    @Test
    public void digitalTransmission() throws Exception {
        ProgrammatoreTrasmissioneDigit s = App.tile(menu, 6);
        assertEquals("192.0.2.11", s.indirizzo2.getText().toString());
        assertEquals("123456", s.textCodice.getText().toString());
        // The format spinner starts at position 2 after the read.
        assertEquals(2, s.spinner.getSelectedItemPosition());
        s.porta2.setText("70000");
        App.tap(s.salva);
        assertEquals(s.getString(R.string.errorePorta), ShadowToast.getTextOfLatestToast());
        s.porta2.setText("6000");
        s.textCodice.setText("ABCDEF");
        ((EditText) s.findViewById(R.id.textNumRem1)).setText("0039055123456789");
        s.spinner.setSelection(1);
        DatiProg p = program(s.salva);
        // porta2 is stored as the second dummy endpoint, at index 1.
        assertEquals(6000, (int) p.ProgTrasmIP.getIPEndPointDummy()[1].getPorta());
        assertEquals("ABCDEF", p.TrasmDigit.getCodicePeriferica());
        assertEquals("0039055123456789", p.TrasmDigit.getNumTelIntRm()[0]);
        // Spinner position 1 is saved as data format 3, so positions do not map one to one onto
        // stored formats.
        assertEquals(3, p.TrasmDigit.getFormatoDati());
    }

    /** A cleared port gives the port error; cleared attempts and interval count as 0. */
    @Test
    public void digitalTransmissionEmptyFields() throws Exception {
        ProgrammatoreTrasmissioneDigit s = App.tile(menu, 6);
        s.porta1.setText("");
        App.tap(s.salva);
        assertEquals(s.getString(R.string.errorePorta), ShadowToast.getTextOfLatestToast());
        s.porta1.setText("5000");
        s.textNumPeriodico.setText("");
        // From a cleared periodic interval, add2 lands on 5.
        s.add2.performClick();
        assertEquals("5", s.textNumPeriodico.getText().toString());
        s.textTentativi.setText("");
        // Attempts are saved empty and read back as 0, while the interval keeps the 5 that add2
        // set.
        App.tap(s.salva);
        assertEquals(0, ConnectionThread.datiprog.TrasmDigit.getTentativiChiamateDati());
        assertEquals(5, ConnectionThread.datiprog.TrasmDigit.getIntervalloTestPeriodico());
    }

    @Test
    public void eventReport() throws Exception {
        ProgrammatoreTrasmissioneDigit t = App.tile(menu, 6);
        // Tapping the report layout starts the event report screen, and App.next returns it.
        t.reportEventiLayout.performClick();
        ProgrammatoreReportEventiActivity s = App.next(t);
        assertTrue(box(s, 0, R.id.checkBox).isChecked());
        assertFalse(box(s, 4, R.id.checkBox).isChecked());
        // Ticks the alarm box of row 4, which is stored at input index 4 of the alarm codes.
        box(s, 4, R.id.checkBox).performClick();
        // insBtn switches the list to the arming rows.
        s.insBtn.performClick();
        // total arming and the one arming output
        assertEquals(2, s.ListView.getCount());
        assertTrue(box(s, 1, R.id.checkBox2).isChecked());
        // Unticks the restore box of the second arming row, which is stored at InsArea index 4.
        box(s, 1, R.id.checkBox2).performClick();
        s.altroBtn.performClick();
        // After altroBtn, row 0's alarm box is still ticked, so switching lists keeps the earlier
        // edits.
        assertTrue(box(s, 0, R.id.checkBox).isChecked());
        DatiProg p = program(s.salva);
        assertTrue(p.TrasmDigit.getCodiciAllarme().getAllarmeIngresso()[4]);
        assertFalse(p.TrasmDigit.getCodiciRipristino().getInsArea()[4]);
        assertTrue(p.TrasmDigit.getCodiciAllarme().getInsArea()[4]);
    }

    /** A check box (alarm or restore column) of a report row. */
    static CheckBox box(ProgrammatoreReportEventiActivity s, int row, int id) {
        // Idles the main looper so the ListView lays out its rows; before that, getChildAt returns
        // null for rows not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return s.ListView.getChildAt(row).findViewById(id);
    }

    @Test
    public void inputsAndOutputs() throws Exception {
        ProgrammatoreIO s = App.tile(menu, 5);
        assertEquals("Ingresso 1", App.text(row(s, 0), R.id.text_title));
        // Opening row 5's editor inserts its child row at flat position 6, which holds that
        // output's fields.
        row(s, 5).findViewById(R.id.editBtn).performClick();
        View out = row(s, 6);
        assertEquals(1, ((Spinner) out.findViewById(R.id.spinner3)).getSelectedItemPosition());
        EditText durata = out.findViewById(R.id.textDurata);
        assertEquals("5", durata.getText().toString());
        // 300 is clamped as it is typed to 255.
        durata.setText("300");
        assertEquals("255", durata.getText().toString());
        durata.setText("20");
        ((EditText) out.findViewById(R.id.edittextOn)).setText("ON2X");
        App.tap(out.findViewById(R.id.salva));
        // Opening row 0's editor moves the single open child to flat position 1, which is where
        // the title and radio_na below are found.
        row(s, 0).findViewById(R.id.editBtn).performClick();
        ((EditText) row(s, 0).findViewById(R.id.text_title)).setText("Porta");
        ((RadioButton) row(s, 1).findViewById(R.id.radio_na)).setChecked(true);
        // The salva of row 1 both saves the open input and starts programming through program().
        DatiProg p = program(row(s, 1).findViewById(R.id.salva));
        assertEquals("Porta", p.IO.get(0).getLabel());
        // radio_na is saved as line termination 2.
        assertEquals(2, p.IO.get(0).getTermLinea());
        assertEquals(20, p.IO.get(5).getDurImp());
        assertEquals("ON2X", p.IO.get(5).getSmsCodAtt());
    }

    @Test
    public void outputEmptyDuration() throws Exception {
        ProgrammatoreIO s = App.tile(menu, 5);
        row(s, 5).findViewById(R.id.editBtn).performClick();
        EditText durata = row(s, 6).findViewById(R.id.textDurata);
        durata.setText("");
        // From an empty duration, add gives 2, so an empty duration counts as 1 before the step.
        row(s, 6).findViewById(R.id.add).performClick();
        assertEquals("2", durata.getText().toString());
        durata.setText("");
        // Saved empty, the duration reads back 1.
        App.tap(row(s, 6).findViewById(R.id.salva));
        assertEquals(1, ConnectionThread.datiprog.IO.get(5).getDurImp());
    }

    @Test
    public void allLinesOutputsThenOneInputAgain() throws Exception {
        ProgrammatoreIO s = App.tile(menu, 5);
        // stack_row starts selection; check boxes on rows 0 to 3 and conferma then turn the lines
        // into outputs, as the next comment describes.
        row(s, 5).findViewById(R.id.stack_row).performClick();
        for (int g = 0; g < 4; g++)
            row(s, g).findViewById(R.id.checkBox).performClick();
        App.tap(s.conferma);
        // six outputs, shown after a placeholder input row
        assertEquals("Uscita 2", App.text(row(s, 6), R.id.text_title));
        row(s, 6).findViewById(R.id.editBtn).performClick();
        ((EditText) row(s, 7).findViewById(R.id.textDurata)).setText("30");
        App.tap(row(s, 7).findViewById(R.id.salva));
        // Selecting row 1 alone and confirming turns that one line back into an input.
        row(s, 0).findViewById(R.id.stack_row).performClick();
        row(s, 1).findViewById(R.id.checkBox).performClick();
        DatiProg p = program(s.conferma);
        assertEquals(0, p.IO.get(0).getOpMode());
        assertEquals("ON2", p.IO.get(1).getSmsCodAtt());
        assertEquals(30, p.IO.get(5).getDurImp());
    }

    /** The list's row at a flat position (groups and the one open child), once laid out. */
    static View row(ProgrammatoreIO s, int flat) {
        // Idles so the expandable list has laid out its groups and open child before the flat
        // index is read.
        shadowOf(Looper.getMainLooper()).idle();
        return s.expandableListView.getChildAt(flat);
    }
}
