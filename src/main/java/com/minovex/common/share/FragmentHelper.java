/*
 * A single static helper that adds, rather than replaces, a fragment in a container.
 */
package com.minovex.common.share;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment transactions used by single-fragment activities.
 */
public class FragmentHelper {

    /**
     * Adds the fragment into the container. Allows state loss, so a call after onSaveInstanceState
     * does not throw.
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        // add keeps any fragment already in the container, so calling this twice stacks two
        // fragments.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
