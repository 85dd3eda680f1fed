/*
 * Looks up the completion layout, percent label and progress bar inside an item view. setPercent
 * sets the bar's progress and resizes the bar to that share of the s67 dimension.
 */
package com.minovex.business.self;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.paintitfunny.colorbynumber.R;

public class ProgressViewHolder {
  public final ConstraintLayout layout;
  public final TextView percentText;
  private final ProgressBar progressBar;

  public ProgressViewHolder(View itemView) {
    layout = itemView.findViewById(R.id.l_mywork_complete);
    percentText = itemView.findViewById(R.id.tv_percent);
    progressBar = itemView.findViewById(R.id.pb_percent);
  }

  public void setPercent(int percent) {
    progressBar.setProgress(percent);
    ConstraintSet set = new ConstraintSet();
    set.clone(layout);

    // The width scales with percent over the bar maximum and truncates: with a 200px dimension,
    // percent 30 and max 100 give 60px.
    set.constrainWidth(R.id.pb_percent,
        (int)(percentText.getResources().getDimension(R.dimen.s67) * percent / progressBar.getMax()));
    set.applyTo(layout);
  }
}
