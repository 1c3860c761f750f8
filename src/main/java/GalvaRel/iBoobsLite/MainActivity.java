/*
 * Hosts the GL view and feeds sensor input and saved preferences to a native simulation loaded
 * from three libraries in the static block. Accelerometer events arrive in onSensorChanged while
 * the listener is registered between onResume and onPause, are turned into per-axis deltas, and
 * are forwarded to NativeOnAcceleration. Touches only show a notice toast. A float statistic lives
 * in the "Statistics" preferences file: it is read on create and resume and written on most
 * lifecycle steps and on every menu selection. The options menu opens other activities or links,
 * or exits, killing the process when the killOnExit preference is set.
 */
package GalvaRel.iBoobsLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;

import java.util.List;

public class MainActivity extends Activity 
							implements SensorEventListener, View.OnClickListener
{	
	/**
	 * Runs when the class is initialized, so the libraries are loaded before any native method
	 * here or in the renderer is invoked.
	 */
	static 
	{
		System.loadLibrary("MCore_Android_Release");
		System.loadLibrary("EMotionFX_Android_Release");
		System.loadLibrary("iboobs");
	}
	
	private SensorManager				mSensorManager;
	private boolean						mHasAccelerometer = false;
	private Sensor						mAccelerometer;
	private GLSurfaceView 				mGLView;
	/**
	 * Previous raw accelerometer sample; each event is measured against it, so the first event
	 * after launch takes its delta from zero.
	 */
	private float						mLastAccelX		= 0.0f;
	private float						mLastAccelY		= 0.0f;
	private float						mLastAccelZ		= 0.0f;
	/**
	 * Magnitude of the last delta vector that passed the per-axis threshold; the next one is
	 * compared with it to find the peak of a strong shake.
	 */
	private float						mLastShakeStrength = 0.0f;
	private float						mLeftTouchPivotX	= 0.0f;
	private float						mLeftTouchPivotY	= 0.0f;
	private float						mRightTouchPivotX	= 0.0f;
	private float						mRightTouchPivotY	= 0.0f;
	private int							mLeftPointerID		= -1;
	private int							mRightPointerID		= -1;
	private int				    		mLastBoobMiles		= 0;
	/**
	 * Persisted under "mBoobMiles" in the "Statistics" file; ReadStats loads it with a default of
	 * 10.
	 */
	private float	    				mBoobMiles			= 0.0f;
	private TextView					mMilesInfo;
	private String						mMilesString;
	/**
	 * Built anew in each SetupContents call and shown by onTouchEvent on every ACTION_DOWN.
	 */
	private Toast						mTouchNoticeToast;
	private int							mNumKeysCorrect		= 0;

	public String						mFullVersionMarketURL;

	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on these same values, so they
	 * must stay distinct.
	 */
	private final int	MENU_ABOUT      = 0;
	private final int	MENU_WEBSITE	= 1;
	private final int	MENU_SETTINGS	= 2;
	private final int   MENU_FULL_VERSION = 3;
    
	private final int	MENU_EXIT       = 4;

	public native boolean	NativeOnShutdown();
	public native void		NativeOnTouchScreen(float leftXDelta, float leftYDelta, float rightXDelta, float rightYDelta);
	public native void		NativeOnAchievement(int achievementID);
	public native boolean	NativeOnAcceleration(float xAccel, float yAccel, float zAccel);
	public native void		NativeOnChangeSettings(int stiffness, int gravity, int weight, int damping, boolean fixedPhysics, 
											  	   int physicsSpeed, boolean lowDetail, int cameraDistance);
	
   /**
    * The accelerometer is looked up once here; mHasAccelerometer then decides whether onResume and
    * onPause register and unregister the listener.
    */
   public void onCreate(Bundle savedInstanceState) 
   {
	   super.onCreate(savedInstanceState);
	   
	   mFullVersionMarketURL = "https://market.android.com/details?id=GalvaRel.iBoobs";
	   
	   mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

	   List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	   if (sensors.size() > 0)
	   {
		   mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		   mHasAccelerometer = true;
	   }
	   else
	   {
		   Log.e("iBoobs", "Cannot find an accelerometer sensor!");
		   mHasAccelerometer = false;
	   }
	   
	   // Reading and then writing straight away means the statistics file holds the stored value
	   // (or the default 10), plus the flag and version entries, from the first launch on.
	   ReadStats();
	   WriteStats();
	   
	   SetupContents(); 	   
   } 
   
   /**
    * Builds the layout in code: a loading text first, then a vertical layout with an ad strip on
    * top and the GL surface below it. Called from onCreate and again from onRestart, so each call
    * creates a fresh ad view, toast and GL surface and replaces mGLView.
    */
   protected void SetupContents()
   {
	   // show a text message while the app is loading
	   TextView loadingText = new TextView(this);
	   loadingText.setText("Loading...");
	   loadingText.setGravity(Gravity.CENTER);
	   setContentView(loadingText);
	   
	   LinearLayout mainLayout = new LinearLayout(this);
	   mainLayout.setOrientation(LinearLayout.VERTICAL);
	   
	   LinearLayout adLayout = new LinearLayout(this);
	   adLayout.setOrientation(LinearLayout.HORIZONTAL);
	   
	   final AdView adView = new AdView(this);
	   adView.setAdListener(new AdListener()
	   {	
			public void onReceiveRefreshedAd(AdView adView) 
			{
			}
			
			public void onReceiveAd(AdView adView) 
			{				
			}
			
			public void onFailedToReceiveRefreshedAd(AdView adView) 
			{
				Log.w("iBoobs", "Failed to receive refreshed ad");
			}
			
			public void onFailedToReceiveAd(AdView adView) 
			{				
				Log.w("iBoobs", "Failed to receive ad");
			}
		});
	   
	   adView.setOnClickListener(new View.OnClickListener() 
	   {
           public void onClick(View v) 
           {
           }
       });
	   
	   adView.setVisibility(View.VISIBLE);
	   adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
	           									         ViewGroup.LayoutParams.WRAP_CONTENT));
	   
	   // Converts 46 density-independent pixels to pixels; on a display with density 1.5 this
	   // gives 69, truncated to an int for the ad's minimum height.
	   float adHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
	   adView.setMinimumHeight((int)adHeight);
	   
	   adView.setGravity(Gravity.CENTER_HORIZONTAL);
	   adView.setKeywords("android app fun");
	   
	   adView.requestFreshAd(); // load the ad

	   // add the ad view to a linear layout
	   adLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
	   										       		ViewGroup.LayoutParams.WRAP_CONTENT));
	   mainLayout.addView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
              							 						   ViewGroup.LayoutParams.WRAP_CONTENT));
	   
	   Context context = getApplicationContext();
	   CharSequence text = "The free version doesn't support touch screen!";
	   int duration = Toast.LENGTH_LONG;

	   mTouchNoticeToast = Toast.makeText(context, text, duration);
	   
	   mGLView = new BoobsGLSurface(this, this);    	   
	   mainLayout.addView(mGLView);
	   setContentView(mainLayout);   	   
   }
   
   /**
    * Returns true only when the active network reports connected or connecting. Any exception,
    * including the one raised when no active network info is returned, is logged and yields false.
    */
   public boolean HasInternetConnection()
   {
	   boolean connected = false;
	   try
	   {
		   ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		   connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	   }
	   catch(Exception e)
	   {
		   Log.w("iBoobs", "Failed to check for internet connection, because: " + e.getMessage());
	   }
	   
	   return connected;
   }
   
   public void ShowNoInternetDialog()
   {
   }
   
   // Callback when a button or view is clicked (nothing for us to do here though).
   public void onClick(View v) 
   {
	   // Do nothing
   }
   
   
   /**
    * Stats are written before the optional kill because killProcess ends the process with no
    * further lifecycle callbacks.
    */
   @Override
   public void onDestroy() 
   {		
	   super.onDestroy();
	   
	   // write out our stats, just in case
	   WriteStats();
	   
	   // check if we have a kill on exit option set, if yes, then we kill the application on exit
	   SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());		
	   boolean killOnExit = preferences.getBoolean("killOnExit", false);
	   if (killOnExit)
	   {
		   Log.i("iBoobs", "Killing the iBoobs process");
		   Process.killProcess(Process.myPid()); 
	   }
   }
   
   
   public void onRestart() 
   {
	   super.onRestart();
	   
	   WriteStats();
	   
	   // setup the contents again
	   SetupContents();
   }
   
   /**
    * The native side is shut down on every stop. The renderer rebuilds it when its surface is next
    * created, first calling NativeOnShutdown again and then NativeOnInit.
    */
   public void onStop() 
   {
       super.onStop();
       WriteStats();
       
       // perform the shutdown
       if (NativeOnShutdown() == false)
    	   Log.e("iBoobs", "Failed to perform the native shutdown");
   }

   /**
    * Unregistering stops accelerometer events while the activity is paused; mGLView.onPause pauses
    * GL rendering to pair with mGLView.onResume in onResume.
    */
   protected void onPause() 
   {
	       super.onPause();
	       WriteStats();
	       
	       // turn off the accelerometer sensor
	       if (mHasAccelerometer == true)
	    	   mSensorManager.unregisterListener(this);
	       
	       // pause the GL view
	       mGLView.onPause();
   }

   /**
    * Reloads the statistic from storage, resumes GL rendering, then registers the accelerometer at
    * game rate if one was found in onCreate.
    */
   protected void onResume() 
   {
	       super.onResume();
	       
	       // read out the miles
	       ReadStats();
	       
	       mGLView.onResume();
	       
	       // enable the sensor
	       if(mHasAccelerometer == true)
	    	   mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
   }
   
	/**
	 * A long press of the search key is swallowed here; other keys fall through to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0)
			return true; //disable the key
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Consumes search key releases and turns a back release into finish with a fade transition.
	 * Canceled events and other keys go to the default handler.
	 */
	public boolean onKeyUp( int keyCode, KeyEvent event ) 
	{
		boolean handled = false;
		
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
		{
			if( event.isCanceled() == false)
			{
				handled = true;
			}
		}
		else if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if( event.isCanceled() == false)
			{
				finish();
				overridePendingTransition( R.anim.fadein, R.anim.fadeout );
				handled = true;
			}
		}
		
		if( !handled )
			handled = super.onKeyUp(keyCode, event);
		
		return handled;
	}

	void ReadStats()
	{
	       SharedPreferences settings = getApplicationContext().getSharedPreferences("Statistics", MODE_PRIVATE);
	       mBoobMiles = settings.getFloat("mBoobMiles", 10);
	}
	
	/**
	 * commit writes synchronously, so the values are stored before the lifecycle step or process
	 * kill that follows.
	 */
	void WriteStats()
	{
	       SharedPreferences settings = getApplicationContext().getSharedPreferences("Statistics", MODE_PRIVATE);
		   SharedPreferences.Editor editor = settings.edit();
	       editor.putFloat("mBoobMiles", mBoobMiles);
	       editor.putBoolean("FREE_VERSION", true);
	       editor.putInt("version", 110);
	       editor.commit();
	}
	
	/**
	 * The renderer calls this on the GL thread right after a successful native init. Each slider
	 * defaults to 50 and both switches default to false when nothing is stored. The native call
	 * takes stiffness before gravity, unlike the read order.
	 */
	public void LoadSettings() 
	{ 
	       SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());		
	       int gravity = preferences.getInt("gravity", 50);
	       int stiffness = preferences.getInt("stiffness", 50);
	       int weight = preferences.getInt("weight", 50);
	       int damping = preferences.getInt("damping", 50);
	       final int physicsSpeed = preferences.getInt("physicsSpeed", 50);
	       final int cameraDistance = preferences.getInt("cameraDistance", 50);
	       final boolean fixedPhysics = preferences.getBoolean("fixedPhysics", false);
	       final boolean lowDetail = preferences.getBoolean("lowDetail", false);
	       
	       NativeOnChangeSettings(stiffness, gravity, weight, damping, fixedPhysics, physicsSpeed, lowDetail, cameraDistance);
	}
	
	/**
	 * Works on the change between consecutive samples, not on raw values, so a device held still
	 * sends nothing. All three axis deltas must exceed 0.2; deltas (0.5, 0.3, 0.1) are dropped
	 * because z fails. A passing delta is scaled by 0.075 before NativeOnAcceleration, so a delta
	 * of 4 becomes 0.3.
	 */
	public void onSensorChanged(SensorEvent event)
	{
		if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
	    {      
			// calculate the force delta values
			float deltaX = event.values[0] - mLastAccelX;
			float deltaY = event.values[1] - mLastAccelY;
			float deltaZ = event.values[2] - mLastAccelZ;
			mLastAccelX = event.values[0];
			mLastAccelY = event.values[1];
			mLastAccelZ = event.values[2];

			//--If there is acceleration
			float threshold = 0.2f;
			float forceFactor = 0.075f;
			if( Math.abs(deltaX) > threshold && Math.abs(deltaY) > threshold && Math.abs(deltaZ) > threshold)
			{
				// check for a strong shake
				float shakeCountThreshold = 6.0f;
				// Length of the delta vector; for deltas (4, 4, 2) it is 6, which does not exceed
				// the threshold of 6.
				float shakeStrength = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
				if( shakeStrength > shakeCountThreshold )
				{
					// A falling strength after a strong sample marks the peak of a shake; the
					// statistic is then rounded to the nearest int, so 10.6 becomes 11.
					if( mLastShakeStrength > shakeStrength )
					{
						mLastBoobMiles = (int)(mBoobMiles+0.5f);						
					}
				}
				
				mLastShakeStrength = shakeStrength;
				
				//--Apply acceleration force to the world
				NativeOnAcceleration( deltaX * forceFactor, deltaY * forceFactor, deltaZ * forceFactor );
			}	
	    }
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) {} // abstract function call for sensor
	private void UpdateMileInfoText() {}
	
	/**
	 * Returns true only when x lies strictly beyond width; x equal to width gives false.
	 */
	public boolean IsLeftBoob(float x, float y, float width)
	{
		if( x > width )
			return true;//leftboob
		
		return false;//right boo(b)
	}
	
	// Show a notice when the touch screen is pressed (this is a free version of the app)
	public boolean onTouchEvent(MotionEvent event) 
	{		
		int action = event.getAction();
		
		if( action == MotionEvent.ACTION_DOWN )
		{
			mTouchNoticeToast.show();
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	      
		// The fourth argument is the display order, which here matches each item's id.
		menu.add( 0, MENU_ABOUT,		0, "About").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add( 0, MENU_WEBSITE,		1, "EMotion FX").setIcon(android.R.drawable.ic_menu_directions);
		menu.add( 0, MENU_SETTINGS,		2, "Settings").setIcon(android.R.drawable.ic_menu_manage);
		menu.add( 0, MENU_FULL_VERSION,	3, "Full Version").setIcon(android.R.drawable.btn_star_big_on);
		menu.add( 0, MENU_EXIT,         4, "Exit").setIcon(android.R.drawable.ic_lock_power_off);
			
		return( true );	
	}
		
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Stats are saved first because every branch below may leave the activity.
		WriteStats();
		
        switch( item.getItemId() )
        {
            case MENU_ABOUT:
            {
				Intent about = new Intent();
                about.setClass( this, LogoActivity.class );
				startActivity( about );
	        	overridePendingTransition( R.anim.fadein, R.anim.fadeout );
		        return( true );
            }
            case MENU_WEBSITE:
            {
            	 Uri site = Uri.parse("http://www.studio.example/website/iBoobs-Android-v110-free.php");
            	 Intent intent = new Intent(Intent.ACTION_VIEW, site);
            	 startActivity(intent);
            	 
	        	 overridePendingTransition( R.anim.fadein, R.anim.fadeout );
            	 
		         return( true );
            }
            case MENU_SETTINGS:
            {
                 Intent settings = new Intent();
                 settings.setClass( this, SettingsActivity.class );
                 startActivity( settings );
	        	 overridePendingTransition( R.anim.fadein, R.anim.fadeout );
                 return( true );
            }
            case MENU_FULL_VERSION:
            {
            	 Uri site = Uri.parse(mFullVersionMarketURL);
            	 Intent intent = new Intent(Intent.ACTION_VIEW, site);
            	 startActivity(intent);
            	 overridePendingTransition( R.anim.fadein, R.anim.fadeout );
		         return( true );
            }
            // With killOnExit set, the lifecycle methods are called directly so stats are written,
            // the sensor and GL view are paused and the native side is shut down before the
            // process is killed; otherwise finish lets the normal lifecycle do the same work.
            case MENU_EXIT:
            {			
            	// check if we have a kill on exit option set, if yes, then we kill the application on exit
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());		
				boolean killOnExit = preferences.getBoolean("killOnExit", false);
				if (killOnExit)
				{
					Log.i("iBoobs", "Killing the iBoobs process");
					onPause();
					onStop();
					onDestroy();
					Process.killProcess(Process.myPid()); 
				}
				else
				{
					finish();
					overridePendingTransition( R.anim.fadein, R.anim.fadeout );
				}
				
				return( true );
            }
        }

		// Ids not handled above go to the default Activity handling.
		return( super.onOptionsItemSelected(item) );	
	}
	
	   private float mLastLeftX = 0, mLastLeftY = 0, mLastRightX = 0, mLastRightY = 0;
}
