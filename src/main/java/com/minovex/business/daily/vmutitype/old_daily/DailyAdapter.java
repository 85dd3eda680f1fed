/*
 * Feeds a RecyclerView from one mutable list of FeedItem objects. getItemViewType maps each item's
 * class to a view type from 1 to 6, and createHolder and bindItem both branch on that number.
 * Image holders and the header holder share one screen-sized Rect, one bounce Animation and a
 * texture size fixed in the constructor. The type-1 header holder is kept in a field and can be
 * handed out again, which lets updateFlyTime reach it directly. Clicks go to an
 * OnItemActionListener or to a plain click listener set by the owner.
 */
package com.minovex.business.daily.vmutitype.old_daily;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.ElasticInterpolator;
import com.minovex.business.daily.feed.BaseDailyHolder;
import com.minovex.business.daily.feed.DailyImageHolder;
import com.minovex.business.daily.feed.DailyImageItem;
import com.minovex.business.daily.feed.DailyImageWrapper;
import com.minovex.business.daily.feed.DateGrouping;
import com.minovex.business.daily.feed.FeedItem;
import com.minovex.business.daily.feed.MonthHeaderHolder;
import com.minovex.business.daily.feed.MonthHeaderItem;
import com.minovex.business.daily.feed.PlaceholderHolder;
import com.minovex.business.daily.feed.PlaceholderItem;
import com.minovex.business.daily.ui.FlyMessageHolder;
import com.minovex.business.daily.vmutitype.home.data.ArtistDailyType;
import com.minovex.business.daily.vmutitype.home.data.PaintGroupDailyType;
import com.minovex.business.daily.vmutitype.home.item.ContainerViewHolder;
import com.minovex.business.daily.vmutitype.home.item.DailyItemViewHolder;
import com.minovex.common.share.DeviceUtils;
import com.minovex.common.share.TextureSizeUtils;
import com.minovex.log.AppLog;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

public class DailyAdapter extends RecyclerView.Adapter {

    /**
     * Receives clicks from image cards and the header; while no listener is set, those clicks are
     * ignored.
     */
    public interface OnItemActionListener {
        /**
         * Called when an image item is clicked.
         * @param itemId adapter position of the clicked item
         * @param dailyImageItem the clicked daily item
         * @param clickedView the holder's image view
         * @param affectedWrapper extra object supplied by the holder
         */
        void onImageClick(int itemId, DailyImageItem dailyImageItem, ImageView clickedView, Object affectedWrapper);

        /**
         * Called when the header item is clicked.
         * @param selected wrapper's selected flag
         * @param next wrapper's last flag
         */
        void onClaimResult(boolean selected, boolean next, DailyImageItem dailyImageItem, FlyMessageHolder holder);
    }

    /**
     * While this is true, the next type-1 creation inflates a fresh header holder. Otherwise the
     * single cached flyMessageHolder is returned again, unless its view is still attached.
     */
    private boolean needsNewHolder = true;

    /**
     * Handed to each image holder when createHolder builds it.
     */
    private PbnAnalyze.PicShowRate.From showFrom = PbnAnalyze.PicShowRate.From.DailyPic;
    //debug count
    private int createCount;

    //listener
    private OnItemActionListener listener;


    //views
    protected FlyMessageHolder flyMessageHolder;

    //resources
    protected final Animation bounceAnimation;
    /**
     * Full screen size in pixels, set once in the constructor and shared by every image and header
     * holder.
     */
    protected final Rect bounds;

    //data
    private final List<FeedItem> items = new ArrayList<>();

    // 纹理尺寸
    public final int textureSize;

    /**
     * Applied to each type-6 item view during binding, so a new value only reaches views bound
     * afterward.
     */
    private View.OnClickListener clickListener;

    /**
     * The texture size comes from half a width. On tablets it is half the screen width, so 1600 px
     * gives 800. Otherwise it is half the s350 dimension. TextureSizeUtils then rounds the result.
     */
    public DailyAdapter(Context context) {
        createCount = 0;
        int size;
        if (DeviceUtils.isTablet(context)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size = dm.widthPixels / 2;
        } else {
            int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.s350);
            size = itemWidth / 2;
        }

        textureSize = TextureSizeUtils.roundToTextureSize(size);

