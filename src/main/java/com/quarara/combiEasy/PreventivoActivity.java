package com.quarara.combiEasy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.quarara.combiEasy.adapter.PreventivoAdapter;

/**
 * The current quote, MainActivity.prod_prev: PreventivoAdapter edits its lines and, through
 * sIstance, sets the title, the header and which of catalogView and bottomView shows. In advanced
 * mode the lines get drag handles and reorder.
 */
public class PreventivoActivity extends AppCompatActivity {

    /** Set while this screen is shown; PreventivoAdapter reads it. */
    public static PreventivoActivity sIstance;
    public boolean advancedMode = false;
    public RecyclerView.Adapter mWrappedAdapter;
    public View catalogView, bottomView;
    public TextView title, tableHeader;
    public Bundle tempData = new Bundle();

    TextView totalText;
    Button back, advanced;
    RecyclerView recyclerView;
    RecyclerViewDragDropManager dragDropManager;

    private Rect rect;
    private boolean out = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preventivo_activity);
        sIstance = this;

        back = findViewById(R.id.back);
        advanced = findViewById(R.id.advanced);
        title = findViewById(R.id.title);
        tableHeader = findViewById(R.id.tableHeader);
        catalogView = findViewById(R.id.catalogView);
        bottomView = findViewById(R.id.bottomView);
        totalText = findViewById(R.id.totalText);
        recyclerView = findViewById(R.id.recyclerView);

        // The adapter indexes MainActivity.prod_prev directly, so it gets that very list, and it
        // builds its dialogs on this activity.
        dragDropManager = new RecyclerViewDragDropManager();
        mWrappedAdapter = dragDropManager.createWrappedAdapter(new PreventivoAdapter(MainActivity.prod_prev, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mWrappedAdapter);
        dragDropManager.attachRecyclerView(recyclerView);

        advanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedMode = !advancedMode;
                advanced.setBackgroundResource(advancedMode ? R.drawable.edit_done : R.drawable.edit);
                mWrappedAdapter.notifyDataSetChanged();
            }
        });

        catalogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PreventivoActivity.this, CatalogActivity.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIstance = this;
        // the price-list dialog may have changed prod_prev meanwhile
        mWrappedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        dragDropManager.cancelDrag();
        // the steppers change prod_prev without saving it
        MainActivity.savePrev(this);
        super.onPause();
        if (sIstance == this)
            sIstance = null;
    }

    @Override
    protected void onDestroy() {
        dragDropManager.release();
        WrapperAdapterUtils.releaseAll(mWrappedAdapter);
        if (sIstance == this)
            sIstance = null;
        super.onDestroy();
    }

    /**
     * Shows the grand total of prod_prev in bottomView. PreventivoAdapter calls it while it counts
     * its rows, so it must not notify the adapter.
     */
    public void calcoloFinale() {
        float tot = 0;
        for (int i = 0; i < MainActivity.prod_prev.size(); i++)
            tot += MainActivity.prod_prev.get(i).getTotale();
        totalText.setText(getString(R.string.totale) + " " + PreventivoAdapter.df.format(tot).replace('.', ',') + "€");
    }

    /**
     * Press feedback for a dialog button, as on the other screens: the release acts only if the
     * finger stayed inside the bounds taken at ACTION_DOWN, and then dismisses the dialog after
     * the 150 ms fade. no marks the cancel button; remove is kept for the same contract as
     * VisualizzaPreventivi's, and no dialog of this screen removes anything through it.
     */
    public boolean actionDraw(View view, MotionEvent motionEvent, boolean no, final Dialog alert, boolean remove) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                out = false;
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                view.setBackground(MainActivity.getDrawableWithRadius(true, no, alert));
                view.setAlpha(0.3f);
                view.animate().alpha(1.0f).setDuration(150);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                    out = true;
                    view.setAlpha(1.0f);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(Color.TRANSPARENT);
                    view.setBackground(shape);
                } else {
                    out = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!out) {
                    view.animate().alpha(0.5f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            alert.dismiss();
                        }
                    });
                }
                return true;
        }
        return false;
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
