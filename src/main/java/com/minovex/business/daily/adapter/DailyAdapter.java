/*
 * Backs a RecyclerView with one flat list of FeedItem rows: an optional title card at index 0,
 * then month headers, image cells and placeholders. The view type is picked by the row's class,
 * and createHolder inflates a matching holder; the title holder is built once and cached in
 * titleHolder. insertImageItem and replacePlaceholder change the list right away but return a
 * Runnable that sends the matching notify calls, so callers must run it before the RecyclerView
 * next reads the list. updateTitleTime, startGiftAnimation and hideGiftImage act through the
 * cached title holder and do nothing until it exists.
 */
package com.minovex.business.daily.adapter;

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
import androidx.core.util.Pair;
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
import com.minovex.common.share.Cancellable;
import com.minovex.common.share.DeviceUtils;
import com.minovex.common.share.TextureSizeUtils;
import com.minovex.log.AppLog;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

public class DailyAdapter extends RecyclerView.Adapter<BaseDailyHolder> {


    /**
     * Click callbacks set in bindHolder; they fire only while a listener is set through
     * setListener.
     */
    public interface OnDailyItemClickListener {

        /**
         * The flags and item come from the title wrapper's fields as they are at click time, not
         * at bind time.
         */
        void onTitleClick(boolean hasSelected, boolean hasLastSelected, DailyImageItem selectedItem, TitleViewHolder titleViewHolder);

        void onImageClick(int position, DailyImageItem item, ImageView itemImageView, Object sharedElement);

    }

    /**
     * Pixel size handed to every image and title holder for thumbnails; it is fixed at
     * construction.
     */
    public final int coverSize;
    /**
     * One animation instance that every image holder receives.
     */
    protected final Animation bounceAnimation;
    /**
     * Full screen bounds taken once from the display metrics at construction and shared with every
     * image holder.
     */
    protected final Rect screenRect;
    private OnDailyItemClickListener listener;
    /**
     * Set on the first title-type creation and then returned for every later title request.
     */
    protected TitleViewHolder titleHolder;

    /**
     * Passed to each image holder when it is created.
     */
    private PbnAnalyze.PicShowRate.From showFrom = PbnAnalyze.PicShowRate.From.DailyPic;

    /**
     * Counts holders created over this adapter's life and is never reset, so it shows how many
     * views the list has inflated.
     */
    private int createCount = 0;

    /**
     * Row order is title (optional, index 0), then each month header followed by its images or
     * placeholder.
     */
    private final List<FeedItem> items = new ArrayList<>();

    /**
     * Tablets base the cover on half the screen width and other devices on half of dimen s350; the
     * result then goes through TextureSizeUtils.roundToTextureSize.
     */
    public DailyAdapter(Context context) {
        int tempCoverSize;
        boolean isBigScreen2x1 = DeviceUtils.isTablet(context);
        if (isBigScreen2x1) {
            tempCoverSize = context.getResources().getDisplayMetrics().widthPixels / 2;
        } else {
            tempCoverSize = context.getResources().getDimensionPixelSize(R.dimen.s350) / 2;
        }
        coverSize = TextureSizeUtils.roundToTextureSize(tempCoverSize);
        bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_bounce);
        bounceAnimation.setInterpolator(new ElasticInterpolator(0.2, 20));
        screenRect = new Rect();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Counts image rows at positions 0 to adapterPos inclusive, capped at the last index. For
     * example, with rows [title, header, image, image] and adapterPos 3 the result is 2. An empty
     * list or a negative position gives 0.
     */
    public int countImagesUpTo(int adapterPos) {
        int result = 0;
        int limit = Math.min(items.size() - 1, adapterPos);
        for (int i = 0; i <= limit; i++) {
            if (getItemViewType(i) == 3) {
                ++result;
            }
        }
        return result;
    }

