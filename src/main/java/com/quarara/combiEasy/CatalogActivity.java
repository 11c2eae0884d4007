/*
 * Shows a grid of catalog categories and routes each tap either to a product list or to a PDF
 * catalog. Tapped positions map to a numeric "prod" id and a title string, which are sent to
 * prodottiActivity. The last handled cell instead opens a PDF in an external viewer. The mapping
 * depends on the device language: Italian covers positions 0–13, and any other language covers
 * 0–10 and leaves out the ids 7, 8 and 9. A help button leading to PreventivoActivity is hidden
 * when the stored user type is "privato". startActivity and finish are overridden so every forward
 * and backward navigation plays a slide animation.
 */
package com.quarara.combiEasy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.CatalogAdapter;

import java.util.Locale;

public class CatalogActivity extends AppCompatActivity {

    Button back;
    Button help;
    GridView gridView;
    /**
     * Default shared preferences, read here only for the "type" key that decides whether the help
     * button shows.
     */
    SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_activity);

        gridView = findViewById(R.id.gridview);
        back = findViewById(R.id.back);
        help = findViewById(R.id.help);

        // Created with the application context; the adapter supplies the cells whose positions the
        // switches below translate.
        CatalogAdapter adapter = new CatalogAdapter(getApplicationContext());

        gridView.setAdapter(adapter);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The comparison ignores case, so a stored "PRIVATO" also hides the help button.
        if (sharedPref.getString("type", null).equalsIgnoreCase("privato")) {
            help.setVisibility(View.GONE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                // This intent is the default target; the PDF cases replace it entirely, so those
                // cases carry no "prod" or "title" extras.
                Intent intent = new Intent(CatalogActivity.this, prodottiActivity.class);
                // Only the language code is compared, so "it" in any region picks the Italian
                // mapping. In that mapping position 3 sends prod 7, whereas in the other mapping,
                // for example English, position 3 sends prod 148 because cat4–cat6 are absent.
                if (Locale.getDefault().getLanguage().equals("it")) {
                    switch (position) {
                        case 0:
                            intent.putExtra("prod", 2);
                            intent.putExtra("title", getString(R.string.cat1));
                            break;
                        case 1:
                            intent.putExtra("prod", 5);
                            intent.putExtra("title", getString(R.string.cat2));
                            break;
                        case 2:
                            intent.putExtra("prod", 6);
                            intent.putExtra("title", getString(R.string.cat3));
                            break;
                        case 3:
                            intent.putExtra("prod", 7);
                            intent.putExtra("title", getString(R.string.cat4));
                            break;
                        case 4:
                            intent.putExtra("prod", 8);
                            intent.putExtra("title", getString(R.string.cat5));
                            break;
                        case 5:
                            intent.putExtra("prod", 9);
                            intent.putExtra("title", getString(R.string.cat6));
                            break;
                        case 6:
                            intent.putExtra("prod", 148);
                            intent.putExtra("title", getString(R.string.cat7));
                            break;
                        case 7:
                            intent.putExtra("prod", 151);
                            intent.putExtra("title", getString(R.string.cat8));
                            break;
                        case 8:
                            intent.putExtra("prod", 152);
                            intent.putExtra("title", getString(R.string.cat9));
                            break;
                        case 9:
                            intent.putExtra("prod", 153);
                            intent.putExtra("title", getString(R.string.cat10));
                            break;
                        case 10:
                            intent.putExtra("prod", 155);
                            intent.putExtra("title", getString(R.string.cat11));
                            break;
                        case 11:
                            intent.putExtra("prod", 226);
                            intent.putExtra("title", getString(R.string.cat12));
                            break;
                        case 12:
                            intent.putExtra("prod", 254);
                            intent.putExtra("title", getString(R.string.cat13));
                            break;
                        case 13:
                            // The final Italian cell opens the Italian PDF catalog through
                            // ACTION_VIEW, which lets whichever app handles the URL show it.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/public/File/manuali/tec/PDF/catalogo.pdf"));
                            break;
                    }

                } else {
                    switch (position) {
                        case 0:
                            intent.putExtra("prod", 2);
                            intent.putExtra("title", getString(R.string.cat1));
                            break;
                        case 1:
                            intent.putExtra("prod", 5);
                            intent.putExtra("title", getString(R.string.cat2));
                            break;
                        case 2:
                            intent.putExtra("prod", 6);
                            intent.putExtra("title", getString(R.string.cat3));
                            break;
                        case 3:
                            intent.putExtra("prod", 148);
                            intent.putExtra("title", getString(R.string.cat7));
                            break;
                        case 4:
                            intent.putExtra("prod", 151);
                            intent.putExtra("title", getString(R.string.cat8));
                            break;
                        case 5:
                            intent.putExtra("prod", 152);
                            intent.putExtra("title", getString(R.string.cat9));
                            break;
                        case 6:
                            intent.putExtra("prod", 153);
                            intent.putExtra("title", getString(R.string.cat10));
                            break;
                        case 7:
                            intent.putExtra("prod", 155);
                            intent.putExtra("title", getString(R.string.cat11));
                            break;
                        case 8:
                            intent.putExtra("prod", 226);
                            intent.putExtra("title", getString(R.string.cat12));
                            break;
                        case 9:
                            intent.putExtra("prod", 254);
                            intent.putExtra("title", getString(R.string.cat13));
                            break;
                        case 10:
                            // The final cell in the non-Italian mapping opens the English PDF
                            // catalog the same way.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/public/File/manuali/tec/PDF/catalogo_en.pdf"));
                            break;
                    }
                }
                // Goes through the overridden startActivity, so the enter slide animation also
                // plays when handing off to the external PDF viewer.
                startActivity(intent);

            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Also routed through the overridden startActivity, so the quote screen slides in
                // like the product screens.
                startActivity(new Intent(CatalogActivity.this, PreventivoActivity.class));

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the overridden finish, which plays the reverse slide animation.
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * overridePendingTransition only affects the transition just requested, so it must follow
     * super.finish() directly.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();

    }

    /**
     * Every launch from this screen, including the PDF viewer intent, picks up the enter animation
     * here.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    /**
     * Overrides the pending Activity transition by performing the "Enter" animation.
     */
    protected void overridePendingTransitionEnter() {
        // The new screen enters from the right while this one leaves to the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Overrides the pending Activity transition by performing the "Exit" animation.
     */
    protected void overridePendingTransitionExit() {
        // Mirror of the enter animation: the previous screen returns from the left while this one
        // exits to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
