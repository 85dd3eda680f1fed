package com.minovex.business.achieve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.minovex.data.userachieve.AchieveTask;
import com.paintitfunny.colorbynumber.R;

/**
 * The achievements page, opened from an achievement popup (with the achievement to show first)
 * or from My Works. "from" tags where it was opened.
 */
public class AchieveActivity extends AppCompatActivity {
    /**
     * The achievement the page was opened for; held here because an AchieveTask is not passed in
     * an Intent.
     */
    private static AchieveTask pendingTask;

    private AchieveTask task;

    public static void open(Context context, @Nullable AchieveTask task, String from) {
        pendingTask = task;
        Intent intent = new Intent(context, AchieveActivity.class);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achieve);
        task = pendingTask;
        pendingTask = null;
        TextView title = findViewById(R.id.tvTitle);
        if (title != null) {
            title.setText(R.string.achieve_title);
        }
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }
}
