/*
 * Shows the third party technologies layout in a plain activity opened through launch. The screen
 * name goes to analytics in onStart, so it is reported on every start, including each return from
 * another screen.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ui.mobile.LayoutIds;

public class ThirdPartyActivity extends AppCompatActivity {
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ThirdPartyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_third_party);
    }

    @Override protected void onStart() {
        super.onStart();
        AppComponents.getAppManager().getAnalytics().trackScreen("Third Party Technologies");
    }
}
