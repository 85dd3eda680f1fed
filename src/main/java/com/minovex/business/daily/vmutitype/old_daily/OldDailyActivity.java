/*
 * Shows the old daily list as an activity that a fragment launches for a result. On creation it
 * places a new OldDailyPackFragment into root_view, and leaving with back always reports RESULT_OK
 * to the caller.
 */
package com.minovex.business.daily.vmutitype.old_daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import com.minovex.common.base.BaseActivity;
import com.minovex.common.base.BaseFragment;
import com.minovex.databinding.ActivityDailyOldBinding;
import com.paintitfunny.colorbynumber.R;

public class OldDailyActivity extends BaseActivity {

    /**
     * The result comes back to the given fragment's onActivityResult under requestCode.
     */
    public static void start(BaseFragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), OldDailyActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Subclass with no members, so the activity's fragment has its own class while reusing
     * DailyPackFragment unchanged.
     */
    public static class OldDailyPackFragment extends DailyPackFragment {

    }

    private ActivityDailyOldBinding binding;
    private DailyPackFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_daily_old);
        onLaunched();
    }

    /**
     * Takes the same path as the system back key, including setting the result.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Set before the default handling finishes the activity, so the result reaches the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void onLaunched() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs on every onCreate, so after recreation the restored fragment is replaced by a new
        // one.
        fragment = new OldDailyPackFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", 2);
        fragment.setArguments(bundle);
        transaction.replace(R.id.root_view, fragment);
        // commitAllowingStateLoss does not throw if state was already saved, but the transaction
        // can then be lost on restore. The commit is carried out later on the main thread, so the
        // fragment has no view yet when onChanged is called below.
        transaction.commitAllowingStateLoss();
        fragment.onChanged(true);
    }
}
