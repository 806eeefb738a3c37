package com.cyrenor.hiddencameradetector;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the tips for using the detector; DetectorActivity's help button opens it.
 */
public class TipsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
    }
}
