package com.quarara.combiEasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.quarara.combiEasy.network.ConnectionThread;
import com.quarara.combiEasy.programmazione.DatiProg;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Issue 9: the panel's programming read and written through the cloud relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    /** The programmer row of the plant G300012345 tapped: its login dialog. */
    static Dialog programmerDialog(MonitorImpianti list) {
        ExpandableListView plants = list.expandableListView;
        int group = MonitorTest.groups(list).indexOf("Casa Bianchi");
        plants.expandGroup(group);
        plants.performItemClick(plants.getExpandableListAdapter().getChildView(group, 0, false, null, plants), group + 1, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** The programmer row of the plant G300012345 and its login dialog, filled in and sent. */
    static Dialog programmerLogin(MonitorImpianti list, String password, String code) {
        Dialog login = programmerDialog(list);
        assertEquals("tecnico", ((EditText) login.findViewById(R.id.username)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.tecnico)).setText(code);
        login.findViewById(R.id.procedi).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String refused(MonitorImpianti list, String password, String code) {
        Dialog progress = programmerLogin(list, password, code);
        App.waitFor(() -> progress.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
        return App.text(progress.getWindow().getDecorView(), R.id.message);
    }

    static ProgrammatoreActivity programmer() {
        MonitorImpianti list = MonitorTest.plantList();
        programmerLogin(list, "Qwerty~1", "123456");
        return App.next(list);
    }

    @Test
    public void plantListReadsThePanelIntoTheProgrammer() {
        ProgrammatoreActivity prog = programmer();
        assertEquals("G300012345", App.text(prog, R.id.seriale));
        assertEquals("Combi 16", App.text(prog, R.id.dispositivo));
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
    public void closedLoginDialogLeavesTheSearchWorking() {
        MonitorImpianti list = MonitorTest.plantList();
        programmerDialog(list).findViewById(R.id.close).performClick();
        App.idle();
        list.searchText.setText("casa");
        assertEquals(List.of("Casa Bianchi"), MonitorTest.groups(list));
    }

    @Test
    public void readWriteReadKeepsEveryField() throws Exception {
        ProgrammatoreActivity prog = App.readPanel();
        byte[] image = Files.readAllBytes(App.IMAGE);
        assertArrayEquals(image, App.programma(prog));
        assertEquals(prog.getString(R.string.readSuccess), App.job(prog, R.id.leggi));
        ConnectionThread.datiprog.serialize();
        assertArrayEquals(Arrays.copyOfRange(image, 10, image.length),
                Arrays.copyOfRange(ConnectionThread.datiprog.bufferProg, 10, image.length));
    }
}
