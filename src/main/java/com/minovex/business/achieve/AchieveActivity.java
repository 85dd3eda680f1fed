/*
 * Shows the achievements in one RecyclerView: a header row of totals, then one card per task from
 * UserAchieveManager, each card holding a nested grid with a cell per level. open passes the
 * chosen task through a static field; onCreate takes and clears it, then scrolls to that task's
 * card. Each row's view type is its layout id, so onCreateViewHolder inflates straight from it,
 * and onBindViewHolder casts the binding to the header or card type by position.
 */
package com.minovex.business.achieve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.pay.CoinManager;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.UserAchieveManager;
import com.minovex.databinding.AchieveBinding;
import com.minovex.databinding.RecyclerLayoutBinding;
import com.minovex.databinding.ShapeButtonBinding;
import com.paintitfunny.colorbynumber.R;

import java.util.List;

/**
 * The achievements page, opened from an achievement popup (with the achievement to show first)
 * or from My Works. "from" tags where it was opened. A header with the badges earned, then one
 * card per achievement with its level, its count and a cell per level (reached ones in blue).
 */
public class AchieveActivity extends AppCompatActivity {
    /**
     * The achievement the page was opened for; held here because an AchieveTask is not passed in
     * an Intent.
     */
    private static AchieveTask pendingTask;

    private AchieveTask task;

    /**
     * Pages must be started through this method: onCreate reads pendingTask, so a plain Intent
     * shows the list from the top. A second open before the page is created replaces the task.
     */
    public static void open(Context context, @Nullable AchieveTask task, String from) {
        pendingTask = task;
        Intent intent = new Intent(context, AchieveActivity.class);
        intent.putExtra("from", from);
        // Starting from a context that is not an Activity, such as the application, needs
        // NEW_TASK; without it Android throws when starting the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerLayoutBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_achieve);
        // Taken once and cleared, so a recreated page does not scroll again and the static field
        // does not keep holding the task.
        task = pendingTask;
        pendingTask = null;
        binding.imageView.setOnClickListener(v -> finish());
        List<AchieveTask> tasks = UserAchieveManager.getInstance().getTasks();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(new Adapter(tasks));
        // The scroll target is i + 1 because row 0 is the header: the third task (i = 2) is at
        // position 3. Tasks are matched by id, and if ids repeat, the last match wins. Nothing
        // happens when task is null.
        for (int i = 0; task != null && i < tasks.size(); i++) {
            if (tasks.get(i).getId().equals(task.getId())) {
                // after the header
                binding.recyclerView.scrollToPosition(i + 1);
            }
        }
    }

    /**
     * Holds the generic binding so one holder type serves both row layouts.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        Holder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /** The header at position 0, then the achievements. */
    private static class Adapter extends RecyclerView.Adapter<Holder> {
        /**
         * Not copied: the adapter indexes the list it was given.
         */
        private final List<AchieveTask> tasks;

        Adapter(List<AchieveTask> tasks) {
            this.tasks = tasks;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the layout id as the view type lets onCreateViewHolder inflate the right
            // layout without a mapping.
            return position == 0 ? R.layout.item_achieve_header : R.layout.item_achieve_card;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Context context = holder.itemView.getContext();
            if (position == 0) {
                ShapeButtonBinding header = (ShapeButtonBinding) holder.binding;
                // The badge count is AchieveManager's count for the NONE event, and hints come
                // from CoinManager's tip count; both are read again on every bind.
                header.achievedNum.setText(String.valueOf(
                        AchieveManager.getInstance().getCount(AchieveEventData.AchieveEvent.NONE)));
                header.hintsCount.setText(context.getString(R.string.achieve_hints, CoinManager.getTipCount()));
                return;
            }
            // position - 1 skips the header, so position 1 is the first task.
            AchieveTask task = tasks.get(position - 1);
            AchieveBinding card = (AchieveBinding) holder.binding;
            ((TextView) card.periods.findViewById(R.id.achieve_name)).setText(
                    task.getEvent() == AchieveEventData.AchieveEvent.UNLOCK_PICTURE
                            ? R.string.achieve_unlock : R.string.achieve_finish);
            ((TextView) card.periods.findViewById(R.id.achieve_progress)).setText(context.getString(
                    R.string.achieve_progress, task.getLevel(), task.getMaxLevel(), task.getProgress(),
                    task.getTarget()));
            // The grid has one column per level, so all level cells sit on one row; a task
            // therefore needs at least one level, since GridLayoutManager rejects a span count
            // below 1. A new LevelAdapter is made on each bind.
            card.achieveSubitemRecycle.setLayoutManager(new GridLayoutManager(context, task.getMaxLevel()));
            card.achieveSubitemRecycle.setAdapter(new LevelAdapter(task));
        }

        @Override
        public int getItemCount() {
            // One more than the task count for the header, so an empty task list still shows the
            // header.
            return tasks.size() + 1;
        }
    }

    /** One cell per level: the count of pictures it needs, blue once reached. */
    private static class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final AchieveTask task;

        LevelAdapter(AchieveTask task) {
            this.task = task;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are built in code: full column width, a fixed s30 height, and s2 margins on
            // every side.
            TextView cell = new TextView(parent.getContext());
            cell.setGravity(Gravity.CENTER);
            int margin = parent.getResources().getDimensionPixelSize(R.dimen.s2);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.s30));
            params.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(params);
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView cell = (TextView) holder.itemView;
            // Levels count from 1 and positions from 0: at level 2, cells 0 and 1 are blue and the
            // rest grey.
            boolean reached = position < task.getLevel();
            // A fresh rounded drawable with an s15 radius is made per bind, so each cell's colour
            // is set independently.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(reached ? 0xFF4273EF : 0xFFE0E0E0);
            bg.setCornerRadius(cell.getResources().getDimension(R.dimen.s15));
            cell.setBackground(bg);
            cell.setTextColor(reached ? 0xFFFFFFFF : 0xFF666666);
            // The text is the task's threshold for that level.
            cell.setText(String.valueOf(task.getThreshold(position)));
        }

        @Override
        public int getItemCount() {
            // One cell per level, matching the grid's span count.
            return task.getMaxLevel();
        }
    }
}
