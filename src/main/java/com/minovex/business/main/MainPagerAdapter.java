/*
 * Supplies the main pager's tab fragments and tracks which one is shown. getItem builds a fresh
 * fragment for each position from MainPageTabItems. setPrimaryItem tells fragments through
 * BooleanCallback when they become or stop being the visible page, keeping only a weak reference
 * to the current one.
 */
package com.minovex.business.main;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.daily.ui.DailyFragment;
import com.minovex.business.daily.vmutitype.home.DailyHomeFragment;
import com.minovex.business.library.LibraryFragment;
import com.minovex.business.news.NewsFragment;
import com.minovex.business.self.mywork.SelfFragment;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;

import java.lang.ref.WeakReference;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Weak so the adapter does not keep a destroyed page fragment alive; a cleared reference is
     * treated as no current page.
     */
    private WeakReference<BooleanCallback> currentFragment;


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public Fragment getCurrentFragment() {
        if (currentFragment != null) {
            // The stored BooleanCallback is cast back to Fragment, so each page object must be
            // both.
            return (Fragment) currentFragment.get();
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        MainPageTabItems.MainPageType pageType = MainPageTabItems.getPageType(position);
        BaseFragment fragment = null;
        switch (pageType) {
            case PageType_Library:
                fragment = new LibraryFragment();
                break;
            case PageType_Daily:
                // With the fixed literals shown the comparison is false, so channel is "new" and
                // DailyHomeFragment is created.
                String channel = "gp".equals("cn") ? ABTestManager.getInstance().getString("dailyquotes_cn", "off") : "new";
                if ("new".equals(channel)) {
                    fragment = new DailyHomeFragment();
                } else {
                    fragment = new DailyFragment();
                }
                break;
            case PageType_Activity:
                fragment = new NewsFragment();
                break;
            case PagetType_MyWorks:
                fragment = new SelfFragment();
                break;
        }

        // 给BaseMainFragment设置tabIndex
        if (fragment instanceof BaseMainFragment) {
            ((BaseMainFragment) fragment).setTabIndex(position);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return MainPageTabItems.getPageCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return App.getInstance().getString(MainPageTabItems.getPageTitle(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page fragment must implement BooleanCallback, or this cast fails.
        BooleanCallback fragment = (BooleanCallback) object;
        if (fragment == null) {
            return;
        }


        // The first page, or one shown after the old reference was cleared, is only told it became
        // visible.
        if (currentFragment == null || currentFragment.get() == null) {
            fragment.onChanged(true);
            currentFragment = new WeakReference<BooleanCallback>(fragment);
        } else {
            // ViewPager calls this repeatedly for the same page; returning here avoids repeated
            // onChanged(true).
            if (fragment == currentFragment.get()) {
                return;
            }
            // Switching pages notifies the old page with false before the new one with true.
            currentFragment.get().onChanged(false);
            fragment.onChanged(true);
            currentFragment = new WeakReference<BooleanCallback>(fragment);
        }

    }

}
