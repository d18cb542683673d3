/*
 * Builds the Cocos GL surface and swaps it in front of its sibling views and back. showGLView
 * records each child's visibility, keyed by hashCode, and hides the child. hideGLView restores
 * those values and clears the record, so calls should alternate between show and hide.
 */
package org.cocos2dx.lib.allatra;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AllatraCocosActivity extends Cocos2dxActivity {

    private SparseArray<Integer> visibilityStates = new SparseArray<>();

    public static final String TAG = AllatraCocosActivity.class.getSimpleName();


    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The config is RGB 5-6-5 with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    public void showGLView() {
        ViewGroup glViewGroup = (ViewGroup) getGLSurfaceView().getParent();
        // The GL view is itself a child, so it is hidden here and then made visible below. A
        // second call before hideGLView records GONE for every child.
        for (int i = 0; i < glViewGroup.getChildCount(); i++) {
            View view = glViewGroup.getChildAt(i);
            visibilityStates.put(view.hashCode(), view.getVisibility());
            view.setVisibility(View.GONE);
        }
        getGLSurfaceView().setVisibility(View.VISIBLE);
    }

    public void hideGLView() {
        ViewGroup glViewGroup = (ViewGroup) getGLSurfaceView().getParent();
        for (int i = 0; i < glViewGroup.getChildCount(); i++) {
            View view = glViewGroup.getChildAt(i);
            // Children with no recorded state, such as ones added after showGLView, become
            // VISIBLE.
            int visibility = visibilityStates.get(view.hashCode(), View.VISIBLE);
            view.setVisibility(visibility);
        }
        getGLSurfaceView().setVisibility(View.INVISIBLE);
        visibilityStates.clear();
    }

    @SuppressWarnings("unused")
    public static void performJsCode(String jsCode) {
        Log.d(TAG, "performJsCode:" + jsCode);
        // Evaluation is queued on the GL thread rather than run on the caller's thread.
        Cocos2dxActivity.cocosInstance.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(jsCode));
    }
}
