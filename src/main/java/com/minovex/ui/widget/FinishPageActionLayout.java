/*
 * Builds, in the constructor, a horizontal row of four columns of equal width: save, share,
 * inspire, then video. Each column is a vertical stack with an icon sized by the s48 dimension
 * over a label, and every column starts GONE. The three plain columns are kept in the items
 * SparseArray under their ITEM_ constant. The video column, whose icon is a TiktokProgressView, is
 * kept apart in videoItem. Callers show columns through setItemVisibility and reach their views
 * through getItem or getVideoItem to attach listeners.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.paintitfunny.colorbynumber.R;

/**
 * The row of actions under a finished picture: 1 save, 2 share, 3 inspiration (quotes) and 4 the
 * video, each an icon over a label. All start hidden; the page shows the ones it offers and sets
 * their listeners.
 */
public class FinishPageActionLayout extends LinearLayout {
    /**
     * These are the keys for items and for setItemVisibility; columns are added in the order 1, 2,
     * 3 and then video, so this is also their left-to-right order on screen.
     */
    public static final int ITEM_SAVE = 1;
    public static final int ITEM_SHARE = 2;
    public static final int ITEM_INSPIRE = 3;
    public static final int ITEM_VIDEO = 4;

    /**
     * Holds only the three plain items; ITEM_VIDEO is never a key here, so getItem(ITEM_VIDEO)
     * returns null.
     */
    private final SparseArray<Item> items = new SparseArray<>();
    private VideoItem videoItem;

    /**
     * itemView is the whole column, which is what visibility changes and click listeners act on;
     * iconView is the image inside it.
     */
    public static class Item {
        public final View itemView;
        public final ImageView iconView;

        Item(View itemView, ImageView iconView) {
            this.itemView = itemView;
            this.iconView = iconView;
        }
    }

    /**
     * Kept as a separate holder because the video icon is a TiktokProgressView rather than an
     * ImageView; it also exposes the label view.
     */
    public static class VideoItem {
        public final View rootView;
        public final TiktokProgressView iconLayout;
        public final TextView labelView;

        VideoItem(View rootView, TiktokProgressView iconLayout, TextView labelView) {
            this.rootView = rootView;
            this.iconLayout = iconLayout;
            this.labelView = labelView;
        }
    }

    public FinishPageActionLayout(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attrs. Children are built in code, not
     * inflated, and the addItem calls run before addVideoItem, which is what puts the video column
     * rightmost.
     */
    public FinishPageActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addItem(ITEM_SAVE, R.drawable.ic_finish_save, R.string.common_action_save);
        addItem(ITEM_SHARE, R.drawable.ic_finish_share, R.string.common_action_share);
        addItem(ITEM_INSPIRE, R.drawable.ic_finish_inspire, R.string.common_action_inspire);
        addVideoItem();
    }

    /**
     * Width 0 with weight 1 makes visible columns share the row equally, and a GONE column takes
     * no space, so showing two of the four columns splits the width in halves.
     */
    private LinearLayout column() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setVisibility(GONE);
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return column;
    }

    /**
     * The label is appended after whatever the column already holds, so the icon has to be added
     * before this call to sit above it.
     */
    private TextView label(LinearLayout column, int textRes) {
        TextView label = new RubikTextView(getContext());
        label.setText(textRes);
        label.setGravity(Gravity.CENTER);
        column.addView(label);
        return label;
    }

    /**
     * Width and height both come from the s48 dimension. A repeated index would replace the
     * earlier Item in the SparseArray, while the earlier column would stay in the row.
     */
    private void addItem(int index, int iconRes, int textRes) {
        LinearLayout column = column();
        int size = getResources().getDimensionPixelSize(R.dimen.s48);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconRes);
        column.addView(icon, new LayoutParams(size, size));
        label(column, textRes);
        items.put(index, new Item(column, icon));
    }

    private void addVideoItem() {
        LinearLayout column = column();
        int size = getResources().getDimensionPixelSize(R.dimen.s48);
        TiktokProgressView progressView = new TiktokProgressView(getContext());
        column.addView(progressView, new LayoutParams(size, size));
        TextView label = label(column, R.string.common_action_video);
        videoItem = new VideoItem(column, progressView, label);
    }

    /**
     * Unknown indexes are ignored.
     */
    public void setItemVisibility(int index, int visibility) {
        // ITEM_VIDEO is tested first because it is not in items; for any other index missing from
        // items, such as 0 or 5, view stays null and nothing changes.
        View view = index == ITEM_VIDEO ? videoItem.rootView
                : items.get(index) == null ? null : items.get(index).itemView;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    /**
     * Returns videoItem only for ITEM_VIDEO and null for every other value, including ITEM_SAVE.
     */
    public VideoItem getVideoItem(int index) {
        return index == ITEM_VIDEO ? videoItem : null;
    }
}
