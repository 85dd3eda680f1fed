/*
 * Holds references to the four views of the home screen layout: the welcome image, the root
 * coordinator layout, the bottom bar and the view pager. They are set once by the subclass
 * constructor, and the subclass supplies all binding behaviour.
 */
package com.minovex.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.common.widget.ScrollableViewPager;
import com.minovex.performance.widget.MainCoordLayout;
import com.minovex.ui.widget.CommonBottomBarView;

public abstract class HomeBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView welcomeImage;

  @NonNull
  public final MainCoordLayout rootLayout;

  @NonNull
  public final CommonBottomBarView bottomBar;

  @NonNull
  public final ScrollableViewPager viewPager;

  /**
   * The view arguments arrive already looked up and cast by the subclass. They are stored as
   * given, and the final fields cannot be reassigned later.
   */
  protected HomeBaseBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView welcomeImage, MainCoordLayout rootLayout,
      CommonBottomBarView bottomBar, ScrollableViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.welcomeImage = welcomeImage;
    this.rootLayout = rootLayout;
    this.bottomBar = bottomBar;
    this.viewPager = viewPager;
  }
}
