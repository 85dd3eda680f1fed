/*
 * Turns Android layout resource ids and view tags into binding objects for the data binding
 * library. getDataBinder maps an R.layout id to a small internal id through
 * INTERNAL_LAYOUT_ID_LOOKUP and reads the root view's tag. It then passes both to one of two
 * switch helpers, chosen by (internalId - 1) / 50, and that helper builds the binding class whose
 * expected tag equals the view's tag. getLayoutId goes the other way, from a tag string to its
 * R.layout id, through the lazily built InnerLayoutIdLookup map, and convertBrIdToString names the
 * binding variable ids held in InnerBrLookup. Every table is static and is filled once when its
 * class initializes; unknown ids and tags give null or 0, while a known layout whose view carries
 * the wrong tag throws.
 */
package com.minovex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no instance fields, so any number of instances behave alike and share the static tables.
 * The LAYOUT_ constants below are internal ids numbered 1 to 74 without gaps, and they serve as
 * the case labels in the two switch helpers.
 */
public class ViewDataBinderMapper extends DataBinderMapper {
  /**
   * Internal ids start at 1, not 0, because SparseIntArray.get returns 0 for a key it lacks and
   * getDataBinder treats only ids above 0 as registered; a constant of 0 would make its layout
   * look unknown.
   */
  private final static int LAYOUT_ACTIVITYACHIEVE = 1;

  private final static int LAYOUT_ACTIVITYACTIVITIESSUMMARY = 2;

  private final static int LAYOUT_ACTIVITYARTIST = 3;

  private final static int LAYOUT_ACTIVITYARTISTDETAIL = 4;

  private final static int LAYOUT_ACTIVITYCLEANCACHE = 5;

  private final static int LAYOUT_ACTIVITYDAILYOLD = 6;

  private final static int LAYOUT_ACTIVITYDAILYSECONDARY = 7;

  private final static int LAYOUT_ACTIVITYJGSFINALANIM = 8;

  private final static int LAYOUT_ACTIVITYJIGSAWUNFINISHED = 9;

  private final static int LAYOUT_ACTIVITYLOGIN = 10;

  private final static int LAYOUT_ACTIVITYLOGINSTORE = 11;

  private final static int LAYOUT_ACTIVITYMAIN = 12;

  private final static int LAYOUT_ACTIVITYPAINTPACK = 13;

  private final static int LAYOUT_ACTIVITYSETTINGFRAGMENT = 14;

  private final static int LAYOUT_ACTIVITYSHADOWSETTING = 15;

  private final static int LAYOUT_ACTIVITYWEBVIEW = 16;

  private final static int LAYOUT_COMMONTITLE = 17;

  private final static int LAYOUT_DAILYITEMARTIST = 18;

  private final static int LAYOUT_DAILYITEMCOVER = 19;

  private final static int LAYOUT_DAILYITEMLISTARTIST = 20;

  private final static int LAYOUT_DAILYITEMLISTCOVER = 21;

  private final static int LAYOUT_DAILYITEMLISTHEAD = 22;

  private final static int LAYOUT_DAILYITEMLISTJIGSAW = 23;

  private final static int LAYOUT_DAILYITEMLISTPAINT = 24;

  private final static int LAYOUT_DAILYITEMLOADINGMORE = 25;

  private final static int LAYOUT_DAILYITEMSEEALL = 26;

  private final static int LAYOUT_DAILYITEMSEEALLARTIST = 27;

  private final static int LAYOUT_DAILYITEMSEEALLDAILY = 28;

  private final static int LAYOUT_DAILYITEMSEEALLJIGSAW = 29;

  private final static int LAYOUT_DAILYITEMSEEALLPAINT = 30;

  private final static int LAYOUT_DAILYITEMTITLE = 31;

  private final static int LAYOUT_DAILYITEMTITLEBIG = 32;

  private final static int LAYOUT_DAILYITEMTITLEOLD = 33;

  private final static int LAYOUT_DIALOGACHIEVE = 34;

  private final static int LAYOUT_DIALOGCOLLECTINFO = 35;

  private final static int LAYOUT_DIALOGCOLOREDPICHINDDENTIPS = 36;

  private final static int LAYOUT_DIALOGEXTRAHINTSBONUS = 37;

  private final static int LAYOUT_DIALOGFACEBOOKHINTS = 38;

  private final static int LAYOUT_DIALOGFLEXIBLE = 39;

  private final static int LAYOUT_DIALOGREMOVEWATERMARK = 40;

  private final static int LAYOUT_FRAGMENTDAILYNEW = 41;

  private final static int LAYOUT_ITEMACHIEVECARD = 42;

  private final static int LAYOUT_ITEMACHIEVEHEADER = 43;

  private final static int LAYOUT_ITEMACTIVITIESCONTENT = 44;

  private final static int LAYOUT_ITEMACTIVITIESFOOTER = 45;

  private final static int LAYOUT_ITEMACTIVITIESHEADER = 46;

  private final static int LAYOUT_ITEMACTIVITIESMASK = 47;

