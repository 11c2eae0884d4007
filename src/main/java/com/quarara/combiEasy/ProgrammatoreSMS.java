/*
 * Editor of the SMS texts in ConnectionThread.datiprog.SMS. The adapter works on a copy, so
 * leaving without saving discards the edits. Save writes a further copy of the adapter's data back
 * into datiprog and shows a toast. The help button opens the manual page in a browser, and
 * navigation uses the same slide animations as the other screens.
 */
package com.quarara.combiEasy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.ProgrammatoreSMS_adapter;
import com.quarara.combiEasy.network.ConnectionThread;

import java.util.Arrays;
import java.util.Date;

/**
 * SMS texts sent for the inputs: row i is the text of input i + 1 (at most MsgSmsSize characters,
 * limited by the row's field). Edits go to a copy that save puts into datiprog.SMS.
 */
public class ProgrammatoreSMS extends AppCompatActivity {

    ListView list;
    Button back, help, salva;
    ProgrammatoreSMS_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programmatore_sms);
        list = findViewById(R.id.ListView);
        back = findViewById(R.id.back);
        help = findViewById(R.id.help);
        salva = findViewById(R.id.salva);

        String[] sms = ConnectionThread.datiprog.SMS;
        // With a copy, nothing typed reaches datiprog until save is pressed.
        adapter = new ProgrammatoreSMS_adapter(this, Arrays.copyOf(sms, sms.length));
        list.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The time query value changes on every tap, so each opened URL is different.
                String url = "https://www.manuals.example/public/File/manuali/tec/programmatore/4.html?time=" + new Date().getTime();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        salva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // copyOf keeps the length the array had on open: a shorter result is padded with
                // nulls and a longer one is cut. Because it is a copy, later edits need another
                // save.
                ConnectionThread.datiprog.SMS = Arrays.copyOf(adapter.getDati(), sms.length);
                // The toast only confirms the in-memory save.
                Toast.makeText(getApplicationContext(), getString(R.string.paramSaved), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit slide mirrors the enter slide in startActivity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
