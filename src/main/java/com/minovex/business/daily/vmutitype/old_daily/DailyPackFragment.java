/*
 * Hosts the old daily list in a fragment. It inflates a shell with a back button and title bar,
 * lets an OldDailyPageController inflate and bind the list content, and swaps that content in
 * where the shell's own pack list was. The content scrolls beneath the app bar, and
 * DailyScrollHelper ties the title bar to the list's scrolling. Visibility and lifecycle callbacks
 * are passed on to the controller once it exists.
 */
package com.minovex.business.daily.vmutitype.old_daily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.minovex.App;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;
import com.minovex.databinding.ContentLayoutBinding;
import com.minovex.databinding.PackListBaseBinding;
import com.minovex.business.daily.vmutitype.util.DailyScrollHelper;
import com.paintitfunny.colorbynumber.R;

public class DailyPackFragment extends BaseFragment implements BooleanCallback {

    PackListBaseBinding binding;

    private OldDailyPageController controller;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.activity_paint_pack, container, false);
        // A new controller is built each time the view is created, replacing any earlier one held
        // in the field.
        controller = new OldDailyPageController(getActivity(), this);
        ContentLayoutBinding contentLayoutBinding = DataBindingUtil.inflate(inflater, controller.getLayoutId(), container, false);
        // Binding runs before the content root is attached to the shell, so the controller's
        // layout changes are already in place when it is added.
        controller.onBindData(contentLayoutBinding, 0);

        // The shell's placeholder list is removed, and the controller's root is appended as the
        // last child of rootLayout.
        binding.rootLayout.removeView(binding.packList);
        binding.rootLayout.addView(contentLayoutBinding.getRoot());

        // ScrollingViewBehavior lets the CoordinatorLayout place the content below the
        // AppBarLayout and scroll it with the bar. The cast requires the content root to sit in a
        // CoordinatorLayout.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) contentLayoutBinding.constraintRoot.getLayoutParams();
        lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        contentLayoutBinding.constraintRoot.setLayoutParams(lp);

        // The frame is switched to wrap its content with no top or bottom margin; these params are
        // changed in place without a setLayoutParams call.
        ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) contentLayoutBinding.frame.getLayoutParams();
        frameParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        frameParams.setMargins(frameParams.leftMargin, 0, frameParams.rightMargin, 0);
        contentLayoutBinding.constraintRoot.setPadding(0, 0, 0, 0);

        // Adds s50 of bottom padding to the list while keeping its other three paddings.
        contentLayoutBinding.recyclerView.setPadding(contentLayoutBinding.recyclerView.getPaddingLeft(),
                contentLayoutBinding.recyclerView.getPaddingTop(),
                contentLayoutBinding.recyclerView.getPaddingRight(), App.getInstance().getResources().getDimensionPixelSize(R.dimen.s50));

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment has detached, when getActivity returns
                // null.
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });
        binding.titleView.setText(R.string.pbn_title_daily);

        DailyScrollHelper.bindScrollBackground(contentLayoutBinding.recyclerView, binding.titleBar);
        return binding.getRoot();
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void onChanged(boolean isVisible) {
        // Calls made before onCreateView has run find controller null and are dropped.
        if (controller != null) {
            controller.onChanged(isVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fragment pause runs the controller's onDestroy hook, while onDestroyView below runs its
        // onStop and onDestroy runs its onPause.
        if (controller != null) {
            controller.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controller != null) {
            controller.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.onPause();
        }
    }
}
