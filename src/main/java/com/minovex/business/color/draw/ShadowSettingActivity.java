/*
 * Lets the user choose one of three shadow colours, stored as index 0 to 2 under the
 * DRAW_SHADOW_COLOR preference. start() opens it for a result with request code 33, and each check
 * change sets result code 33. On open, the saved option is checked programmatically. The listener
 * then saves the choice, recolours the divider and, from the second change on, reports the chosen
 * colour name.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.base.BaseActivity;
import com.minovex.databinding.RadioGroupBinding;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

import java.util.LinkedList;

public class ShadowSettingActivity extends BaseActivity {
    private RadioGroupBinding binding;
    int savedColorIndex;
    LinkedList<ShadowOption> options;
    /**
     * False until the first check event, so the programmatic pre-check on open is not reported as
     * a click.
     */
    private boolean checkedOnce;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ShadowSettingActivity.class);
        activity.startActivityForResult(intent, 33);
    }

    /**
     * Name of the saved shadow colour, using the same mapping as the report; with nothing saved,
     * index 0 gives black_grid.
     */
    public static String onLaunched() {
        return onSystemUiVisibilityChanged(Prefs.getInt("DRAW_SHADOW_COLOR", 0));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedColorIndex = Prefs.getInt("DRAW_SHADOW_COLOR", 0);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_shadow_setting);
        // The icon acts as a back button and closes the screen.
        binding.icon.setOnClickListener(view -> {
            registerUiVisibilityListener(view);
        });
        options = new LinkedList<>();
        options.add(new ShadowOption(R.id.rbBlack, R.drawable.bg_shadow_black, 0));
        options.add(new ShadowOption(R.id.rbBlue, R.drawable.bg_shadow_blue, 1));
        options.add(new ShadowOption(R.id.rbGray, R.drawable.bg_shadow_gray, 2));
        binding.optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (ShadowOption item : options) {
                    if (item.viewId == checkedId) {
                        Prefs.putInt("DRAW_SHADOW_COLOR", item.colorIndex);
                        binding.divider.setBackgroundResource(item.backgroundRes);
                        // Also set by the pre-check on open, so a caller sees result 33 whenever
                        // the saved index matches an option.
                        setResult(33);
                        if (!checkedOnce) {
                            checkedOnce = true;
                        } else {
                            PbnAnalyze.ShadowSettingTracker.clickShadow(onSystemUiVisibilityChanged(item.colorIndex));
                        }
                    }
                }
            }
        });
        // If the saved index matches no option, nothing is pre-checked; the user's first choice
        // then sets checkedOnce and is not reported.
        for (ShadowOption option : options) {
            if (option.colorIndex == savedColorIndex) {
                checkedOnce = false;
                option.checkView();
                break;
            }
        }
        PbnAnalyze.ShadowSettingTracker.showShadowSetting();
    }

    private void registerUiVisibilityListener(View content) {
        onBackPressed();
    }

    class ShadowOption {
        public ShadowOption(int viewId, int backgroundRes, int colorIndex) {
            this.viewId = viewId;
            this.backgroundRes = backgroundRes;
            this.colorIndex = colorIndex;
        }

        int viewId;
        int backgroundRes;
        int colorIndex;

        public void checkView() {
            ((RadioButton) findViewById(viewId)).setChecked(true);
        }
    }

    /**
     * Maps a colour index to its report name; any index outside 0 to 2 gives an empty string.
     */
    public static String onSystemUiVisibilityChanged(int position) {
        switch (position) {
            case 0:
                return "black_grid";
            case 1:
                return "blue_grid";
            case 2:
                return "grey";
            default:
                return "";
        }
    }
}
