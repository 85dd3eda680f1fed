/*
 * Holds typed, non-null references to four views of one layout so callers use fields instead of
 * lookups; AchieveBindingImpl finds the views in the inflated tree and hands them to this
 * constructor, which only stores them.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.UnSlidableRecyclerView;

public abstract class AchieveBinding extends ViewDataBinding {
  @NonNull
  public final UnSlidableRecyclerView achieveSubitemRecycle;

  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout periods;

  @NonNull
  public final LinearLayout rootLayout;

  protected AchieveBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      UnSlidableRecyclerView achieveSubitemRecycle, View line, LinearLayout periods,
      LinearLayout rootLayout) {
    // _localFieldCount is the number of observable fields the base class tracks;
    // AchieveBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.achieveSubitemRecycle = achieveSubitemRecycle;
    this.line = line;
    this.periods = periods;
    this.rootLayout = rootLayout;
  }
}
