/*
 * Builds the quote hub's grid once and keeps its adapter, so each resume only asks it to redraw.
 * The same slide animations as the other hub screens are applied in the startActivity and finish
 * overrides.
 */
package com.quarara.combiEasy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.PrePreventivoAdapter;

/**
 * Quote hub: tile 0 lists the saved quotes, tile 1 creates or edits the current one.
 */
public class PrePreventivoActivity extends AppCompatActivity {

    Button back;
    GridView gridView;
    PrePreventivoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_preventivo_activity);

        gridView = findViewById(R.id.gridview);
        back = findViewById(R.id.back);

        // Unlike PreMonitorActivity, which builds a new adapter on each resume, the adapter is
        // kept in a field so onResume can notify this same instance.
        adapter = new PrePreventivoAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Any position other than 0 opens the editor of the current quote.
                if (position == 0)
                    startActivity(new Intent(PrePreventivoActivity.this, VisualizzaPreventivi.class));
                else
                    startActivity(new Intent(PrePreventivoActivity.this, PreventivoActivity.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the finish override below, so closing slides to the right.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tile 1's label and badge follow MainActivity.prod_prev, which the other screens change
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
