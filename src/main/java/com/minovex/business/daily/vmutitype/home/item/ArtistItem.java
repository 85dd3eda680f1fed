/*
 * Shows one artist pack as a card in a horizontal daily-home list: the constructor captures the
 * bean and builds a click listener, and each bind fills the card's texts, label flag, cover and
 * avatar from that bean. Clicks open the artist detail screen and report the click with the list's
 * source id. The item keeps the last binding it was given, so its image listeners write to
 * whichever card view it was most recently bound to.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.vmutitype.artist.detail.ArtistDetailActivity;
import com.minovex.business.daily.vmutitype.entity.ArtistBean;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.share.CornerTransform;
import com.minovex.databinding.DailyItemBinding;
import com.paintitfunny.colorbynumber.R;

public class ArtistItem extends BindingItem {
    /**
     * Set after the first bind so later binds go through onRebind instead of onFirstBind.
     */
    boolean initialized;
    private final View.OnClickListener clickListener;
    protected final Activity activity;
    protected final BaseFragment host;
    private String category;
    private String source;
    public ArtistBean artist;
    private DailyItemBinding binding;

    public ArtistItem(Activity activity, BaseFragment fragment, ArtistBean artist, String category, String source) {
        this.activity = activity;
        this.host = fragment;
        this.artist = artist;
        this.category = category;
        this.source = source;
        // Built once per item and reused on every bind, so rebinding does not allocate a new
        // listener.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source id is passed both to the detail screen and to the tracker, so both
                // see which home list the click came from.
                ArtistDetailActivity.start(activity, source, artist.getPackId(), false);
                PbnAnalyze.NewDailyTracker.clickPack(source);
            }
        };
    }

    @Override
    public void bind(@NonNull ViewDataBinding viewBinding, int position) {
        super.bind(viewBinding, position);
        dispatchBind(viewBinding, position);
    }

    @Override
    public void bindWithPayload(@NonNull ViewDataBinding viewBinding, int position, @NonNull Object payload) {
        super.bindWithPayload(viewBinding, position, payload);
        dispatchBind(viewBinding, position);
    }

    /**
     * Both bind paths end here. The first call runs onFirstBind and sets the flag; every later
     * call, including payload binds, runs onRebind. Both hooks currently cast the binding and
     * refill all views.
     */
    void dispatchBind(@NonNull ViewDataBinding viewBinding, int position) {
        if (!initialized) {
            onFirstBind(viewBinding, position);
            initialized = true;
        } else {
            onRebind(viewBinding, position);
        }
    }

    /**
     * The binding must be a DailyItemBinding, which is the class generated for the layout returned
     * by getLayoutId; any other binding fails the cast.
     */
    protected void onRebind(@NonNull ViewDataBinding binding, int position) {
        this.binding = (DailyItemBinding) binding;
        bindViews();
    }

    /**
     * Refills every view from the current bean, so a recycled card never shows data from a
     * previous item. The cover and the avatar are loaded as two independent requests.
     */
    private void bindViews() {
        binding.cardView.setOnClickListener(clickListener);
        binding.tvDesc.setText(artist.getTopicName());
        binding.tvName.setText(artist.getArtistName());

        // An empty or null label hides the flag; otherwise the flag is shown again, because a
        // recycled view may have been hidden by an earlier item.
        if (TextUtils.isEmpty(artist.getLabel())) {
            binding.tvFlag.setVisibility(View.GONE);
        } else {
            binding.tvFlag.setVisibility(View.VISIBLE);
            binding.tvFlag.setText(artist.getLabel());
        }

        // The same placeholder is used while loading and on error, and the listener only picks a
        // scale type, so the load continues normally.
        ImageLoader.with(activity)
                .load(artist.getCover())
                .placeholder(R.drawable.artist_placeholder)
                .error(R.drawable.artist_placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the placeholder is centred without cropping, so the artwork
                        // is not cut off.
                        binding.ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A real cover fills the card and is cropped to fit. Returning false lets
                        // the loader set the drawable itself.
                        binding.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return false;
                    }
                })
                .into(binding.ivImage);

        // The avatar is rounded with a corner radius read from the s2 dimension, taken from the
        // application context rather than the activity.
        ImageLoader.with(activity)
                .load(artist.getAvatar())
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .apply(RequestOptions.bitmapTransform(new CornerTransform(App.getInstance().getResources().getDimension(R.dimen.s2), -1)))
                .into(binding.ivHead);
    }

    /**
     * Called once per item instance from dispatchBind. It stores the binding for bindViews and its
     * image listeners.
     */
    protected void onFirstBind(@NonNull ViewDataBinding binding, int position) {
        this.binding = (DailyItemBinding) binding;
        bindViews();
    }


    @Override
    public int getLayoutId() {
        return R.layout.daily_item_artist;
    }
}
