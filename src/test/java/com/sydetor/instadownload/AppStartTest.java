/*
 * Drives the launch under Robolectric's paused main looper. The splash must start HomeActivity
 * between 2.9 s and 3.1 s of virtual time and then finish. The home screen must show the toolbar,
 * the three bottom-navigation labels and the fragment tagged insta_fragment with its URL field,
 * and it must start InstaClipBoard. A splash destroyed before its delay ends must start nothing.
 */
package com.sydetor.instadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydetor.instadownload.service.InstaClipBoard;
import com.sydetor.instadownload.view.activity.HomeActivity;
import com.sydetor.instadownload.view.activity.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the launcher opens the home screen after 3 s. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensHomeWithTabsAndInstagramScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // idleFor advances virtual time only. At 2.9 s the delayed launch must still be pending,
        // and peek leaves the queue intact for the later read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());
        // Another 0.2 s brings the total to 3.1 s, past the delay, so the launch intent must now
        // be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.toolbar).isShown());
        List<String> texts = new ArrayList<>();
        // Only shown TextViews are collected, so a label hidden inside the navigation does not
        // satisfy the check.
        collectTexts(home.bottomNavigation, texts);
        assertTrue(texts.toString(), texts.containsAll(List.of(home.getString(R.string.nav_instagram),
                home.getString(R.string.nav_download), home.getString(R.string.nav_history))));
        Fragment insta = home.getSupportFragmentManager().findFragmentByTag("insta_fragment");
        assertNotNull(insta);
        assertTrue(insta.requireView().findViewById(R.id.edt_url).isShown());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InstaClipBoard.class.getName(), service.getComponent().getClassName());

        // A second splash is torn down right after setup. Idling 3.1 s afterwards must record no
        // launch, which means destroying the splash cancels its pending start.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Clears anything already recorded, so the null check below sees only launches made after
        // destroy.
        shadowOf(left.get()).clearNextStartedActivities();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
    }

    public static void collectTexts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so text under a hidden
        // parent is skipped. The recursion walks the tree depth first and adds texts in layout
        // order.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
