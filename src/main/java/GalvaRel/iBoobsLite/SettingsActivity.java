/*
 * Shows the preferences declared in the settings XML resource, fixed to landscape; they are stored
 * in the app's default shared preferences, which LoadSettings and the killOnExit checks read.
 * Native settings change only when the renderer next calls LoadSettings after a surface is
 * created.
 */
package GalvaRel.iBoobsLite;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class SettingsActivity extends PreferenceActivity 
{
	 @Override
     public void onCreate( Bundle savedInstanceState )
     {	   
		 super.onCreate(savedInstanceState);
		 setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
         addPreferencesFromResource(R.xml.settings);
     }	   
	 
	/**
	 * Back releases close the screen with the same fade transition MainActivity uses; other keys
	 * go to the default handler.
	 */
	public boolean onKeyUp( int keyCode, KeyEvent event ) 
	{
		boolean	handled = false;
		
		if( keyCode == KeyEvent.KEYCODE_BACK )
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
	 
}
