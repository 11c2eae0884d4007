/*
 * Monitoring hub with two tiles: notifications and the plant list. A new PreMonitorAdapter is
 * built on every resume. Every startActivity and finish on this screen goes through the overrides,
 * so forward navigation slides in from the right and closing slides out to the right. An instance
 * opened from a notification sends back to MainActivity instead of closing.
 */
package com.quarara.combiEasy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.PreMonitorAdapter;

public class PreMonitorActivity extends AppCompatActivity {
    GridView gridView;
    Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premonitor_activity);

        gridView = (GridView) findViewById(R.id.gridview);
        back = (Button) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button goes through onBackPressed, so the fromNotif rule
                // applies to it too.
                onBackPressed();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Every position other than 0 opens MonitorImpianti.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 0 is the plant notifications with no topic, 1 the plant list.
                if (position == 0)
                    startActivity(new Intent(PreMonitorActivity.this, MonitorNotifiche.class));
                else
                    startActivity(new Intent(PreMonitorActivity.this, MonitorImpianti.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so the badge shows the current unread counters.
        gridView.setAdapter(new PreMonitorAdapter(getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, back opens MainActivity instead of leaving.
        if (getIntent().getBooleanExtra("fromNotif", false)) {
            // finish() is not called here, so this screen stays in the back stack beneath
            // MainActivity.
            startActivity(new Intent(PreMonitorActivity.this, MainActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish or startActivity directly to replace the
        // default animation; the exit animation is the mirror of the enter one.
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // This also covers the MainActivity start in onBackPressed, which therefore slides
        // forward.
        overridePendingTransitionEnter();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
