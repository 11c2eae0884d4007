/*
 * Tests for the monitor menu, the plant list and the notification tabs, reached from the company
 * account's monitor tile. Notifications are injected by calling the Firebase service's
 * onMessageReceived with a topic message, and push waits until the topic's counter pref
 * "<topic>_impianti_N" has grown by one. The menu badge, the tab labels and the list rows are read
 * back from adapters and views, and opening a tab sets its counter back to 0. plantList goes from
 * the menu to the plant list and waits until the expandable list has an adapter, since the plants
 * load asynchronously.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quarara.combiEasy.service.Firebase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The monitor menu, the plant list and the plant notifications, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    /**
     * Runs once, so every test here shares the same servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    static void click(AdapterView<?> grid, int position) {
        // The clicked view comes from the adapter for that position, so a listener that reads the
        // view gets a real item instead of null.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /** The main menu's monitor tile, as the company account sees it. */
    static Intent monitorTile() {
        // covered by the monitor menu, the main menu pauses (and stops its news bounce)
        return App.tileIntent(App.login("tecnico", "Qwerty~1"), 3);
    }

    /** A plant message as the cloud pushes it to the app's messaging service. */
    static void push(String topic, String title, String body) {
        SharedPreferences prefs = App.prefs();
        // The counter is read before the push; a topic with no counter yet reads as 0.
        int n = prefs.getInt(topic + "_impianti_N", 0);
        // The message comes from /topics/1001_combiapp_<topic>_A, and its data map has type
        // "impianti" with the title and body.
        Robolectric.setupService(Firebase.class).onMessageReceived(new RemoteMessage("/topics/1001_combiapp_" + topic + "_A",
                Map.of("type", "impianti", "title", title, "body", body), null, null));
        // Waits for exactly n + 1, for example 0 to 1 on the first "anom" push.
        App.waitFor(() -> prefs.getInt(topic + "_impianti_N", 0) == n + 1);
    }

    static String badge(Activity menu) {
        AdapterView<?> grid = menu.findViewById(R.id.gridview);
        // Reads the badge of grid item 0, the notifications item, from the grid's first child
        // view.
        return ((TextView) grid.getChildAt(0).findViewById(R.id.numberBadge)).getText().toString();
    }

    static List<String> groups(MonitorImpianti list) {
        // Titles are read in adapter order, so they show the current sort and search filter.
        ExpandableListAdapter a = list.expandableListView.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++)
            titles.add((String) a.getGroup(i));
        return titles;
    }

    static MonitorImpianti plantList() {
        // Builds a new menu from the tile intent; item 1 opens the plant list.
        ActivityController<PreMonitorActivity> menu = Robolectric.buildActivity(PreMonitorActivity.class, monitorTile()).setup();
        click(menu.get().findViewById(R.id.gridview), 1);
        MonitorImpianti list = App.next(menu.get());
        App.waitFor(() -> list.expandableListView.getExpandableListAdapter() != null);
        return list;
    }

    @Test
    public void monitorMenuShowsUnreadCountAndOpensItsScreens() {
        ActivityController<PreMonitorActivity> c = Robolectric.buildActivity(PreMonitorActivity.class, monitorTile()).setup();
        PreMonitorActivity menu = c.get();
        assertEquals("0", badge(menu));
        push("anom", "Casa Bianchi", "Allarme zona 1");
        push("gsm", "Ufficio Verdi", "Credito basso");
        // After one "anom" and one "gsm" push, the pause and resume refresh the badge, which sums
        // the topics to "2".
        c.pause().resume();
        // Idling runs what the resume posted to the main looper, so the badge text is set before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge(menu));

        AdapterView<?> grid = menu.findViewById(R.id.gridview);
        click(grid, 0);
        Intent notif = shadowOf(menu).getNextStartedActivity();
        assertEquals(MonitorNotifiche.class.getName(), notif.getComponent().getClassName());
        // Opened from the menu, the notifications screen gets no topic extra.
        assertNull(notif.getStringExtra("topic"));
        click(grid, 1);
        assertEquals(MonitorImpianti.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.back).performClick();
        assertTrue(menu.isFinishing());

        // With fromNotif true, back starts MainActivity instead of only finishing.
        PreMonitorActivity fromNotif = App.open(new Intent(App.context(), PreMonitorActivity.class).putExtra("fromNotif", true));
        fromNotif.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(fromNotif).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plantListGroupsSearchesSortsAndFilters() {
        MonitorImpianti list = plantList();
        // by plant name, plants with an anomaly first
        assertEquals(List.of("Magazzino Gialli", "Ufficio Verdi", "Casa Bianchi", "Negozio Neri"), groups(list));
        ExpandableListAdapter a = list.expandableListView.getExpandableListAdapter();
        // Group 2 has seven rows, with programmazione first and the maintenance date last; group 3
        // has six, with an empty last row.
        assertEquals(7, a.getChildrenCount(2));
        assertEquals(list.getString(R.string.programmazione), a.getChild(2, 0));
        assertEquals("MANUTENZIONE: 15/04/2026 10:30", a.getChild(2, 6));
        assertEquals(6, a.getChildrenCount(3));
        assertEquals("", a.getChild(3, 5));

        // ric_snBtn shows serial numbers as titles in the same order; the search text matches any
        // part of a title regardless of case, so "3c4d" keeps two serials and "zzz" keeps none.
        list.findViewById(R.id.ric_snBtn).performClick();
        assertEquals(List.of("2B3C4D5E6F", "1A2B3C4D5E", "G300012345", "0K9J8H7G6F5"), groups(list));
        list.searchText.setText("3c4d");
        assertEquals(List.of("2B3C4D5E6F", "1A2B3C4D5E"), groups(list));
        list.searchText.setText("zzz");
        assertEquals(List.of(), groups(list));
        list.searchText.setText("");
        // ric_modelBtn shows model names as titles once the search is cleared.
        list.findViewById(R.id.ric_modelBtn).performClick();
        assertEquals("Combi 8 GSM", groups(list).get(0));

        list.findViewById(R.id.filterBtn).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.panel_filter).getVisibility());
        list.findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.label_main).getVisibility());
    }

    /** On an English device with the translation service down, the plants show untranslated. */
    @Test
    @Config(qualifiers = "en")
    public void plantListShowsWhenTranslationFails() {
        // The property is set for this test only, and the finally block clears it so later tests
        // in the same JVM do not see it.
        System.setProperty("standin.translate.down", "true");
        try {
            // The order matches the default anomaly-first order seen in the test above.
            assertEquals(List.of("Magazzino Gialli", "Ufficio Verdi", "Casa Bianchi", "Negozio Neri"), groups(plantList()));
        } finally {
            System.clearProperty("standin.translate.down");
        }
    }

    @Test
    public void theFourSortsOrderThePlants() {
        MonitorImpianti list = plantList();
        // Each sort button reorders the groups at once; ord_anoBtn brings back the default order.
        list.findViewById(R.id.ord_connBtn).performClick();
        assertEquals(List.of("Negozio Neri", "Ufficio Verdi", "Casa Bianchi", "Magazzino Gialli"), groups(list));
        list.findViewById(R.id.ord_premBtn).performClick();
        assertEquals(List.of("Magazzino Gialli", "Casa Bianchi", "Negozio Neri", "Ufficio Verdi"), groups(list));
        // earliest maintenance first, then the plants with none
        list.findViewById(R.id.ord_manuBtn).performClick();
        assertEquals(List.of("Casa Bianchi", "Magazzino Gialli", "Negozio Neri", "Ufficio Verdi"), groups(list));
        list.findViewById(R.id.ord_anoBtn).performClick();
        assertEquals(List.of("Magazzino Gialli", "Ufficio Verdi", "Casa Bianchi", "Negozio Neri"), groups(list));
    }

    @Test
    public void notificationTabsShowNewestFirstAndClearTheirCounters() {
        // Two "anom" pushes and one "conn" push come before the screen opens; it opens on the
        // anomalies tab.
        push("anom", "Casa Bianchi", "Allarme zona 1");
        push("anom", "Casa Bianchi", "Allarme zona 2");
        push("conn", "Ufficio Verdi", "Connessione persa");
        PreMonitorActivity menu = App.open(monitorTile());
        click(menu.findViewById(R.id.gridview), 0);
        MonitorNotifiche notif = App.next(menu);
        ListView rows = notif.findViewById(R.id.listView);
        // Both anomaly rows show, the newest first, with unread rows painted red_rgb.
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Allarme zona 2", ((TextView) first.findViewById(R.id.text_desc)).getText().toString());
        assertEquals(notif.getColor(R.color.red_rgb), ((ColorDrawable) first.findViewById(R.id.background).getBackground()).getColor());
        SharedPreferences prefs = App.prefs();
        // Opening the tab sets its counter to 0; the default of -1 would show if the key were
        // missing.
        assertEquals(0, prefs.getInt("anom_impianti_N", -1));
        // The conn tab label shows its unread count in brackets until that tab is opened.
        assertEquals("CONNESSIONE (1)", ((TextView) notif.findViewById(R.id.connBtn)).getText().toString());

        notif.findViewById(R.id.connBtn).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(0, prefs.getInt("conn_impianti_N", -1));
        // the anomalies again, all read now: grey rows, as the adapter paints read ones
        notif.findViewById(R.id.anomBtn).performClick();
        View read = rows.getAdapter().getView(0, null, rows);
        assertEquals(notif.getColor(R.color.gray_back), ((ColorDrawable) read.findViewById(R.id.background).getBackground()).getColor());

        // Deleting empties the list and removes the stored "anom_impianti" string.
        App.tap(notif.findViewById(R.id.delete));
        assertEquals(0, rows.getAdapter().getCount());
        assertNull(prefs.getString("anom_impianti", null));

        // With a topic extra, back starts PreMonitorActivity with fromNotif set to true.
        MonitorNotifiche fromTopic = App.open(new Intent(App.context(), MonitorNotifiche.class).putExtra("topic", "gsm"));
        fromTopic.findViewById(R.id.back).performClick();
        Intent back = shadowOf(fromTopic).getNextStartedActivity();
        assertEquals(PreMonitorActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("fromNotif", false));
    }

    @Test
    public void tabLabelsKeepOneCountAcrossResumes() {
        push("anom", "Casa Bianchi", "Allarme zona 1");
        push("conn", "Ufficio Verdi", "Connessione persa");
        push("gsm", "Ufficio Verdi", "Credito basso");
        // Built with no extras after one push in each of three topics; the pause and resume must
        // not add a second count to the label, which stays "CONNESSIONE (1)".
        ActivityController<MonitorNotifiche> c = Robolectric.buildActivity(MonitorNotifiche.class).setup();
        c.pause().resume();
        assertEquals("CONNESSIONE (1)", ((TextView) c.get().findViewById(R.id.connBtn)).getText().toString());
    }
}
