package com.quarara.combiEasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.quarara.combiEasy.network.ConnectionThread;

import standin.panel.PanelRelay;
import standin.web.VendorServer;

/** Test helper: runs the app as the launcher and Android would, against the stand-ins in stubs/. */
public final class App {

    /** The stand-in panel's image that the tests write to, a copy of stubs/data/panel.bin. */
    public static final Path IMAGE = Paths.get("target/panel.bin");

    private App() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    public static void servers() throws Exception {
        VendorServer.start();
        if (System.setProperty("standin.panel.image", IMAGE.toString()) == null)
            resetPanel();
        PanelRelay.start();
    }

    /** Puts the stand-in panel's image back as it is kept in stubs/. */
    static void resetPanel() throws IOException {
        Files.copy(Paths.get("stubs/data/panel.bin"), IMAGE, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the main looper for 400 ms of its clock, so that animations and delayed posts run out. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * A finger down and up in the middle of the view, with the main looper idled before and after,
     * so that press animations (and the touch listeners that act when they end) run out. Once
     * dispatched, the up event is moved far off, as Android recycles it for the next touch.
     */
    public static void tap(View v) {
        idle();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(up);
        up.setLocation(-1000, -1000);
        idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Starts the launcher activity as the launcher would. */
    public static Activity launch() {
        Intent main = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return open(main);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and waits (up to 20 s) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in through the login screen from the launcher, confirms the account data where the app
     * asks for it, and returns the main menu.
     */
    public static MainActivity login(String user, String password) {
        Activity login = next(launch());
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Activity screen = next(next(login));
        if (screen instanceof ConfirmDataActivity) {
            screen.findViewById(R.id.procedi).performClick();
            screen = next(next(screen));
        }
        return (MainActivity) screen;
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start another one and opens that one. */
    public static <T extends Activity> T next(Activity from) {
        return open(started(from));
    }

    /**
     * Taps a tile of the screen's grid and returns the intent it starts; the screen pauses behind
     * it, as Android does.
     */
    public static Intent tileIntent(Activity screen, int position) {
        ((GridView) screen.findViewById(R.id.gridview)).performItemClick(null, position, 0);
        Intent intent = started(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        return intent;
    }

    /** Taps a tile of the screen's grid and opens the screen it starts. */
    public static <T extends Activity> T tile(Activity screen, int position) {
        return open(tileIntent(screen, position));
    }

    /**
     * Reads the stand-in panel G300012345, its image as kept in stubs/, as the plant list's
     * programmer row does, then opens the programmer's menu with the read image in
     * ConnectionThread.datiprog.
     */
    public static ProgrammatoreActivity readPanel() throws IOException {
        resetPanel();
        boolean[] done = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2 && Integer.valueOf(-1).equals(msg.obj)) done[0] = true;
                else if (msg.what != 1 && msg.what != 2) throw new AssertionError("panel message " + msg.what);
            }
        };
        MonitorImpianti.connessioneProgrammatore = new ConnectionThread(context(), handler,
                "G300012345", "tecnico", "Qwerty~1", "123456");
        new Thread(MonitorImpianti.connessioneProgrammatore::startReading).start();
        waitFor(() -> done[0]);
        Intent intent = new Intent(context(), ProgrammatoreActivity.class);
        intent.putExtra("sn", "G300012345");
        intent.putExtra("dispositivo", "Combi 16");
        return open(intent);
    }

    /** Taps a programmer's button and returns the message of the dialog that ends the job. */
    public static String job(ProgrammatoreActivity prog, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(prog.findViewById(button));
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
    }

    /** "programma" on the programmer's menu, then the stand-in panel's image it wrote. */
    public static byte[] programma(ProgrammatoreActivity menu) throws IOException {
        Assert.assertEquals(menu.getString(R.string.progSuccess), job(menu, R.id.programma));
        return Files.readAllBytes(IMAGE);
    }

    /** Saves a picture of the activity's window under target/screens/. */
    public static File screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
