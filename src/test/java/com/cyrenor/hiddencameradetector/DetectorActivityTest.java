/*
 * Exercises DetectorActivity under Robolectric, using a fake magnetic field sensor and the app's
 * default shared preferences. Most tests start the screen through agreedStart, which stores the
 * disclaimer agreement first. They then feed readings with read and check the texts, card colour,
 * graph series, playback and sound icon that the activity exposes. setUp runs before each test and
 * registers the magnetometer, so the test that needs no sensor removes it before starting. Only
 * the launcher test drives the disclaimer dialog itself.
 */
package com.cyrenor.hiddencameradetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DetectorActivityTest {

    private SharedPreferences prefs;
    private SensorManager sensors;

    @Before
    public void setUp() {
        // Host setup: Robolectric's MediaPlayer.create() prepares only with media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The same default preferences the activity reads, so tests can preset and check the agree
        // and mutekey values.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Without this sensor the activity finishes at start, as
        // withoutMagnetometerToastSaysSoAndScreenCloses shows.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * Storing the agreement before setup() keeps the disclaimer dialog from showing; commit()
     * writes it synchronously, before the activity reads it.
     */
    private ActivityController<DetectorActivity> agreedStart() {
        prefs.edit().putString("agree", "agreed").commit();
        return Robolectric.buildActivity(DetectorActivity.class).setup();
    }

    /**
     * The z value is always 0, so the reading the screen shows is the length of (x, y): read(30,
     * 40) gives the square root of 900 + 1600, which is 50.
     */
    private void read(float x, float y) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[] {x, y, 0}).build());
    }

    /**
     * Checks the verdict text, the card colour and whether the player is playing, meaning whether
     * a beep is sounding.
     */
    private static void assertVerdict(DetectorActivity a, String text, int card, boolean beep) {
        assertEquals(text, a.tv2.getText().toString());
        assertEquals(card, a.cardView.getCardBackgroundColor().getDefaultColor());
        assertEquals(beep, a.mediaPlayer.isPlaying());
    }

    /**
     * Returns the drawable resource id the sound button's background was created from, so the icon
     * can be compared with R.drawable ids.
     */
    private static int soundIcon(DetectorActivity a) {
        return shadowOf(a.soundBtn.getBackground()).getCreatedFromResId();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherStartsDetectorAndDisclaimerShowsUntilAgreed() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming DetectorActivity, so
        // the test proves the launcher really opens the graph screen.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        // setClassName changes main itself, so the second launch below reuses the same explicit
        // intent.
        Activity activity = Robolectric.buildActivity(type, main.setClassName(info.packageName, info.name)).setup().get();
        assertTrue(activity.findViewById(R.id.graph).isShown());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed without a choice, so agreeing is the only way past it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so the click's effects, the stored agreement and
        // the dismissal, take place before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("agreed", prefs.getString("agree", null));
        assertFalse(dialog.isShowing());

        // Clears the recorded dialog, so a null below can only mean the second launch showed none.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(type, main).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void readingShowsRoundedMagnitudeAndGraphPointCappedAt150() {
        DetectorActivity activity = agreedStart().get();
        read(30, 40);
        assertEquals("50", activity.tv1.getText().toString());
        assertEquals(50, activity.series.getHighestValueY(), 0);
        // 300 is shown in full but plotted as 150, the second point, at x = 2.
        read(300, 0);
        assertEquals("300", activity.tv1.getText().toString());
        assertEquals(2, activity.series.getHighestValueX(), 0);
        assertEquals(150, activity.series.getHighestValueY(), 0);
    }

    @Test
    public void verdictBandsFollowTheRoundedReading() {
        DetectorActivity activity = agreedStart().get();
        read(140, 0);
        assertVerdict(activity, "High Radiation Area", Color.WHITE, false);
        // 79.4 rounds to 79, below the detection band; 79.5 rounds to 80, inside it.
        read(79.4f, 0);
        assertVerdict(activity, "No device Found", Color.WHITE, false);
        assertEquals(activity.getColor(R.color.buttonColor), activity.series.getColor());
        read(79.5f, 0);
        assertVerdict(activity, "Camera or Speaker Detected", Color.RED, true);
        assertEquals(Color.RED, activity.series.getColor());
        // Pausing the player first means the playing check at 139 proves the beep starts again.
        activity.mediaPlayer.pause();
        read(139, 0);
        assertVerdict(activity, "Potential Camera Found", Color.RED, true);
    }

    @Test
    public void soundButtonTogglesStoredMuteAndIcon() {
        DetectorActivity activity = agreedStart().get();
        assertEquals(R.drawable.general, soundIcon(activity));
        activity.soundBtn.performClick();
        assertTrue(prefs.getBoolean("mutekey", false));
        assertEquals(R.drawable.silent, soundIcon(activity));
        // While muted, a detecting reading still turns the card red but plays nothing.
        read(100, 0);
        assertVerdict(activity, "Camera or Speaker Detected", Color.RED, false);

        // A fresh activity picks up the stored mute and shows the silent icon.
        DetectorActivity again = agreedStart().get();
        assertEquals(R.drawable.silent, soundIcon(again));
        again.soundBtn.performClick();
        assertFalse(prefs.getBoolean("mutekey", true));
        assertEquals(R.drawable.general, soundIcon(again));
        // Any view other than the two buttons falls to the invalid case.
        again.onClick(again.tv1);
        assertEquals("Invalid Button Pressed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutMagnetometerToastSaysSoAndScreenCloses() {
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        assertTrue(agreedStart().get().isFinishing());
        assertEquals("Your device doesn't have Magnetometer Sensor!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseDropsListenerResumeTakesItUpAgainAndDestroyReleasesPlayer() {
        ActivityController<DetectorActivity> controller = agreedStart();
        DetectorActivity activity = controller.pause().get();
        read(30, 40);
        // Stays empty because pausing unregisters the listener, so the event is dropped.
        assertEquals("", activity.tv1.getText().toString());
        controller.resume();
        read(30, 40);
        assertEquals("50", activity.tv1.getText().toString());
        controller.pause().stop().destroy();
        // END is the player's state after release, so destroy must release it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void helpButtonOpensTipsWithoutAnimation() {
        DetectorActivity activity = agreedStart().get();
        activity.helpBtn.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), started.getComponent().getClassName());
        // An id of 0 means no enter animation was set.
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, started).setup().get();
        // The first child of the content view is the layout's text view, which should show the
        // tips string.
        TextView text = (TextView) ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.isShown());
        assertEquals(tips.getString(R.string.tips), text.getText().toString());
    }
}
