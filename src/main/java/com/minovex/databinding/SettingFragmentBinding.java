/*
 * An abstract data-binding class for the activity_setting_fragment layout that exposes the
 * layout's views as final fields. Its static inflate methods go through DataBindingUtil, which
 * builds the concrete binding. Forty-seven views arrive by position through the constructor, while
 * itemDebugUnlock is found by id under the root. The fields come in FrameLayout, ImageView,
 * SwitchCompat and RubikTextView groups, whose names pair a container with its icon and, for some,
 * a switch.
 */
package com.minovex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.minovex.ui.widget.RubikTextView;

public abstract class SettingFragmentBinding extends ViewDataBinding {
  /**
   * The eighteen FrameLayout fields that start here are passed in alphabetical order in the
   * constructor, before any ImageView.
   */
  @NonNull
  public final FrameLayout btnBack;

  @NonNull
  public final FrameLayout clearCache;

  @NonNull
  public final FrameLayout itemAchieve;

  @NonNull
  public final FrameLayout itemCommunityFollow;

  @NonNull
  public final FrameLayout itemDebug;

  @NonNull
  public final FrameLayout itemDebugAd;

  @NonNull
  public final FrameLayout itemDebugShow;

  /**
   * Not among the constructor arguments: looked up by id from the root.
   */
  @NonNull
  public final FrameLayout itemDebugUnlock;

  @NonNull
  public final FrameLayout itemFeedBack;

  @NonNull
  public final FrameLayout itemHidden;

  @NonNull
  public final FrameLayout itemPermission;

  @NonNull
  public final FrameLayout itemPolicy;

  @NonNull
  public final FrameLayout itemQQ;

  @NonNull
  public final FrameLayout itemRateUs;

  @NonNull
  public final FrameLayout itemRunAs4_4;

  @NonNull
  public final FrameLayout itemSkin;

  @NonNull
  public final FrameLayout itemSounds;

  @NonNull
  public final FrameLayout itemTermsOfUse;

  @NonNull
  public final FrameLayout itemVibrate;

  /**
   * The eighteen ImageView fields follow, matched by name to the FrameLayout fields: ivAchieve
   * with itemAchieve, ivBack with btnBack, ivClear with clearCache.
   */
  @NonNull
  public final ImageView ivAchieve;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivCommunityFollow;

  @NonNull
  public final ImageView ivDebug;

  @NonNull
  public final ImageView ivDebugAd;

  @NonNull
  public final ImageView ivDebugShow;

  @NonNull
  public final ImageView ivFeedBack;

  @NonNull
  public final ImageView ivHidden;

  @NonNull
  public final ImageView ivPermission;

  @NonNull
  public final ImageView ivPolicy;

  @NonNull
  public final ImageView ivQQ;

  @NonNull
  public final ImageView ivRateUs;

  @NonNull
  public final ImageView ivRunAs4_4;

  @NonNull
  public final ImageView ivSkin;

  @NonNull
  public final ImageView ivSounds;

  @NonNull
  public final ImageView ivTermsOfUse;

  @NonNull
  public final ImageView ivVibrate;

  /**
   * There are seven SwitchCompat fields, one each for the Achieve, DebugAd, DebugShow, Hidden,
   * RunAs4_4, Sounds and Vibrate entries.
   */
  @NonNull
  public final SwitchCompat swAchieve;

  @NonNull
  public final SwitchCompat swDebugAd;

  @NonNull
  public final SwitchCompat swDebugShow;

  @NonNull
  public final SwitchCompat swHidden;

  @NonNull
  public final SwitchCompat swRunAs4_4;

  @NonNull
  public final SwitchCompat swSounds;

  @NonNull
  public final SwitchCompat swVibrate;

  /**
   * The four RubikTextView fields close the constructor's argument list, with title first and
   * version last.
   */
  @NonNull
  public final RubikTextView title;

  @NonNull
  public final RubikTextView tvLogout;

  @NonNull
  public final RubikTextView tvSkinHint;

  @NonNull
  public final RubikTextView version;

