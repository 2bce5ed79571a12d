/*
 * Shows the terms and conditions layout in a plain activity started through launch. The screen is
 * reported to analytics in onStart, so every return to it from another screen is counted again,
 * not only its first creation.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.LayoutIds;

public class TermsAndConditionsActivity extends AppCompatActivity {
    public static void launch(Context context) {
        context.startActivity(new Intent(context, TermsAndConditionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_terms_and_conditions);
    }

    @Override protected void onStart() {
        super.onStart();
        AppComponents.getAppManager().getAnalytics().trackScreen("Terms and Conditions");
    }
}
