/*
 * Builds the settings screen from a view binding. Each row gets a click handler, and its icon gets
 * a TouchFeedbackListener. Each switch starts from the value stored in SettingPrefs, and toggling
 * it writes the new value back and usually logs an analytics event. Several link handlers share
 * one lastClickTime, so repeated taps across those rows are throttled together. onResume refreshes
 * the skin hint and the logout row, which can change while another screen is in front, and
 * onDestroy clears the shared handler and cancels the rate-us manager.
 */
package com.minovex.business.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.feature.ColorFeatureGate;
import com.minovex.business.community.CommunityEntry;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.business.self.login.LogoutHelper;
import com.minovex.business.skin.SkinManager;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.share.GooglePlayUtils;
import com.minovex.databinding.SettingFragmentBinding;
import com.minovex.helper.ContextHelper;
import com.minovex.library.base.Prefs;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.CollectInfoDialog;
import com.minovex.ui.dialog.LogoutConfirmDialog;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class SettingFragment extends Fragment {

    /**
     * Preference flag set the first time the skin page is opened; once it is true, the skin hint
     * is hidden on each resume.
     */
    private final String skinTipsKey = "SKIN_SEETTING_TIPS_CLICKED";

    /**
     * Assigned in onCreateView. Every handler reads its views through it, so none of them may run
     * before the view is inflated.
     */
    SettingFragmentBinding binding;
    LogoutConfirmDialog logoutDialog;
    /**
     * Created in onCreateView on the calling thread, handed to RateUsManager, and cleared of all
     * callbacks in onDestroy.
     */
    private Handler handler;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingFragmentBinding.inflate(inflater);

        handler = new Handler();

        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnBack.setOnTouchListener(new TouchFeedbackListener(binding.ivBack));
        binding.itemPolicy.setOnClickListener(this::onPrivacyClick);
        binding.itemPolicy.setOnTouchListener(new TouchFeedbackListener(binding.ivPolicy));
        binding.itemSkin.setOnClickListener(this::onSkinClick);
        binding.itemSkin.setOnTouchListener(new TouchFeedbackListener(binding.ivSkin));
        binding.itemRateUs.setOnClickListener(this::onRateUsClick);
        binding.itemRateUs.setOnTouchListener(new TouchFeedbackListener(binding.ivRateUs));
        binding.itemFeedBack.setOnClickListener(this::onContactClick);
        binding.itemFeedBack.setOnTouchListener(new TouchFeedbackListener(binding.ivFeedBack));
        binding.itemQQ.setOnClickListener(this::onQqGroupClick);
        binding.itemQQ.setOnTouchListener(new TouchFeedbackListener(binding.ivQQ));
        binding.itemCommunityFollow.setOnClickListener(this::onCommunityClick);
        binding.itemCommunityFollow.setOnTouchListener(new TouchFeedbackListener(binding.ivCommunityFollow));
        // The two literals differ, so this branch never runs and these three rows keep the
        // visibility set in the layout.
        if ("gp".equals("cn")) {
            binding.itemCommunityFollow.setVisibility(View.VISIBLE);
            binding.itemSkin.setVisibility(View.VISIBLE);
            binding.itemPermission.setVisibility(View.VISIBLE);
        }
        binding.itemPermission.setOnClickListener(this::onPermissionClick);
        binding.itemPermission.setOnTouchListener(new TouchFeedbackListener(binding.ivPermission));
        binding.itemTermsOfUse.setOnClickListener(this::onTermsClick);
        binding.itemTermsOfUse.setOnTouchListener(new TouchFeedbackListener(binding.ivTermsOfUse));
        // The QQ row is hidden when the A/B config value "setQQ" is missing or empty, because the
        // default is "".
        if (TextUtils.isEmpty(ABTestManager.getInstance().getString("setQQ", ""))) {
            binding.itemQQ.setVisibility(View.GONE);
        }
        // The vibrate row appears only when the feature gate is on. Its switch is checked when the
        // stored value equals 1.
        if (ColorFeatureGate.get(getActivity()).isEnabled()) {
            binding.itemVibrate.setOnTouchListener(new TouchFeedbackListener(binding.ivVibrate));
            // The switch state is set before the listener is attached, so restoring it neither
            // writes the preference nor logs an analytics event.
            binding.swVibrate.setChecked(SettingPrefs.getVibrate() == 1);
            binding.swVibrate.setOnCheckedChangeListener(SettingFragment::onVibrateToggled);
        } else {
            binding.itemVibrate.setVisibility(View.GONE);
        }
        binding.itemSounds.setOnTouchListener(new TouchFeedbackListener(binding.ivSounds));
        binding.swSounds.setChecked(SettingPrefs.getSounds() == 1);
        binding.swSounds.setOnCheckedChangeListener(SettingFragment::onSoundsToggled);
        binding.itemHidden.setOnTouchListener(new TouchFeedbackListener(binding.ivHidden));
        binding.swHidden.setChecked(SettingPrefs.getHidden() == 1);
        binding.swHidden.setOnCheckedChangeListener(SettingFragment::onHiddenToggled);

        binding.itemAchieve.setOnTouchListener(new TouchFeedbackListener(binding.ivAchieve));
        // Unlike the other switches, which store 1 or 0, this setting is kept as a boolean.
        binding.swAchieve.setChecked(SettingPrefs.isAchieve());
        binding.swAchieve.setOnCheckedChangeListener(SettingFragment::onAchieveToggled);

        binding.clearCache.setOnTouchListener(new TouchFeedbackListener(binding.ivClear));
        binding.clearCache.setOnClickListener(this::onClearCacheClick);
        // Also called from onResume, so the row follows login changes made on other screens.
        updateLogoutVisibility();
        // Four quick taps on the version label open the info dialog
        binding.version.setOnClickListener(new View.OnClickListener() {
            // A value of 0 means there has been no tap yet, so the first tap always counts.
            long lastTapTime = 0;
            int tapCount = 0;

            @Override
            public void onClick(View v) {

                // Example: taps at 0, 300, 600 and 900 ms bring the count to 1, 2, 3 and 4, and
                // the fourth opens the dialog. A gap of 1000 ms or more sets the count to 0
                // without counting that tap. The count is capped at 4, so each further quick tap
                // opens the dialog again.
                if (lastTapTime != 0 && (System.currentTimeMillis() - lastTapTime) >= 1000) {
                    tapCount = 0;
                } else if (tapCount < 4) {
                    ++tapCount;
                }
                lastTapTime = System.currentTimeMillis();

                if (tapCount == 4) {
                    new CollectInfoDialog().show(getFragmentManager(),"info_dlg");
                }
            }
        });
        // Builds the fixed label "v2.11.4 (1015)".
        String value = String.format("v%s (%d)", "2.11.4", 1015);
        binding.version.setText(value);
        // Five taps without a one-second pause open the collect plugin
        binding.itemDebugUnlock.setOnClickListener(new View.OnClickListener() {
            // This handler belongs to the listener and is separate from the fragment's handler
            // field, so clearing that field's handler in onDestroy does not remove this pending
            // reset.
            Handler handler = new Handler();
            int tapCount;
            Runnable resetRunnable = this::resetTapCount;

            {
                tapCount = 0;
            }

            private void resetTapCount() {
                tapCount = 0;
            }

            @Override
            public void onClick(View v) {
                // Each tap pushes the reset another 1000 ms back, so the count clears only after a
                // full second with no taps. Taps at 0, 400, 800, 1200 and 1600 ms reach 5 on the
                // last one, and every later tap inside the window triggers again.
                tapCount++;
                handler.removeCallbacks(resetRunnable);
                handler.postDelayed(resetRunnable, 1000);

                if (tapCount >= 5) {
                    ContextHelper.setContextValue(getContext(), "com.minovex.collect_plugin_impl.MainActivity");
                }
            }
        });

        // Logs the screen view each time the view is created.
        PbnAnalyze.SettingScreenTracker.showSetting();
        // Hides the debug row every time the view is built.
        hideEntryView();
        return binding.getRoot();
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    private void onPrivacyClick(View v) {
        openPrivacyPolicy();
    }

    private void onSkinClick(View v) {
        openSkinPage();
    }

    private void onRateUsClick(View v) {
        openRateUs();
    }

    private void onContactClick(View v) {
        openContact();
    }

    private void onQqGroupClick(View v) {
        joinQqGroup();
    }

    private void onCommunityClick(View v) {
        openCommunityPage();
    }

    private void onPermissionClick(View v) {
        // Unlike the link rows, this row is not throttled by lastClickTime.
        PbnAnalyze.SettingScreenTracker.clickAuthority();
        PermissionManageActivity.start(getActivity());
    }

    private void onTermsClick(View v) {
        openTerms();
    }

    /**
     * The toggle handlers touch only preferences and analytics and never fragment state, so they
     * can be static method references.
     */
    private static void onVibrateToggled(CompoundButton buttonView, boolean isChecked) {
        PbnAnalyze.SettingScreenTracker.clickVibration(isChecked ? "on" : "off");
        SettingPrefs.setVibrate(isChecked ? 1 : 0);
    }

    private static void onSoundsToggled(CompoundButton buttonView, boolean isChecked) {
        PbnAnalyze.SettingScreenTracker.clickSounds(isChecked ? "on" : "off");
        SettingPrefs.setSounds(isChecked ? 1 : 0);
    }

    /**
     * This toggle writes the preference without logging an analytics event.
     */
    private static void onHiddenToggled(CompoundButton buttonView, boolean isChecked) {
        SettingPrefs.setHidden(isChecked ? 1 : 0);
    }

    private static void onAchieveToggled(CompoundButton buttonView, boolean isChecked) {
        PbnAnalyze.SettingScreenTracker.clickHideAch(isChecked ? "on" : "off");
        SettingPrefs.setAchieve(isChecked);
    }

    private void onClearCacheClick(View v) {
        PbnAnalyze.SettingScreenTracker.clickCleanCache();
        ClearCacheActivity.start(getActivity());
    }

    /**
     * Reads the flag again on each resume, so the hint disappears after the user comes back from
     * the skin page.
     */
    private void hideSkinTipsIfClicked() {
        if (Prefs.getBoolean(skinTipsKey, false)) {
            binding.tvSkinHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSkinTipsIfClicked();
        updateLogoutVisibility();
    }

    /**
     * The row is shown only when a user id exists, and its click listener is attached only in that
     * case.
     */
    private void updateLogoutVisibility() {
        if (CloudUserHelper.getUserId() == null) {
            binding.tvLogout.setVisibility(View.GONE);
        } else {
            binding.tvLogout.setVisibility(View.VISIBLE);
            binding.tvLogout.setOnClickListener(this::onLogoutClick);
        }
    }

    private void onLogoutClick(View view) {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        // The cast requires the host activity to be a BaseActivity. Immersive mode is turned off
        // before the dialog appears.
        PbnAnalyze.SettingScreenTracker.clickLogOut();
        ((BaseActivity) getActivity()).setImmersiveMode(false);
        // The dialog is built once and reused. The isShowing check stops a second show, but the
        // showLogout event is logged on every call.
        if (logoutDialog == null) {
            logoutDialog = new LogoutConfirmDialog(getActivity(), new LogoutConfirmDialog.LogoutListener() {
                // The logout itself runs from onCancel, while onConfirm only logs an event.
                // LogoutConfirmDialog decides which button fires each callback.
                @Override
                public void onConfirm() {
                    PbnAnalyze.LogoutDialogTracker.clickCancel();
                }

                @Override
                public void onCancel() {
                    PbnAnalyze.LogoutDialogTracker.clickLogout();
                    performLogout();
                }
            });
        }
        if(!logoutDialog.isShowing()) {
            logoutDialog.show();
        }
        PbnAnalyze.LogoutDialogTracker.showLogout();

    }

    private void performLogout() {
        // After logging out, the row is hidden at once; there is no need to wait for onResume.
        LogoutHelper.logoutAll();
        binding.tvLogout.setVisibility(View.GONE);
        ToastUtils.showToast(getResources().getString(R.string.logout_hint));
    }

    private void hideEntryView() {
        binding.itemDebug.setVisibility(View.GONE);
    }

    /**
     * Shared by openSkinPage, openRateUs, openPrivacyPolicy, openContact and openTerms. Skin and
     * rate-us wait 2000 ms and the others 1000 ms, measured from whichever of them last ran. For
     * example, privacy at 0 ms blocks rate-us at 1500 ms but lets contact through.
     */
    private long lastClickTime;

    /**
     * Uses a 2000 ms window on the shared lastClickTime. The flag is written only once, which
     * hides the hint on the next resume.
     */
    private void openSkinPage() {
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime < 2000) {
            return;
        }
        lastClickTime = curClickTime;
        if (!Prefs.getBoolean(skinTipsKey, false)) {
            Prefs.putBoolean(skinTipsKey, true);
        }
        SkinManager.open(getActivity());
        // The literals differ, so this analytics event is never sent.
        if ("cn".equals("gp")) {
            PbnAnalyze.SettingScreenTracker.clickSetSkin();
        }

    }

    /**
     * Created on the first rate-us tap. It receives the fragment's handler, which onDestroy clears
     * while also cancelling this manager.
     */
    private RateUsManager rateUsManager;

    private void openRateUs() {
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime < 2000) {
            return;
        }
        lastClickTime = curClickTime;
        if (rateUsManager == null) {
            rateUsManager = new RateUsManager(handler, "setting_page");
        }
        PbnAnalyze.SettingScreenTracker.clickRateUs();
        rateUsManager.show(getActivity(), "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler is null only if onCreateView never ran.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rateUsManager != null) {
            rateUsManager.cancel();
        }

    }

    private void openPrivacyPolicy() {
        // The literals differ, so the else branch always runs: it opens the fixed URL and is
        // throttled for 1000 ms through the shared lastClickTime.
        if ("gp".equals("cn")) {
            GooglePlayUtils.openUrl(getActivity(), getResources().getString(R.string.pbn_gdpr_privacy_policy_url));
        } else {
            long curClickTime = System.currentTimeMillis();
            if ((curClickTime - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = curClickTime;
            GooglePlayUtils.openUrl(getActivity(), "http://app-legal.example/privacy.html");
            PbnAnalyze.SettingScreenTracker.clickPolicy();
        }

    }

    /**
     * Not throttled. The key from the A/B config "configQQGroupKey" is appended to the URI, and an
     * empty default still launches the intent with an empty key.
     */
    private boolean joinQqGroup() {
        PbnAnalyze.SettingScreenTracker.clickQqService();
        String qqKey = ABTestManager.getInstance().getString("configQQGroupKey", "");
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqKey));

        try {
            // If no installed app handles this URI, startActivity throws. The catch then shows a
            // toast and returns false.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtils.showLongToast(getResources().getString(R.string.pbn_common_btn_qq_failed));
            return false;
        }
    }

    private void openContact() {
        // Uses a 1000 ms window on the shared lastClickTime, so a tap within a second of privacy
        // or terms is ignored.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = curClickTime;
        PbnAnalyze.SettingScreenTracker.clickFeedback();
        FeedbackIntents.openFeedbackEmail(getActivity());
    }

    private void openCommunityPage() {
        // Not throttled; a new page is opened on every tap.
        CommunityEntry.open(getActivity(), true);
    }

    private void openTerms() {
        // The literals differ, so the else branch runs every time, with the same 1000 ms throttle
        // as privacy.
        if ("gp".equals("cn")) {
            GooglePlayUtils.openUrl(getActivity(), getResources().getString(R.string.pbn_common_btn_term_of_use_url));
        } else {
            long curClickTime = System.currentTimeMillis();
            if ((curClickTime - lastClickTime) < 1000) {
                return;
            }
            lastClickTime = curClickTime;
            GooglePlayUtils.openUrl(getActivity(), "http://app-legal.example/terms.html");
            PbnAnalyze.SettingScreenTracker.clickTermsOfUse();
        }
    }


}
