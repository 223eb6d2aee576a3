/*
 * Activity that only passes the saved state to the base onCreate; it sets no layout and wires no
 * views.
 */
package com.jalvara.bhaskar.editcard.removecard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class RemoveCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
