/*
 * Exercises the catalog, the product lists, the price-list dialog, the quote being built and the
 * saved quotes, logged in as "tecnico" in Italian. Quote lines live in the static
 * MainActivity.prod_prev and in the "preventivo" preference, whose string separates lines with \2
 * and fields with \1. savedQuote() seeds that preference with SAVED so the quote opens with two
 * lines. The helpers idle the main looper before reading rows or the latest dialog, and wait for
 * adapters and dialogs that appear later. Several tests switch the default locale to English to
 * check the English catalog and brochures.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Catalog, products, price lists and quotes, from the main menu of "tecnico", in Italian. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class QuotesTest {

    /** A quote saved by an earlier session: 12.345 x1 at 250 and 23.456 x2 at 89.90. */
    static final String SAVED = "12.345\1\1\1Centrale 8 zone\0011\001250.0\0010.0\001250.0\2"
            + "23.456\1\1\1Sirena da esterno\0012\00189.9\0010.0\001179.8";

    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    @Before
    public void emptyQuote() {
        // prod_prev is static, so lines added by one test would otherwise remain for the next;
        // clearing it keeps counts such as a size of 1 exact.
        MainActivity.prod_prev.clear();
    }

    static MainActivity tecnico() {
        return App.login("tecnico", "Qwerty~1");
    }

    static View row(ViewGroup list, int i) {
        // Idles first so pending layout runs; getChildAt(i) then gives the i-th laid-out child, or
        // null if there is none.
        App.idle();
        return list.getChildAt(i);
    }

    static Dialog dialog() {
        // The dialog may be created by a pending post, so the looper is idled before the latest
        // one is taken.
        App.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Products of catalog tile i, once their pictures arrived. */
    static prodottiActivity products(Activity catalog, int i) {
        prodottiActivity list = App.tile(catalog, i);
        GridView grid = list.findViewById(R.id.gridview);
        // The grid gets its adapter only once the product pictures have arrived, so reading it
        // earlier would find no rows.
        App.waitFor(() -> grid.getAdapter() != null);
        return list;
    }

    /** Taps a product's info button and returns the dialog it opens. */
    static View info(View product) {
        // Remembers the current dialog so the wait ends only when a different dialog is showing;
        // otherwise an old showing dialog would end it at once.
        Dialog before = ShadowDialog.getLatestDialog();
        App.tap(product.findViewById(R.id.infoBtn));
        App.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static PreventivoActivity savedQuote() {
        // commit() writes before it returns, so the quote screen reads SAVED when it opens.
        App.prefs().edit().putString("preventivo", SAVED).commit();
        // Main tile 1 opens the quotes hub, and hub tile 1 opens the quote being edited.
        return App.tile(App.tile(tecnico(), 1), 1);
    }

    @Test
    public void catalogTilesOpenCategoriesAndThePdf() {
        CatalogActivity catalog = App.tile(tecnico(), 0);
        assertEquals(14, ((GridView) catalog.findViewById(R.id.gridview)).getCount());
        prodottiActivity accessories = products(catalog, 6);
        // Italian tile 6 opens category 148, the control panel accessories.
        assertEquals(148, accessories.getIntent().getIntExtra("prod", 0));
        assertEquals("Accessori centrali", App.text(accessories, R.id.title));
        assertEquals("Scheda espansione 8 zone", App.text(row(accessories.findViewById(R.id.gridview), 0), R.id.text_title));
        // every category tile lists products
        for (int i = 0; i < 13; i++)
            assertTrue(((GridView) products(catalog, i).findViewById(R.id.gridview)).getCount() > 0);
        // a text with no English part closed by the short tag
        assertEquals("Sirena con lampeggiante", App.text(row(products(catalog, 3).findViewById(R.id.gridview), 2), R.id.text_desc));
        ((GridView) catalog.findViewById(R.id.gridview)).performItemClick(null, 13, 0);
        // Tile 13 starts a viewer on the Italian catalog PDF.
        assertTrue(shadowOf(catalog).getNextStartedActivity().getDataString().endsWith("/PDF/catalogo.pdf"));
        catalog.findViewById(R.id.help).performClick();
        assertTrue(App.next(catalog) instanceof PreventivoActivity);

        Locale.setDefault(Locale.ENGLISH);
        CatalogActivity en = App.open(new Intent(App.context(), CatalogActivity.class));
        // In English the grid has 11 tiles, so the indices shift: English tile 3 is category 148,
        // like Italian tile 6, and tile 10 is the English PDF.
        assertEquals(11, ((GridView) en.findViewById(R.id.gridview)).getCount());
        ((GridView) en.findViewById(R.id.gridview)).performItemClick(null, 3, 0);
        assertEquals(148, shadowOf(en).getNextStartedActivity().getIntExtra("prod", 0));
        ((GridView) en.findViewById(R.id.gridview)).performItemClick(null, 10, 0);
        assertTrue(shadowOf(en).getNextStartedActivity().getDataString().endsWith("/PDF/catalogo_en.pdf"));
    }

    @Test
    public void productInfoShowsDescriptionBrochuresAndVideo() {
        CatalogActivity catalog = App.tile(tecnico(), 0);
        prodottiActivity panels = products(catalog, 0);
        View combi8 = row(panels.findViewById(R.id.gridview), 0);
        assertEquals("Centrale Combi 8", App.text(combi8, R.id.text_title));
        assertEquals("Centrale a 8 zone", App.text(combi8, R.id.text_desc));
        // The first product's picture is in listaImg once the grid is filled.
        assertNotNull(panels.listaImg.get(0));
        View info = info(combi8);
        assertEquals("Centrale radio e filo a 8 zone.", App.text(info, R.id.desc));
        assertEquals(View.VISIBLE, info.findViewById(R.id.broInst).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.broUtente).getVisibility());
        App.tap(info.findViewById(R.id.video));
        // The video is started from the application context, so it is looked up on the
        // Application.
        assertTrue(shadowOf((android.app.Application) App.context()).getNextStartedActivity().getDataString().endsWith("/video/12345.mp4"));

        // the last code with no description, and no code at all
        GridView kits = products(catalog, 12).findViewById(R.id.gridview);
        assertEquals("Viti e tasselli in acciaio inox.", App.text(info(row(kits, 1)), R.id.desc));
        info = info(row(kits, 2));
        assertEquals("Minuteria per il fissaggio dei dispositivi.", App.text(info, R.id.desc));
        // The product with no code hides its video button.
        assertEquals(View.GONE, info.findViewById(R.id.video).getVisibility());

        // in English, a brochure whose English part is closed by the short tag
        Locale.setDefault(Locale.ENGLISH);
        // The category is picked by the "prod" extra, here opened directly in English.
        prodottiActivity en = App.open(new Intent(App.context(), prodottiActivity.class).putExtra("prod", 254));
        App.waitFor(() -> ((GridView) en.findViewById(R.id.gridview)).getAdapter() != null);
        App.tap(info(row(en.findViewById(R.id.gridview), 1)).findViewById(R.id.broInst));
        assertTrue(shadowOf((android.app.Application) App.context()).getNextStartedActivity().getDataString().endsWith("/PDF/viti_inox_en.pdf"));
    }

    /** Also the discount step after a comma, and that a changed line is saved. */
    @Test
    public void priceListAddsAndChangesALine() {
        prodottiActivity panels = products(App.tile(tecnico(), 0), 0);
        App.tap(row(panels.findViewById(R.id.gridview), 0).findViewById(R.id.listinoBtn));
        View d = dialog().getWindow().getDecorView();
        GridView prices = d.findViewById(R.id.tableView);
        // The first panel's price list has two rows, the first at 250.00€.
        assertEquals(2, prices.getCount());
        assertEquals("250.00€", App.text(row(prices, 0), R.id.prezzo));
        prices.performItemClick(null, 0, 0);
        assertEquals("Aggiungi al preventivo", App.text(d, R.id.addPrev));
        d.findViewById(R.id.addPrev).performClick();
        d.findViewById(R.id.addQt).performClick();
        // Two addQt taps take the quantity from 1 to 3.
        d.findViewById(R.id.addQt).performClick();
        ((EditText) d.findViewById(R.id.textSc)).setText("0.3");
        d.findViewById(R.id.addSc).performClick();
        d.findViewById(R.id.addSc).performClick();
        // Each addSc adds 5 to the typed 0.3, giving 10.3, shown with a comma under the Italian
        // locale.
        assertEquals("10,3", App.text(d, R.id.textSc));
        d.findViewById(R.id.confirmBtn).performClick();
        assertEquals(1, MainActivity.prod_prev.size());
        infoPreventivi line = MainActivity.prod_prev.get(0);
        assertEquals("12.345", line.getCodice());
        // 3 × 250 = 750, less 10.3% is 750 × 0.897 = 672.75.
        assertEquals(672.75f, line.getTotale(), 0.01f);

        prices.performItemClick(null, 0, 0);
        // Choosing the same price again offers to change the existing line rather than add one.
        assertEquals("Modifica nel preventivo", App.text(d, R.id.addPrev));
        d.findViewById(R.id.addPrev).performClick();
        d.findViewById(R.id.lessQt).performClick();
        d.findViewById(R.id.confirmBtn).performClick();
        // The change replaces the line in place: still one line, now with quantity 3 − 1 = 2.
        assertEquals(1, MainActivity.prod_prev.size());
        assertEquals(2, MainActivity.prod_prev.get(0).getQuantita());
        // Appending five \1 ensures the split reaches index 4 even before the preference is
        // written; field 4 is the quantity, as in SAVED: code, two empty fields, title, quantity.
        App.waitFor(() -> (App.prefs().getString("preventivo", "") + "\1\1\1\1\1").split("\1", -1)[4].equals("2"));
    }

    @Test
    public void hubOpensSavedQuotesAndTheQuote() {
        App.prefs().edit().putString("preventivo", SAVED).commit();
        PrePreventivoActivity hub = App.tile(tecnico(), 1);
        View edit = row(hub.findViewById(R.id.gridview), 1);
        assertEquals("Modifica preventivo", App.text(edit, R.id.text_title));
        // The badge counts the quote's lines: 2 from SAVED.
        assertEquals("2", App.text(edit, R.id.numberBadge));
        assertTrue(App.tile(hub, 0) instanceof VisualizzaPreventivi);
        assertTrue(App.tile(hub, 1) instanceof PreventivoActivity);

        MainActivity.prod_prev.remove(1);
        // Resuming the hub recounts the lines from prod_prev, so removing one gives 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
        assertEquals("1", App.text(row(hub.findViewById(R.id.gridview), 1), R.id.numberBadge));
        hub.findViewById(R.id.back).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void quoteLinesChangeGainACustomLineAndAreRemoved() {
        PreventivoActivity quote = savedQuote();
        assertEquals("Modifica preventivo", quote.title.getText().toString());
        assertEquals(View.VISIBLE, quote.bottomView.getVisibility());
        // 250.00 + 179.80 = 429.80, shown with a comma.
        assertEquals("Totale 429,80€", App.text(quote.bottomView, R.id.totalText));
        RecyclerView lines = quote.findViewById(R.id.recyclerView);
        row(lines, 0).findViewById(R.id.addQt).performClick();
        row(lines, 0).findViewById(R.id.addSc).performClick();
        // addQt makes the quantity 2 and addSc makes the discount 5%: 2 × 250 × 0.95 = 475.
        assertEquals(475f, MainActivity.prod_prev.get(0).getTotale(), 0.001f);
        // 475 + 179.80 = 654.80.
        assertEquals("Totale 654,80€", App.text(quote.bottomView, R.id.totalText));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(quote);
        // Pausing saves the quote; the saved line holds quantity 2, price 250.0, discount 5.0 and
        // total 475.0.
        App.waitFor(() -> App.prefs().getString("preventivo", "").contains("\0012\001250.0\0015.0\001475.0"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(quote);

        // stack_row on row 1 opens the dialog for a custom line.
        row(lines, 1).findViewById(R.id.stack_row).performClick();
        View sub = dialog().getWindow().getDecorView();
        ((EditText) sub.findViewById(R.id.subDesc)).setText("Manodopera");
        ((EditText) sub.findViewById(R.id.textPrice)).setText("120");
        sub.findViewById(R.id.confirmBtn).performClick();
        assertEquals(3, MainActivity.prod_prev.size());
        // A custom line is appended at the end with an empty code.
        assertEquals("", MainActivity.prod_prev.get(2).getCodice());
        assertEquals(3, lines.getAdapter().getItemCount());

        row(lines, 1).findViewById(R.id.removeBtn).performClick();
        Dialog confirm = dialog();
        assertEquals("Rimuovere il prodotto dal preventivo?", App.text(confirm.getWindow().getDecorView(), R.id.title));
        App.tap(confirm.findViewById(R.id.ok));
        // Removing row 1, the siren, leaves two lines, and the custom line moves up to index 1.
        assertEquals(2, MainActivity.prod_prev.size());
        assertEquals("Manodopera", MainActivity.prod_prev.get(1).getTitolo());
        // The saved string also holds two lines once it is rewritten.
        App.waitFor(() -> App.prefs().getString("preventivo", "").split("\2").length == 2);
    }

    @Test
    public void advancedModeReordersByDrag() {
        PreventivoActivity quote = savedQuote();
        // Advanced mode shows the drag handles and the catalog view.
        quote.findViewById(R.id.advanced).performClick();
        RecyclerView lines = quote.findViewById(R.id.recyclerView);
        View first = row(lines, 0), handle = first.findViewById(R.id.dragBtn);
        assertEquals(View.VISIBLE, handle.getVisibility());
        assertEquals(View.VISIBLE, quote.catalogView.getVisibility());
        // Touch points are in the list's coordinates: the centre of the handle, offset by the
        // row's top.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lines.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves down in 10 px steps 16 ms apart, to 1.5 row heights, past the middle of the second
        // row.
        for (int dy = 0; dy <= first.getHeight() * 3 / 2; dy += 10)
            lines.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        lines.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y + first.getHeight() * 3 / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The siren is now first.
        assertEquals("23.456", MainActivity.prod_prev.get(0).getCodice());
        // the dragged row keeps its item
        assertEquals(1, lines.getChildAdapterPosition(first));
        // The new order is also written to the preference.
        App.waitFor(() -> App.prefs().getString("preventivo", "").startsWith("23.456"));
    }

    @Test
    public void customLineNeedsADescriptionAndAPrice() {
        PreventivoActivity quote = savedQuote();
        row(quote.findViewById(R.id.recyclerView), 1).findViewById(R.id.stack_row).performClick();
        Dialog sub = dialog();
        ((EditText) sub.findViewById(R.id.textPrice)).setText("50");
        // A price without a description is rejected with its own message.
        sub.findViewById(R.id.confirmBtn).performClick();
        Dialog err = dialog();
        assertEquals("Inserisci una descrizione", App.text(err.getWindow().getDecorView(), R.id.message));
        App.tap(err.findViewById(R.id.ok));
        // OK closes only the error dialog.
        assertFalse(err.isShowing());
        ((EditText) sub.findViewById(R.id.subDesc)).setText("Cavo");
        ((EditText) sub.findViewById(R.id.textPrice)).setText("0");
        sub.findViewById(R.id.confirmBtn).performClick();
        // A price of 0 is rejected too; no line is added and the custom line dialog stays open.
        assertEquals("Inserisci un prezzo maggiore di zero", App.text(dialog().getWindow().getDecorView(), R.id.message));
        assertEquals(2, MainActivity.prod_prev.size());
        assertTrue(sub.isShowing());
    }

    /** Also that removing a quote drops its "accepted" flag. */
    @Test
    public void savedQuotesSearchAcceptOpenAndRemove() throws Exception {
        VisualizzaPreventivi quotes = App.tile(App.tile(tecnico(), 1), 0);
        GridView list = quotes.findViewById(R.id.tableView);
        App.waitFor(() -> list.getAdapter() != null);
        // n is the number of saved quotes loaded from the list.
        int n = list.getCount();
        assertEquals("Cliente: Neri", App.text(row(list, 0), R.id.text_nome));
        assertEquals("Effettuati: " + n, quotes.headerEffettuati.getText().toString());
        quotes.searchText.setText("bian");
        // "bian" matches only the Bianchi quote despite its capital B.
        assertEquals(1, list.getCount());
        row(list, 0).findViewById(R.id.toggleButton).performClick();
        // Accepting a quote stores true under its key, here P0001.
        assertTrue(App.prefs().getBoolean("P0001", false));
        quotes.searchText.setText("");
        assertEquals("Accettati: 1", quotes.headerAccettati.getText().toString());

        list.performItemClick(row(list, n - 1), n - 1, 0);
        App.tap(quotes.findViewById(R.id.apri));
        Intent[] view = new Intent[1];
        App.waitFor(() -> (view[0] = shadowOf(quotes).getNextStartedActivity()) != null);
        assertEquals("application/pdf", view[0].getType());
        assertEquals("com.quarara.combimanual.fileprovider", view[0].getData().getAuthority());
        File pdf = new File(quotes.getExternalCacheDir(), "mydir/Bianchi (2026-01-15).pdf");
        // Opening the chosen quote writes a PDF into the external cache and shares it through the
        // file provider as application/pdf.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

        // the same list on another screen, where the removal then fails
        VisualizzaPreventivi stale = App.open(new Intent(App.context(), VisualizzaPreventivi.class));
        GridView staleList = stale.findViewById(R.id.tableView);
        App.waitFor(() -> staleList.getAdapter() != null);
        // Removes the last quote, the accepted one, since its P0001 flag is dropped.
        App.tap(quotes.findViewById(R.id.rimuovi));
        App.tap(dialog().findViewById(R.id.ok));
        App.waitFor(() -> quotes.completeList.size() == n - 1);
        assertFalse(App.prefs().contains("P0001"));
        staleList.performItemClick(row(staleList, n - 1), n - 1, 0);
        App.tap(stale.findViewById(R.id.rimuovi));
        App.tap(dialog().findViewById(R.id.ok));
        // The second screen still lists the removed quote; its removal fails, and once the
        // progress view hides, the list keeps n entries.
        App.waitFor(() -> stale.progress.getVisibility() == View.GONE);
        assertEquals(n, stale.completeList.size());
    }

    @Test
    public void privateUserGetsNoQuoteButtons() {
        // before the first login no account type is stored: the list sends to the login
        prodottiActivity none = App.open(new Intent(App.context(), prodottiActivity.class).putExtra("prod", 2));
        assertEquals(LoginActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        // For this private account, main tile 1 opens the catalog.
        CatalogActivity catalog = App.tile(App.login("mario~rossi", "mario?99"), 1);
        assertEquals(View.GONE, catalog.findViewById(R.id.help).getVisibility());
        prodottiActivity panels = products(catalog, 0);
        assertEquals(View.GONE, panels.findViewById(R.id.help).getVisibility());
        App.tap(row(panels.findViewById(R.id.gridview), 0).findViewById(R.id.listinoBtn));
        View d = dialog().getWindow().getDecorView();
        ((GridView) d.findViewById(R.id.tableView)).performItemClick(null, 0, 0);
        // A chosen price offers no way to add it to a quote.
        assertEquals(View.GONE, d.findViewById(R.id.addPrev).getVisibility());
    }
}
