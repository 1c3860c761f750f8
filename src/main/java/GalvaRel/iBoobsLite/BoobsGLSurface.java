package GalvaRel.iBoobsLite;

import android.content.Context;
import android.opengl.GLSurfaceView;

// BoobsGLSurface hands a BoobsRenderer to the GL thread; MainActivity handles the touches itself
class BoobsGLSurface extends GLSurfaceView
{
	public BoobsGLSurface(Context context, MainActivity activity)
	{
		super(context);
		setRenderer(new BoobsRenderer(context, activity));
	}
}
