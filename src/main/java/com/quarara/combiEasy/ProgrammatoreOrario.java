package com.quarara.combiEasy;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quarara.combiEasy.adapter.horizontalAdapter;

public class ProgrammatoreOrario extends AppCompatActivity implements horizontalAdapter.ItemClickListener {

    public static ProgrammatoreOrario sIstance;
    public int currentPage = 0;

    public void addFirstPage() {
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