        // One Animation instance is shared by every holder that receives it, with an
        // ElasticInterpolator replacing the interpolator from the resource.
        bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_bounce);
        ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20.0);
        bounceAnimation.setInterpolator(interpolator);

        bounds = new Rect();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        bounds.set(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Counts type-3 image items from index 0 through position inclusive, clamped to the last
     * index. For [wrapper, month, image, image] and position 2, the loop checks indexes 0 to 2 and
     * returns 1. An empty list or a negative position returns 0.
     */
    public int countImagesUpTo(int position) {
        int count = 0;
        int maxItem = Math.min(items.size() - 1, position);
        for (int i = 0; i <= maxItem; i++) {
            if (getItemViewType(i) == 3) {
                count++;
            }
        }
        return count;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * None of the list mutators here notify the RecyclerView; the caller has to issue the matching
     * notify call after changing items.
     */
    public void clearItems() {
        this.items.clear();
    }

    public void addItems(List<DailyImageItem> newDailyItems) {
        // Grouping into month sections is left to DateGrouping, which works directly on the
        // adapter's own list.
        DateGrouping.appendToLastMonth(newDailyItems, items);
    }

    public void prependWrapper(DailyImageWrapper imageItem) {
        // Inserts at index 0, the position that getFirstWrapper and the controller's full-width
        // span rule look at.
        items.add(0, imageItem);
    }

    public List<FeedItem> getItems() {
        // Returns the live backing list itself, so edits made through it change what the adapter
        // shows.
        return items;
    }

    @Nullable
    public DailyImageWrapper getFirstWrapper() {
        if (items.isEmpty()) {
            return null;
        }
        FeedItem firstItem = items.get(0);
        if (firstItem instanceof DailyImageWrapper) {
            return (DailyImageWrapper) firstItem;
        }
        return null;
    }

    /**
     * Null until a type-1 holder has been created; after each fresh inflation it points at the
     * newest header holder.
     */
    public FlyMessageHolder getFlyMessageHolder() {
        return flyMessageHolder;
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem item = items.get(position);
        if (item instanceof DailyImageWrapper) {
            return 1;
        } else if (item instanceof MonthHeaderItem) {
            return 2;
        } else if (item instanceof DailyImageItem) {
            return 3;
        } else if (item instanceof PlaceholderItem) {
            return 4;
        } else if (item instanceof ArtistDailyType) {
            return 5;
        } else if (item instanceof PaintGroupDailyType) {
            return 6;
        } else {
            throw new RuntimeException("unknown item , position = " + position + "    class:" + item);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The cast holds because createHolder only returns BaseDailyHolder subclasses.
        BaseDailyHolder holderItem = (BaseDailyHolder) holder;
        recycleHolder(holderItem);
    }

    /**
     * Public so callers can release a holder outside the RecyclerView's own recycling; the
     * framework step runs before the holder's own cleanup.
     */
    public void recycleHolder(@NonNull BaseDailyHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseDailyHolder) holder, position);
    }

    @NonNull
    public BaseDailyHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        createCount += 1;
        // createCount is never reset after the constructor, so every creation after the thirtieth
        // is logged.
        if (createCount > 30) {
            AppLog.log("[memory] DailyAdapter2 CreateViewHolder cnt : " + createCount);
        }
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(getImgLayout(), parent, false);
            // Each image holder gets the shared texture size, animation and screen bounds.
            DailyImageHolder dailyImageHolder = new DailyImageHolder(view, textureSize, bounceAnimation, bounds);
            dailyImageHolder.setShowFrom(showFrom);
            return dailyImageHolder;
        } else if (viewType == 2) {
            View monthView = LayoutInflater.from(parent.getContext())
                    .inflate(getMonthLayout(), parent, false);
            return createMonthHolder(monthView);
        } else if (viewType == 1) {
            // the header holder is reused unless a new one was requested
            if(needsNewHolder || flyMessageHolder == null || flyMessageHolder.itemView.getParent() != null) {
                // Cleared so that later type-1 creations return this same instance, while it is
                // detached, until setNeedsNewHolder(true) is called.
                needsNewHolder = false;
                View titleView = LayoutInflater.from(parent.getContext())
                        .inflate(getTitleLayout(), parent, false);
                flyMessageHolder = createFlyHolder(titleView);
            }
            // The field is overwritten on each fresh inflation, so updateFlyTime and
            // getFlyMessageHolder always target the most recent header holder.
            return flyMessageHolder;
        } else if (viewType == 4) {
            View emptyView = LayoutInflater.from(parent.getContext())
                    .inflate(getPlaceLayout(), parent, false);
            return new PlaceholderHolder(emptyView);
        } else if (viewType == 5) {

            // The type 5 and 6 layouts are fixed here instead of coming from the overridable
            // layout getters.
            View loadingMoreView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.daily_item_loading_more, parent, false);
            return new ContainerViewHolder(loadingMoreView);
        } else if (viewType == 6) {
            View loadingMoreView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.daily_item_see_all_daily, parent, false);
            return new DailyItemViewHolder(loadingMoreView);
        }

        // Reached for any view type outside 1 to 6.
        throw new RuntimeException("GoodsOrderInfo Err");
    }

    protected MonthHeaderHolder createMonthHolder(View monthView) {
        return new MonthHeaderHolder(monthView);
    }

    protected FlyMessageHolder createFlyHolder(View titleView) {
        // Subclasses can override this to supply their own header holder; the default gets the
        // same texture size, animation and bounds as the image holders.
        return new FlyMessageHolder(titleView, textureSize, bounceAnimation, bounds, true);
    }

    public void updateFlyTime(int seconds, int minutes, int hours) {
        // Does nothing until a header holder exists; the time always goes to the cached holder,
        // whether or not it is on screen.
        if (flyMessageHolder != null) {
            flyMessageHolder.setTime(seconds, minutes, hours);
        }
    }

    /**
     * Looks the view type up again from the position and casts the holder to match, so a holder
     * created for another type fails with ClassCastException.
     */
    public void bindItem(@NonNull BaseDailyHolder dailyHolder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 3) {
            final DailyImageHolder holder = (DailyImageHolder) dailyHolder;
            final DailyImageItem item = (DailyImageItem) items.get(position);
            holder.bind(item, position);
            // The listener field is read at click time, so a listener set after binding still gets
            // the event, but position is the value captured at bind time.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onImageClick(position, item, holder.imageView, holder.getSource());
                    }
                }
            });
        } else if (viewType == 2) {
            MonthHeaderHolder holder = (MonthHeaderHolder) dailyHolder;
            MonthHeaderItem item = (MonthHeaderItem) items.get(position);
            if (holder.titleView != null) {
                holder.titleView.setText(item.title);
            }
        } else if (viewType == 1) {
            final FlyMessageHolder holder = (FlyMessageHolder) dailyHolder;
            final DailyImageWrapper wrapper = (DailyImageWrapper) items.get(position);
            // bind receives the wrapper's inner item, while bindData receives the wrapper itself.
            holder.bind(wrapper.item, position);
            holder.bindData(wrapper);

            //header click callback
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The flags are read from the wrapper when clicked, so changes made to it
                        // after binding are reported.
                        listener.onClaimResult(wrapper.isSelected, wrapper.isLast, wrapper.item, holder);
                    }
                }
            });
        } else if (viewType == 4) {
            // Placeholder and loading rows bind no data; the casts only check the holder type.
            PlaceholderHolder placeHolder = (PlaceholderHolder) dailyHolder;
        } else if (viewType == 5) {
            ContainerViewHolder loadHolder = (ContainerViewHolder) dailyHolder;
        } else if (viewType == 6) {
            DailyItemViewHolder item = (DailyItemViewHolder) dailyHolder;
            // Replaces any earlier listener on a recycled view with the current clickListener.
            item.itemView.setOnClickListener(clickListener);
        } else {
            throw new RuntimeException("GoodsOrderInfo Err");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * createHolder resets the flag to false after inflating one new header, so a single true
     * yields exactly one fresh holder.
     */
    public void setNeedsNewHolder(boolean needsNewHolder) {
        this.needsNewHolder = needsNewHolder;
    }

    // override this item layouts
    protected int getPlaceLayout() {
        return R.layout.item_daily_place;
    }

    protected int getTitleLayout() {
        return R.layout.item_daily_title;
    }

    protected int getMonthLayout() {
        return R.layout.item_daily_month;
    }

    protected int getImgLayout() {
        return R.layout.item_daily_img;
    }
}
