package com.norsalix.game.colorfy.framework.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Template for the app's dialogs. Subclasses give a layout and fill in the hooks they need; every
 * hook but getLayoutId() does nothing by default.
 * <p>
 * Order: onCreate runs initState, onPrepare and readArguments; onCreateView inflates the layout and
 * runs initViews, bindViews and initData(args, saved); onActivityCreated runs setupWindow before
 * the dialog takes its content, then initData(), initSettings() and refreshViews(). onStart paints
 * the window with getBackgroundColor(); onDismiss calls stopAnimation().
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    protected void initState(Bundle savedInstanceState, Bundle args) {
    }

    protected void onPrepare(Bundle savedInstanceState, Bundle arguments) {
    }

    protected void readArguments(Bundle arguments, Bundle savedInstanceState) {
    }

    protected void initData(Bundle arguments, Bundle savedInstanceState) {
    }

    protected void initViews(View view) {
    }

    protected void bindViews(View view) {
    }

    protected void initData() {
    }

    protected void initSettings() {
    }

    protected void refreshViews() {
    }

    /**
     * Runs before the dialog gets its content view, so window features may still be requested.
     */
    public void setupWindow() {
    }

    /**
     * Colour the dialog window is painted with; transparent lets the layout's own background show.
     */
    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    public void stopAnimation() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        initState(savedInstanceState, args);
        onPrepare(savedInstanceState, args);
        readArguments(args, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        bindViews(view);
        initData(getArguments(), savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // DialogFragment sets the content view in super, after which requestWindowFeature throws.
        setupWindow();
        super.onActivityCreated(savedInstanceState);
        initData();
        initSettings();
        refreshViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        stopAnimation();
    }
}
