/*
 * Modal dialog that shows a continuously rotating icon above a message, with its views built in
 * onCreate. The static helpers set the message and the cancel flags on the shared dialog, then
 * show or dismiss it. setMessage may run before the first show: the text is kept and applied once
 * the content view exists.
 */
package com.draleria.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.draleria.R;

import java.lang.ref.WeakReference;

/**
 * Loading spinner with a message. The static helpers share one instance, created again when they
 * are called with another Context.
 */
public class LoadingDialog
        extends Dialog
{

    private TextView messageView;
    private View contentView;
    private CharSequence message;

    /**
     * Held weakly; once it is cleared, getInstance builds a new dialog, and show no longer checks
     * for a finishing Activity.
     */
    private WeakReference<Context> contextRef;

    private static LoadingDialog instance;

    public LoadingDialog(Context context)
    {
        this(context, R.style.progressDialog);
    }

    public LoadingDialog(Context context, int theme)
    {
        super(context, theme);
        contextRef = new WeakReference<Context>(context);
        // The default, set here so that flags set before the first show (which runs onCreate) hold.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_progress_dialog, null);
        messageView = (TextView) contentView.findViewById(R.id.msg);
        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message))
        {
            messageView.setText(message);
        }
        View icon = contentView.findViewById(R.id.icon);
        // One full turn around the icon's center each second, repeated without end at constant
        // speed because of the linear interpolator.
        RotateAnimation animation =
                new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        icon.startAnimation(animation);

        setContentView(contentView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Later calls with the same context get the same dialog; another context gets a new one,
     * bound to its own window.
     */
    private static LoadingDialog getInstance(Context context)
    {
        // Contexts are compared by identity, not with equals.
        if (instance == null || instance.contextRef.get() != context)
        {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public static LoadingDialog showMessage(Context context, CharSequence message)
    {
        return showMessageCancelable(context, message, false);
    }

    public static LoadingDialog showMessageResId(Context context, int strResId)
    {
        // Resolves the string resource through the given context, then shows it like showMessage,
        // not cancelable.
        return showMessageCancelable(context, context.getResources().getString(strResId), false);
    }

    public static LoadingDialog showMessageCancelable(Context context, CharSequence message, boolean cancelable)
    {
        LoadingDialog dialog = getInstance(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Back-press cancel and outside-touch cancel both follow the same flag.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();

        return dialog;
    }

    public static void hideProgress(Context context)
    {
        // Goes through getInstance, so it dismisses the shared dialog only when given the same
        // context the dialog was shown with; another context creates and dismisses a new dialog
        // that was never shown.
        getInstance(context).dismiss();
    }

    public void setMessage(CharSequence message)
    {
        this.message = message;
        // Before onCreate the views do not exist yet, so the text is only stored here.
        if (contentView != null && !TextUtils.isEmpty(this.message))
        {
            messageView.setText(this.message);
        }
    }

    @Override
    public void show()
    {
        // Shows unless the context is an Activity that is finishing.
        if (!(contextRef.get() instanceof Activity) || !((Activity) contextRef.get()).isFinishing())
        {
            super.show();
        }
    }
}
