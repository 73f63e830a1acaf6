/*
 * Checks that the privacy link on the splash's last page opens EulaActivity with the policy title
 * in its header and the privacy policy page from the app's assets in its web view.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {
    @Test
    public void privacyLinkOnTheSplashShowsThePolicyPage() {
        Activity splash = AppHost.launch(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ViewPager pager = splash.findViewById(R.id.splash_viewPager);
        // The link sits on the last page, so the pager is moved there and the looper idled before
        // the search.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.idle();
        ArrayList<View> links = new ArrayList<>();
        String title = splash.getString(R.string.privacy_policy_title);
        // The link is found by its text, which is the policy title string, and the first view that
        // matches is clicked.
        splash.getWindow().getDecorView().findViewsWithText(links, title, View.FIND_VIEWS_WITH_TEXT);
        links.get(0).performClick();

        // followNextStart launches the activity the click asked for; the shadow WebView records
        // the last URL it was given to load.
        Activity eula = AppHost.followNextStart();
        assertEquals(EulaActivity.class, eula.getClass());
        assertEquals(title, ((TextView) eula.findViewById(R.id.eula_title)).getText().toString());
        assertEquals("file:///android_asset/privacypolicy.html",
                shadowOf((WebView) eula.findViewById(R.id.eula_webview)).getLastLoadedUrl());
    }
}
