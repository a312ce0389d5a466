/*
 * Shows a crash report in a layout built in code: a vertical LinearLayout holds a ScrollView with
 * a single TextView. The TextView is filled with a string extra from the launching intent, which
 * the application's uncaught-exception handler fills with a stack trace.
 */
package com.belnono.tunnel.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ui.BaseActivity;

import text.StringDecoder;

public class ExceptionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        param.gravity = Gravity.CENTER;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(param);

        setContentView(linearLayout);

        ScrollView scrollView = new ScrollView(this);
        TextView textView = new TextView(ExceptionActivity.this);
        // Wrapping the text in a ScrollView lets a long stack trace scroll instead of being cut
        // off at the screen edge.
        scrollView.addView(textView);

        linearLayout.addView(scrollView);

        // getStringExtra returns null when the intent carries no such extra.
        String error = getIntent().getStringExtra(StringDecoder.decode("", ""));
        textView.setText(error);
    }
}
