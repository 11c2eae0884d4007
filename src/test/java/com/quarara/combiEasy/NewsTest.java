/*
 * Robolectric tests for the news screen, the promo banner flipper, Firebase push handling and text
 * translation, run with an Italian locale unless a test overrides it. Each test logs in through
 * the App helpers and drives the screens by taps. It then waits on visible state, such as the
 * loading view going GONE or a notification count, because loading and translation finish
 * asynchronously. Static state on MainActivity, StartActivity and the activities' sIstance fields
 * carries over between tests. The tests either reset that state or compare against the value it
 * had before the action.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.quarara.combiEasy.service.Firebase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** News list, promo banners, push messages, translation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it")
public class NewsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the first test of the class rather than before each test, so every test
        // logs in against the same setup.
        App.servers();
    }

    /**
     * Taps the news tile of the main menu and uses App.next to return the activity that tap
     * started, so callers hold the live newsActivity.
     */
    static newsActivity openNews(MainActivity main) {
        App.tap(main.findViewById(R.id.linearNews));
        return App.next(main);
    }

    /**
     * Builds a fresh row from the adapter with a null convertView, so the result reflects the
     * adapter's current data even if the grid has not laid that row out.
     */
    static String itemText(newsActivity news, int position, int id) {
        return App.text(news.gridView.getAdapter().getView(position, null, news.gridView), id);
    }

    /** The list with read items dimmed; a tap on an unread item marks it read and opens its page. */
    @Test
    public void newsListMarksReadAndOpensPage() {
        // The class-level qualifiers set the device locale; this guards that the Italian path,
        // where no translation is expected, is in effect.
        assertEquals("it", Locale.getDefault().getLanguage());
        MainActivity main = App.login("mario~rossi", "mario?99");
        newsActivity news = openNews(main);
        // The list fills asynchronously; the loading view going GONE marks that the adapter holds
        // the items.
        App.waitFor(() -> news.loading.getVisibility() == View.GONE);
        assertEquals(3, news.gridView.getAdapter().getCount());
        assertEquals("Nuova centrale Combi 16", itemText(news, 0, R.id.text_title));
        // An unread row is drawn at full alpha 1, and a read one at 0.7 on the next line; a delta
        // of 0 makes both exact matches.
        assertEquals(1f, news.gridView.getAdapter().getView(0, null, news.gridView).getAlpha(), 0);
        assertEquals(0.7f, news.gridView.getAdapter().getView(2, null, news.gridView).getAlpha(), 0);
        // newsNotRead is a static counter kept on MainActivity, so the test checks the change from
        // its value before the tap rather than a fixed number.
        int unread = MainActivity.newsNotRead;
        news.gridView.performItemClick(null, 0, 0);
        assertEquals(unread - 1, MainActivity.newsNotRead);
        // The tap opens the item's page with an ACTION_VIEW intent; only the prefix is compared
        // because the time query parameter varies per call.
        Intent page = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.vendor.example/public/File/manuali/tec/newsletter/101.html?time="));
        String md5 = DatabaseHelper.md5("mario?99");
        // The record is rebuilt as "\1" + "1" because the literal "\11" would be a single
        // octal-escaped tab in Java; polling allows the stored read flag to be written after the
        // click returns.
        App.waitFor(() -> news.getList("mario~rossi", md5)[0].endsWith("\1" + "1"));
        news.back.performClick();
        assertTrue(news.isFinishing());
    }

    /** A tapped item stays read when the adapter is rebuilt as pictures arrive. */
    @Test
    public void readStateSurvivesAdapterRebuild() {
        MainActivity main = App.login("mario~rossi", "mario?99");
        // Background tasks wait in the returned queue instead of running, which lets the test
        // choose exactly when the news list and each picture arrive.
        Queue<Runnable> tasks = LoginMainTest.holdTasks();
        newsActivity news = openNews(main);
        // Runs exactly one held task in queue order, then drains the main looper so the UI
        // callback that the task posted is applied before the next assertion.
        Runnable step = () -> {
            tasks.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        };
        step.run(); // getNews
        step.run(); // the first picture: the grid appears
        // The baseline is taken only once the grid exists, so any decrement comes from the taps
        // below.
        int unread = MainActivity.newsNotRead;
        news.gridView.performItemClick(null, 1, 0);
        step.run(); // the second picture: the adapter is rebuilt
        // The same item is tapped again after the rebuild; if the rebuilt adapter had lost the
        // read flag, the counter would drop twice and fail the unread - 1 check.
        news.gridView.performItemClick(null, 1, 0);
        assertEquals(unread - 1, MainActivity.newsNotRead);
    }

    /** The four banners fill the flipper; a tap opens that banner's link. */
    @Test
    public void promoBannersOpenTheirLinks() {
        // imageInFlipper is static and survives earlier tests, so it is cleared to let its size
        // reach exactly 4 from this login.
        StartActivity.imageInFlipper.clear();
        App.login("mario~rossi", "mario?99");
        // Images and links can arrive separately, so the wait needs both all four images and a
        // non-empty last link.
        App.waitFor(() -> StartActivity.imageInFlipper.size() == 4 && !MainActivity.spamLinks[3].isEmpty());
        // A fresh MainActivity builds its flipper from the static lists, which are now complete.
        MainActivity main = App.open(new Intent(App.context(), MainActivity.class));
        assertEquals(4, main.flipper.getChildCount());
        assertEquals(View.VISIBLE, main.spamView.getVisibility());
        // Index 2 is the third banner, so the started intent must carry the third link.
        main.flipper.getChildAt(2).performClick();
        assertEquals("https://www.vendor.example/promo/3.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Taps the one notification shown and returns the screen the receiver starts. */
    static Intent tapNotification(NotificationManager manager, MainActivity main) throws Exception {
        // Fires the first notification's PendingIntent and drains the main looper so the receiver
        // runs; the zero count then shows that the tap also cancelled the notification.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        return shadowOf(main).getNextStartedActivity();
    }

    /** Each kind of push message is notified, stored and opens its screen when tapped; the news screen a notification opened goes back to the main menu. */
    @Test
    public void pushMessagesOpenTheirScreens() throws Exception {
        MainActivity main = App.login("mario~rossi", "mario?99");
        newsActivity.sIstance = null; // no screen of an earlier test is in front
        MonitorNotifiche.sIstance = null;
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called directly, as Firebase would.
        Firebase firebase = Robolectric.setupService(Firebase.class);
        NotificationManager manager = App.context().getSystemService(NotificationManager.class);
        SharedPreferences prefs = App.prefs();
        // a launcher that takes ShortcutBadger's default badge broadcast
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.Home";
        ShadowPackageManager packages = shadowOf(App.context().getPackageManager());
        // The home and badge-update intents both resolve to the fake launcher, so the badge code
        // finds a receiver and sends its broadcast.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        packages.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        for (String kind : new String[]{"anom", "conn", "gsm"}) {
            // Plant messages carry the title and body in the data map, with null notification
            // fields, and use the topic form "/topics/<serial>_combiapp_<kind>_A".
            firebase.onMessageReceived(new RemoteMessage("/topics/G300012345_combiapp_" + kind + "_A",
                    Map.of("type", "impianti", "title", "G300012345", "body", kind), null, null));
            // The count key is per kind, so each kind reaching exactly 1 shows that the three
            // counters are kept apart.
            assertEquals(1, prefs.getInt(kind + "_impianti_N", 0));
            // Stored records separate fields with the \1 character: the title, then the body, then
            // further fields.
            assertTrue(prefs.getString(kind + "_impianti", "").startsWith("G300012345\1" + kind + "\1"));
            // Tapping clears the notification, so get(0) in the next round is the new message's
            // notification.
            Intent monitor = tapNotification(manager, main);
            assertEquals(MonitorNotifiche.class.getName(), monitor.getComponent().getClassName());
            assertEquals(kind, monitor.getStringExtra("topic"));
        }
        // Scans every broadcast and keeps the last badge count; with one message per kind it must
        // be 3, and it stays -1 if no badge broadcast was sent.
        int badge = -1;
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents())
            if (sent.getAction() != null && sent.getAction().endsWith("BADGE_COUNT_UPDATE"))
                badge = sent.getIntExtra("badge_count", 0);
        assertEquals(3, badge);
        // News messages carry the notification title and body as the third and fourth constructor
        // arguments instead of the data map.
        firebase.onMessageReceived(new RemoteMessage("/topics/privato", Map.of("type", "news"), "Novità", "Nuovo listino"));
        assertEquals("Nuovo listino", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        // With sIstance cleared, this opens a newly created news screen from the notification's
        // intent.
        newsActivity news = App.open(tapNotification(manager, main));
        news.back.performClick();
        // Opened from a notification, the back button starts MainActivity explicitly instead of
        // only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    /** On an English device a single news item and a push body go through translation. */
    @Test
    @Config(qualifiers = "en")
    public void englishDeviceTranslates() {
        // The method-level @Config replaces the class's "it" qualifier with "en".
        assertEquals("en", Locale.getDefault().getLanguage());
        MainActivity main = App.login("negozio", "Negozio1");
        newsActivity news = openNews(main);
        App.waitFor(() -> news.loading.getVisibility() == View.GONE);
        // This account sees a single item, unlike the three seen in the Italian test.
        assertEquals(1, news.gridView.getAdapter().getCount());
        assertEquals("Nuovo listino rivenditori", itemText(news, 0, R.id.text_title));
        // The description is long, so only its start is compared.
        assertTrue(itemText(news, 0, R.id.text_desc).startsWith("Il listino 2026"));
        NotificationManager manager = App.context().getSystemService(NotificationManager.class);
        Robolectric.setupService(Firebase.class).onMessageReceived(new RemoteMessage("/topics/rivenditore",
                Map.of("type", "news"), "Novità", "Nuovo listino"));
        // The notification is posted only after the translation work ends, so its count is polled.
        App.waitFor(() -> shadowOf(manager).size() == 1);
        assertEquals("Nuovo listino", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }

    /** On an English device with the translation service down, the news and a push show untranslated. */
    @Test
    @Config(qualifiers = "en")
    public void translationDownShowsTextsAsTheyAre() {
        // A JVM-wide property; it is cleared in finally so that later tests in the same JVM find
        // translation working.
        System.setProperty("standin.translate.down", "true");
        try {
            newsActivity news = openNews(App.login("negozio", "Negozio1"));
            App.waitFor(() -> news.loading.getVisibility() == View.GONE);
            assertEquals("Nuovo listino rivenditori", itemText(news, 0, R.id.text_title));
            // The failure is reported in a dialog titled with err_conn, while the list still shows
            // the original text.
            assertEquals(news.getString(R.string.err_conn), App.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
            NotificationManager manager = App.context().getSystemService(NotificationManager.class);
            Robolectric.setupService(Firebase.class).onMessageReceived(new RemoteMessage("/topics/rivenditore",
                    Map.of("type", "news"), "Novità", "Nuovo listino"));
            App.waitFor(() -> shadowOf(manager).size() == 1);
            assertEquals("Nuovo listino", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        } finally {
            System.clearProperty("standin.translate.down");
        }
    }

    /** On an English device, two plant messages whose translations are still out keep their own texts. */
    @Test
    @Config(qualifiers = "en")
    public void pushesInTranslationKeepTheirTexts() {
        Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        // AsyncTasks go into the queue instead of running, so both messages are received before
        // either one's work starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Firebase firebase = Robolectric.setupService(Firebase.class);
        firebase.onMessageReceived(new RemoteMessage("/topics/1001_combiapp_anom_A",
                Map.of("type", "impianti", "title", "Casa Bianchi", "body", "Allarme zona 1"), null, null));
        firebase.onMessageReceived(new RemoteMessage("/topics/1001_combiapp_conn_A",
                Map.of("type", "impianti", "title", "Ufficio Verdi", "body", "Connessione persa"), null, null));
        // Runs the two held tasks in arrival order; if the second message's work overwrote state
        // of the first, anom_impianti would hold the conn texts.
        tasks.poll().run();
        tasks.poll().run();
        // conn_impianti is written by the later task, so once it exists both records can be
        // checked.
        App.waitFor(() -> App.prefs().contains("conn_impianti"));
        assertTrue(App.prefs().getString("anom_impianti", "").startsWith("Casa Bianchi\1Allarme zona 1\1"));
        assertTrue(App.prefs().getString("conn_impianti", "").startsWith("Ufficio Verdi\1Connessione persa\1"));
    }
}
