/*
 * Fetches a per-image hint bonus from the server and lets the user open a gift worth a random
 * number of hints. show() reports the show and calls loadHints. loadHints goes straight to a
 * status view for an empty image id or a bonus already claimed on this device. Otherwise it
 * requests the data on an IO thread and handles the result on the main thread. A successful
 * response shows counts and a gift; opening the gift picks a weighted-random hint count, adds
 * coins, marks the image as claimed in preferences and posts the grant. Status and congratulation
 * views come from view stubs inflated on first use, and every close path reports through the
 * overridden dismiss.
 */
package com.minovex.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.databinding.DataBindingUtil;

import com.minovex.ImageLoader;
import com.minovex.analyze.EventReporter;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.pay.CoinManager;
import com.minovex.databinding.FacebookHintsBinding;
import com.minovex.databinding.HintCongratsBinding;
import com.minovex.databinding.HintStatusBinding;
import com.minovex.library.base.Prefs;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.HintsCallback;
import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.net.retrofit.entity.FacebookHintNum;
import com.minovex.net.retrofit.entity.FacebookHints;
import com.paintitfunny.colorbynumber.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("CheckResult")
public class FacebookHintsDialog extends BaseDialog {
    private FacebookHintsBinding binding;
    private String imgId;

    public FacebookHintsDialog(Context context, String imgId) {
        super(context, R.style.ColorImgPrepareDialog);
        this.imgId = imgId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_facebook_hints);
        // The binding is attached to the root view of the inflated layout. bindListeners and every
        // later view update depend on it being set here.
        binding = DataBindingUtil.bind(findViewById(R.id.cv_root));
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
        PbnAnalyze.BonusHintDialogTracker.showFrom(imgId);
        loadHints();
    }

    @Override
    public void dismiss() {
        // Every close, whether from the close button or the collect or OK button, reports this
        // event before the dialog goes away.
        PbnAnalyze.BonusHintDialogTracker.closeDialog(imgId);
        super.dismiss();
    }

    private void bindListeners() {
        binding.closeButton.setOnClickListener(this::onDismissClick);
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    private void showCollectButton(boolean isGrantedBonus) {
        binding.button.setVisibility(View.VISIBLE);
        // true follows a granted gift and shows Collect; false is used on status screens and shows
        // OK.
        binding.button.setText(isGrantedBonus ? R.string.collect : R.string.pbn_common_btn_ok);
        binding.button.setOnClickListener(view -> onCollectClick(isGrantedBonus, view));
    }

    private void onCollectClick(boolean isGrantedBonus, View view) {
        // Collect reports a collected-hints event and a collect click, while OK reports only an OK
        // click; both then dismiss. The hints were already added in grantHints, so this button
        // only reports and closes.
        if (isGrantedBonus) {
            EventReporter.reportHintsCollected(imgId);
            PbnAnalyze.BonusHintDialogTracker.clickCollect(imgId);
        } else {
            PbnAnalyze.BonusHintDialogTracker.clickOk(imgId);
        }
        dismiss();
    }

    private void loadHints() {
        // Status 0 is the generic error screen.
        if (TextUtils.isEmpty(imgId)) {
            showHintStatus(0);
            return;
        }

        // A stored value under the image id means this device already claimed the bonus, so status
        // 3 (already collected) is shown without a request.
        if (hasClaimed()) {
            showHintStatus(3);
            return;
        }

        binding.loading.getRoot().setVisibility(View.VISIBLE);
        // The request runs on Schedulers.io(). Results come back on the main thread because the
        // callbacks change views.
        ApiService.service.getFacebookHints(imgId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HintsCallback() {
                    @Override
                    public void onNext(Object o) {
                        // The callback delivers an untyped object, which is cast here to
                        // BaseResponse.
                        onResponse((BaseResponse) o);
                    }

                    public void onResponse(BaseResponse<FacebookHints> response) {
                        binding.loading.getRoot().setVisibility(View.GONE);
                        if (response.status != null) {
                            // Codes 1000 and 1001 each show their own status screen and stop. Any
                            // other code falls through to the data check.
                            switch (response.status.code) {
                                case 1000:
                                    showHintStatus(1000);
                                    return;
                                case 1001:
                                    showHintStatus(1001);
                                    return;
                                default:
                            }
                        }

                        // A response without data and without a special code counts as a generic
                        // error.
                        if (response.data != null) {
                            showHints(response.data);
                        } else {
                            showHintStatus(0);
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        // A failed request reports the failure, hides the loader and shows the
                        // generic error status.
                        EventReporter.reportHintsLoadFailed(imgId);
                        binding.loading.getRoot().setVisibility(View.GONE);
                        showHintStatus(0);
                    }
                });
    }

    private void showHints(FacebookHints hints) {
        Resources resources = getContext().getResources();

        // hint count
        binding.hintCountText.setVisibility(View.VISIBLE);
        // The count text takes user_count and remaining_count as its format arguments.
        binding.hintCountText.setText(resources.getString(R.string.fb_hint_count,
                hints.user_count, hints.remaining_count));

        // show gift
        binding.giftImage.setVisibility(View.VISIBLE);
        ImageLoader.with(binding.giftImage).asDrawable()
                .load(R.drawable.ic_gift_flash)
                .into(binding.giftImage);
        binding.button.setVisibility(View.VISIBLE);
        binding.button.setText(R.string.pbn_main_banner_btn_open);
        // The button and the gift image lead to the same steps. Both hide the gift, and
        // showCongrats replaces the button's listener with the collect action, so the grant runs
        // once per showing.
        binding.button.setOnClickListener(view -> onOpenClick(resources, hints, view));
        binding.giftImage.setOnClickListener(view -> onGiftClick(resources, hints, view));
    }

    private void onOpenClick(Resources resources, FacebookHints facebookHints, View view) {
        binding.giftImage.setVisibility(View.GONE);
        PbnAnalyze.BonusHintDialogTracker.clickOpen(imgId);
        showCongrats(resources, facebookHints);
    }

    private void onGiftClick(Resources resources, FacebookHints facebookHints, View view) {
        binding.giftImage.setVisibility(View.GONE);
        PbnAnalyze.BonusHintDialogTracker.clickOpen(imgId);
        showCongrats(resources, facebookHints);
    }

    @SuppressLint("SetTextI18n")
    private void showCongrats(Resources resources, FacebookHints hints) {
        // The hint count is picked once, so the same number drives the coins, the server report
        // and the displayed "+N".
        int giftHint = pickHintProbability(hints.hint_probability);
        grantHints(giftHint);
        showCollectButton(true);

        binding.congratsImage.setImageResource(R.drawable.ic_congrats);
        // update title image position
        ConstraintSet set = new ConstraintSet();
        set.clone(binding.rootLayout);
        set.setMargin(R.id.titleImg, ConstraintSet.TOP, resources.getDimensionPixelSize(R.dimen.s14));
        set.applyTo(binding.rootLayout);

        // update hint count
        int count = hints.remaining_count - giftHint;
        binding.hintCountText.setText(resources.getString(R.string.fb_hint_count,
                hints.user_count + 1, count > 0 ? count : 0));

        // show congrats
        if (binding.congratsStub.getViewStub() != null) {
            binding.congratsStub.getViewStub().inflate();
        }
        HintCongratsBinding congratsBinding = (HintCongratsBinding) binding.congratsStub.getBinding();
        // Without a binding, the congratulation view is left unfilled.
        if (congratsBinding == null) {
            return;
        }
        ImageLoader.with(congratsBinding.bonusIcon).asDrawable()
                .load(giftHint >= 5 ? R.drawable.ic_hints_more_than_5 : R.drawable.ic_hints_less_than_5)
                .into(congratsBinding.bonusIcon);
        congratsBinding.bonusText.setText("+" + giftHint);
    }

    private void showHintStatus(int errorCode) {
        // Every status screen shows the OK button, which only reports and dismisses.
        showCollectButton(false);

        if (binding.statusStub.getViewStub() != null) {
            binding.statusStub.getViewStub().inflate();
        }
        HintStatusBinding statusBinding = (HintStatusBinding) binding.statusStub.getBinding();
        if (statusBinding == null) {
            return;
        }
        switch (errorCode) {
            case 3:
                statusBinding.statusIcon.setImageResource(R.drawable.ic_fb_hint_already_collected);
                statusBinding.statusText.setText(R.string.fb_hint_already);
                // The already-collected case adds s16 top padding to the text and keeps the other
                // three paddings.
                statusBinding.statusText.setPadding(statusBinding.statusText.getPaddingLeft(),
                        getContext().getResources().getDimensionPixelSize(R.dimen.s16),
                        statusBinding.statusText.getPaddingRight(),
                        statusBinding.statusText.getPaddingBottom());
                break;
            case 1000:
                statusBinding.statusIcon.setImageResource(R.drawable.ic_fb_hint_time_early);
                statusBinding.statusText.setText(R.string.fb_hint_early);
                break;
            case 1001:
                statusBinding.statusIcon.setImageResource(R.drawable.ic_fb_hint_time_end);
                statusBinding.statusText.setText(R.string.fb_hint_end);
                break;
            case 0:
            // Case 0 and any unknown code share the generic error icon and text.
            default:
                statusBinding.statusIcon.setImageResource(R.drawable.ic_fb_hint_error);
                statusBinding.statusText.setText(R.string.fb_hint_other_error);
                break;
        }
    }

    private boolean hasClaimed() {
        return !TextUtils.isEmpty(Prefs.getString(imgId));
    }

    /**
     * Coins are added and the image is marked claimed locally before the server report. The
     * report's result and error are both ignored, so a failed post leaves the local grant in
     * place.
     */
    private void grantHints(final int num) {
        CoinManager.addCoins(num);
        Prefs.putString(imgId, "1");
        // report
        ApiService.service.postFacebookHint(imgId, new FacebookHintNum(num))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> {
                });
    }

    /**
     * Walks cumulative probabilities: each entry owns the range from the sum of the entries before
     * it up to that sum plus its own probability. Example: with entries (hint 1, 0.5) and (hint 5,
     * 0.5) and random 0.7, the first range [0, 0.5) misses and the second [0.5, 1.0) hits,
     * returning 5. A null or empty list gives 1. If the probabilities sum to no more than the
     * drawn value, the last entry's hint is returned.
     */
    private int pickHintProbability(List<FacebookHints.HintProbabilityBean> list) {
        if (list == null || list.isEmpty()) {
            return 1;
        }

        double random = Math.random();
        double probability = 0;
        int range = list.size();
        for (int i = 0; i < range; i++) {
            FacebookHints.HintProbabilityBean curBean = list.get(i);
            if (random >= probability && random < probability + curBean.probability) {
                return curBean.hint;
            }
            probability += curBean.probability;
        }
        return list.get(range - 1).hint;
    }
}