    public void setListener(OnDailyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sends no notification; the caller must refresh the RecyclerView.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * DateGrouping decides where the images and any new month headers go; no notification is sent.
     */
    public void addItems(List<DailyImageItem> items) {
        DateGrouping.appendToLastMonth(items, this.items);
    }

    /**
     * Puts the wrapper at index 0, which is the only slot getTitleItem checks. It does not notify.
     */
    public void addTitleItem(DailyImageWrapper item) {
        items.add(0, item);
    }

    /**
     * Returns the backing list itself, so changes made through it skip the adapter's notify calls.
     */
    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * Returns null for an empty list or when row 0 is not a DailyImageWrapper.
     */
    public DailyImageWrapper getTitleItem() {
        if (items.isEmpty()) {
            return null;
        }
        FeedItem item = items.get(0);
        return item instanceof DailyImageWrapper ? (DailyImageWrapper) item : null;
    }

    public TitleViewHolder getTitleHolder() {
        return titleHolder;
    }

    /**
     * Inserts a placeholder for the given image under its month header,
     * adding the month header first when it is not the current first one.
     *
     * @param item image whose month decides the position
     * @return runnable that should be invoked to update recycler view
     */
    public Runnable insertImageItem(DailyImageItem item) {
        // The title check and the header search both read the list before it changes, so the
        // indexes below refer to the old order.
        boolean hasTitleItem = getTitleItem() != null;
        Pair<Integer, MonthHeaderItem> imgPair = findFirstImagePair();
        MonthHeaderItem insertedMonthHeader = DateGrouping.monthHeaderFor(item);

        // No month header yet: the header and a placeholder go right after the title, or at the
        // very top if there is no title.
        if (imgPair == null) {
            if (hasTitleItem) {
                items.add(1, insertedMonthHeader);
                items.add(2, new PlaceholderItem());
                return () -> notifyInsertedAfterTitle();
            } else {
                items.add(0, insertedMonthHeader);
                items.add(1, new PlaceholderItem());
                return () -> notifyInsertedAtStart();
            }
        } else {
            assert imgPair.first != null;
            assert imgPair.second != null;
            MonthHeaderItem firstImageItemMonthHeader = imgPair.second;
            // A same-month item only needs a placeholder under the existing first header.
            if (firstImageItemMonthHeader.year == insertedMonthHeader.year
                    && firstImageItemMonthHeader.month == insertedMonthHeader.month) {
                items.add(imgPair.first + 1, new PlaceholderItem());
                return () -> notifyInsertedAfterPair(imgPair);
            } else {
                // A different month gets its own header at the old header's index, which pushes
                // the old one down. For example, [title, Mar, img] with an April item becomes
                // [title, Apr, placeholder, Mar, img], and the Runnable reports two rows inserted
                // at index 1.
                items.add(imgPair.first, insertedMonthHeader);
                items.add(imgPair.first + 1, new PlaceholderItem());
                return () -> notifyRangeInsertedAt(imgPair);
            }
        }
    }

    private void notifyInsertedAfterTitle() {
        notifyItemRangeInserted(1, 2);
    }

    private void notifyInsertedAtStart() {
        notifyItemRangeInserted(0, 2);
    }

    private void notifyInsertedAfterPair(Pair<Integer, MonthHeaderItem> imgPair) {
        notifyItemInserted(imgPair.first + 1);
    }

    private void notifyRangeInsertedAt(Pair<Integer, MonthHeaderItem> imgPair) {
        notifyItemRangeInserted(imgPair.first, 2);
    }

    /**
     * Returns the index of the first placeholder row, or -1 if there is none.
     */
    public int findPlaceIndex() {
        int itemCount = getItemCount();
        for (int index = 0; index < itemCount; index++) {
            if (getItemViewType(index) == 4) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the index and row of the first MonthHeaderItem, or null when the list has none.
     */
    public Pair<Integer, MonthHeaderItem> findFirstImagePair() {
        if (items.isEmpty()) {
            return null;
        }
        int index = 0;
        for (FeedItem item : items) {
            if (item instanceof MonthHeaderItem) {
                return new Pair(index, item);
            }
            index++;
        }
        return null;
    }

    /**
     * Returns null and leaves the list unchanged if there is no placeholder or no title row.
     * Otherwise it swaps in the image at the placeholder's index and also resets the title card.
     */
    public Runnable replacePlaceholder(DailyImageItem item) {
        int index = findPlaceIndex();
        if (index == -1) {
            return null;
        }

        DailyImageWrapper titleItem = getTitleItem();
        if (titleItem == null) {
            return null;
        }
        // Clearing these fields makes the title card bind as unselected, not last and without an
        // image the next time row 0 is redrawn, which the returned Runnable triggers.
        titleItem.isSelected = false;
        titleItem.isLast = false;
        titleItem.item = null;

        // Removing and then adding at the same index keeps every other row in place, so a change
        // notice is enough and no insert or remove notice is needed.
        items.remove(index);
        items.add(index, item);
        return () -> notifyTitleAndItemChanged(index);
    }

    private void notifyTitleAndItemChanged(int index) {
        notifyItemChanged(0);
        notifyItemChanged(index);
    }

    // View types: 1 title, 2 month header, 3 image, 4 placeholder.
    @Override
    public int getItemViewType(int position) {
        FeedItem item = items.get(position);
        if (item instanceof DailyImageItem) {
            return 3;
        } else if (item instanceof MonthHeaderItem) {
            return 2;
        } else if (item instanceof DailyImageWrapper) {
            return 1;
        } else if (item instanceof PlaceholderItem) {
            return 4;
        }
        // Any other FeedItem subclass fails fast here, and bindHolder relies on this mapping to
        // cast rows safely.
        throw new RuntimeException("unknown item , position = " + position);
    }

    @Override
    public void onViewRecycled(@NonNull BaseDailyHolder holder) {
        recycleHolder(holder);
    }

    /**
     * Public so that code outside RecyclerView's own recycling can run the same cleanup, including
     * the holder's onRecycle.
     */
    public void recycleHolder(@NonNull BaseDailyHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }



    @Override
    @NonNull
    public BaseDailyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType) ;
    }

    @NonNull
    public BaseDailyHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Every creation after the thirtieth writes a log line with the running total.
        createCount++;
        if (createCount > 30) {
            AppLog.log("[memory] DailyAdapter2_a CreateViewHolder cnt : " + createCount);
        }
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_img, parent, false);
            DailyImageHolder holder = new DailyImageHolder(view, coverSize, bounceAnimation, screenRect);
            holder.setShowFrom(showFrom);
            return holder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_month, parent, false);
            return new MonthHeaderHolder(view);
        } else if (viewType == 1) {
            // The title holder is created once and reused.
            if (titleHolder != null) {
                return titleHolder;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_title_a, parent,
                        false);
                titleHolder = new TitleViewHolder(view, coverSize);
                // Marking the shared title holder as not recyclable keeps RecyclerView from
                // putting it back in the pool while it is reused for every title row.
                titleHolder.setIsRecyclable(false);
                return titleHolder;
            }
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_place, parent, false);
            return new PlaceholderHolder(view);
        }
        // View types other than 1 to 4 have no layout and throw.
        throw new RuntimeException("GoodsOrderInfo Err");
    }

    /**
     * Does nothing before the title holder exists; the holder itself also skips the update for
     * selected or last titles.
     */
    public void updateTitleTime(int days, int hours, int minutes) {
        if (titleHolder != null) {
            titleHolder.updateTimeText(days, hours, minutes);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseDailyHolder holder, int position) {
        bindHolder(holder, position);
    }


    public void bindHolder(@NonNull BaseDailyHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 3) {
            DailyImageHolder imageHolder = (DailyImageHolder) holder;
            final DailyImageItem item = (DailyImageItem) items.get(position);
            imageHolder.bind(item, position);
            // The listener is replaced on each bind. It reports the position captured at bind
            // time, together with this holder's image view and source object.
            imageHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position, item, imageHolder.imageView, imageHolder.getSource());
                    }
                }
            });
        } else if (type == 2) {
            MonthHeaderHolder monthHolder = (MonthHeaderHolder) holder;
            MonthHeaderItem monthItem = (MonthHeaderItem) items.get(position);
            monthHolder.titleView.setText(monthItem.title);
        } else if (type == 1) {
            // Title
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            final DailyImageWrapper wrapper = (DailyImageWrapper) items.get(position);
            titleViewHolder.bindItem(wrapper);
            // The wrapper object is captured here, so a click reads its flags at click time,
            // including any resets made by replacePlaceholder.
            titleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTitleClick(wrapper.isSelected, wrapper.isLast, wrapper.item, titleViewHolder);
                    }
                }
            });
        } else if (type == 4) {
            // Placeholder rows take no data; their layout is static.
            PlaceholderHolder ph = (PlaceholderHolder) holder;
        } else {
            throw new RuntimeException("GoodsOrderInfo Err");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null when no title holder has been created; otherwise it returns the fade-in's
     * handle so the caller can cancel it.
     */
    public Cancellable startGiftAnimation() {
        if (titleHolder != null) {
            return titleHolder.fadeInGift();
        }
        return null;
    }

    /**
     * Hides the small gift with INVISIBLE, so the title layout keeps its space.
     */
    public void hideGiftImage() {
        if (titleHolder != null) {
            titleHolder.giftSmallView.setVisibility(View.INVISIBLE);
        }
    }
}
