package com.valvora.BSPBooks;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the larger program's universal search, which is not in these files: it shows the
 * "value" it is handed as its title, and nothing more.
 */
public class BookstoreUniversalSearch extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("value"));
    }
}
