/*
 * Abstract holder exposing a dialog's close view and five TextView fields as public final
 * references. The close view is typed as a plain View, so any view type works there. A subclass
 * passes all six views in, and the constructor stores them after ViewDataBinding takes the root
 * and local field count.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the debug info dialog views: five text lines and the close view.
 */
public abstract class CollectInfoBinding extends ViewDataBinding {
  @NonNull
  public final View closeButton;

  @NonNull
  public final TextView groupId;

  @NonNull
  public final TextView installTime;

  @NonNull
  public final TextView lastVersion;

  @NonNull
  public final TextView country;

  @NonNull
  public final TextView imgGroupId;

  protected CollectInfoBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      View closeButton,
      TextView groupId,
      TextView installTime,
      TextView lastVersion,
      TextView country,
      TextView imgGroupId) {
    // Java requires the superclass call first; each view field is then written once.
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.groupId = groupId;
    this.installTime = installTime;
    this.lastVersion = lastVersion;
    this.country = country;
    this.imgGroupId = imgGroupId;
  }
}
