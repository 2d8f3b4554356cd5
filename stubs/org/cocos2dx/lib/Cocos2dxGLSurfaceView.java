// Stand-in for the Cocos2d-x engine's GL surface view (org.cocos2dx.lib): there is no GL thread,
// so queued events run on the main looper, in order, after the caller returns.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    @Override
    public void queueEvent(Runnable runnable) {
        mHandler.post(runnable);
    }
}
