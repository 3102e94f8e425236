/*
 * Activity that reads the data of the intent that launched it, uses nothing from it, and closes
 * itself at once during creation.
 */
package com.tencent.ai.tvs;

import android.app.Activity;
import android.os.Bundle;

public class BindingAssistActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getData();
        finish();
    }
}
