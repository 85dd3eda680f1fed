/*
 * Static big-title row whose only behaviour is to supply its layout.
 */
package com.minovex.business.daily.vmutitype.home.item;

import com.minovex.common.adapter.item.BindingItem;
import com.paintitfunny.colorbynumber.R;

public class TitleBigItem extends BindingItem {
    @Override
    public int getLayoutId() {
        return R.layout.daily_item_title_big;
    }
}
