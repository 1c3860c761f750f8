/*
 * Robolectric tests that drive MainActivity, its renderer, the settings screen and the About
 * screen through lifecycle, menu, sensor, touch and key events, then check what reaches the
 * native-call methods. EngineActivity overrides three of those methods to log each call into
 * mCalls before delegating, so a test can compare the exact sequence. The content and renderer
 * helpers dig the ad bar, GL surface and renderer out of the view tree, relying on the ad bar
 * being child 0 and the surface child 1. Preferences live in the application context, so values
 * written before an activity is built are the ones it reads.
 */
package GalvaRel.iBoobsLite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.admob.android.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	// MainActivity as the app joins it, recording what reaches the engine stand-in
	public static class EngineActivity extends MainActivity
	{
		/**
		 * Each override appends before delegating, so an entry is recorded even if the inherited
		 * call then fails; tests compare whole lists, so an extra or reordered call fails them.
		 */
		final List<String> mCalls = new ArrayList<String>();
		
		@Override
		public boolean NativeOnShutdown()
		{
			mCalls.add("shutdown");
			return super.NativeOnShutdown();
		}
		
		@Override
		public boolean NativeOnAcceleration(float xAccel, float yAccel, float zAccel)
		{
			mCalls.add("accel " + xAccel + " " + yAccel + " " + zAccel);
			return super.NativeOnAcceleration(xAccel, yAccel, zAccel);
		}
		
		@Override
		public void NativeOnChangeSettings(int stiffness, int gravity, int weight, int damping, boolean fixedPhysics,
										   int physicsSpeed, boolean lowDetail, int cameraDistance)
		{
			// Fields are joined in parameter order, which the expected strings such as "settings 1
			// 2 3 4 true 6 false 8" mirror.
			mCalls.add("settings " + stiffness + " " + gravity + " " + weight + " " + damping + " " + fixedPhysics
					   + " " + physicsSpeed + " " + lowDetail + " " + cameraDistance);
			super.NativeOnChangeSettings(stiffness, gravity, weight, damping, fixedPhysics, physicsSpeed, lowDetail, cameraDistance);
		}
	}
	
	private final Context mContext = RuntimeEnvironment.getApplication();
	
	private SharedPreferences settings()
	{
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	private static LinearLayout content(MainActivity activity)
	{
		// Takes the first child of the content frame, which is the root layout MainActivity
		// installs.
		return (LinearLayout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	private static BoobsRenderer renderer(MainActivity activity)
	{
		// The renderer created in BoobsGLSurface's constructor sits in GLSurfaceView's private
		// mRenderer field, so it is read by reflection.
		return ReflectionHelpers.getField(content(activity).getChildAt(1), "mRenderer");
	}
	
	@Test
	public void launchStoresStatsAndBuildsAdBarAboveGlSurface()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		
		SharedPreferences stats = mContext.getSharedPreferences("Statistics", 0);
		// A fresh Statistics file is expected to gain these three entries on first launch.
		assertEquals(10f, stats.getFloat("mBoobMiles", 0), 0f);
		assertTrue(stats.getBoolean("FREE_VERSION", false));
		assertEquals(110, stats.getInt("version", 0));
		
		LinearLayout main = content(activity);
		AdView ad = (AdView)((LinearLayout)main.getChildAt(0)).getChildAt(0);
		// The minimum height is 46 density-independent pixels. At density 1.5 that is
		// Math.round(69.0) = 69 pixels; at density 1.0 it is 46.
		assertEquals(Math.round(46 * activity.getResources().getDisplayMetrics().density), ad.getMinimumHeight());
		assertTrue(main.getChildAt(1) instanceof BoobsGLSurface);
		// no ad service: the listener logs the failed ad
		assertTrue(ShadowLog.getLogsForTag("iBoobs").stream()
			.anyMatch(log -> log.type == Log.WARN && log.msg.equals("Failed to receive ad")));
	}
	
	@Test
	public void surfaceCreatedInitsEngineAndSendsSettingsInNativeOrder()
	{
		// Each key gets a distinct value, so a swapped argument shows up in the recorded settings
		// line; lowDetail is left unset and is expected as false.
		settings().edit().putInt("stiffness", 1).putInt("gravity", 2).putInt("weight", 3).putInt("damping", 4)
			.putBoolean("fixedPhysics", true).putInt("physicsSpeed", 6).putInt("cameraDistance", 8).commit();
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		BoobsRenderer renderer = renderer(activity);
		
		// The callbacks are driven by hand in create, resize, draw order, with null GL arguments.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 480);
		renderer.onDrawFrame(null);
		
		assertTrue(renderer.mInitialized);
		// Only two entries appear because init, resize and render are renderer methods, not
		// activity ones, so they never land in mCalls.
		assertEquals(Arrays.asList("shutdown", "settings 1 2 3 4 true 6 false 8"), activity.mCalls);
	}
	
	@Test
	public void failedInitOrUnknownPackageForwardsNothing()
	{
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		final List<String> forwarded = new ArrayList<String>();
		// This anonymous subclass overrides the renderer's three native calls, letting the test
		// choose the init result and count what is forwarded.
		BoobsRenderer failing = new BoobsRenderer(activity, activity)
		{
			@Override
			public boolean NativeOnInit(String apkFilePath, boolean paidVersion, boolean isPhone)
			{
				// the first init works, the one on a recreated surface fails
				forwarded.add("init");
				// Returns true on the first call (size 1) and false on the second (size 2).
				return forwarded.size() == 1;
			}
			
			@Override
			public void NativeOnResize(int w, int h)
			{
				forwarded.add("resize");
			}
			
			@Override
			public void NativeOnRender()
			{
				forwarded.add("render");
			}
		};
		// Expected trace: each creation records a shutdown, and only the successful first init is
		// followed by settings. After the failed second init, resize and render are not forwarded
		// because mInitialized is false.
		failing.onSurfaceCreated(null, null);
		failing.onSurfaceCreated(null, null);
		failing.onSurfaceChanged(null, 320, 480);
		failing.onDrawFrame(null);
		assertFalse(failing.mInitialized);
		assertEquals(Arrays.asList("shutdown", "settings 50 50 50 50 false 50 false 50", "shutdown"), activity.mCalls);
		assertEquals(Arrays.asList("init", "init"), forwarded);
		
		// With the app's own package removed from the package manager, locating the APK fails and
		// onSurfaceCreated throws with this message.
		shadowOf(mContext.getPackageManager()).removePackage("GalvaRel.iBoobsLite");
		try
		{
			renderer(activity).onSurfaceCreated(null, null);
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("Unable to locate APK file, aborting...", e.getMessage());
		}
	}
	
	@Test
	public void settingsChangedOnScreenReachEngineAfterRestart()
	{
		ActivityController<EngineActivity> main = Robolectric.buildActivity(EngineActivity.class).setup();
		// Menu item 2 opens SettingsActivity; the test builds that screen itself from the recorded
		// intent.
		shadowOf(main.get()).clickMenuItem(2);
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
		// Main is paused and stopped as it would be while the settings screen is in front.
		main.pause().stop();
		
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		ListView rows = screen.getListView();
		// the gravity slider (row 0) one step right, the fixed physics box (row 6) ticked
		View slider = rows.getAdapter().getView(0, null, rows)
			.findViewById(Resources.getSystem().getIdentifier("seekbar", "id", "android"));
		// One right step is expected to move gravity from its default 50 to 55, as the final
		// assertion shows.
		slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(rows).performItemClick(6);
		// Back on the settings screen is expected to finish it, with the edits already stored in
		// the preferences.
		screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		
		main.restart().start().resume();
		// Clearing after the restart leaves only what the next surface creation sends.
		main.get().mCalls.clear();
		renderer(main.get()).onSurfaceCreated(null, null);
		// Only gravity and fixedPhysics differ from the defaults of 50 and false.
		assertEquals(Arrays.asList("shutdown", "settings 50 55 50 50 true 50 false 50"), main.get().mCalls);
	}
	
	@Test
	public void exitFinishesWithFadeOrKillsWithKillOnExit()
	{
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		// Item 4 is Exit: without killOnExit it finishes with fadein as the enter animation and
		// leaves the process alive.
		shadowOf(activity).clickMenuItem(4);
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.fadein, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		
		// With killOnExit set, the activity is expected to shut the engine down and kill its own
		// process instead of finishing.
		settings().edit().putBoolean("killOnExit", true).commit();
		EngineActivity killed = Robolectric.buildActivity(EngineActivity.class).setup().get();
		shadowOf(killed).clickMenuItem(4);
		assertFalse(killed.isFinishing());
		assertEquals(Arrays.asList("shutdown"), killed.mCalls);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
	
	@Test
	public void menuOpensAboutWebsiteAndFullVersion()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Item 0 leads to LogoActivity, checked by building it from the recorded intent and
		// reading which resource its drawable came from.
		shadowOf(activity).clickMenuItem(0);
		Intent about = shadowOf(activity).getNextStartedActivity();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, about).setup().get();
		ImageView shown = (ImageView)((ViewGroup)logo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.logo, shadowOf(shown.getDrawable()).getCreatedFromResId());
		
		// Item 1 opens the website with ACTION_VIEW; item 3 opens the URL held in
		// mFullVersionMarketURL.
		shadowOf(activity).clickMenuItem(1);
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.studio.example/website/iBoobs-Android-v110-free.php", website.getDataString());
		shadowOf(activity).clickMenuItem(3);
		assertEquals(activity.mFullVersionMarketURL, shadowOf(activity).getNextStartedActivity().getDataString());
	}
	
	@Test
	public void shakeOnAllThreeAxesReachesEngineWhileResumed()
	{
		// The shadow manager has no accelerometer until one is added here;
		// withoutAccelerometerNothingRegisters covers the case without one.
		ShadowSensorManager sensors = shadowOf((SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity activity = controller.get();
		// Registration is checked with the activity itself as the listener.
		assertTrue(sensors.hasListener(activity));
		
		// A reading of 1 on every axis is expected to reach the engine as 0.075 per axis. The next
		// reading changes y and z but not x, and it is expected to record nothing at all.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
			.setValues(new float[] { 1, 1, 1 }).build());
		// the x axis stays still: ignored
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
			.setValues(new float[] { 1, 2, 2 }).build());
		assertEquals(Arrays.asList("accel 0.075 0.075 0.075"), activity.mCalls);
		
		// Pausing is expected to unregister the listener, so no sensor events arrive while the
		// activity is in the background.
		controller.pause();
		assertFalse(sensors.hasListener(activity));
	}
	
	@Test
	public void withoutAccelerometerNothingRegisters()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowSensorManager sensors = shadowOf((SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE));
		// No accelerometer was added to the shadow SensorManager in this test, so the activity is
		// expected not to register.
		assertFalse(sensors.hasListener(activity));
	}
	
	@Test
	public void touchDownShowsFreeVersionNoticeAndEveryTouchIsConsumed()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both touches must return true; only ACTION_DOWN shows the toast, so the count stays at 1
		// after the move.
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 20, 0)));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("The free version doesn't support touch screen!", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void backFinishesWithFadeAndLongSearchIsConsumed()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// changeFlags adds FLAG_LONG_PRESS, turning this into a long search press that is expected
		// to be consumed.
		KeyEvent longSearch = KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH),
												   KeyEvent.FLAG_LONG_PRESS);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, longSearch));
		
		// Back is handled on key up and finishes with fadeout set as the exit animation.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.fadeout, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}
	
	@Test
	public void resumeReadsStoredMilesStopShutsEngineDownAndRestartRebuilds()
	{
		// Setup is followed by a pause, so the value written next is what the following resume
		// finds in storage.
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup().pause();
		mContext.getSharedPreferences("Statistics", 0).edit().putFloat("mBoobMiles", 12.5f).commit();
		controller.resume().pause();
		// If resume kept the in-memory 10 instead of reading 12.5, the later pause could store 10
		// back and this check would fail.
		assertEquals(12.5f, mContext.getSharedPreferences("Statistics", 0).getFloat("mBoobMiles", 0), 0f);
		
		// The old surface is kept so the test can show that restart builds a new one.
		View surface = content(controller.get()).getChildAt(1);
		controller.stop();
		// Stopping is expected to record exactly one shutdown and nothing else.
		assertEquals(Arrays.asList("shutdown"), controller.get().mCalls);
		controller.restart();
		assertNotSame(surface, content(controller.get()).getChildAt(1));
	}
	
	@Test
	public void internetCheckFollowsActiveNetwork()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.HasInternetConnection());
		// Robolectric starts with a connected active network; a null active network is expected to
		// mean no connection.
		shadowOf((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.HasInternetConnection());
	}
}
