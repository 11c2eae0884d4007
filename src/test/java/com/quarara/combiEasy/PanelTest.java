package com.quarara.combiEasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiProg;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/** Issue 9: the panel's programming read and written through the cloud relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    static final Path IMAGE = Paths.get("target/panel.bin");

    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    /** The other test classes read the stand-in's image as it is kept in stubs/. */
    @AfterClass
    public static void restoreImage() throws Exception {
        Files.copy(Paths.get("stubs/data/panel.bin"), IMAGE, StandardCopyOption.REPLACE_EXISTING);
    }

    /** A tap as these buttons take it: down, up, then the 150 ms press animation. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps a programmer's button and returns the message of the dialog that ends the job. */
    static String run(ProgrammatoreActivity prog, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(prog.findViewById(button));
        App.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** The programmer row of the plant G300012345 and its login dialog, filled in and sent. */
    static Dialog programmerLogin(MonitorImpianti list, String password, String code) {
        ExpandableListView plants = list.expandableListView;
        int group = MonitorTest.groups(list).indexOf("Casa Bianchi");
        plants.expandGroup(group);
        plants.performItemClick(plants.getExpandableListAdapter().getChildView(group, 0, false, null, plants), group + 1, 0);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("tecnico", ((EditText) login.findViewById(R.id.username)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.tecnico)).setText(code);
        login.findViewById(R.id.procedi).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String refused(MonitorImpianti list, String password, String code) {
        Dialog progress = programmerLogin(list, password, code);
        App.waitFor(() -> progress.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
        return ((TextView) progress.findViewById(R.id.message)).getText().toString();
    }

    static ProgrammatoreActivity programmer() {
        MonitorImpianti list = MonitorTest.plantList();
        programmerLogin(list, "Qwerty~1", "123456");
        return App.next(list);
    }

    @Test
    public void plantListReadsThePanelIntoTheProgrammer() {
        ProgrammatoreActivity prog = programmer();
        assertEquals("G300012345", ((TextView) prog.findViewById(R.id.seriale)).getText().toString());
        assertEquals("Combi 16", ((TextView) prog.findViewById(R.id.dispositivo)).getText().toString());
        assertEquals(9, ((GridView) prog.findViewById(R.id.gridview)).getAdapter().getCount());
        DatiProg dati = ConnectionThread.datiprog;
        assertEquals("123456", dati.codInst);
        assertEquals("3331234567", dati.NumTelU[0].getNumTel());
        assertEquals("Notte", dati.ProgOrario[0].getLabel());
        assertEquals("panel-cloud.example", dati.ProgTrasmIP.getCloudEndPoint()[0].getIndirizzoIP());
    }

    @Test
    public void wrongPasswordOrTechnicianCodeGivesItsMessage() {
        MonitorImpianti list = MonitorTest.plantList();
        assertEquals(list.getString(R.string.codiciErrati), refused(list, "Qwerty~1", "999999"));
        assertEquals(list.getString(R.string.cloudNotConn), refused(list, "Qwerty~2", "123456"));
    }

    @Test
    public void programmaWritesAChangedValueAndLeggiReadsItBack() throws Exception {
        ProgrammatoreActivity prog = programmer();
        MonitorTest.click(prog.findViewById(R.id.gridview), 6);
        ProgrammatoreTrasmissioneDigit screen = App.next(prog);
        ((EditText) screen.findViewById(R.id.textCodice)).setText("12AB3F");
        ((EditText) screen.findViewById(R.id.textNumRem1)).setText("0039055123456789");
        tap(screen.findViewById(R.id.salva));
        screen.findViewById(R.id.back).performClick();

        assertEquals(prog.getString(R.string.progSuccess), run(prog, R.id.programma));
        byte[] image = Files.readAllBytes(IMAGE);
        assertArrayEquals(new byte[]{0x12, (byte) 0xAB, 0x3F}, Arrays.copyOfRange(image, 2800, 2803));
        assertEquals("0039055123456789", new String(image, 2870, 16));
        assertEquals(prog.getString(R.string.readSuccess), run(prog, R.id.leggi));
        assertEquals("12AB3F", ConnectionThread.datiprog.TrasmDigit.getCodicePeriferica());
        assertEquals("0039055123456789", ConnectionThread.datiprog.TrasmDigit.getNumTelIntRm()[0]);
    }

    @Test
    public void readWriteReadKeepsEveryField() throws Exception {
        byte[] image = Files.readAllBytes(IMAGE);
        ProgrammatoreActivity prog = App.readPanel();
        assertEquals(prog.getString(R.string.progSuccess), run(prog, R.id.programma));
        assertArrayEquals(image, Files.readAllBytes(IMAGE));
        assertEquals(prog.getString(R.string.readSuccess), run(prog, R.id.leggi));
        ConnectionThread.datiprog.serialize();
        assertArrayEquals(Arrays.copyOfRange(image, 10, image.length),
                Arrays.copyOfRange(ConnectionThread.datiprog.bufferProg, 10, image.length));
    }

    @Test
    public void cloudPortAbove127InItsLowByteReadsBack() {
        ProgrammatoreActivity prog = App.readPanel();
        ConnectionThread.datiprog.ProgTrasmIP.getCloudEndPoint()[0].setPorta(8080);
        assertEquals(prog.getString(R.string.progSuccess), run(prog, R.id.programma));
        assertEquals(prog.getString(R.string.readSuccess), run(prog, R.id.leggi));
        assertEquals(8080, (int) ConnectionThread.datiprog.ProgTrasmIP.getCloudEndPoint()[0].getPorta());
    }
}
