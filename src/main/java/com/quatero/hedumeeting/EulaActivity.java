package com.quatero.hedumeeting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows one of the policy pages: the title and the page URL come in the extras Key_EulaTitle and
 * Key_EulaContentUrl (see SplashActivity.startEulaActivity). Back closes it.
 */
public class EulaActivity extends AppCompatActivity {

    private final String TAG = "EulaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eula);

        String title = getIntent().getStringExtra("Key_EulaTitle");
        String url = getIntent().getStringExtra("Key_EulaContentUrl");
        Log.d(TAG, "onCreate(), url:" + url);

        ((TextView) findViewById(R.id.eula_title)).setText(title);
        if (url != null) {
            ((WebView) findViewById(R.id.eula_webview)).loadUrl(url);
        }
    }
}
