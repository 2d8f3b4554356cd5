// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib): no GL renderer and no
// native game; it shows the engine's surface view and sets Cocos2dxHelper up, as the engine does.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