  private final static int LAYOUT_ITEMARTISTVIEW = 48;

  private final static int LAYOUT_ITEMCOLORCOMMONIMAGE = 49;

  /**
   * Last id of the first block: (50 - 1) / 50 = 0 sends it to internalGetViewDataBinding0, so its
   * case must live there. If its case sat only in the second helper, getDataBinder would return
   * null for this layout.
   */
  private final static int LAYOUT_ITEMDAILYCHALLENGE = 50;

  /**
   * First id of the second block: (51 - 1) / 50 = 1, so this constant and every later one must
   * have its case in internalGetViewDataBinding1.
   */
  private final static int LAYOUT_ITEMDAILYSECONDARYHEADER = 51;

  private final static int LAYOUT_ITEMFOOTER = 52;

  private final static int LAYOUT_ITEMJIGSAWUNFINISHED = 53;

  private final static int LAYOUT_ITEMLOADING = 54;

  private final static int LAYOUT_ITEMPAINTPACK = 55;

  private final static int LAYOUT_ITEMPAINTPACKCHALLENGE = 56;

  private final static int LAYOUT_ITEMRVRETRY = 57;

  private final static int LAYOUT_ITEMSELF = 58;

  private final static int LAYOUT_ITEMTAROTIMAGE = 59;

  private final static int LAYOUT_ITEMTHEMEDETAILLIST = 60;

  private final static int LAYOUT_ITEMTITLEBACK = 61;

  /**
   * One of three layouts that have two tag variants. Both the layout-w600dp tag and the plain
   * layout tag resolve to this single internal id, and the switch case tells them apart by the tag
   * string.
   */
  private final static int LAYOUT_LAYOUTDAILY2 = 62;

  private final static int LAYOUT_LAYOUTDAILYTIME = 63;

  private final static int LAYOUT_LAYOUTDAILYTITLEQUOTES = 64;

  private final static int LAYOUT_LAYOUTDRAWSTORY = 65;

  private final static int LAYOUT_LAYOUTFBHINTSCOLLECTED = 66;

  private final static int LAYOUT_LAYOUTFBHINTSERROR = 67;

  private final static int LAYOUT_LAYOUTFBHINTSLOADING = 68;

  /**
   * Second two-variant layout: plain and layout-w600dp tags share this id.
   */
  private final static int LAYOUT_LAYOUTSELF = 69;

  private final static int LAYOUT_LAYOUTSHAREACHIEVE = 70;

  /**
   * Third two-variant layout; here the second folder is layout-v21.
   */
  private final static int LAYOUT_NOTIFY = 71;

  private final static int LAYOUT_NOTIFYNEW = 72;

  private final static int LAYOUT_VIEWARTISTDETAILFOOTER = 73;

  /**
   * Highest id, and the lookup array below is sized to hold exactly this many entries. A new
   * constant from 75 to 100 still falls into block 1, while 101 would compute block 2, for which
   * getDataBinder has no branch.
   */
  private final static int LAYOUT_VIEWARTISTDETAILHEADER = 74;

