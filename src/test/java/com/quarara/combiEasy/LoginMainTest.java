/*
 * Robolectric tests that drive login, start-up and the main menu end to end against servers
 * brought up once for the class. They type credentials into the login screen, follow the screens
 * that open next, and check the stored prefs, the local account table and the token entries
 * VendorServer records. Several tests start from App.login and inspect the main menu's header,
 * grid tiles and dialogs, while others chain App.launch and App.next to move one screen at a time.
 * The logout test calls holdTasks so it can check the local cleanup before the server request
 * runs. Assertions rely on the exact values returned for each test account.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import standin.web.VendorServer;

/** Login, start and auto-login, account data, main menu, MyQuarara, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginMainTest {

    /**
     * Runs once before any test in the class, so every test here shares the servers App.servers
     * brings up.
     */
    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    /** Holds the AsyncTasks started from now on (once the banners are in) for the test to run. */
    static Queue<Runnable> holdTasks() {
        // Waits until StartActivity's static imageInFlipper holds SPAMNUMBER images, so the banner
        // loads already running are not captured; only tasks started after this point go into the
        // queue.
        App.waitFor(() -> StartActivity.imageInFlipper.size() >= StartActivity.SPAMNUMBER);
        Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        // overrideExecutor sends each AsyncTask executed from now on into the queue instead of
        // running it, so a task runs only when the test polls it and calls run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /**
     * Returns the same activity it was given, so the call can sit inside a chain of App.next
     * calls.
     */
    static Activity submit(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** A wrong password and an unknown user end on the login screen with the refusal shown. */
    @Test
    public void loginRefusals() {
        // Read from the inside out: launch, move to the login screen, submit a known user with a
        // wrong password, then two App.next hops reach the login screen again, whose error view
        // must carry pw_wrong.
        Activity login = App.next(App.next(submit(App.next(App.launch()), "tecnico", "Qwerty~2")));
        assertEquals(login.getString(R.string.pw_wrong), App.text(login, R.id.error));
        // A refused login must leave the local account table empty.
        assertTrue(new DatabaseHelper(login).getAccount().isEmpty());
        login = App.next(App.next(submit(login, "nessuno", "Qwerty~1")));
        assertEquals(login.getString(R.string.not_user), App.text(login, R.id.error));
        // Back on the login screen starts an intent with the home category rather than returning
        // to an earlier screen.
        login.onBackPressed();
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** A privato goes straight to the main menu, token registered with notifications off. */
    @Test
    public void privatoReachesMainMenu() {
        MainActivity main = App.login("mario~rossi", "mario?99");
        // The id_user pref stored on login is the string "1002".
        assertEquals("1002", App.prefs().getString("id_user", null));
        // The token entry for this user ends with the account type and a trailing "0", joined by
        // \1 separators; the "0" stands for notifications off.
        assertTrue(VendorServer.tokens.get("mario~rossi").endsWith("\1privato\1" + "0"));
        assertEquals("mario~rossi", App.text(main, R.id.benvenuto));
        assertEquals("Privato", App.text(main, R.id.type));
        // The call-centre button is hidden for this account type.
        assertEquals(View.GONE, main.findViewById(R.id.callCenter).getVisibility());
        GridView grid = main.findViewById(R.id.gridview);
        // This account sees three tiles and position 1 opens the catalogue, while in the company
        // grid below the catalogue is position 0.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        assertEquals(CatalogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A company account without "notif" confirms its data and logo, then registers its token. */
    @Test
    public void companyConfirmsData() throws Exception {
        // Unlike the account above, this one lands on ConfirmDataActivity after two App.next hops
        // instead of on the main menu.
        Activity login = submit(App.next(App.launch()), "tecnico", "Qwerty~1");
        ConfirmDataActivity confirm = App.next(App.next(login));
        EditText mail = confirm.findViewById(R.id.mail);
        assertEquals("info@impiantirossi.example", mail.getText().toString());
        mail.setText("ufficio@impiantirossi.example");
        ((Switch) confirm.findViewById(R.id.toggleButton)).setChecked(false);
        // Storage permission is granted before the click, so the click is expected to start the
        // pick intent.
        shadowOf(confirm.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        confirm.findViewById(R.id.logo).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a picked image URI makes the screen start a crop intent, whose EXTRA_OUTPUT
        // URI names the file the cropped image goes to.
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(confirm).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped image itself, a 280x280 PNG at the output path, before
        // reporting the crop as done.
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(confirm).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        confirm.findViewById(R.id.procedi).performClick();
        assertTrue(App.next(App.next(confirm)) instanceof MainActivity);
        assertEquals("ufficio@impiantirossi.example", App.prefs().getString("mail", null));
        assertFalse(App.prefs().getBoolean("notif", true));
        byte[] logo = ConfirmDataActivity.getSharedLogo(App.context());
        // The stored logo decodes 200 pixels wide, so the 280-pixel image is scaled down on its
        // way into storage.
        assertEquals(200, BitmapFactory.decodeByteArray(logo, 0, logo.length).getWidth());
        // The token is registered only after confirmation, with the account type subscriber and
        // notifications "0".
        assertTrue(VendorServer.tokens.get("tecnico").endsWith("\1subscriber\1" + "0"));
    }

    /** The main menu of a company: header, grid, call centre, settings dialog and the news count. */
    @Test
    public void companyMainMenu() {
        MainActivity main = App.login("tecnico", "Qwerty~1");
        assertEquals("Impianti Rossi S.r.l.", App.text(main, R.id.benvenuto));
        assertEquals("Installatore", App.text(main, R.id.type));
        // The news counter reads "1 " followed by the read_news string.
        assertEquals("1 " + main.getString(R.string.read_news), App.text(main, R.id.newsNumber));
        GridView grid = main.findViewById(R.id.gridview);
        // tiles[i] is the activity grid position i must start, in grid order.
        Class<?>[] tiles = {CatalogActivity.class, PrePreventivoActivity.class, ManualActivity.class,
                PreMonitorActivity.class, GaranziaActivity.class, MyQuararaActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each intent is taken off by getNextStartedActivity, so the next pass of the loop
            // sees only its own.
            grid.performItemClick(null, i, 0);
            assertEquals(tiles[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.callCenter).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The call-centre dialog shows the account id after "ID: ".
        assertEquals("ID: 1001", App.text(call.getWindow().getDecorView(), R.id.id_assistenza));
        call.findViewById(R.id.chiamaBtn).performClick();
        // The call button starts an intent whose data is a tel: URI.
        assertEquals("tel:5550100", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.topSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Switch) settings.findViewById(R.id.toggleButton)).setChecked(false);
        // Confirming the settings restarts the screen with the extra "waiting" set to true;
        // opening that intent and one more hop returns to MainActivity, and the token is
        // registered again with notifications "0".
        settings.findViewById(R.id.procedi).performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("waiting", false));
        assertTrue(App.next(App.open(restart)) instanceof MainActivity);
        assertTrue(VendorServer.tokens.get("tecnico").endsWith("\1subscriber\1" + "0"));
    }

    /** With no account stored the main menu opens the login screen, and a tile tapped behind it still opens. */
    @Test
    public void mainMenuWithNoAccountTypeTakesTileTaps() {
        // No login has happened, so no account type is stored and MainActivity starts
        // LoginActivity straight away.
        MainActivity main = App.open(new Intent(App.context(), MainActivity.class));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(CatalogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Tile 5 shows the stored account and company; back closes it. */
    @Test
    public void myQuararaShowsAccount() {
        MainActivity main = App.login("tecnico", "Qwerty~1");
        // Position 5 is MyQuararaActivity in the company tile order listed above.
        Activity my = App.tile(main, 5);
        String info = App.text(my, R.id.info);
        // The message argument prints the whole info text when any of the four labels is missing.
        assertTrue(info, info.contains("Utente: tecnico") && info.contains("Ragione sociale: Impianti Rossi S.r.l.")
                && info.contains("Partita IVA: 01234567890") && info.contains("Cellulare: 3330000001"));
        my.findViewById(R.id.back).performClick();
        assertTrue(my.isFinishing());
    }

    /**
     * A confirmed logout removes the token on the server, the prefs and the
     * account. The request to remove the token is held until the screen has logged out.
     */
    @Test
    public void logoutRemovesTokenAndAccount() {
        MainActivity main = App.login("negozio", "Negozio1");
        assertTrue(VendorServer.tokens.containsKey("negozio"));
        // Called after login, so the login's own tasks run normally and only the logout's server
        // request is held.
        Queue<Runnable> tasks = holdTasks();
        main.findViewById(R.id.disconnect).performClick();
        // Finishing, clearing every pref and deleting the account all happen at once on OK, while
        // the request that removes the token is still queued.
        App.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertTrue(main.isFinishing());
        assertTrue(App.prefs().getAll().isEmpty());
        assertTrue(new DatabaseHelper(main).getAccount().isEmpty());
        // Waits for the logout task to reach the queue; only running it removes the token on the
        // server.
        App.waitFor(() -> !tasks.isEmpty());
        tasks.poll().run();
        assertFalse(VendorServer.tokens.containsKey("negozio"));
        // With no account stored, a new launch leads to LoginActivity.
        assertTrue(App.next(App.launch()) instanceof LoginActivity);
    }
}
