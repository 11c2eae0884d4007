/*
 * Robolectric tests for the programmer's memory screens: phone numbers, user codes, SMS texts and
 * time programs with holidays. Before each test a fresh panel read provides the menu; App.tile
 * opens a screen by tile index, and the helpers tap slots and buttons, idling the looper after
 * each tap. App.programma then writes to the panel and returns the memory image, whose fixed-size
 * fields are checked at computed offsets. The qualifiers fix the screen size so that lists and the
 * slot strip lay out their rows. Real spinner selection is switched on for the whole class and off
 * after it.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarara.combiEasy.Fragment.memorie_view;
import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiFestivita;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Phone numbers, user codes, SMS texts and time programs: edited on their screens, written by "programma". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProgrammerMemoriesTest {

    /**
     * Replaced before each test by a fresh read, so edits never carry over between tests.
     */
    ProgrammatoreActivity menu;

    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
        // a spinner tells its listener of a selection on layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinners() {
        // Cleared so that test classes run later in the same JVM keep the default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void read() throws Exception {
        menu = App.readPanel();
    }

    /**
     * Clicks, then idles so that work posted by the click is done before the next step.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        App.idle();
    }

    /** Taps the strip's icon of a slot. */
    static void slot(Activity a, int i) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the strip
        // scrolls and idles first.
        RecyclerView strip = a.findViewById(R.id.ListView);
        strip.scrollToPosition(i);
        App.idle();
        strip.findViewHolderForAdapterPosition(i).itemView.performClick();
        App.idle();
    }

    static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * The expected field is the text's bytes followed by 0xFF padding up to size; for example,
     * ("Prog2", 10) gives 5 text bytes then 5 bytes of 0xFF, and "" gives all 0xFF.
     */
    static byte[] field(String s, int size) {
        byte[] b = new byte[size];
        Arrays.fill(b, (byte) 0xFF);
        System.arraycopy(s.getBytes(), 0, b, 0, s.length());
        return b;
    }

    /**
     * Compares only the slice of the image starting at off that is as long as expected.
     */
    static void assertBytes(byte[] expected, byte[] image, int off) {
        assertArrayEquals(expected, Arrays.copyOfRange(image, off, off + expected.length));
    }

    @Test
    public void phoneNumbersAddedAndRemoved() throws Exception {
        // Tile 2 opens the phone number screen, whose first slot already holds a number from the
        // read.
        ProgrammatoreNumeriTelefonici s = App.tile(menu, 2);
        assertEquals("3331234567", ((EditText) s.findViewById(R.id.memoriaTitle)).getText().toString());
        for (int i = 2; i < 4; i++) {
            slot(s, i);
            click(s, R.id.addBtn);
            text(s, R.id.memoriaTitle, "34700000" + i);
            click(s, R.id.checkBoxSmsIng2);
            click(s, R.id.checkBoxIng3);
            click(s, R.id.checkBoxMemIng1);
            App.tap(s.findViewById(R.id.edit));
        }
        // Cancelling an existing slot removes its number, so slot 1's field at 10 + 1 * 20 = 30
        // reads as empty.
        slot(s, 1);
        App.tap(s.findViewById(R.id.annulla));
        byte[] image = App.programma(menu);
        assertBytes(field("", 16), image, 30);
        for (int i = 2; i < 4; i++) {
            // Records are 20 bytes long: slot 2's number is at 50 and its four flag bytes at 66,
            // and slot 3's at 70 and 86.
            assertBytes(field("34700000" + i, 16), image, 10 + i * 20);
            assertBytes(new byte[]{2, 0, 4, 2}, image, 26 + i * 20);
        }
    }

    @Test
    public void userCodesAddedAndRepeatRefused() throws Exception {
        // Tile 7 opens the user code screen.
        ProgrammatoreCodici s = App.tile(menu, 7);
        assertEquals("Mario", ((EditText) s.findViewById(R.id.memoriaTitle)).getText().toString());
        String[] codes = {"333333", "444444"};
        for (int i = 2; i < 4; i++) {
            slot(s, i);
            click(s, R.id.addBtn);
            text(s, R.id.memoriaTitle, "Utente" + i);
            // a code that repeats another slot's is cleared
            text(s, R.id.codice, "111111");
            assertEquals("", ((EditText) s.findViewById(R.id.codice)).getText().toString());
            text(s, R.id.codice, codes[i - 2]);
            App.tap(s.findViewById(R.id.edit));
        }
        // Saving shows the paramSaved toast before the write.
        App.tap(s.findViewById(R.id.saveGeneral));
        assertEquals(s.getString(R.string.paramSaved), ShadowToast.getTextOfLatestToast());
        byte[] image = App.programma(menu);
        for (int i = 2; i < 4; i++) {
            // Records are 17 bytes long: slot 2's label starts at 718 and its code at 729, 11
            // bytes after the label.
            assertBytes(field("Utente" + i, 10), image, 684 + i * 17);
            assertBytes(field(codes[i - 2], 6), image, 695 + i * 17);
        }
    }

    /** Rotation: the system re-creates the shown page's fragment, then the screen opens its page afresh. */
    @Test
    public void memoryScreensRecreated() throws Exception {
        // tileIntent gives the intent that tile 2 would start; recreate then simulates rotation in
        // the list, edit and slot states.
        ActivityController<ProgrammatoreNumeriTelefonici> numeri = Robolectric.buildActivity(ProgrammatoreNumeriTelefonici.class, App.tileIntent(menu, 2)).setup();
        numeri.recreate();
        App.tap(numeri.get().findViewById(R.id.edit));
        numeri.recreate();
        slot(numeri.get(), 2);
        numeri.recreate();
        App.idle();
        assertTrue(numeri.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof memorie_view);
        ActivityController<ProgrammatoreCodici> codici = Robolectric.buildActivity(ProgrammatoreCodici.class, App.tileIntent(menu, 7)).setup();
        codici.recreate();
        App.idle();
        // After recreation the code screen shows the first slot's code again.
        assertEquals("111111", ((EditText) codici.get().findViewById(R.id.codice)).getText().toString());
        ActivityController<ProgrammatoreOrario> orario = Robolectric.buildActivity(ProgrammatoreOrario.class, App.tileIntent(menu, 8)).setup();
        orario.recreate();
        click(orario.get(), R.id.edit);
        orario.recreate();
        App.idle();
        assertEquals("Notte", ((EditText) orario.get().findViewById(R.id.memoriaTitle)).getText().toString());
    }

    @Test
    public void smsTextsSaved() throws Exception {
        ProgrammatoreSMS s = App.tile(menu, 3);
        ListView list = s.findViewById(R.id.ListView);
        EditText first = list.getChildAt(0).findViewById(R.id.text_title);
        assertEquals("Allarme ingresso 1", first.getText().toString());
        first.setText("Furto garage");
        ((EditText) list.getChildAt(1).findViewById(R.id.text_title)).setText("");
        // 120 characters, which the save cuts to 100 as the next assertions show.
        char[] tooLong = new char[120];
        Arrays.fill(tooLong, 'x');
        ((EditText) list.getChildAt(2).findViewById(R.id.text_title)).setText(new String(tooLong));
        click(s, R.id.salva);
        assertEquals(s.getString(R.string.paramSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(100, ConnectionThread.datiprog.SMS[2].length());
        byte[] image = App.programma(menu);
        assertBytes(field("Furto garage", 100), image, 1272);
        // The text cleared on the second row is written as 100 bytes of 0xFF; each text takes 100
        // bytes, since 1272 + 100 = 1372.
        assertBytes(field("", 100), image, 1372);
    }

    @Test
    public void timeProgramsWithHolidaySaved() throws Exception {
        // Tile 8 opens the time programs, whose first slot comes from the read.
        ProgrammatoreOrario s = App.tile(menu, 8);
        assertEquals("Notte", ((EditText) s.findViewById(R.id.memoriaTitle)).getText().toString());
        for (int i = 2; i < 4; i++) {
            slot(s, i);
            click(s, R.id.addBtn);
            text(s, R.id.memoriaTitle, "Prog" + i);
            // Slot 2 gets one day and slot 3 another, which makes their first stored bytes differ.
            click(s, i == 2 ? R.id.lun : R.id.sab);
            ListView bands = s.findViewById(R.id.listView);
            bands.getChildAt(0).findViewById(R.id.oraAttivazione).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Gives 7:47 for slot 2 and 7:48 for slot 3, the 7 and 47 or 48 seen in the expected
            // bytes.
            picker.updateTime(7, 45 + i);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((Spinner) bands.getChildAt(0).findViewById(R.id.spinner1)).setSelection(2);
            App.idle();
            // The first tap switches the list to holiday rows and the second switches back.
            click(s, R.id.setFestiviLayout);
            ((CheckBox) bands.getChildAt(i - 2).findViewById(R.id.checkBox)).setChecked(true);
            // Holiday records are 14 bytes long from 2142, so row 2's label is at 2142 + 28.
            if (i == 2) ((EditText) bands.getChildAt(2).findViewById(R.id.text_title)).setText("Patrono");
            click(s, R.id.setFestiviLayout);
            click(s, R.id.edit);
        }
        // a holiday with no dates, as a blank slot of the panel reads
        ConnectionThread.datiprog.Festivita[15] = new DatiFestivita();
        byte[] image = App.programma(menu);
        // Program records are 45 bytes apart, so slot 2 is at 1872 + 90 and slot 3 at 1872 + 135.
        assertBytes(field("Prog2", 10), image, 1872 + 90);
        assertBytes(new byte[]{(byte) 0x81, 7, 47, 2}, image, 1872 + 100);
        assertBytes(new byte[]{1, 0}, image, 1872 + 133);
        assertBytes(field("Prog3", 10), image, 1872 + 135);
        assertBytes(new byte[]{(byte) 0xA0, 7, 48, 2}, image, 1872 + 145);
        assertBytes(new byte[]{2, 0}, image, 1872 + 178);
        assertBytes(field("Patrono", 10), image, 2142 + 28);
        // The blank holiday 15 is at 2142 + 210 and its bytes at + 10 are all 0xFF.
        assertBytes(new byte[]{-1, -1, -1, -1}, image, 2142 + 15 * 14 + 10);
    }

    @Test
    public void holidayRowLeftAsItWasWhenPressCancelled() throws Exception {
        ProgrammatoreOrario s = App.tile(menu, 8);
        click(s, R.id.edit);
        click(s, R.id.setFestiviLayout);
        ListView bands = s.findViewById(R.id.listView);
        View add = bands.getChildAt(0).findViewById(R.id.add_row);
        long t = SystemClock.uptimeMillis();
        // A press that is cancelled instead of released must leave the row as it was.
        add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // a scroll of the list takes the gesture
        add.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        App.idle();
        // The extra row stays hidden and the press scale returns to 1.
        assertEquals(View.GONE, bands.getChildAt(0).findViewById(R.id.stack_row).getVisibility());
        assertEquals(1f, add.getScaleX(), 0f);
    }

    @Test
    public void phoneNumberTooLongRefused() throws Exception {
        ProgrammatoreNumeriTelefonici s = App.tile(menu, 2);
        // Slot 4 starts empty, and it must stay empty after a refused number.
        slot(s, 4);
        click(s, R.id.addBtn);
        text(s, R.id.memoriaTitle, "3470000000000000");
        App.tap(s.findViewById(R.id.edit));
        assertEquals(s.getString(R.string.numberNotvalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", ConnectionThread.datiprog.NumTelU[4].getNumTel());
    }

    @Test
    public void timeProgramEditCancelledThenRemoved() throws Exception {
        ProgrammatoreOrario s = App.tile(menu, 8);
        EditText label = s.findViewById(R.id.memoriaTitle);
        click(s, R.id.edit);
        label.setText("Giorno");
        click(s, R.id.lun);
        // The first cancel restores the label and the weekday from the stored program.
        click(s, R.id.annulla);
        assertEquals("Notte", label.getText().toString());
        assertTrue(ConnectionThread.datiprog.ProgOrario[0].getGiorniSett()[0]);
        // A second cancel, outside editing, removes the program: it is switched off, its label
        // cleared and the prompt shows addProg.
        click(s, R.id.annulla);
        assertFalse(ConnectionThread.datiprog.ProgOrario[0].getProgOn());
        assertEquals("", label.getText().toString());
        assertEquals(s.getString(R.string.addProg), ((TextView) s.findViewById(R.id.testo)).getText().toString());
    }
}