  /**
   * Keyed by R.layout resource id, valued by the matching LAYOUT_ constant. The initial capacity
   * of 74 equals the number of puts below. Reading a key that was never put gives 0, which is how
   * getDataBinder recognises an unregistered layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(74);

  static {
    // Runs once during class initialization, before any method here can read the array. Each
    // layout needs both an entry here and a case in the helper its block number selects; missing
    // either one, getDataBinder ends in null for that layout. A repeated R.layout key would
    // overwrite the internal id stored earlier.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_achieve, LAYOUT_ACTIVITYACHIEVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_activities_summary, LAYOUT_ACTIVITYACTIVITIESSUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_artist, LAYOUT_ACTIVITYARTIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_artist_detail, LAYOUT_ACTIVITYARTISTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_clean_cache, LAYOUT_ACTIVITYCLEANCACHE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_daily_old, LAYOUT_ACTIVITYDAILYOLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_daily_secondary, LAYOUT_ACTIVITYDAILYSECONDARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_jgs_final_anim, LAYOUT_ACTIVITYJGSFINALANIM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_jigsaw_unfinished, LAYOUT_ACTIVITYJIGSAWUNFINISHED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_store, LAYOUT_ACTIVITYLOGINSTORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_paint_pack, LAYOUT_ACTIVITYPAINTPACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_fragment, LAYOUT_ACTIVITYSETTINGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_shadow_setting, LAYOUT_ACTIVITYSHADOWSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_title, LAYOUT_COMMONTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_artist, LAYOUT_DAILYITEMARTIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_cover, LAYOUT_DAILYITEMCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_list_artist, LAYOUT_DAILYITEMLISTARTIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_list_cover, LAYOUT_DAILYITEMLISTCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_list_head, LAYOUT_DAILYITEMLISTHEAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_list_jigsaw, LAYOUT_DAILYITEMLISTJIGSAW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_list_paint, LAYOUT_DAILYITEMLISTPAINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_loading_more, LAYOUT_DAILYITEMLOADINGMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_see_all, LAYOUT_DAILYITEMSEEALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_see_all_artist, LAYOUT_DAILYITEMSEEALLARTIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_see_all_daily, LAYOUT_DAILYITEMSEEALLDAILY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_see_all_jigsaw, LAYOUT_DAILYITEMSEEALLJIGSAW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_see_all_paint, LAYOUT_DAILYITEMSEEALLPAINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_title, LAYOUT_DAILYITEMTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_title_big, LAYOUT_DAILYITEMTITLEBIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_item_title_old, LAYOUT_DAILYITEMTITLEOLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_achieve, LAYOUT_DIALOGACHIEVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_collect_info, LAYOUT_DIALOGCOLLECTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_colored_pic_hindden_tips, LAYOUT_DIALOGCOLOREDPICHINDDENTIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_extra_hints_bonus, LAYOUT_DIALOGEXTRAHINTSBONUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_facebook_hints, LAYOUT_DIALOGFACEBOOKHINTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_flexible, LAYOUT_DIALOGFLEXIBLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_remove_watermark, LAYOUT_DIALOGREMOVEWATERMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_daily_new, LAYOUT_FRAGMENTDAILYNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_achieve_card, LAYOUT_ITEMACHIEVECARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_achieve_header, LAYOUT_ITEMACHIEVEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_activities_content, LAYOUT_ITEMACTIVITIESCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_activities_footer, LAYOUT_ITEMACTIVITIESFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_activities_header, LAYOUT_ITEMACTIVITIESHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_activities_mask, LAYOUT_ITEMACTIVITIESMASK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_artist_view, LAYOUT_ITEMARTISTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_color_common_image, LAYOUT_ITEMCOLORCOMMONIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_daily_challenge, LAYOUT_ITEMDAILYCHALLENGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_daily_secondary_header, LAYOUT_ITEMDAILYSECONDARYHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_footer, LAYOUT_ITEMFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_jigsaw_unfinished, LAYOUT_ITEMJIGSAWUNFINISHED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_loading, LAYOUT_ITEMLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_paint_pack, LAYOUT_ITEMPAINTPACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_paint_pack_challenge, LAYOUT_ITEMPAINTPACKCHALLENGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_rv_retry, LAYOUT_ITEMRVRETRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_self, LAYOUT_ITEMSELF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_tarot_image, LAYOUT_ITEMTAROTIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_theme_detail_list, LAYOUT_ITEMTHEMEDETAILLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_title_back, LAYOUT_ITEMTITLEBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_daily2, LAYOUT_LAYOUTDAILY2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_daily_time, LAYOUT_LAYOUTDAILYTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_daily_title_quotes, LAYOUT_LAYOUTDAILYTITLEQUOTES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_draw_story, LAYOUT_LAYOUTDRAWSTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_fb_hints_collected, LAYOUT_LAYOUTFBHINTSCOLLECTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_fb_hints_error, LAYOUT_LAYOUTFBHINTSERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_fb_hints_loading, LAYOUT_LAYOUTFBHINTSLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_self, LAYOUT_LAYOUTSELF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_share_achieve, LAYOUT_LAYOUTSHAREACHIEVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notify, LAYOUT_NOTIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notify_new, LAYOUT_NOTIFYNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_artist_detail_footer, LAYOUT_VIEWARTISTDETAILFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_artist_detail_header, LAYOUT_VIEWARTISTDETAILHEADER);
  }

  /**
   * Handles internal ids 1 to 50. The id's case compares the view's tag with the one string it
   * expects; on a match it returns a new binding built from the component and view, and otherwise
   * it throws IllegalArgumentException naming the layout and the tag it received. The tag is
   * already known to be non-null, because getDataBinder rejects a null tag before calling here.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Expected tags take the form folder/name_index, here the plain layout folder and index 0.
      // equals is called on the literal, so a tag of any type can be compared; a non-String tag
      // simply fails to match and goes to the throw.
      case  LAYOUT_ACTIVITYACHIEVE: {
        if ("layout/activity_achieve_0".equals(tag)) {
          return new com.minovex.databinding.BackRecyclerBinding(component, view);
        }
        // Throwing here, rather than returning null, keeps a registered layout with a mismatched
        // tag apart from an unregistered layout, which ends in null. String concatenation calls
        // toString on the tag, so the message shows whatever object was found.
        throw new IllegalArgumentException("The tag for activity_achieve is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYACTIVITIESSUMMARY: {
        if ("layout/activity_activities_summary_0".equals(tag)) {
          return new com.minovex.databinding.LetterDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_activities_summary is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYARTIST: {
        if ("layout/activity_artist_0".equals(tag)) {
          return new com.minovex.databinding.ActivityArtistBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_artist is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYARTISTDETAIL: {
        if ("layout/activity_artist_detail_0".equals(tag)) {
          return new com.minovex.databinding.ActivityArtistDetailBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_artist_detail is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYCLEANCACHE: {
        if ("layout/activity_clean_cache_0".equals(tag)) {
          return new com.minovex.databinding.ActivityCleanCacheBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_clean_cache is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYDAILYOLD: {
        if ("layout/activity_daily_old_0".equals(tag)) {
          return new com.minovex.databinding.ActivityDailyOldBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_daily_old is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYDAILYSECONDARY: {
        if ("layout/activity_daily_secondary_0".equals(tag)) {
          return new com.minovex.databinding.ActivityDailySecondaryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_daily_secondary is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYJGSFINALANIM: {
        if ("layout/activity_jgs_final_anim_0".equals(tag)) {
          return new com.minovex.databinding.ActivityJgsFinalAnimBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_jgs_final_anim is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYJIGSAWUNFINISHED: {
        if ("layout/activity_jigsaw_unfinished_0".equals(tag)) {
          return new com.minovex.databinding.ActivityJigsawUnfinishedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_jigsaw_unfinished is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLOGIN: {
        if ("layout/activity_login_0".equals(tag)) {
          return new com.minovex.databinding.LoginDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYLOGINSTORE: {
        if ("layout/activity_login_store_0".equals(tag)) {
          return new com.minovex.databinding.PrivacyDialogBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_login_store is invalid. Received: " + tag);
      }
      // Same pattern as every case in this helper: a single accepted tag and a single binding
      // class per layout.
      case  LAYOUT_ACTIVITYMAIN: {
        if ("layout/activity_main_0".equals(tag)) {
          return new com.minovex.databinding.HomeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYPAINTPACK: {
        if ("layout/activity_paint_pack_0".equals(tag)) {
          return new com.minovex.databinding.PackListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_paint_pack is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSETTINGFRAGMENT: {
        if ("layout/activity_setting_fragment_0".equals(tag)) {
          return new com.minovex.databinding.SettingFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_setting_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSHADOWSETTING: {
        if ("layout/activity_shadow_setting_0".equals(tag)) {
          return new com.minovex.databinding.ShadowSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_shadow_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYWEBVIEW: {
        if ("layout/activity_webview_0".equals(tag)) {
          return new com.minovex.databinding.WebPageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
      }
      case  LAYOUT_COMMONTITLE: {
        if ("layout/common_title_0".equals(tag)) {
          return new com.minovex.databinding.BackTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for common_title is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMARTIST: {
        if ("layout/daily_item_artist_0".equals(tag)) {
          return new com.minovex.databinding.DailyItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_artist is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMCOVER: {
        if ("layout/daily_item_cover_0".equals(tag)) {
          return new com.minovex.databinding.TopicItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_cover is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMLISTARTIST: {
        if ("layout/daily_item_list_artist_0".equals(tag)) {
          return new com.minovex.databinding.DailyRecyclerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_list_artist is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMLISTCOVER: {
        if ("layout/daily_item_list_cover_0".equals(tag)) {
          return new com.minovex.databinding.DailyRecyclerFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_list_cover is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMLISTHEAD: {
        if ("layout/daily_item_list_head_0".equals(tag)) {
          return new com.minovex.databinding.ColorPageContentBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_list_head is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMLISTJIGSAW: {
        if ("layout/daily_item_list_jigsaw_0".equals(tag)) {
          return new com.minovex.databinding.DailyHorizontalListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_list_jigsaw is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMLISTPAINT: {
        if ("layout/daily_item_list_paint_0".equals(tag)) {
          return new com.minovex.databinding.GalleryListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_list_paint is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMLOADINGMORE: {
        if ("layout/daily_item_loading_more_0".equals(tag)) {
          return new com.minovex.databinding.SingleFrameBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_loading_more is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMSEEALL: {
        if ("layout/daily_item_see_all_0".equals(tag)) {
          return new com.minovex.databinding.SeeAllCardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_see_all is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMSEEALLARTIST: {
        if ("layout/daily_item_see_all_artist_0".equals(tag)) {
          return new com.minovex.databinding.SeeAllWrapperBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_see_all_artist is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMSEEALLDAILY: {
        if ("layout/daily_item_see_all_daily_0".equals(tag)) {
          return new com.minovex.databinding.SeeAllContainerBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_see_all_daily is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMSEEALLJIGSAW: {
        if ("layout/daily_item_see_all_jigsaw_0".equals(tag)) {
          return new com.minovex.databinding.SeeAllHolderBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_see_all_jigsaw is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMSEEALLPAINT: {
        if ("layout/daily_item_see_all_paint_0".equals(tag)) {
          return new com.minovex.databinding.DailyItemSeeAllPaintBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_see_all_paint is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMTITLE: {
        if ("layout/daily_item_title_0".equals(tag)) {
          return new com.minovex.databinding.DailyItemTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_title is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMTITLEBIG: {
        if ("layout/daily_item_title_big_0".equals(tag)) {
          return new com.minovex.databinding.DailyItemTitleBigBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_title_big is invalid. Received: " + tag);
      }
      case  LAYOUT_DAILYITEMTITLEOLD: {
        if ("layout/daily_item_title_old_0".equals(tag)) {
          return new com.minovex.databinding.DailyItemTitleOldBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for daily_item_title_old is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGACHIEVE: {
        if ("layout/dialog_achieve_0".equals(tag)) {
          return new com.minovex.databinding.DialogAchieveBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_achieve is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGCOLLECTINFO: {
        if ("layout/dialog_collect_info_0".equals(tag)) {
          return new com.minovex.databinding.DialogCollectInfoBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_collect_info is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGCOLOREDPICHINDDENTIPS: {
        if ("layout/dialog_colored_pic_hindden_tips_0".equals(tag)) {
          return new com.minovex.databinding.DialogColoredPicHinddenTipsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_colored_pic_hindden_tips is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGEXTRAHINTSBONUS: {
        if ("layout/dialog_extra_hints_bonus_0".equals(tag)) {
          return new com.minovex.databinding.DialogExtraHintsBonusBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_extra_hints_bonus is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGFACEBOOKHINTS: {
        if ("layout/dialog_facebook_hints_0".equals(tag)) {
          return new com.minovex.databinding.FbHintDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_facebook_hints is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGFLEXIBLE: {
        if ("layout/dialog_flexible_0".equals(tag)) {
          return new com.minovex.databinding.ImgCloseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_flexible is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREMOVEWATERMARK: {
        if ("layout/dialog_remove_watermark_0".equals(tag)) {
          return new com.minovex.databinding.ShapeCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_remove_watermark is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDAILYNEW: {
        if ("layout/fragment_daily_new_0".equals(tag)) {
          return new com.minovex.databinding.FragmentDailyNewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_daily_new is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMACHIEVECARD: {
        if ("layout/item_achieve_card_0".equals(tag)) {
          return new com.minovex.databinding.AchieveBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_achieve_card is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMACHIEVEHEADER: {
        if ("layout/item_achieve_header_0".equals(tag)) {
          return new com.minovex.databinding.ShapeButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_achieve_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMACTIVITIESCONTENT: {
        if ("layout/item_activities_content_0".equals(tag)) {
          return new com.minovex.databinding.RecyclerCardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_activities_content is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMACTIVITIESFOOTER: {
        if ("layout/item_activities_footer_0".equals(tag)) {
          return new com.minovex.databinding.BgGifItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_activities_footer is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMACTIVITIESHEADER: {
        if ("layout/item_activities_header_0".equals(tag)) {
          return new com.minovex.databinding.HeaderMusicBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_activities_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMACTIVITIESMASK: {
        if ("layout/item_activities_mask_0".equals(tag)) {
          return new com.minovex.databinding.CircularRevealBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_activities_mask is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMARTISTVIEW: {
        if ("layout/item_artist_view_0".equals(tag)) {
          return new com.minovex.databinding.ArtworkCardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_artist_view is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMCOLORCOMMONIMAGE: {
        if ("layout/item_color_common_image_0".equals(tag)) {
          return new com.minovex.databinding.VideoItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_color_common_image is invalid. Received: " + tag);
      }
      // Last case of this helper, for id 50, the top of block 0.
      case  LAYOUT_ITEMDAILYCHALLENGE: {
        if ("layout/item_daily_challenge_0".equals(tag)) {
          return new com.minovex.databinding.TopicCardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_daily_challenge is invalid. Received: " + tag);
      }
    }
    // Reached only for an id with no case above. Every id from 1 to 50 has a case, so for a
    // registered layout getDataBinder never receives null from this line.
    return null;
  }

  /**
   * Handles internal ids 51 to 74 in the same way as the first helper, except that three of its
   * cases accept either of two tags and build a different binding class for each.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Id 51 opens this block. The two helpers' id ranges must not overlap, because getDataBinder
      // sends each id to exactly one of them.
      case  LAYOUT_ITEMDAILYSECONDARYHEADER: {
        if ("layout/item_daily_secondary_header_0".equals(tag)) {
          return new com.minovex.databinding.UpdateItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_daily_secondary_header is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMFOOTER: {
        if ("layout/item_footer_0".equals(tag)) {
          return new com.minovex.databinding.FrameBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_footer is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMJIGSAWUNFINISHED: {
        if ("layout/item_jigsaw_unfinished_0".equals(tag)) {
          return new com.minovex.databinding.ItemPuzzleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_jigsaw_unfinished is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMLOADING: {
        if ("layout/item_loading_0".equals(tag)) {
          return new com.minovex.databinding.SimpleFrameBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_loading is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPAINTPACK: {
        if ("layout/item_paint_pack_0".equals(tag)) {
          return new com.minovex.databinding.CardLabelBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_paint_pack is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPAINTPACKCHALLENGE: {
        if ("layout/item_paint_pack_challenge_0".equals(tag)) {
          return new com.minovex.databinding.ButtonCardBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_paint_pack_challenge is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRVRETRY: {
        if ("layout/item_rv_retry_0".equals(tag)) {
          return new com.minovex.databinding.ErrorTextBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_rv_retry is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSELF: {
        if ("layout/item_self_0".equals(tag)) {
          return new com.minovex.databinding.RoundProgressBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_self is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTAROTIMAGE: {
        if ("layout/item_tarot_image_0".equals(tag)) {
          return new com.minovex.databinding.TopFlagBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_tarot_image is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTHEMEDETAILLIST: {
        if ("layout/item_theme_detail_list_0".equals(tag)) {
          return new com.minovex.databinding.ItemThemeDetailListBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_theme_detail_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTITLEBACK: {
        if ("layout/item_title_back_0".equals(tag)) {
          return new com.minovex.databinding.ItemTitleBackBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for item_title_back is invalid. Received: " + tag);
      }
      // Accepts two tags, each producing its own binding class over the same view. Both checks are
      // exact matches, so checking the layout-w600dp tag first decides nothing; a tag that matches
      // neither still throws.
      case  LAYOUT_LAYOUTDAILY2: {
        if ("layout-w600dp/layout_daily2_0".equals(tag)) {
          return new com.minovex.databinding.LayoutDaily2W600dpBinding(component, view);
        }
        if ("layout/layout_daily2_0".equals(tag)) {
          return new com.minovex.databinding.LayoutDaily2Binding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_daily2 is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDAILYTIME: {
        if ("layout/layout_daily_time_0".equals(tag)) {
          return new com.minovex.databinding.LayoutDailyTimeBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_daily_time is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDAILYTITLEQUOTES: {
        if ("layout/layout_daily_title_quotes_0".equals(tag)) {
          return new com.minovex.databinding.LayoutDailyTitleQuotesBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_daily_title_quotes is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTDRAWSTORY: {
        if ("layout/layout_draw_story_0".equals(tag)) {
          return new com.minovex.databinding.LayoutDrawStoryBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_draw_story is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFBHINTSCOLLECTED: {
        if ("layout/layout_fb_hints_collected_0".equals(tag)) {
          return new com.minovex.databinding.LayoutFbHintsCollectedBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_fb_hints_collected is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFBHINTSERROR: {
        if ("layout/layout_fb_hints_error_0".equals(tag)) {
          return new com.minovex.databinding.LayoutFbHintsErrorBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_fb_hints_error is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFBHINTSLOADING: {
        if ("layout/layout_fb_hints_loading_0".equals(tag)) {
          return new com.minovex.databinding.LayoutFbHintsLoadingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_fb_hints_loading is invalid. Received: " + tag);
      }
      // Same two-tag pattern as layout_daily2, but with the plain folder checked first; either
      // order gives the same result because equals never matches both.
      case  LAYOUT_LAYOUTSELF: {
        if ("layout/layout_self_0".equals(tag)) {
          return new com.minovex.databinding.LayoutSelfBinding(component, view);
        }
        if ("layout-w600dp/layout_self_0".equals(tag)) {
          return new com.minovex.databinding.LayoutSelfW600dpBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_self is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSHAREACHIEVE: {
        if ("layout/layout_share_achieve_0".equals(tag)) {
          return new com.minovex.databinding.LayoutShareAchieveBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_share_achieve is invalid. Received: " + tag);
      }
      // The variant folder here is layout-v21. Android selects which file is inflated by API
      // level, and that file's tag then picks NotifyV21Binding or NotifyBinding.
      case  LAYOUT_NOTIFY: {
        if ("layout-v21/notify_0".equals(tag)) {
          return new com.minovex.databinding.NotifyV21Binding(component, view);
        }
        if ("layout/notify_0".equals(tag)) {
          return new com.minovex.databinding.NotifyBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for notify is invalid. Received: " + tag);
      }
      case  LAYOUT_NOTIFYNEW: {
        if ("layout/notify_new_0".equals(tag)) {
          return new com.minovex.databinding.NotifyNewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for notify_new is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWARTISTDETAILFOOTER: {
        if ("layout/view_artist_detail_footer_0".equals(tag)) {
          return new com.minovex.databinding.ViewArtistDetailFooterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_artist_detail_footer is invalid. Received: " + tag);
      }
      case  LAYOUT_VIEWARTISTDETAILHEADER: {
        if ("layout/view_artist_detail_header_0".equals(tag)) {
          return new com.minovex.databinding.ViewArtistDetailHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for view_artist_detail_header is invalid. Received: " + tag);
      }
    }
    // As in the first helper, only an id without a case here reaches this line; ids 51 to 74 each
    // have one.
    return null;
  }

  /**
   * Entry point for a single root view. It returns a new binding when layoutId is registered and
   * the tag matches, returns null when layoutId is not registered, and throws when the tag is null
   * or does not match.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layoutId missing from the array gives 0, which fails the next test, so an unregistered
    // id goes straight to the final null.
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (internalId > 0) {
      // The tag is read only for registered layouts, so an unrelated view without a tag never
      // reaches the exception below.
      Object tag = view.getTag();
      if (tag == null) {
        // A null tag could match none of the expected strings, so it is rejected here with its own
        // message before any helper runs.
        throw new RuntimeException("view must have a tag");
      }
      // Internal ids are handled in blocks of 50 per helper method.
      switch ((internalId - 1) / 50) {
        // Worked example: id 12 gives (12 - 1) / 50 = 0, so helper 0; id 50 gives 49 / 50 = 0; id
        // 51 gives 50 / 50 = 1. Subtracting 1 first keeps id 50 in block 0, whereas 50 / 50 alone
        // would push it into block 1.
        case 0: {
          return internalGetViewDataBinding0(component, view, internalId, tag);
        }
        // Ids 51 to 74 arrive here. An id of 101 or more would compute block 2 or higher, match
        // neither branch and fall through to null.
        case 1: {
          return internalGetViewDataBinding1(component, view, internalId, tag);
        }
      }
    }
    // Reached when layoutId is not registered, or when the computed block has no branch.
    return null;
  }

  /**
   * Variant that takes several root views for one layout; of these, only the first view's tag is
   * examined.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (internalId > 0) {
      // Only views[0] is checked; the tags of later views are never read. A null tag on a
      // registered layout throws, just as it does in the single-view form.
      Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here with null, whether or not layoutId is registered.
    return null;
  }

  /**
   * Goes from a tag string to its R.layout id. Several tags can give the same id: both
   * "layout/notify_0" and "layout-v21/notify_0" return R.layout.notify. A null or unknown tag
   * returns 0, the same value the internal id lookup uses for absence.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching InnerLayoutIdLookup, so the map is not built for such
    // a call.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys initializes that holder class, which fills the
    // map. Java runs a class initializer once, even when several threads reach it at the same
    // time.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a tag missing from the map is
    // turned into 0 explicitly.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Names a binding variable id: 0 gives "_all", 1 gives "item", and any other id gives null,
   * which is what SparseArray.get returns for a key it lacks.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Builds a new one-element list on each call, holding a fresh mapper from the androidx
   * baseAdapters library, which the data binding runtime can consult alongside this mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its static block runs on the first use of sKeys, so the names are built only
   * when convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    /**
     * Keyed by binding variable id, valued by that variable's name.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // Ids 0 and 1 are the only ones put here, so these are the only ids convertBrIdToString can
      // name.
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
    }
  }

  /**
   * Holder class for the tag-to-layout map; getLayoutId's first non-null call triggers the static
   * block that fills it.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 77 entries: one tag for each of the 74 layouts, plus a second tag for each of
     * layout_daily2, layout_self and notify.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(77);

    static {
      // Keys must be the same strings the switch helpers compare against, character for character.
      // Otherwise getLayoutId would return 0 for a tag that getDataBinder accepts, or the reverse.
      sKeys.put("layout/activity_achieve_0", R.layout.activity_achieve);
      sKeys.put("layout/activity_activities_summary_0", R.layout.activity_activities_summary);
      sKeys.put("layout/activity_artist_0", R.layout.activity_artist);
      sKeys.put("layout/activity_artist_detail_0", R.layout.activity_artist_detail);
      sKeys.put("layout/activity_clean_cache_0", R.layout.activity_clean_cache);
      sKeys.put("layout/activity_daily_old_0", R.layout.activity_daily_old);
      sKeys.put("layout/activity_daily_secondary_0", R.layout.activity_daily_secondary);
      sKeys.put("layout/activity_jgs_final_anim_0", R.layout.activity_jgs_final_anim);
      sKeys.put("layout/activity_jigsaw_unfinished_0", R.layout.activity_jigsaw_unfinished);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_login_store_0", R.layout.activity_login_store);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_paint_pack_0", R.layout.activity_paint_pack);
      sKeys.put("layout/activity_setting_fragment_0", R.layout.activity_setting_fragment);
      sKeys.put("layout/activity_shadow_setting_0", R.layout.activity_shadow_setting);
      sKeys.put("layout/activity_webview_0", R.layout.activity_webview);
      sKeys.put("layout/common_title_0", R.layout.common_title);
      sKeys.put("layout/daily_item_artist_0", R.layout.daily_item_artist);
      sKeys.put("layout/daily_item_cover_0", R.layout.daily_item_cover);
      sKeys.put("layout/daily_item_list_artist_0", R.layout.daily_item_list_artist);
      sKeys.put("layout/daily_item_list_cover_0", R.layout.daily_item_list_cover);
      sKeys.put("layout/daily_item_list_head_0", R.layout.daily_item_list_head);
      sKeys.put("layout/daily_item_list_jigsaw_0", R.layout.daily_item_list_jigsaw);
      sKeys.put("layout/daily_item_list_paint_0", R.layout.daily_item_list_paint);
      sKeys.put("layout/daily_item_loading_more_0", R.layout.daily_item_loading_more);
      sKeys.put("layout/daily_item_see_all_0", R.layout.daily_item_see_all);
      sKeys.put("layout/daily_item_see_all_artist_0", R.layout.daily_item_see_all_artist);
      sKeys.put("layout/daily_item_see_all_daily_0", R.layout.daily_item_see_all_daily);
      sKeys.put("layout/daily_item_see_all_jigsaw_0", R.layout.daily_item_see_all_jigsaw);
      sKeys.put("layout/daily_item_see_all_paint_0", R.layout.daily_item_see_all_paint);
      sKeys.put("layout/daily_item_title_0", R.layout.daily_item_title);
      sKeys.put("layout/daily_item_title_big_0", R.layout.daily_item_title_big);
      sKeys.put("layout/daily_item_title_old_0", R.layout.daily_item_title_old);
      sKeys.put("layout/dialog_achieve_0", R.layout.dialog_achieve);
      sKeys.put("layout/dialog_collect_info_0", R.layout.dialog_collect_info);
      sKeys.put("layout/dialog_colored_pic_hindden_tips_0", R.layout.dialog_colored_pic_hindden_tips);
      sKeys.put("layout/dialog_extra_hints_bonus_0", R.layout.dialog_extra_hints_bonus);
      sKeys.put("layout/dialog_facebook_hints_0", R.layout.dialog_facebook_hints);
      sKeys.put("layout/dialog_flexible_0", R.layout.dialog_flexible);
      sKeys.put("layout/dialog_remove_watermark_0", R.layout.dialog_remove_watermark);
      sKeys.put("layout/fragment_daily_new_0", R.layout.fragment_daily_new);
      sKeys.put("layout/item_achieve_card_0", R.layout.item_achieve_card);
      sKeys.put("layout/item_achieve_header_0", R.layout.item_achieve_header);
      sKeys.put("layout/item_activities_content_0", R.layout.item_activities_content);
      sKeys.put("layout/item_activities_footer_0", R.layout.item_activities_footer);
      sKeys.put("layout/item_activities_header_0", R.layout.item_activities_header);
      sKeys.put("layout/item_activities_mask_0", R.layout.item_activities_mask);
      sKeys.put("layout/item_artist_view_0", R.layout.item_artist_view);
      sKeys.put("layout/item_color_common_image_0", R.layout.item_color_common_image);
      sKeys.put("layout/item_daily_challenge_0", R.layout.item_daily_challenge);
      sKeys.put("layout/item_daily_secondary_header_0", R.layout.item_daily_secondary_header);
      sKeys.put("layout/item_footer_0", R.layout.item_footer);
      sKeys.put("layout/item_jigsaw_unfinished_0", R.layout.item_jigsaw_unfinished);
      sKeys.put("layout/item_loading_0", R.layout.item_loading);
      sKeys.put("layout/item_paint_pack_0", R.layout.item_paint_pack);
      sKeys.put("layout/item_paint_pack_challenge_0", R.layout.item_paint_pack_challenge);
      sKeys.put("layout/item_rv_retry_0", R.layout.item_rv_retry);
      sKeys.put("layout/item_self_0", R.layout.item_self);
      sKeys.put("layout/item_tarot_image_0", R.layout.item_tarot_image);
      sKeys.put("layout/item_theme_detail_list_0", R.layout.item_theme_detail_list);
      sKeys.put("layout/item_title_back_0", R.layout.item_title_back);
      // Two tags, one id: the layout-w600dp file and the plain file share R.layout.layout_daily2,
      // so getLayoutId cannot tell them apart; only the switch case in getDataBinder does.
      sKeys.put("layout-w600dp/layout_daily2_0", R.layout.layout_daily2);
      sKeys.put("layout/layout_daily2_0", R.layout.layout_daily2);
      sKeys.put("layout/layout_daily_time_0", R.layout.layout_daily_time);
      sKeys.put("layout/layout_daily_title_quotes_0", R.layout.layout_daily_title_quotes);
      sKeys.put("layout/layout_draw_story_0", R.layout.layout_draw_story);
      sKeys.put("layout/layout_fb_hints_collected_0", R.layout.layout_fb_hints_collected);
      sKeys.put("layout/layout_fb_hints_error_0", R.layout.layout_fb_hints_error);
      sKeys.put("layout/layout_fb_hints_loading_0", R.layout.layout_fb_hints_loading);
      // The plain and layout-w600dp tags of layout_self both map to R.layout.layout_self, just as
      // the layout_daily2 pair does.
      sKeys.put("layout/layout_self_0", R.layout.layout_self);
      sKeys.put("layout-w600dp/layout_self_0", R.layout.layout_self);
      sKeys.put("layout/layout_share_achieve_0", R.layout.layout_share_achieve);
      // The layout-v21 and plain notify tags both give R.layout.notify.
      sKeys.put("layout-v21/notify_0", R.layout.notify);
      sKeys.put("layout/notify_0", R.layout.notify);
      sKeys.put("layout/notify_new_0", R.layout.notify_new);
      sKeys.put("layout/view_artist_detail_footer_0", R.layout.view_artist_detail_footer);
      sKeys.put("layout/view_artist_detail_header_0", R.layout.view_artist_detail_header);
    }
  }
}
