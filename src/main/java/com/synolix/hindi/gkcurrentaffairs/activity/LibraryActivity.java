package com.synolix.hindi.gkcurrentaffairs.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.synolix.hindi.gkcurrentaffairs.studypackage.StudyPackageContentFragment;

/**
 * The launcher: shows the study package screen, which loads and shows the store's packages.
 */
public class LibraryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new StudyPackageContentFragment())
                    .commit();
        }
    }
}
