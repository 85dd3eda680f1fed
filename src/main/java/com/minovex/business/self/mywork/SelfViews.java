/*
 * Looks up the grid, progress layout and empty layout once from the fragment's inflated root, so
 * SelfFragment can use them without repeated lookups.
 */
package com.minovex.business.self.mywork;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.paintitfunny.colorbynumber.R;

class SelfViews {
    SelfViews(View root) {
        recyclerView = root.findViewById(R.id.rv_mywork);
        progressLayout = root.findViewById(R.id.f_progress);
        emptyLayout = root.findViewById(R.id.l_empty);
    }
    RecyclerView recyclerView;
    ViewGroup progressLayout;
    ViewGroup emptyLayout;
}
