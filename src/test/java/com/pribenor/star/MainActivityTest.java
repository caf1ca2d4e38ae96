/*
 * Starts MainActivity fresh in each test and checks its three-page pager, tab switching, the login
 * gate on the third tab and the IM connection made from a saved token. setUp resets app state
 * through TestSupport.freshApp and disconnects the IM client, so neither test inherits a login or
 * a connection. The first test runs logged out. The second logs in before the activity is created,
 * because the token has to be stored before the activity starts.
 */
package com.pribenor.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;

import com.pribenor.star.index.Fragment_Index;
import com.pribenor.star.login.Activity_Login;
import com.pribenor.star.map.Fragment_BlueTooth;
import com.pribenor.star.setting.Fragment_Setting;
import com.pribenor.star.utils.view.NoScrollViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app starts through the manifest into MainActivity with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // Disconnecting here means the CONNECTED status in the second test can only come from that
        // test's own start.
        RongIM.getInstance().disconnect();
    }

    @Test
    public void startShowsThreeTabsAndMeAsksALoggedOutUserToLogIn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NoScrollViewPager pager = activity.findViewById(R.id.mainViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // getAdapter returns the base adapter type, so the cast is needed to reach getItem and
        // check which fragment sits on each page.
        assertTrue(((Adapter_MainFragemnt) pager.getAdapter()).getItem(0) instanceof Fragment_Index);
        assertTrue(((Adapter_MainFragemnt) pager.getAdapter()).getItem(1) instanceof Fragment_BlueTooth);
        assertTrue(((Adapter_MainFragemnt) pager.getAdapter()).getItem(2) instanceof Fragment_Setting);
        assertEquals("首页", ((RadioButton) activity.findViewById(R.id.mainRadio1)).getText().toString());

        ((RadioButton) activity.findViewById(R.id.mainRadio2)).performClick();
        // The second radio button maps to pager page 1.
        assertEquals(1, pager.getCurrentItem());
        ((RadioButton) activity.findViewById(R.id.mainRadio3)).performClick();
        // Refused: the Device tab stays checked and shown, and the login dialog opens.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.mainRadio2)).isChecked());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("登录提示！", shadowOf(dialog).getTitle().toString());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the login dialog starts the login screen.
        ok.performClick();
        // Runs the work queued by the click, so the start is recorded before
        // getNextStartedActivity reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedRongTokenConnectsTheImOnStart() {
        // Stores the token and the IM token in preferences, where MainActivity reads them when it
        // starts.
        TestSupport.login();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The status is read right after setupActivity, so the connection must be reported by the
        // end of the create, start and resume cycle.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());
        ((RadioButton) activity.findViewById(R.id.mainRadio3)).performClick();
        // With a user logged in, the third tab is not refused and the pager moves to page 2.
        assertEquals(2, ((NoScrollViewPager) activity.findViewById(R.id.mainViewPager)).getCurrentItem());
    }
}
