/*
 * Asks PlanAManager whether today's hints were collected and shows the answer as a message and an
 * enabled or disabled button. A tap on collect calls the manager and then redraws from its state,
 * so the screen keeps no state of its own.
 */
package com.minovex.business.freeHint.plan_a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.paintitfunny.colorbynumber.R;

/**
 * The free daily hints page: collect today's hints, or see that they were collected.
 */
public class PlanAActivity extends AppCompatActivity {

    /**
     * Starts the page with no extras.
     */
    public static void start(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, PlanAActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_a);
        findViewById(R.id.ivClose).setOnClickListener(v -> finish());
        findViewById(R.id.tvCollect).setOnClickListener(this::onCollectClick);
        // Drawn on create, so a reopened page shows "collected" when the hints were taken earlier
        // the same day.
        showState();
    }

    private void onCollectClick(View v) {
        PlanAManager.getInstance().collect();
        // Redraws even when collect returns false. The state is read back, so a double tap ends
        // with the button disabled either way.
        showState();
    }

    private void showState() {
        boolean collected = PlanAManager.getInstance().isCollectedToday();
        TextView message = findViewById(R.id.tvMessage);
        message.setText(collected ? getString(R.string.plan_a_collected)
                : getString(R.string.plan_a_offer, PlanAManager.FREE_HINTS));
        // State is read only on create and on a tap, so a page left open past midnight keeps its
        // earlier look.
        findViewById(R.id.tvCollect).setEnabled(!collected);
    }
}
