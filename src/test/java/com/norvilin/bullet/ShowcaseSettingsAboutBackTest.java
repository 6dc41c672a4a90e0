/*
 * Drives four screens through Robolectric with native graphics on a fixed 360x640dp xhdpi device:
 * the showcase pager, the settings screen, the about dialog and the main screen's back handling.
 * Each test starts from TestHost.newProcess, builds an activity, clicks or touches its views, then
 * moves the main looper's clock with TestHost.settle or drawFrames so posted work and animations
 * are done before anything is asserted. What a screen stored is read back through one
 * default-preferences field. Server and sending states are set up with TestHost.runningServices
 * together with the local broadcasts the screens listen to, and the back dialog's choices are
 * judged by the broadcasts they send and the activities they start.
 */
package com.norvilin.bullet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvilin.bullet.service.FtpService;
import com.norvilin.bullet.service.SendFilesIntentService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The showcase from its first page to the main screen; the settings screen (seeded login and
 * password, a blank login, a slider drag, the lock while the server runs); the about dialog; and
 * each choice the back key offers on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowcaseSettingsAboutBackTest {

    /**
     * Values put here before an activity is built are the ones it starts with, as the login and
     * slider tests rely on; after an action, this is where the screen's saved value is checked.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(TestHost.app());

    /**
     * Unlike the shelf tests, no permissions are granted here; each test starts only from
     * TestHost.newProcess.
     */
    @Before
    public void newProcess() {
        TestHost.newProcess();
    }

    @Test
    public void showcaseWalksFourPagesAndGotItOpensTheMainScreen() {
        ShowcaseActivity showcase = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        // After every page change the clock runs 1100 ms of frames, so the pager's scroll has
        // ended and the shown page sits exactly at the pager's scroll position, as
        // assertShowcasePage requires.
        TestHost.drawFrames(showcase, 1100);
        ViewPager pager = showcase.findViewById(R.id.pager);
        TabLayout dots = showcase.findViewById(R.id.tabDots);
        TextView next = showcase.findViewById(R.id.activityShowcaseTVNext);
        TextView previous = showcase.findViewById(R.id.activityShowcaseTVPrevious);
        int[] titles = {R.string.showcase_1_title_, R.string.showcase_2_title_, R.string.showcase_3_title_, R.string.showcase_4_title_};
        assertEquals(4, dots.getTabCount());

        // Page 0 is checked without a click and each later page is reached with next; only the
        // last page labels the button got_it, and previous is hidden only on the first page.
        for (int page = 0; page < 4; page++) {
            if (page > 0) {
                next.performClick();
                TestHost.drawFrames(showcase, 1100);
            }
            assertShowcasePage(showcase, titles[page], page, page == 3 ? R.string.got_it : R.string.next);
            assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE, previous.getVisibility());
        }
        // From the last page, previous goes back to index 2 and next returns to index 3;
        // pref_first_start still reads true (its default if absent), because the got_it click has
        // not happened yet.
        previous.performClick();
        TestHost.drawFrames(showcase, 1100);
        assertShowcasePage(showcase, titles[2], 2, R.string.next);
        next.performClick();
        TestHost.drawFrames(showcase, 1100);
        assertTrue(mPrefs.getBoolean("pref_first_start", true));

        // This click is on got_it: it clears first start, marks the showcase as shown, finishes
        // the showcase and starts the main screen.
        next.performClick();
        TestHost.drawFrames(showcase, 1100);
        assertFalse(mPrefs.getBoolean("pref_first_start", true));
        assertTrue(mPrefs.getBoolean("pref_showcase_shown", false));
        assertTrue(showcase.isFinishing());
        Intent opened = shadowOf(showcase).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The main screen is built from the very intent the showcase started, and after settling
        // it must not have finished itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        TestHost.settle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void settingsSeedLoginAndPasswordAndShowDefaultLimits() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With nothing stored, opening settings seeds a 6-character login and a 20-character
        // password, shows both in their fields, and both sliders start at 5.
        String login = mPrefs.getString("pref_ftp_connection_send_files_username", null);
        String password = mPrefs.getString("pref_ftp_connection_send_files_password", null);
        assertEquals(6, login.length());
        assertEquals(20, password.length());
        assertEquals(login, text(settings, R.id.activitySettingsTIELogin));
        assertEquals(password, text(settings, R.id.activitySettingsTIEPassword));
        assertEquals(5, bar(settings, R.id.settingsActivitySBMaxConcurrentLoginsCount).getProgress());
        assertEquals(5, bar(settings, R.id.settingsActivitySBMaxReceiveModeIdleTime).getProgress());
    }

    @Test
    public void blankLoginIsReplacedWithAToastAndEditsAreSaved() {
        // Stored with apply before the screen is built, so the field shows alice.
        mPrefs.edit().putString("pref_ftp_connection_send_files_username", "alice").apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView login = settings.findViewById(R.id.activitySettingsTIELogin);
        assertEquals("alice", login.getText().toString());

        // Setting the text alone saves it: there is no save step between the edit and the stored
        // value.
        login.setText("bob");
        assertEquals("bob", mPrefs.getString("pref_ftp_connection_send_files_username", null));

        // A blank login is not kept: the field is given a new login of six non-blank characters,
        // that login is what gets stored, and a toast tells the user.
        login.setText("   ");
        String replaced = login.getText().toString();
        assertEquals(6, replaced.trim().length());
        assertEquals(replaced, mPrefs.getString("pref_ftp_connection_send_files_username", null));
        assertEquals(settings.getString(R.string.settings_login_empty_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sliderShowsTheStoredValueAndSavesItWhenTheDragEnds() {
        mPrefs.edit().putInt("pref_ftp_connection_send_files_max_concurrent_logins_count", 3).apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestHost.settle();
        DiscreteSeekBar logins = bar(settings, R.id.settingsActivitySBMaxConcurrentLoginsCount);
        assertEquals(3, logins.getProgress());

        // The drag runs from the stored 3 to 20; on release the bar and the preference both read
        // 20, while the idle-time value still reads 5.
        drag(logins, 3, 20);
        assertEquals(20, logins.getProgress());
        assertEquals(20, mPrefs.getInt("pref_ftp_connection_send_files_max_concurrent_logins_count", 0));
        assertEquals(5, mPrefs.getInt("pref_ftp_connection_send_files_max_receive_mode_idle_time_minutes", 5));
    }

    @Test
    public void controlsAreLockedWhileTheServerRuns() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Both text fields, their layouts, both generate icons and both sliders.
        int[] locked = {R.id.activitySettingsTIELogin, R.id.activitySettingsTIEPassword, R.id.activitySettingsTILLogin,
                R.id.activitySettingsTILPassword, R.id.activitySettingsIVGenerateLogin, R.id.activitySettingsIVGeneratePassword,
                R.id.settingsActivitySBMaxConcurrentLoginsCount, R.id.settingsActivitySBMaxReceiveModeIdleTime};
        assertLocked(settings, locked, false);

        // The running-service list is changed before each broadcast, so both tell the same server
        // state when the screen reacts to it.
        TestHost.runningServices(FtpService.class);
        LocalBroadcastManager.getInstance(settings).sendBroadcast(new Intent("com.norvilin.bullet.ACTION_SERVER_STARTED"));
        TestHost.settle(16);
        assertLocked(settings, locked, true);
        // A locked slider is drawn at half alpha and its title grey; unlocking brings back alpha 1
        // and the normal text colour, both compared exactly.
        assertEquals(0.5f, bar(settings, R.id.settingsActivitySBMaxReceiveModeIdleTime).getAlpha(), 0f);
        assertEquals(settings.getColor(android.R.color.darker_gray),
                ((TextView) settings.findViewById(R.id.settingsActivityTVMaxConcurrentLoginsCountTitle)).getCurrentTextColor());

        // Called with no classes, no service counts as running.
        TestHost.runningServices();
        LocalBroadcastManager.getInstance(settings).sendBroadcast(new Intent("com.norvilin.bullet.ACTION_SERVER_STOPPED"));
        TestHost.settle(16);
        assertLocked(settings, locked, false);
        assertEquals(1f, bar(settings, R.id.settingsActivitySBMaxReceiveModeIdleTime).getAlpha(), 0f);
        assertEquals(settings.getColor(R.color.textColor),
                ((TextView) settings.findViewById(R.id.settingsActivityTVMaxConcurrentLoginsCountTitle)).getCurrentTextColor());
    }

    @Test
    public void aboutShowsTheVersionAndCopiesEachAddress() {
        MainActivity main = startMain();
        main.findViewById(R.id.mainActivityIVAbout).performClick();
        TestHost.settle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The version line is "1.1 (" followed by the version code name and ")".
        assertEquals("1.1 (" + main.getString(R.string.version_code_name) + ")",
                ((TextView) about.findViewById(R.id.aboutDialogTVAppVersion)).getText().toString());

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        int[][] addresses = {{R.id.aboutDialogTVBitcoinAddress, R.string.bitcoin, R.string.bitcoin_address},
                {R.id.aboutDialogTVEthereumAddress, R.string.ethereum, R.string.ethereum_address},
                {R.id.aboutDialogTVLitecoinAddress, R.string.litecoin, R.string.litecoin_address}};
        for (int[] address : addresses) {
            // Toasts are reset before each click, so the toast asserted is the one this address
            // raised; the clip's label is the coin's name and its text the address.
            ShadowToast.reset();
            about.findViewById(address[0]).performClick();
            ClipData clip = clipboard.getPrimaryClip();
            assertEquals(main.getString(address[1]), clip.getDescription().getLabel().toString());
            assertEquals(main.getString(address[2]), clip.getItemAt(0).getText().toString());
            assertEquals(main.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        }
        about.findViewById(R.id.aboutDialogBTOk).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void backCollapsesAnOpenPanelAndOtherwiseClosesTheScreen() {
        MainActivity main = startMain();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // The shelf click opens the panel; the first back only collapses it and keeps the screen,
        // the second back finishes it.
        main.findViewById(R.id.mainActivityRLShelf).performClick();
        TestHost.drawFrames(main, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        pressBack(main);
        TestHost.drawFrames(main, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(main.isFinishing());

        pressBack(main);
        TestHost.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileTheServerRunsOffersMinimizeOrCloseWhichStopsTheServer() {
        // The server counts as running before the main screen is built, so the first back already
        // opens the exit dialog.
        TestHost.runningServices(FtpService.class);
        MainActivity main = startMain();
        // Minimize and cancel send nothing; only the negative choice sends the stop-server
        // broadcast, exactly once, and finishes the screen.
        List<String> heard = listen(main, "com.norvilin.bullet.ACTION_STOP_SERVER");
        assertMinimizeAndCancelKeepTheScreen(main, R.string.exit_confirmation);
        assertTrue(heard.isEmpty());

        backAndChoose(main, R.string.exit_confirmation, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, heard.size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileSendingOffersMinimizeOrStopSending() {
        // The same three choices while files are being sent; here the negative choice sends the
        // force-stop broadcast once and finishes the screen.
        TestHost.runningServices(SendFilesIntentService.class);
        MainActivity main = startMain();
        List<String> heard = listen(main, "com.norvilin.bullet.ACTION_FORCE_STOP");
        assertMinimizeAndCancelKeepTheScreen(main, R.string.exit_confirmation_minimize_or_stop_sending_files);
        assertTrue(heard.isEmpty());

        backAndChoose(main, R.string.exit_confirmation_minimize_or_stop_sending_files, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, heard.size());
        assertTrue(main.isFinishing());
    }

    private static void assertLocked(SettingsActivity settings, int[] ids, boolean locked) {
        for (int id : ids) {
            // Each control must be enabled exactly when not locked; its resource entry name labels
            // a failure, so the message names the control.
            assertEquals(settings.getResources().getResourceEntryName(id), !locked, settings.findViewById(id).isEnabled());
        }
    }

    /**
     * The page shown is the one laid out at the pager's scroll position; the dots and the next
     * label follow it.
     */
    private static void assertShowcasePage(ShowcaseActivity showcase, int title, int page, int nextLabel) {
        ViewPager pager = showcase.findViewById(R.id.pager);
        assertEquals(page, pager.getCurrentItem());
        assertEquals(page, ((TabLayout) showcase.findViewById(R.id.tabDots)).getSelectedTabPosition());
        assertEquals(showcase.getString(nextLabel), text(showcase, R.id.activityShowcaseTVNext));
        String shown = null;
        // The pager keeps neighbouring pages laid out too, so its children are not only the shown
        // one; the child whose left edge equals scrollX is the one on screen, and if none matches,
        // shown stays null and the assertion fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = ((TextView) pager.getChildAt(i).findViewById(R.id.showcaseItemTVTitle)).getText().toString();
            }
        }
        assertEquals(showcase.getString(title), shown);
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling lets work the main screen posted during setup finish before a test starts
        // clicking.
        TestHost.settle();
        return main;
    }

    /**
     * The back key pressed and released.
     */
    private static void pressBack(Activity activity) {
        // Both the key down and the key up are sent, and the clock moves 16 ms so anything the key
        // posts has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestHost.settle(16);
    }

    /**
     * Back pressed, the dialog it opens (with message) and the choice clicked.
     */
    private static void backAndChoose(MainActivity main, int message, int button) {
        pressBack(main);
        // The latest dialog is cast to the appcompat AlertDialog, so the back dialog must be one
        // for getButton to work.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        TestHost.settle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Minimize opens the home screen and cancel only closes the dialog; both keep the screen.
     */
    private static void assertMinimizeAndCancelKeepTheScreen(MainActivity main, int message) {
        // Neutral is cancel and positive is minimize; getNextStartedActivity takes the intent off
        // the queue, so null after neutral shows cancel started nothing, and the intent after
        // positive is the home screen's. Each choice comes from its own back press.
        backAndChoose(main, message, DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(main).getNextStartedActivity());
        backAndChoose(main, message, DialogInterface.BUTTON_POSITIVE);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    /**
     * What a service hears on the app's local broadcasts.
     */
    private static List<String> listen(Context context, String action) {
        // The returned list is filled by the receiver as broadcasts arrive, so a test reads it
        // after its actions to count them.
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return heard;
    }

    /**
     * A finger put on the thumb at from, moved to to and lifted (the bar spans 0..100).
     */
    private static void drag(DiscreteSeekBar bar, int from, int to) {
        // The library's first child is the inner SeekBar that takes the touches; x for a value is
        // paddingLeft + trackWidth * value / max. With a 500 px track and max 100, value 20 lands
        // 100 px past the left padding.
        SeekBar inner = (SeekBar) bar.getChildAt(0);
        int width = inner.getWidth() - inner.getPaddingLeft() - inner.getPaddingRight();
        float y = inner.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at from, a move halfway, a move at to, and up there: for 3 to 20 that is 3, 11.5,
        // 20 and 20, each event 16 ms after the last with the clock settled in between.
        float[] values = {from, (from + to) / 2f, to, to};
        for (int i = 0; i < actions.length; i++) {
            float x = inner.getPaddingLeft() + width * values[i] / inner.getMax();
            MotionEvent event = MotionEvent.obtain(down, down + 16 * i, actions[i], x, y, 0);
            inner.dispatchTouchEvent(event);
            event.recycle();
            TestHost.settle(16);
        }
    }

    private static DiscreteSeekBar bar(SettingsActivity settings, int id) {
        return settings.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
