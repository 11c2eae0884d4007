/*
 * Robolectric tests for the panel programmer, reached from the plant list through a login dialog
 * and driven by ProgrammatoreActivity buttons that start ConnectionThread jobs. A successful read
 * leaves its result in the static ConnectionThread.datiprog. App.programma writes the data back
 * and returns the panel's memory image, which the tests compare with the App.IMAGE file. The
 * system property standin.panel.fault makes the panel misbehave for a single job; it is cleared in
 * a finally block after each job. MonitorImpianti.connessioneProgrammatore is static and is
 * replaced or nulled by some tests. One test checks Critto frame encryption on its own.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.network.Critto;
import com.quarara.combiEasy.programmazione.DatiProg;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The panel's programming read and written through the cloud relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class, before its first test.
        App.servers();
    }

    /** The programmer row of the plant G300012345 tapped: its login dialog. */
    static Dialog programmerDialog(MonitorImpianti list) {
        // groups gives the labels in display order, and the same index is used to expand the group
        // and to compute its flat position.
        ExpandableListView plants = list.expandableListView;
        int group = MonitorTest.groups(list).indexOf("Casa Bianchi");
        plants.expandGroup(group);
        // With the groups before it collapsed, a group at index g sits at flat position g and its
        // first child at g + 1; child 0 is the programmer row.
        plants.performItemClick(plants.getExpandableListAdapter().getChildView(group, 0, false, null, plants), group + 1, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** The programmer row of the plant G300012345 and its login dialog, filled in and sent. */
    static Dialog programmerLogin(MonitorImpianti list, String password, String code) {
        Dialog login = programmerDialog(list);
        // The username comes prefilled, so only the password and technician code are typed.
        assertEquals("tecnico", ((EditText) login.findViewById(R.id.username)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.tecnico)).setText(code);
        // Sending the form replaces the login with a progress dialog, which becomes the latest
        // dialog.
        login.findViewById(R.id.procedi).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until the progress dialog shows its OK button, which marks that the job ended, then
     * returns the message it ended on.
     */
    static String refused(MonitorImpianti list, String password, String code) {
        Dialog progress = programmerLogin(list, password, code);
        App.waitFor(() -> progress.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
        return App.text(progress.getWindow().getDecorView(), R.id.message);
    }

    static ProgrammatoreActivity programmer() {
        MonitorImpianti list = MonitorTest.plantList();
        // The password and code that the panel accepts; App.next returns the programmer screen
        // that the successful login starts.
        programmerLogin(list, "Qwerty~1", "123456");
        return App.next(list);
    }

    @Test
    public void plantListReadsThePanelIntoTheProgrammer() {
        ProgrammatoreActivity prog = programmer();
        assertEquals("G300012345", App.text(prog, R.id.seriale));
        assertEquals("Combi 16", App.text(prog, R.id.dispositivo));
        assertEquals(9, ((GridView) prog.findViewById(R.id.gridview)).getAdapter().getCount());
        // The read leaves its decoded fields in this static object, which is shared by every
        // screen of the programmer.
        DatiProg dati = ConnectionThread.datiprog;
        assertEquals("123456", dati.codInst);
        assertEquals("3331234567", dati.NumTelU[0].getNumTel());
        assertEquals("Notte", dati.ProgOrario[0].getLabel());
        assertEquals("panel-cloud.example", dati.ProgTrasmIP.getCloudEndPoint()[0].getIndirizzoIP());
    }

    @Test
    public void wrongPasswordOrTechnicianCodeGivesItsMessage() {
        MonitorImpianti list = MonitorTest.plantList();
        // A wrong technician code and a wrong password end on different messages, codiciErrati and
        // cloudNotConn.
        assertEquals(list.getString(R.string.codiciErrati), refused(list, "Qwerty~1", "999999"));
        assertEquals(list.getString(R.string.cloudNotConn), refused(list, "Qwerty~2", "123456"));
    }

    @Test
    public void closedLoginDialogLeavesTheSearchWorking() {
        MonitorImpianti list = MonitorTest.plantList();
        programmerDialog(list).findViewById(R.id.close).performClick();
        // Lets the dialog's dismissal run before the search text is set.
        App.idle();
        list.searchText.setText("casa");
        // The lower-case query still matches the label, so the filter ignores case.
        assertEquals(List.of("Casa Bianchi"), MonitorTest.groups(list));
    }

    /** A second panel with no holiday, SIM expiry or SMS test time: its read keeps none of the first's. */
    @Test
    public void secondPanelWithNoDatesKeepsNoneOfTheFirst() throws Exception {
        ProgrammatoreActivity prog = App.readPanel();
        byte[] image = Files.readAllBytes(App.IMAGE);
        // Overwrites three ranges of the image with 0xFF before a second read; the end indices are
        // exclusive, so these calls set 4, 1 and 2 bytes.
        Arrays.fill(image, 2152, 2156, (byte) 0xFF);
        Arrays.fill(image, 1255, 1256, (byte) 0xFF);
        Arrays.fill(image, 1259, 1261, (byte) 0xFF);
        Files.write(App.IMAGE, image);
        assertEquals(prog.getString(R.string.readSuccess), App.job(prog, R.id.leggi));
        DatiProg p = ConnectionThread.datiprog;
        // Arrays.asList accepts nulls, so a single assertion checks that all four values are null.
        assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(p.Festivita[0].getDataInizio(), p.Festivita[0].getDataFine(), p.ScadSim, p.OraSmsTest));
    }

    @Test
    public void readWriteReadKeepsEveryField() throws Exception {
        ProgrammatoreActivity prog = App.readPanel();
        byte[] image = Files.readAllBytes(App.IMAGE);
        // Writing right after a read must reproduce the image byte for byte.
        assertArrayEquals(image, App.programma(prog));
        assertEquals(prog.getString(R.string.readSuccess), App.job(prog, R.id.leggi));
        // serialize rebuilds bufferProg from the fields; bytes from index 10 to the end must match
        // the image, and the first 10 are left out of the comparison.
        ConnectionThread.datiprog.serialize();
        assertArrayEquals(Arrays.copyOfRange(image, 10, image.length),
                Arrays.copyOfRange(ConnectionThread.datiprog.bufferProg, 10, image.length));
    }

    /** Taps a programmer's button with the stand-in panel misbehaving: the job ends on the message, progress gone. */
    static void fails(ProgrammatoreActivity prog, String fault, int button, int message) {
        System.setProperty("standin.panel.fault", fault);
        try {
            // Keeping the previous dialog makes the wait require a new dialog, not one left from
            // an earlier job.
            Dialog before = ShadowDialog.getLatestDialog();
            App.tap(prog.findViewById(button));
            App.waitFor(() -> ShadowDialog.getLatestDialog() != before && prog.getString(message)
                    .equals(App.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message)));
            assertEquals(View.GONE, prog.findViewById(R.id.layoutProgress).getVisibility());
        } finally {
            System.clearProperty("standin.panel.fault");
        }
    }

    @Test
    public void panelFaultsEndTheJobWithAMessage() throws Exception {
        ProgrammatoreActivity prog = App.readPanel();
        byte[] image = Files.readAllBytes(App.IMAGE);
        fails(prog, "short", R.id.leggi, R.string.connDeviceErr);
        fails(prog, "access", R.id.leggi, R.string.datiErr);
        fails(prog, "access", R.id.programma, R.string.datiErr);
        fails(prog, "read", R.id.leggi, R.string.err_conn);
        fails(prog, "write", R.id.programma, R.string.err_conn);
        fails(prog, "end", R.id.programma, R.string.err_conn);
        // No failed write may have changed the stored image.
        assertArrayEquals(image, Files.readAllBytes(App.IMAGE));
        // A connection object with a technician code the panel refuses; with an empty fault the
        // panel behaves normally, so the read fails only on the code.
        MonitorImpianti.connessioneProgrammatore = new ConnectionThread(prog, null,
                "G300012345", "tecnico", "Qwerty~1", "999999");
        fails(prog, "", R.id.leggi, R.string.codiciErrati);
    }

    @Test
    public void writeWithNothingReadIsRefused() {
        // A one-element array lets the anonymous Handler record the message, and -1 means that no
        // message arrived.
        int[] what = {-1};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        // Programming starts with nothing read into datiprog; the handler must then receive what
        // 0.
        new ConnectionThread(App.context(), handler, "G300012345", "tecnico", "Qwerty~1", "123456").startProgramming();
        App.idle();
        assertEquals(0, what[0]);
    }

    @Test
    public void framesAreRandomAndReadBack() {
        Critto critto = new Critto();
        // The key is set directly; the 7-byte payload is encrypted twice into 20-byte buffers.
        critto.TCPPKKey = new int[]{7, 1, 200};
        byte[] payload = {0x30, 1, 0, 0, 0, (byte) 240, (byte) 0xE1};
        byte[] one = new byte[20], two = new byte[20], back = new byte[7];
        critto.CryptData(payload, 7, one);
        critto.CryptData(payload, 7, two);
        // Two encryptions of the same bytes differ, so each frame carries random content;
        // decryption must still return length 7 and the original bytes.
        assertFalse(Arrays.equals(one, two));
        assertEquals(7, critto.decryptData(one, 20, back));
        assertArrayEquals(payload, back);
    }

    @Test
    public void cancelWithNoConnectionObject() {
        Intent intent = new Intent(App.context(), ProgrammatoreActivity.class);
        intent.putExtra("sn", "G300012345");
        // With no connection object, the read button must still start a job that can be cancelled.
        MonitorImpianti.connessioneProgrammatore = null;
        ProgrammatoreActivity prog = App.open(intent);
        App.tap(prog.findViewById(R.id.leggi));
        // the button now reads "annulla" and asks to cancel
        App.tap(prog.findViewById(R.id.leggi));
        // Confirms the cancel, after which the progress layout must be hidden.
        App.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertEquals(View.GONE, prog.findViewById(R.id.layoutProgress).getVisibility());
    }

    @Test
    public void screenLeftDuringAReadShowsNothing() throws Exception {
        ActivityController<ProgrammatoreActivity> screen =
                Robolectric.buildActivity(ProgrammatoreActivity.class, App.readPanel().getIntent()).setup();
        ProgrammatoreActivity prog = screen.get();
        // A new read assigns a new buffer, so the wait below detects it by reference.
        byte[] read = ConnectionThread.datiprog.bufferDati;
        Dialog before = ShadowDialog.getLatestDialog();
        ConnectionThread job = MonitorImpianti.connessioneProgrammatore;
        // the job's first frame waits (write is synchronized) until the screen is gone
        synchronized (job) {
            App.tap(prog.findViewById(R.id.leggi));
            // connected is set before the first frame is written, which blocks here while the lock
            // is held.
            App.waitFor(() -> job.connected);
            prog.onBackPressed();
            prog.onBackPressed();
            // The whole lifecycle ends while the job is still blocked, so its results arrive only
            // after the screen is destroyed.
            screen.pause().stop().destroy();
        }
        App.waitFor(() -> ConnectionThread.datiprog.bufferDati != read);
        // Gives the job time to post its result; App.idle then runs whatever it posted.
        Thread.sleep(1000);
        App.idle();
        // A destroyed screen must open no dialog, so the latest dialog is still the one from
        // before.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
