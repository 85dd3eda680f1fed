/*
 * Image item that, when its badge flag is set, shows a numbered rank badge in the top-end corner
 * for positions 1 to 3 and hides the corner flag for every other position or when the flag is off.
 */
package com.minovex.business.daily.vmutitype.pack.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.common.image.ImageInfo;
import com.minovex.common.image.ImageItem;
import com.minovex.common.image.LaunchCallback;
import com.minovex.common.share.DimenUtil;
import com.paintitfunny.colorbynumber.R;

public class NumberBadgeItem extends ImageItem {

    private boolean showBadge;

    public NumberBadgeItem(Activity context, ColorDrawLauncher workFactory, ImageInfo imageInfo, int textureSize, int scale, LaunchCallback callback, boolean showBadge) {
        super(context, workFactory, imageInfo, textureSize, scale, callback);
        this.showBadge = showBadge;
    }

    @Override
    protected void hideView(ConstraintLayout rootLayout, ImageView topEndFlag, int position) {
        if (showBadge) {
            int badgeRes;
            // Maps by position minus one: position 1 gets badge one, 2 gets badge two, 3 gets
            // badge three, and any other position, 0 included, gets -1 and the flag is hidden.
            switch (position - 1) {
                case 0:
                    badgeRes = R.drawable.img_nubmer1;
                    break;
                case 1:
                    badgeRes = R.drawable.img_number2;
                    break;
                case 2:
                    badgeRes = R.drawable.img_number3;
                    break;
                default:
                    badgeRes = -1;
                    break;
            }
            if (badgeRes != -1) {
                topEndFlag.setVisibility(View.VISIBLE);
                topEndFlag.setImageResource(badgeRes);

                // Clones the layout's current constraints, sets only the flag's end margin to 9
                // dp, and applies the set back to the root layout.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                constraintSet.setMargin(R.id.topEndFlag, ConstraintSet.END, DimenUtil.dpToPx(topEndFlag.getContext(), 9));
                constraintSet.applyTo(rootLayout);
            } else {
                topEndFlag.setVisibility(View.GONE);
            }
        } else {
            topEndFlag.setVisibility(View.GONE);
        }

    }
}
