/*
 * Checks BindingItem's defaults through a minimal subclass: the view type equals the layout
 * resource, bind calls both onBinding and bindItem and sets bound, and recycle clears it. The
 * hooks counter adds 1 for each onBinding and 10 for each bindItem, so one number shows which
 * hooks ran.
 */
package com.minovex.common.adapter.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.databinding.ViewDataBinding;

import org.junit.Test;

public class BindingItemTest {

    static class Item extends BindingItem {
        int hooks;

        @Override
        public int getLayoutRes() {
            return 42;
        }

        @Override
        public void onBinding(ViewDataBinding binding, int position) {
            hooks++;
        }

        @Override
        public void bindItem(ViewDataBinding binding, int position) {
            hooks += 10;
        }
    }

    @Test
    public void viewTypeComesFromWhicheverLayoutMethodIsOverridden() {
        assertEquals(42, new Item().getViewType());
    }

    @Test
    public void bindRunsEveryHookAndRecycleUnbinds() {
        Item item = new Item();
        item.bind(null, 0);
        // 11 means each hook ran exactly once.
        assertEquals(11, item.hooks);
        assertTrue(item.bound);
        item.recycle(null);
        assertFalse(item.bound);
        // refresh after recycle does not bind again, so the count stays at 11.
        item.refresh();
        assertEquals(11, item.hooks);
    }
}
