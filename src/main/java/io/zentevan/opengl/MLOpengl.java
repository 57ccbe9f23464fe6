/*
 * Loads the native libraries once, when the class is initialised, and exposes the native entry
 * points. The init and mlfinalize wrappers add a debug log line and then pass the call through.
 */
package io.zentevan.opengl;

import android.util.Log;

public class MLOpengl
{
	public static final String TAG = "MLOpenGL";


	static {
		// A load failure is only logged, so the class still initialises and later native calls
		// throw UnsatisfiedLinkError. If ffmpeg fails to load, the exception skips the mlgl load.
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("mlgl");
			Log.d(MLOpengl.TAG, "LOAD LIBRARY");
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", e.toString());
		}
	}

	// returns the number of current frames
	public static native int curframes();

	public static native int nativeInit(RenderInfo taskdata, AnimationInfo effectData) ;

	public static native int nativeFinalize();

	public static native int nativeStep();

	
	public static int init(RenderInfo taskdata, AnimationInfo effectData) throws JNIException
	{
	    Log.d(MLOpengl.TAG,"INIT MLOPENGL");
	    return nativeInit(taskdata,effectData);
	}

	public static  int mlfinalize()
	{
	    Log.d(MLOpengl.TAG,"FINALIZE MLOPENGL");
	    return nativeFinalize();
	}
	
	public static int step() {
		return nativeStep();
	}

}
