/*
 * Abstract AppCompat activity that acts as a screen host by delegating every screen operation to a
 * FragmentScreenManagerHelper built with itself as the host. It returns itself as the activity
 * context, and getFragmentManager is met by the inherited Activity method, leaving
 * getFragmentRootId, getDrawer and getRoot to subclasses. The helper registers the activity with
 * LibUICore on resume and unregisters it on pause, so screen commands reach it only between those
 * callbacks. The system back key is routed into the helper's back stack handling.
 */
package com.allatra.libui.screenmanager;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.allatra.libui.commands.DirectCommand;
import com.allatra.libui.screen.ResourceNode;
import com.allatra.libui.screen.Screen;
import com.allatra.libui.screen.ScreenPojo;

import java.util.List;

import rx.functions.Action0;

public abstract class ScreenManagerActivity extends AppCompatActivity implements FragmentScreenManager {
    private FragmentScreenManagerHelper helper;

    public ScreenManagerActivity() {
        // The helper only stores the reference here, so creating it before onCreate does not touch
        // the activity's views.
        helper = new FragmentScreenManagerHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this method never finishes the activity; back only
        // acts on cached screens.
        back();
    }

    @Override
    public void modify(String filePath) {
        helper.modify(filePath);
    }

    @Override
    public void modify(String filePath, String jsCallback) {
        helper.modify(filePath, jsCallback);
    }

    @Override
    public void modifyWithData(List<DirectCommand> data) {
        helper.modifyWithData(data);
    }

    @Override
    public void modifyWithData(List<DirectCommand> data, String jsCallback) {
        helper.modifyWithData(data, jsCallback);
    }

    @Override
    public void show(ScreenPojo pojo) {
        helper.show(pojo);
    }

    @Override
    public void close(String screenId, String exitTransition, Action0 onClosed) {
        helper.close(screenId, exitTransition, onClosed);
    }

    @Override
    public void back() {
        helper.back();
    }

    @Override
    @Nullable
    public Screen getScreen(@Nullable String filter) {
        return helper.getScreen(filter);
    }

    @Override
    public ResourceNode getResourceNode() {
        return helper.getResourceNode();
    }

    @Override
    public Activity getActivityContext() {
        return this;
    }
}
