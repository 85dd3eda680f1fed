/*
 * A RecyclerView view holder that adds nothing to its base; WorkItemHolder extends it.
 */
package com.minovex.business.self.mywork;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
