package com.quarara.combiEasy;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows what the app keeps of the account in the default SharedPreferences: the user's and the
 * company's data (and the company logo, when one was chosen).
 */
public class MyQuararaActivity extends AppCompatActivity {

    // the keys StartActivity and ConfirmDataActivity store, in the order of R.array.myquarara_labels
    static final String[] KEYS = {"user", "type", "id_user", "rag_sociale", "p_iva", "mail", "tel", "cell"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myquarara_activity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] labels = getResources().getStringArray(R.array.myquarara_labels);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            String value = prefs.getString(KEYS[i], null);
            if (value != null && !value.isEmpty())
                text.append(labels[i]).append(": ").append(value).append('\n');
        }
        ((TextView) findViewById(R.id.info)).setText(text.toString().trim());
        if (prefs.getString("logo", null) != null) {
            byte[] logo = ConfirmDataActivity.getSharedLogo(getApplicationContext());
            ((ImageView) findViewById(R.id.logo)).setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
