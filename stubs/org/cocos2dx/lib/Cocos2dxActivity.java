/* Stand-in for the Cocos2d-x engine's activity (the engine and its native library are not here): only the
   members the project calls. init() puts the engine's GL view in the activity's frame layout; no scene is
   rendered and no script of the engine runs. */
package org.cocos2dx.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public abstract class Cocos2dxActivity extends AppCompatActivity {
    public static Cocos2dxActivity cocosInstance;
    protected IResizeLayout mFrameLayout;
    private Cocos2dxGLSurfaceView glSurfaceView;

    public abstract Cocos2dxGLSurfaceView onCreateView();

    /** The engine starts in onCreate unless the activity starts it itself (init()). */
    public boolean initializeImmediately() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initializeImmediately()) {
            FrameLayout frame = new FrameLayout(this);
            setContentView(frame);
            mFrameLayout = new IResizeLayout() {
                @Override
                public void setEnableForceDoLayout(boolean b) {
                }

                @Override
                public void setLayoutParams(ViewGroup.LayoutParams params) {
                    frame.setLayoutParams(params);
                }

                @Override
                public void addView(View child) {
                    frame.addView(child);
                }

                @Override
                public void addView(View child, ViewGroup.LayoutParams params) {
                    frame.addView(child, params);
                }

                @Override
                public void removeView(View child) {
                    frame.removeView(child);
                }
            };
            init();
        }
    }

    /** The engine starts with the activity: its GL view in mFrameLayout. */
    protected void init() {
        cocosInstance = this;
        glSurfaceView = onCreateView();
        mFrameLayout.addView(glSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The engine's library is this stand-in, always there. */
    public boolean isCocosEnabled() {
        return true;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /** Without the engine's GL thread, the work runs on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
