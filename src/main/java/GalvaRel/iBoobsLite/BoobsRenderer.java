/*
 * Drives a native renderer from a GLSurfaceView: when the GL surface is created it looks up this
 * package's own APK path, shuts down earlier native state through the activity, and re-initializes
 * the native side with that path. mInitialized records whether that init succeeded, and the resize
 * and draw callbacks call native code only while it is true, so a failed init leaves frames
 * untouched. After a successful init, the activity's saved settings are pushed to native code on
 * the GL thread.
 */
package GalvaRel.iBoobsLite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// BoobsRenderer implements a GLSurfaceView.Renderer
class BoobsRenderer implements GLSurfaceView.Renderer
{
	private Context mContext;
	public boolean mInitialized;
	MainActivity	mActivity;
	
	public BoobsRenderer(Context context, MainActivity activity)
	{
		mContext = context;
		mInitialized = false;
		mActivity = activity;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{	
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai;
	    try 
	    {
	    	ai = pm.getApplicationInfo( "GalvaRel.iBoobsLite", 0);
	    } 
	    catch (final PackageManager.NameNotFoundException e) 
	    {
	    	e.printStackTrace();
	        // Without the APK path the native init cannot be called, so the failure is rethrown
	        // unchecked on the GL thread.
	        throw new RuntimeException("Unable to locate APK file, aborting...");
	    }
	    
	    final String apkFilePath = ai.sourceDir;
		
	    // onSurfaceCreated can run again when the GL context is recreated, so old native state is
	    // shut down first. Clearing the flag makes callbacks that arrive before the new init
	    // succeeds skip native calls.
	    mActivity.NativeOnShutdown();
	    mInitialized = false;
	    
        if (NativeOnInit(apkFilePath, false, true) == true)
        {
        	mInitialized = true;
        	
        	// the native side is initialized, so load the settings on this thread
            mActivity.LoadSettings();
        }
        else
        {
        	Log.e("iBoobs", "Failed to perform the native init!");
        }
	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		if (mInitialized == true)
			NativeOnResize(w, h);
	}
	
	public void onDrawFrame(GL10 gl) 
	{
		if (mInitialized == true)
			NativeOnRender();
	}

	public native boolean NativeOnInit(String apkFilePath, boolean paidVersion, boolean isPhone);
	public native void	  NativeOnResize(int w, int h);
	public native void	  NativeOnRender();
}
