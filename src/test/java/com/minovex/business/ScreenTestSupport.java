/*
 * Shared steps for the screen tests: starting StubGameServer and the main screen, running
 * Robolectric's main looper while background threads work, and finding views, fragments and
 * started intents. Every screen entry point goes through prepare, so the server, the permissions
 * and the start marker are in place before an activity is built. Waits work by alternating looper
 * idling with short real sleeps, so work posted from other threads can reach the main thread. The
 * tap helpers dispatch real touch events through the window, and colourByTaps with whereShown
 * drives a whole colouring page.
 */
package com.minovex.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.minovex.JobTestWait;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.widget.ColorRegion;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.vmutitype.DailyPreloadHelper;
import com.minovex.business.daily.vmutitype.home.DailyHomeFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
/**
 * Shared steps of the screen job tests: the stand-in server, the main screen as the splash opens
 * it, running the main looper while background work goes on, and finding views and fragments.
 */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /**
     * Starts the stand-in server, grants the storage permissions the start asks for and marks the
     * start as made, as SplashActivity does (any other first activity ends the process).
     */
    public static Application prepare() {
        // Started before any activity is built, so requests from start-up reach it.
        StubGameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).markExitStarted();
        // past the first launch's automatic switch to the daily tab, so each test picks its tab
        DailyConfig.setTabShown(true);
        // Granted before the activity starts, so its permission check passes without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** MainActivity opened the way the splash opens it (launch(ctx, false, null)). */
    public static MainActivity startMain() {
        return startMainController().get();
    }

    /** As startMain, with the controller that moves the activity on through its lifecycle. */
    public static ActivityController<MainActivity> startMainController() {
        Application app = prepare();
        // The extra the splash's launch puts; the value 0 comes from that launch.
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", 0);
        // setup moves the activity through create, start and resume, and the settle below lets
        // start-up work posted to the looper run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(500);
        return main;
    }

    /** The section list of the Explore tab, opened on MainActivity, once the sections are listed. */
    public static RecyclerView openExplore(MainActivity main) {
        // Preloads first, so the tab has the feed data it lists.
        preloadExplore();
        main.selectTabWithScroll(1, false);
        // The tab's fragment is added through the looper, so this waits until it can be found.
        DailyHomeFragment daily = await(() -> findFragment(main, DailyHomeFragment.class));
        // Null until the fragment has a view; six or more items is taken as the sign that the
        // sections are listed.
        return await(() -> daily.getView() == null ? null : findView(daily.getView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 6));
    }

    /** Preloads the Explore feed as the splash, which these tests skip, does once the categories are stored. */
    public static void preloadExplore() {
        // The preload needs a stored selected category, so this waits for one first.
        await(() -> CategoryRepository.getInstance().getSelectedCategory());
        // The helper is a singleton kept across test classes: a load started in this test ends within
        // seconds, while one whose test's looper ended before it came back reads "loading" for good.
        JobTestWait.until(() -> DailyPreloadHelper.INSTANCE.isLoading() ? null : true, 10_000);
        // Loads again when there is no data or the load still reads "loading" after ten seconds,
        // the stale case described above.
        if (DailyPreloadHelper.INSTANCE.getPreloadData() == null || DailyPreloadHelper.INSTANCE.isLoading()) {
            DailyPreloadHelper.INSTANCE.preloadData();
        }
    }

    /** Scrolls the Explore tab's sections until the shown text can be tapped, and taps it. */
    public static boolean tapInExplore(MainActivity main, String text) {
        RecyclerView list = openExplore(main);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling lays the row out; tapText only matches shown text, so an off-screen row is
            // never tapped.
            list.scrollToPosition(i);
            settle(300);
            if (tapText(list, text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for about 15 s of real time at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 steps advance the looper clock 20 ms each, 15 s in all, and the 5 ms real sleep lets
        // background threads hand their results to the looper.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Runs whatever is already due even when the loop ended early; a timeout throws nothing,
        // so callers check the condition themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first picture of the stand-in's Shapes list, stored as the Library stores it; its id. */
    public static String samplePicture() throws Exception {
        Request request = new Request.Builder().url(StubGameServer.url() + "/restful/v1/category/shapes/imgs").build();
        RestfulResponse page;
        // try-with-resources closes the response once the body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            page = GsonUtil.fromJson(response.body().string(), RestfulResponse.class);
        }
        // The first picture of the page; the page must hold at least one.
        ImgEntity entity = page.getData().getImgs().get(0);
        // Run on its own thread and joined, so the row is stored before the id is returned.
        Thread insert = new Thread(() -> DataRepository.getInstance().getDatabase().imgDao()
                .insertAll(Collections.singletonList(entity)));
        insert.start();
        insert.join();
        return entity.getId();
    }

    /** Runs the main looper until the supplier gives a value, for at most 20 s of real time. */
    public static <T> T await(Supplier<T> supplier) {
        return JobTestWait.until(supplier, 20_000);
    }

    public static boolean awaitTrue(Supplier<Boolean> condition) {
        // Maps false as well as null to null, so the wait goes on until the condition is exactly
        // TRUE; the result is true only if that happened in time.
        return await(() -> Boolean.TRUE.equals(condition.get()) ? Boolean.TRUE : null) != null;
    }

    public static void settle(long millis) {
        // Steps of 50 ms: settle(300) runs six steps, any value from 1 to 50 runs one, and 0 runs
        // none.
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    private static void step() {
        // Moves the looper clock on 50 ms and runs what is due; the 10 ms real sleep gives other
        // threads time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The first fragment of the given class anywhere below the activity. */
    public static <F extends Fragment> F findFragment(FragmentActivity activity, Class<F> type) {
        // Breadth first: remove(0) with addAll at the end checks every top-level fragment before
        // any child fragment.
        List<Fragment> todo = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only added fragments are searched further, since getChildFragmentManager throws for
            // a fragment not yet attached.
            if (f.isAdded()) {
                todo.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** The first view below root that matches, depth first. */
    public static <V extends View> V findView(View root, Class<V> type, Predicate<V> test) {
        // The root itself can match; the test only runs on views of the requested type.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are searched in index order, each one fully before the next, so the
                // first match in that order wins.
                V found = findView(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the nearest clickable view holding the shown text below root; false when there is none. */
    public static boolean tapText(View root, String text) {
        // contentEquals matches any CharSequence text, styled text too; isShown also needs every
        // ancestor to be visible.
        View view = findView(root, TextView.class, t -> text.contentEquals(t.getText()) && t.isShown());
        // Walks up to the first ancestor that handles clicks, as when a label sits inside a
        // clickable row.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // performClick is true only when a click listener ran.
        return view != null && view.performClick();
    }

    /** Opens the colouring page the intent names, waits until its picture is shown, and leaves it. */
    public static void openColouring(Intent open) {
        ActivityController<ColorDrawActivity> page = Robolectric.buildActivity(ColorDrawActivity.class, open).setup();
        View loading = page.get().findViewById(R.id.loadingContainer);
        // The loading container hides once the picture is ready to colour.
        assertTrue("the picture loads for colouring", awaitTrue(() -> loading.getVisibility() == View.GONE));
        assertFalse(page.get().isFinishing());
        // Ends the lifecycle so the page does not stay alive into later steps.
        page.pause().stop().destroy();
    }

    /** Taps the picture cell at the grid's child index once its picture has loaded. */
    public static void tapPicture(RecyclerView grid, int index) {
        // The cell counts only when it exists, holds an image view and its progress bar is no
        // longer visible; until then the supplier gives null and the wait goes on.
        View cell = await(() -> grid.getChildCount() > index
                && grid.getChildAt(index).findViewById(R.id.image) != null
                && grid.getChildAt(index).findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                ? grid.getChildAt(index) : null);
        assertNotNull("the picture is shown", cell);
        cell.performClick();
    }

    /** The next started activity intent aimed at the given class, or null; others are dropped. */
    public static Intent nextStarted(Application app, Class<?> target) {
        Intent intent;
        // Consumes the queue: intents for other classes are dropped for good, and so are intents
        // with no component.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** A finger's tap at the centre of view. */
    public static void tap(Activity activity, View view) {
        tap(activity, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap at (x, y) inside view, sent through the window as the device sends it. */
    public static void tap(Activity activity, View view, float x, float y) {
        int[] at = new int[2];
        // Window coordinates, since the events are dispatched at the decor view, which uses them.
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(down);
        // Lets the looper run between down and up, as between two real touch events.
        settle(50);
        // Event time 50 ms after the down, matching the time let pass in between.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Lets the work the tap posted run before the caller looks at the result.
        settle(600);
    }

    /**
     * A player colours the picture: picks each region's number in the palette, then taps inside
     * the region, until the page is done (finishing). halfway runs once two regions are coloured.
     */
    public static void colourByTaps(ColorDrawActivity draw, Runnable halfway) {
        FillColorImageView picture = draw.findViewById(R.id.fillColorImageView);
        View loading = draw.findViewById(R.id.loadingContainer);
        // Waits until the regions are counted and the loading cover is gone; before that there is
        // nothing to tap.
        await(() -> picture.getBlockCount() > 0 && loading.getVisibility() == View.GONE ? true : null);
        ColorSelectionView palette = draw.findViewById(R.id.colorSelectionView);
        // At most three passes; a later pass taps again every region whose number is still in the
        // palette, and all passes stop once the page finishes.
        for (int round = 0; round < 3 && !draw.isFinishing(); round++) {
            for (int block = 1; block <= picture.getBlockCount() && !draw.isFinishing(); block++) {
                // The palette entry for the region's number; its second value is the entry's
                // adapter position, used just below.
                Pair<ColorRegion, Integer> number = palette.getAdapter().getPairAt(picture.getStepNumber(block));
                if (number == null) {
                    continue; // every region of this number is coloured
                }
                // Picking the number in the palette first means the next tap on the picture
                // colours with it.
                tap(draw, palette.getRecyclerView().findViewHolderForAdapterPosition(number.second).itemView);
                float[] at = whereShown(picture, block);
                tap(draw, picture, at[0], at[1]);
                // Runs only once, after the second region of the first pass.
                if (round == 0 && block == 2 && halfway != null) {
                    halfway.run();
                }
            }
        }
    }

    /**
     * Where the picture shows the centre of a region (where its number is drawn). The centres are
     * in region-map pixels; the view shows the source, which is the region map over the view's
     * source-to-region factor.
     */
    public static float[] whereShown(FillColorImageView picture, int block) {
        float[] mapped = picture.getBlockPosition(block);
        PointF centre = picture.viewToSource(mapped[0], mapped[1]);
        float[] factor = picture.getSource2regionFactor();
        // viewToSource is taken as linear: its values at (0, 0) and (1, 1) give the offset and the
        // scale.
        PointF origin = picture.viewToSource(0, 0);
        PointF unit = picture.viewToSource(1, 1);
        // Dividing by the factor turns region-map units into source units, e.g. 100 at factor 0.5
        // is 200; then (source - origin) / (unit - origin) undoes viewToSource, so with origin 10
        // and unit 12 a source of 50 is view pixel 20.
        return new float[] {(centre.x / factor[0] - origin.x) / (unit.x - origin.x),
                (centre.y / factor[1] - origin.y) / (unit.y - origin.y)};
    }

    /**
     * Runs the main looper for about 1.5 s, drawing the window at each step as the device draws
     * its frames (a pager settles on a page only when its scroll is drawn).
     */
    public static void drawFrames(Activity activity) {
        // One 1080 by 1920 bitmap is reused for every frame; 30 steps of 50 ms make the 1.5 s.
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            settle(50);
            // Drawing runs the views' scroll computation, which the pager needs in order to
            // settle.
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }
}
