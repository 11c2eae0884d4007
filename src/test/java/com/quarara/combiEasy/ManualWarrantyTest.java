/*
 * Tests for the manual lookup screen and the warranty list reached from main-menu tiles, including
 * barcode scans through BarcodeActivity fed with a generated CODE_39 picture. menu logs in, checks
 * that the tile's intent targets the expected class and builds that activity under a controller,
 * so a test can pause and resume it around a scan. After each search or add click the tests wait
 * for the progress view to become GONE, because the lookups finish asynchronously. dialog reads
 * and dismisses the latest dialog, so each call consumes the message the previous step showed.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Manuals by code, barcode scanning, warranty serials, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ManualWarrantyTest {

    /**
     * Runs once, so all tests in the class share the same servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    /** Logs in and taps the main menu's item, which must open cls; the menu pauses behind it. */
    static <T extends Activity> ActivityController<T> menu(Class<T> cls, String user, String pass, int item) {
        // App.tileIntent gives the intent the tile starts; the activity is built here with
        // Robolectric.buildActivity so the caller keeps its controller.
        Intent intent = App.tileIntent(App.login(user, pass), item);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static void search(ManualActivity m, String code) {
        m.searchText.setText(code);
        m.search.performClick();
        // Completion is taken as progress being GONE; a search that never shows progress passes
        // straight through.
        App.waitFor(() -> m.progress.getVisibility() == View.GONE);
    }

    /** The message of the dialog on show, which is then closed. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog is the last dialog created, which may be an old one; requiring it to be
        // showing ties it to the current step.
        assertTrue(d.isShowing());
        d.dismiss();
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    /** Taps a result card and returns the URL it opens. */
    static String opened(Activity a, View v) {
        App.tap(v);
        Intent view = shadowOf(a).getNextStartedActivity();
        // Each card must start an ACTION_VIEW intent, whose data string is the URL returned.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /**
     * Opens the scanner the screen started, with a CODE_39 picture of value in front of the
     * camera, and closes the preview once the frame is handled.
     */
    static BarcodeActivity scan(Activity from, String value) throws Exception {
        // A width of 0 leaves the encoder its minimum width; the height is 80 pixels.
        BitMatrix bits = new Code39Writer().encode(value, BarcodeFormat.CODE_39, 0, 80);
        BufferedImage picture = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bits.getWidth(); x++)
            for (int y = 0; y < bits.getHeight(); y++)
                picture.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
        // The file is named after the value, for example target/12.345.png.
        File file = new File("target/" + value + ".png");
        ImageIO.write(picture, "png", file);
        // The system property standin.camera.image carries the picture's path for the scanner's
        // camera.
        System.setProperty("standin.camera.image", file.getPath());
        shadowOf((Application) App.context()).grantPermissions(Manifest.permission.CAMERA);
        // Opens the scanner intent that the screen's barcode button started.
        BarcodeActivity scanner = App.open(shadowOf(from).getNextStartedActivity());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(scanner.cameraPreview).getFakeSurfaceHolder();
        // The callbacks are copied into an array first, so a callback that adds or removes holders
        // during the call does not disturb the loop.
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
            c.surfaceCreated(holder);
        // Destroying the surface after creating it closes the preview once the frame has been
        // handled.
        for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
            c.surfaceDestroyed(holder);
        return scanner;
    }

    @Test
    public void manualFoundShowsAndOpens() {
        // For the company account the manual screen is tile 2.
        ManualActivity m = menu(ManualActivity.class, "tecnico", "Qwerty~1", 2).get();
        search(m, "12.345");
        App.waitFor(() -> m.hidden_layout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, m.manualView.getVisibility());
        assertEquals(1f, m.manualView.getAlpha(), 0);
        assertEquals(View.GONE, m.infoView.getVisibility());
        // Only the part up to "time=" is fixed; a second click must add no further "?" after it.
        String pdf = "https://www.vendor.example/public/File/manuali/tec/PDF/12345.pdf?time=";
        // The dotted code "12.345" appears without its dot, as 12345, in both the PDF and the
        // tutorial URL.
        assertTrue(opened(m, m.manualView).startsWith(pdf));
        assertFalse(opened(m, m.manualView).substring(pdf.length()).contains("?"));
        assertEquals("https://www.vendor.example/public/File/manuali/tec/tutorial/12345.html", opened(m, m.tutoView));
        // A lower-case serial is shown upper-cased, with the product code and software version
        // taken from the reply.
        search(m, "g300012345");
        assertEquals(View.VISIBLE, m.infoView.getVisibility());
        assertEquals("G300012345", m.matricola.getText().toString());
        assertEquals("12.350", m.cod_prod.getText().toString());
        assertEquals("2.1.4", m.vsw.getText().toString());
        // no software version: the reply's last subfield is empty
        search(m, "G300012346");
        assertEquals("04", m.mese.getText().toString());
        assertEquals("", m.vsw.getText().toString());
    }

    @Test
    public void manualUnknownOrShortCode() {
        // before the first login no account type is stored
        App.open(new Intent(App.context(), ManualActivity.class));
        ManualActivity m = menu(ManualActivity.class, "tecnico", "Qwerty~1", 2).get();
        // The five-character code "12.34" raises no dialog at all.
        search(m, "12.34");
        assertNull(ShadowDialog.getLatestDialog());
        // An unknown code shows check_code and keeps the manual card hidden.
        search(m, "99.999");
        assertEquals(m.getString(R.string.check_code), dialog());
        assertEquals(View.GONE, m.manualView.getVisibility());
        search(m, "12.346");
        assertEquals(m.getString(R.string.check_code), dialog());
    }

    @Test
    public void privatoScansIntoManual() throws Exception {
        // For this account the manual is tile 0, and a private_manual notice shows on open.
        ActivityController<ManualActivity> c = menu(ManualActivity.class, "mario~rossi", "mario?99", 0);
        ManualActivity m = c.get();
        assertEquals(m.getString(R.string.private_manual), dialog());
        assertEquals(m.getString(R.string.label_manual_privato), m.label_main.getText().toString());
        search(m, "G300012345");
        // A serial search is refused here with code_reserved.
        assertEquals(m.getString(R.string.code_reserved), dialog());
        // Each click starts one scanner intent, one for each of the two scan calls below.
        m.barcodeBtn.performClick();
        c.pause();
        // the filtered scanner takes only NN.NNN
        m.barcodeBtn.performClick();
        BarcodeActivity scanner = scan(m, "A100000003");
        assertFalse(scanner.isFinishing());
        // The rejected code leaves the scanner open and the static barcodeString null.
        assertNull(ManualActivity.barcodeString);
        scanner = scan(m, "12.345");
        App.waitFor(scanner::isFinishing);
        // An accepted scan vibrates for 150 ms.
        assertEquals(150, shadowOf(m.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        // On resume the manual screen takes the scanned code and searches it.
        c.resume();
        App.waitFor(() -> m.hidden_layout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, m.manualView.getVisibility());
        // After the field is cleared, a pause and resume must leave it empty, so the scanned code
        // is not applied a second time.
        m.searchText.setText("");
        c.pause().resume();
        assertEquals("", m.searchText.getText().toString());
    }

    @Test
    public void warrantyRegistersScannedSerial() throws Exception {
        // For the company account the warranty screen is tile 4.
        ActivityController<GaranziaActivity> c = menu(GaranziaActivity.class, "tecnico", "Qwerty~1", 4);
        GaranziaActivity g = c.get();
        App.waitFor(() -> g.progress.getVisibility() == View.GONE);
        // n is the list size after the first load; each registration must add exactly one.
        int n = g.list.size();
        g.barcodeBtn.performClick();
        c.pause();
        // unfiltered, a code must be longer than 6 characters
        g.barcodeBtn.performClick();
        // "12.345" has only 6 characters, so the scanner stays open; "A100000003" is accepted and
        // closes it.
        assertFalse(scan(g, "12.345").isFinishing());
        App.waitFor(scan(g, "A100000003")::isFinishing);
        c.resume();
        App.waitFor(() -> g.list.size() == n + 1);
        // The header shows the gar_active label, ": " and the new count n + 1.
        assertEquals(g.getString(R.string.gar_active) + ": " + (n + 1), g.tableHeader.getText().toString());
        g.searchText.setText("");
        c.pause().resume();
        assertEquals("", g.searchText.getText().toString());
    }

    @Test
    public void warrantyTypedSerialThenAgain() {
        GaranziaActivity g = menu(GaranziaActivity.class, "tecnico", "Qwerty~1", 4).get();
        App.waitFor(() -> g.progress.getVisibility() == View.GONE);
        int n = g.list.size();
        // The typed lower-case serial is accepted; the new row sits at index n, with the product
        // description in column 2.
        g.searchText.setText("a100000004");
        g.add.performClick();
        App.waitFor(() -> g.progress.getVisibility() == View.GONE);
        assertEquals(n + 1, g.listView.getAdapter().getCount());
        assertEquals("Batteria 12V 7Ah", g.list.get(n)[2]);
        // Adding the same serial again is refused with gar_alreadySet.
        g.add.performClick();
        App.waitFor(() -> g.progress.getVisibility() == View.GONE);
        assertEquals(g.getString(R.string.gar_alreadySet), dialog());
        // An unknown serial is refused with gar_notValid, and the list stays at n + 1.
        g.searchText.setText("Z999");
        g.add.performClick();
        App.waitFor(() -> g.progress.getVisibility() == View.GONE);
        assertEquals(g.getString(R.string.gar_notValid), dialog());
        assertEquals(n + 1, g.list.size());
    }
}