  /**
   * Arguments are positional and many share a type, so two FrameLayouts or ImageViews swapped by a
   * subclass would compile and bind each field to the other's view. The order is by type group,
   * then alphabetical.
   */
  protected SettingFragmentBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout btnBack, FrameLayout clearCache,
      FrameLayout itemAchieve, FrameLayout itemCommunityFollow, FrameLayout itemDebug,
      FrameLayout itemDebugAd, FrameLayout itemDebugShow, FrameLayout itemFeedBack,
      FrameLayout itemHidden, FrameLayout itemPermission, FrameLayout itemPolicy,
      FrameLayout itemQQ, FrameLayout itemRateUs, FrameLayout itemRunAs4_4,
      FrameLayout itemSkin, FrameLayout itemSounds, FrameLayout itemTermsOfUse,
      FrameLayout itemVibrate, ImageView ivAchieve, ImageView ivBack, ImageView ivClear,
      ImageView ivCommunityFollow, ImageView ivDebug, ImageView ivDebugAd, ImageView ivDebugShow,
      ImageView ivFeedBack, ImageView ivHidden, ImageView ivPermission, ImageView ivPolicy,
      ImageView ivQQ, ImageView ivRateUs, ImageView ivRunAs4_4, ImageView ivSkin,
      ImageView ivSounds, ImageView ivTermsOfUse, ImageView ivVibrate, SwitchCompat swAchieve,
      SwitchCompat swDebugAd, SwitchCompat swDebugShow, SwitchCompat swHidden,
      SwitchCompat swRunAs4_4, SwitchCompat swSounds, SwitchCompat swVibrate,
      RubikTextView title, RubikTextView tvLogout, RubikTextView tvSkinHint,
      RubikTextView version) {
    // The super call must come first in Java; it hands the binding component, the root and the
    // local field count (zero in SettingFragmentBindingImpl) to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.clearCache = clearCache;
    this.itemAchieve = itemAchieve;
    this.itemCommunityFollow = itemCommunityFollow;
    this.itemDebug = itemDebug;
    this.itemDebugAd = itemDebugAd;
    this.itemDebugShow = itemDebugShow;
    // findViewById searches the whole tree under the root and returns null when no view carries
    // the id, so this field can be null for a layout without it.
    this.itemDebugUnlock = _root.findViewById(com.paintitfunny.colorbynumber.R.id.itemDebugUnlock);
    this.itemFeedBack = itemFeedBack;
    this.itemHidden = itemHidden;
    this.itemPermission = itemPermission;
    this.itemPolicy = itemPolicy;
    this.itemQQ = itemQQ;
    this.itemRateUs = itemRateUs;
    this.itemRunAs4_4 = itemRunAs4_4;
    this.itemSkin = itemSkin;
    this.itemSounds = itemSounds;
    this.itemTermsOfUse = itemTermsOfUse;
    this.itemVibrate = itemVibrate;
    this.ivAchieve = ivAchieve;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.ivCommunityFollow = ivCommunityFollow;
    this.ivDebug = ivDebug;
    this.ivDebugAd = ivDebugAd;
    this.ivDebugShow = ivDebugShow;
    this.ivFeedBack = ivFeedBack;
    this.ivHidden = ivHidden;
    this.ivPermission = ivPermission;
    this.ivPolicy = ivPolicy;
    this.ivQQ = ivQQ;
    this.ivRateUs = ivRateUs;
    this.ivRunAs4_4 = ivRunAs4_4;
    this.ivSkin = ivSkin;
    this.ivSounds = ivSounds;
    this.ivTermsOfUse = ivTermsOfUse;
    this.ivVibrate = ivVibrate;
    this.swAchieve = swAchieve;
    this.swDebugAd = swDebugAd;
    this.swDebugShow = swDebugShow;
    this.swHidden = swHidden;
    this.swRunAs4_4 = swRunAs4_4;
    this.swSounds = swSounds;
    this.swVibrate = swVibrate;
    this.title = title;
    this.tvLogout = tvLogout;
    this.tvSkinHint = tvSkinHint;
    this.version = version;
  }

  @NonNull
  public static SettingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default component held by DataBindingUtil, which is null unless one was
    // set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // With a null parent and attachToParent false, the root's layout_ attributes are not resolved
    // against a parent and nothing is attached, so attaching getRoot() is left to the caller. The
    // cast holds when the layout's binding class extends this one.
    return (SettingFragmentBinding) DataBindingUtil.inflate(inflater, com.paintitfunny.colorbynumber.R.layout.activity_setting_fragment, null, false, bindingComponent);
  }
}
