/*
 * Shows jigsaw packs in a RecyclerView, one row per BusinessJgsBean, where each row holds four
 * piece cards and one frame for the whole pack. The constructor chooses a row layout from the
 * style and a texture size from the screen, then addItems appends beans and indexes every piece id
 * back to its bean. findLocation uses that index to turn an image id into a row position and piece
 * slot, so observers can refresh a single row. Card taps go to dispatchClick, which reports a
 * click before calling onPieceClicked; frame taps go to dispatchLockedClick, which calls
 * onItemOpened.
 */
package com.minovex.business.daily.jgs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateTracker;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.common.share.DeviceUtils;
import com.minovex.common.share.TextureSizeUtils;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyJigsawAdapter extends RecyclerView.Adapter {

    /**
     * Set once in the constructor from the style; each holder built by newViewHolder inflates this
     * layout.
     */
    @LayoutRes
    private final int layoutRes;
    /**
     * On tablets this starts from half the screen width, otherwise from the s174 dimension, and is
     * then passed through TextureSizeUtils.roundToTextureSize; each view holder receives it.
     */
    private final int textureSize;
    private final List<BusinessJgsBean> items;

    /**
     * Maps every piece id to the bean that owns it. Entries are only ever added, so a bean stays
     * findable even after it is cleared from items.
     */
    private final Map<String, BusinessJgsBean> itemsByImageId;
    private OnItemActionListener listener;
    /**
     * One of STYLE_FINDS, STYLE_LIST or STYLE_ACTIVITIES; it picks the layout, is handed to each
     * holder, and decides whether clicks are reported.
     */
    private final int style;

    /**
     * Read only when a holder is created, so setTopic affects only holders built after the call.
     */
    private String topic;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DailyJgsViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // The payload list is cast without checking, so callers should pass only plain objects
        // that the holder's bind accepts.
        bindViewHolder((DailyJgsViewHolder) holder, position, (List<Object>) payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onViewAttached((DailyJgsViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        onViewDetached((DailyJgsViewHolder) holder);
    }

    /**
     * Result of findLocation: the owning bean, its index in items, and the slot (0 to 3) of the
     * piece inside bean.pieces.
     */
    public static class ItemLocation {
        public BusinessJgsBean bean;
        public int adapterPosition;
        public int pieceIndex;

        private ItemLocation(BusinessJgsBean bean, int adapterPosition, int pieceIndex) {
            this.bean = bean;
            this.adapterPosition = adapterPosition;
            this.pieceIndex = pieceIndex;
        }
    }

    public static final int STYLE_LIST = 2;
    public static final int STYLE_FINDS = 1;
    public static final int STYLE_ACTIVITIES = 3;

    /**
     * @param style {@link #STYLE_LIST}
     */
    public DailyJigsawAdapter(int style) {
        // Any value other than the three STYLE_ constants throws before fields are set, so the
        // adapter cannot exist with no layout.
        this.style = style;

        if (style == STYLE_FINDS) {
            this.layoutRes = R.layout.item_daily_jigsaw_home;
        } else if (style == STYLE_LIST) {
            this.layoutRes = R.layout.item_daily_jigsaw;
        } else if (style == STYLE_ACTIVITIES) {
            this.layoutRes = R.layout.item_daily_jigsaw_activities;
        } else {
            throw new RuntimeException("undefined style");
        }

        int size;
        int widthPix = App.getInstance().getResources().getDisplayMetrics().widthPixels;
        if (DeviceUtils.isTablet(App.getInstance())) {
            // On a 1200 px wide tablet this gives 600 before rounding; on phones the screen width
            // is read but not used.
            size = widthPix / 2;
        } else {
            size = App.getInstance().getResources().getDimensionPixelSize(R.dimen.s174);
        }
        textureSize = TextureSizeUtils.roundToTextureSize(size);

        items = new ArrayList<>();
        itemsByImageId = new HashMap<>();
    }

    /**
     * 外面要自行去重
     */
    public void addItems(List<BusinessJgsBean> newDatas) {
        // Items are appended in order and each piece id is indexed; adapter notification is left
        // to the caller.
        items.addAll(newDatas);
        indexImages(newDatas);
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<BusinessJgsBean> getItems() {
        return items;
    }

    public void putItems(Intent intent, String key) {
        // A new ArrayList is made because the extra needs an ArrayList, while items is held as a
        // List.
        intent.putParcelableArrayListExtra(key, new ArrayList<>(items));
    }

    private void indexImages(List<BusinessJgsBean> newDatas) {
        for (BusinessJgsBean bean : newDatas) {
            for (ImgEntityAccessProxy p : bean.pieces) {
                // If two beans share a piece id, the bean added later replaces the earlier one in
                // the map.
                itemsByImageId.put(p.getId(), bean);
            }
        }
    }

    public ItemLocation findLocation(String imageId) {
        BusinessJgsBean bean = itemsByImageId.get(imageId);
        if (bean == null) {
            return null;
        }

        // 可以是 负数
        int adapterPosition = items.indexOf(bean);
        // Counts slots until the piece id matches, so a match in the third slot gives 2; with no
        // match the count ends at pieces.length.
        int pieceIndex = 0;

        for (ImgEntityAccessProxy p : bean.pieces) {
            if (p.getId().equals(imageId)) {
                break;
            } else {
                pieceIndex++;
            }
        }

        // Only slots 0 to 3 exist on screen, so a count of 4 or more, including the no-match case
        // with four pieces, yields no location.
        if (pieceIndex >= 4) {
            return null;
        }

        return new ItemLocation(bean, adapterPosition, pieceIndex);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    private void dispatchClick(DailyJgsViewHolder v, int index) {
        BusinessJgsBean bean = v.getBean();
        int adapterPosition = v.getAdapterPosition();
        // A holder that has no bean yet, or that is being removed (NO_POSITION), or an adapter
        // with no listener, ignores the tap.
        if (bean == null || adapterPosition == RecyclerView.NO_POSITION || listener == null) {
            return;
        }
        // Only the analytics report is inside the try, so any exception it throws is swallowed and
        // the listener call below still runs.
        try {
            PbnAnalyze.PicShowRate.Type type = PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK;
            // A piece that is accessible is reported as CLICK_UNLOCK and one that is not as
            // CLICK_VIDEO.
            if (!bean.pieces[index].accessible()) {
                type = PbnAnalyze.PicShowRate.Type.CLICK_VIDEO;
            }
            //活动的不发
            if (style != STYLE_ACTIVITIES || !bean.enabled) {
                ShowRateTracker.getInstance().reportClick(v.getBean().pieces[index].getId(), type, PbnAnalyze.PicShowRate.From.NewDailyPic);
            }
        } catch (Exception e) {
        }

        // Receives the holder's current bean and the card slot that was captured when the holder
        // was created.
        listener.onPieceClicked(v, bean, index);
    }

    private void dispatchLockedClick(DailyJgsViewHolder v) {
        BusinessJgsBean bean = v.getBean();
        if (bean == null || v.getAdapterPosition() == RecyclerView.NO_POSITION || listener == null) {
            return;
        }
        listener.onItemOpened(v, bean);
    }

    @NonNull
    public DailyJgsViewHolder newViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        // The topic is read now and handed to the holder, so later setTopic calls do not reach
        // holders that already exist.
        final DailyJgsViewHolder holder = new DailyJgsViewHolder(itemView, textureSize, style, topic);

        JgsGridBinder.ItemViews[] itemViews = holder.itemViews.itemViews;

        // Each lambda keeps its own copy of the slot index; the loop assumes the layout provides
        // exactly four item views.
        for (int index = 0; index < 4; index++) {
            final int pieceIndex = index;
            itemViews[index].card.setOnClickListener((v) -> {
                onItemClick(holder, pieceIndex, v);
            });
        }

        // The frame around the whole pack goes to dispatchLockedClick and then onItemOpened, not
        // to any single piece.
        holder.itemViews.cardRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchLockedClick(holder);
            }
        });
        return holder;
    }

    private void onItemClick(DailyJgsViewHolder holder, int pieceIndex, View v) {
        dispatchClick(holder, pieceIndex);
    }


    public void bindViewHolder(@NonNull DailyJgsViewHolder viewHolder, int position, @NonNull List<Object> payloads) {

        BusinessJgsBean bean = items.get(position);

        // Only the first payload is passed to bind; other queued payloads are dropped.
        if (payloads != null && !payloads.isEmpty()) {
            viewHolder.bind(bean, payloads.get(0));
        } else {
            // With no payload the holder is bound with null here and then bound again by the
            // two-argument overload below, which also logs the position.
            viewHolder.bind(bean, null);
            bindViewHolder(viewHolder, position);
        }
    }

    public void bindViewHolder(@NonNull DailyJgsViewHolder viewHolder, int position) {

        BusinessJgsBean bean = items.get(position);
        Logger.log("ColorImgObservable", "onBindViewHolder " + position);

        viewHolder.bind(bean, null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Attach and detach toggle the holder's visibility state, so the holder knows whether it is on
     * screen while it stays bound.
     */
    public void onViewAttached(@NonNull DailyJgsViewHolder holder) {
        holder.markVisible();
    }

    public void onViewDetached(@NonNull DailyJgsViewHolder holder) {
        holder.markHidden();
    }

    /**
     * Implemented by the screen that hosts the list; both callbacks run on the main thread from
     * click handlers.
     */
    public interface OnItemActionListener {

        void onPieceClicked(DailyJgsViewHolder v, BusinessJgsBean bean, int index);

        void onItemOpened(DailyJgsViewHolder v, BusinessJgsBean bean);

    }

}
