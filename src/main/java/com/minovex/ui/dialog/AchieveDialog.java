/*
 * Achievement dialog built in code on a binding layout: onViewCreated adds a card with the level
 * text and a View button to the binding root. The opened flag decides which listener callback the
 * later dismissal fires. Task and listener live only in fields, so a dialog recreated from saved
 * state has neither.
 */
package com.minovex.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.data.userachieve.AchieveTask;
import com.minovex.databinding.DialogAchieveBinding;
import com.paintitfunny.colorbynumber.R;

/**
 * Announces a reached achievement level. "View" calls onOpen; any other way of closing calls
 * onDismiss. The listener hears exactly one of the two.
 */
public class AchieveDialog extends BaseDialogFragment<DialogAchieveBinding> {
    private final Listener listener;
    private AchieveTask task;
    private boolean opened;

    public interface Listener {
        void onOpen(AchieveTask task);

        void onDismiss(AchieveTask task);
    }

    public AchieveDialog() {
        this(null);
    }

    public AchieveDialog(Listener listener) {
        this.listener = listener;
    }

    public AchieveDialog setTask(AchieveTask task) {
        this.task = task;
        return this;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_achieve;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the no-argument constructor has left listener null and task unset, so
        // the dialog closes itself at once instead of showing an empty level.
        if (savedInstanceState != null && listener == null) {
            dismissAllowingStateLoss();
            return;
        }
        LinearLayout card = DialogViews.card(view.getContext());
        // A missing task fills the level placeholder with an empty string.
        String level = task == null ? "" : String.valueOf(task.getLevel());
        DialogViews.text(card, getString(R.string.common_achieve_reached, level));
        DialogViews.button(card, R.string.common_achieve_view).setOnClickListener(this::onViewClick);
        ((ViewGroup) binding.getRoot()).addView(card);
    }

    private void onViewClick(View view) {
        // Set before dismissing so that onDismiss, reached through this dismissal, skips
        // listener.onDismiss.
        opened = true;
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onOpen(task);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!opened && listener != null) {
            listener.onDismiss(task);
        }
    }
}
