/*
 * Fills text views with the user's A/B group, install time with days since first launch, last
 * version, device locale and image group value. Touching outside does not close it, and the close
 * button dismisses it while allowing state loss.
 */
package com.minovex.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.minovex.abtest.ABTestManager;
import com.minovex.data.db.entities.HistoryOrderEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.databinding.CollectInfoBinding;
import com.paintitfunny.colorbynumber.R;

import java.util.List;
import java.util.Locale;

public class CollectInfoDialog extends BaseDialogFragment<CollectInfoBinding> {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);

        binding.groupId.setText("groupid:" + ABTestManager.getInstance().getUserGroupId());
        String installTimeStamp = UserDateManager.getFirstCreateTimeText();
        // The install time text loses its last six characters before display, so it must be at
        // least six characters long or substring throws. The day count follows in parentheses.
        binding.installTime.setText("installTime:" + installTimeStamp.substring(0, installTimeStamp.length() - 6) + "(useDay:" + UserDateManager.daysSinceFirstCreate() + ")");
        binding.lastVersion.setText("lastVersion:" + UserDateManager.getLastVersion());
        binding.country.setText("country:" + Locale.getDefault().getCountry() + ",language:" + Locale.getDefault().getLanguage());
        // Falls back to "c" when the A/B manager has no imageGroupNum value.
        binding.imgGroupId.setText("imgGroupId:" + ABTestManager.getInstance().getString("imageGroupNum", "c"));

        if ("cn".equals("gp")) {
            List<HistoryOrderEntity> list = DataRepository.getInstance().getDatabase().getOrderDao().queryOrders("SUCCESS", "5d70e8175c18e954f31f9a0c");

            StringBuilder builder = new StringBuilder();
            if (list != null) {
                for (HistoryOrderEntity entity : list) {
                    builder.append(entity.getOrderId());
                }
            }

            if (builder.length() <= 0) {
                builder.append("no flag");
            }
        }
        binding.closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        // Allowing state loss avoids an exception if the click arrives after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_collect_info;
    }
}
