/*
 * Walks one session through the app under Robolectric with native graphics, saving a PNG at each
 * stop. The system does not start activities here: each screen's outgoing intent is taken from the
 * started-activity queue with next or getNextStartedActivity, and the activity is built by hand
 * with Robolectric.buildActivity. Time moves through settle, which advances the main looper in 50
 * ms steps, and through JobTestWait, which also gives background work real time. save redraws the
 * window at the current time and copies it with PixelCopy.
 */
package com.minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.ScreenTestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.splash.SplashActivity;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the program under Robolectric as a device would: the game-server stand-in is up, App is
 * created from the manifest, SplashActivity is launched and routes to MainActivity. A screenshot
 * of each screen it reaches is saved under target/screens/: the splash, each tab, then, as a
 * player's taps go, a Library picture opened for colouring, the picture half coloured by picking
 * numbers in the palette and tapping inside their regions, and the finish page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        StubGameServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(App.class, app.getClass());
        // Granted through the shadow application, so checks for these permissions succeed without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        save(splash, "1-splash");

        // MainActivity may be started only after delays or requests, so the queue is polled until
        // its intent appears, for up to 15 s.
        Intent toMain = JobTestWait.until(() -> next(app, MainActivity.class));
        assertNotNull("the splash routes to MainActivity", toMain);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The tab strip's first child is taken as the row holding one view per tab; tabs 1 and 2
        // are shown before tab 0, so the run ends on tab 0 before the Library gallery is looked
        // up.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
        for (int tab : new int[] {1, 2, 0}) {
            ScreenTestSupport.tap(main, tabs.getChildAt(tab));
            settle(2000);
            save(main, "2-tab" + tab);
        }

        // the Library grid: tap the circles picture
        LibraryGalleryFragment gallery = JobTestWait.until(() -> ScreenTestSupport.findFragment(main, LibraryGalleryFragment.class));
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerView);
        // Waits for an adapter with at least two items because position 1 is tapped; false is
        // mapped to null because JobTestWait stops only on a non-null value.
        JobTestWait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1 ? true : null);
        settle(500);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out yet;
        // the 500 ms settle above gives the grid a layout pass first.
        ScreenTestSupport.tap(main, grid.findViewHolderForAdapterPosition(1).itemView);
        Intent open = JobTestWait.until(() -> next(app, ColorDrawActivity.class));
        assertNotNull("a tap on a thumbnail opens the colouring page", open);
        ColorDrawActivity draw = Robolectric.buildActivity(ColorDrawActivity.class, open).setup().get();
        FillColorImageView picture = draw.findViewById(R.id.fillColorImageView);
        // Waits until the picture reports at least one block before taking the first screenshot of
        // it.
        JobTestWait.until(() -> picture.getBlockCount() > 0 ? true : null);
        settle(1000);
        save(draw, "3-colouring");
        // a player looks at the picture a few seconds before the first tap
        settle(5000);
        // pick each region's number in the palette, then tap inside the region, until it is done
        ScreenTestSupport.colourByTaps(draw, () -> {
            try {
                save(draw, "4-colouring-half");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The finish page is started by the colouring activity itself, so its intent is read from
        // that activity's shadow once the activity is finishing.
        Intent finish = JobTestWait.until(() -> draw.isFinishing() ? shadowOf(draw).getNextStartedActivity() : null);
        assertNotNull("the coloured picture opens the finish page", finish);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(finish.getComponent().getClassName());
        Activity finishPage = Robolectric.buildActivity(page, finish).setup().get();
        // the page replays the colouring before it shows its actions
        settle(8000);
        save(finishPage, "5-finish");
    }

    /**
     * Marks every view in the tree dirty, so the next draw repaints all of them at the drawing
     * time that save sets.
     */
    private static void invalidateAll(View view) {
        view.invalidate();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            invalidateAll(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Drains the queue of started activities until one for target appears; intents for other
     * classes are dropped along the way, so a later call never sees them.
     */
    private static Intent next(Application app, Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Advances the looper clock by millis in 50 ms steps with a 2 ms real sleep after each, so
     * settle(2000) is 40 steps and about 80 ms of real time plus the work they run.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /**
     * Saves the window as the device composes it (PixelCopy), under target/screens/. The device
     * draws each frame at the frame's time; Robolectric's copy leaves the window's drawing time at
     * 0, which shows every view animation at its start (a finished flip as scale 0): the window is
     * given the current time and drawn anew.
     */
    public static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // mAttachInfo and its mDrawingTime field are not public, so both are reached through
        // ReflectionHelpers.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        invalidateAll(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Starts at -1 because PixelCopy results are 0 or greater, so the wait ends only after the
        // listener has written a result.
        int[] result = {-1};
        PixelCopy.request(activity.getWindow(), bitmap, r -> result[0] = r, new Handler(Looper.getMainLooper()));
        JobTestWait.until(() -> result[0] >= 0 ? true : null);
        assertEquals("PixelCopy of " + name, PixelCopy.SUCCESS, result[0]);
        // The path is relative, so files land in target/screens under the working directory;
        // mkdirs does nothing when the folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
