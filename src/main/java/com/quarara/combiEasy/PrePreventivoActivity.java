package com.quarara.combiEasy;

import androidx.appcompat.app.AppCompatActivity;

public class PrePreventivoActivity extends AppCompatActivity {
}
