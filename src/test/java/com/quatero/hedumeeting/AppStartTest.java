/*
 * Checks a new user's first run. MainActivity from the launcher starts SplashActivity, whose last
 * page holds the policy box and Enter. Agreeing and pressing Enter leads to WebViewActivity, and
 * Back from it leaves MainActivity showing MainFragment. Each next screen is started through
 * AppHost.followNextStart, and results reach MainActivity only through AppHost.deliverResult.
 * home() replays the whole path and returns MainActivity.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.ui.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherBindsTheServiceAndShowsTheSplash() {
        // Idling the main looper lets the bind made at startup finish before rpmService is
        // checked.
        AppHost.idle();
        assertNotNull(PolyIXVOVO.getInstance().rpmService);

        MainActivity main = AppHost.launchFromLauncher();
        Activity splash = AppHost.followNextStart();
        assertTrue(splash instanceof SplashActivity);
        CheckBox policy = lastPage(splash).findViewById(R.id.ph_policy_checkbox);
        TextView enter = splash.findViewById(R.id.textView_Enter);
        // On a first run the box starts unchecked, and Enter stays disabled until the box is
        // checked.
        assertFalse(policy.isChecked());
        assertFalse(enter.isEnabled());
        assertFalse(main.isFinishing());
    }

    @Test
    public void enterAfterAgreeingOpensTheWebViewAndRemembersTheAgreement() {
        MainActivity main = AppHost.launchFromLauncher();
        Activity splash = AppHost.followNextStart();
        CheckBox policy = lastPage(splash).findViewById(R.id.ph_policy_checkbox);
        TextView enter = splash.findViewById(R.id.textView_Enter);

        policy.performClick();
        assertTrue(enter.isEnabled());
        enter.performClick();
        // Enter finishes the splash. MainActivity acts only once the result is delivered, and then
        // it starts the web view.
        assertTrue(splash.isFinishing());
        AppHost.deliverResult(main, splash);
        Activity web = AppHost.followNextStart();
        assertEquals(WebViewActivity.class, web.getClass());

        // The agreement is kept: a new splash shows the box checked and locked.
        Activity again = AppHost.launch(SplashActivity.class, splash.getIntent());
        // A new splash launched with the same intent reads the kept agreement, so the box is
        // checked and can no longer be changed.
        CheckBox kept = lastPage(again).findViewById(R.id.ph_policy_checkbox);
        assertTrue(kept.isChecked());
        assertFalse(kept.isEnabled());
    }

    @Test
    public void backFromTheWebViewShowsTheHomeScreen() {
        MainActivity main = home();
        assertFalse(main.isFinishing());
        // Back from the web view leaves MainFragment in the container, with the video call button
        // showing.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment);
        assertTrue(main.findViewById(R.id.imageButton_video_call).isShown());
    }

    /** From the launcher as a new user goes: the splash, the policy and Enter, the web view, Back. */
    static MainActivity home() {
        MainActivity main = AppHost.launchFromLauncher();
        // lastPage comes before the clicks, because the box and Enter are on that page.
        Activity splash = lastPage(AppHost.followNextStart());
        splash.findViewById(R.id.ph_policy_checkbox).performClick();
        splash.findViewById(R.id.textView_Enter).performClick();
        AppHost.deliverResult(main, splash);
        Activity web = AppHost.followNextStart();
        // Back must finish the web view; its result then goes to MainActivity, the same way as the
        // splash's.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        AppHost.deliverResult(main, web);
        return main;
    }

    /** Swipes the splash to its last page, the one with the policy box and Enter. */
    private static Activity lastPage(Activity splash) {
        ViewPager pager = splash.findViewById(R.id.splash_viewPager);
        // Jumps straight to the last index, for example 2 for a three-page adapter; the idle lets
        // the pager build that page before its views are looked up.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHost.idle();
        return splash;
    }
}
