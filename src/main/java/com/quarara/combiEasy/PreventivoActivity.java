package com.quarara.combiEasy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

public class PreventivoActivity extends AppCompatActivity {

    public static PreventivoActivity sIstance;
    public boolean advancedMode = false;
    public RecyclerView.Adapter mWrappedAdapter;
    public View catalogView, bottomView;
    public TextView title, tableHeader;
    public Bundle tempData = new Bundle();

    public void calcoloFinale() {
    }

    public boolean actionDraw(View view, MotionEvent motionEvent, boolean no, Dialog alert, boolean remove) {
        return false;
    }
}
