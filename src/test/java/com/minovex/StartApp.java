package com.minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.main.MainActivity;
import com.minovex.business.splash.SplashActivity;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.server.StubGameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program under Robolectric as a device would: the game-server stand-in is up, App is
 * created from the manifest, SplashActivity is launched and routes to MainActivity. A screenshot
 * of each screen it reaches is saved under target/screens/: the splash, each tab, a colouring
 * screen and the finish page.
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(App.class, app.getClass());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        save(splash, "1-splash");

        Intent toMain = JobTestWait.until(() -> next(app, MainActivity.class));
        assertNotNull("the splash routes to MainActivity", toMain);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        for (int tab = 0; tab < 3; tab++) {
            main.selectTabWithScroll(tab, false);
            settle(2000);
            save(main, "2-tab" + tab);
        }

        String id = "p002";
        Intent open = new Intent(main, ColorDrawActivity.class).putExtra("id", id)
                .putExtra("color_type", 1).putExtra("size_type", 1).putExtra("is_use_pdf", true);
        ColorDrawActivity draw = Robolectric.buildActivity(ColorDrawActivity.class, open).setup().get();
        JobTestWait.until(() -> ArtifactFiles.colorDataFile(id).exists() ? true : null);
        settle(3000);
        save(draw, "3-colouring");

        // colour every region by its number, as a player would, then reopen: the picture is done
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        List<FillRegion> all = new ArrayList<>();
        for (NumberedRegion region : data.getRegions()) {
            for (int number : region.numbers) {
                all.add(new FillRegion(number, Color.parseColor(region.color)));
            }
        }
        ColorRegionHelper.saveRegions(id, all);
        ColorDrawActivity done = Robolectric.buildActivity(ColorDrawActivity.class, open).setup().get();
        JobTestWait.until(() -> done.isFinishing() ? true : null);
        Intent finish = shadowOf(done).getNextStartedActivity();
        assertNotNull("a finished picture opens the finish page", finish);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(finish.getComponent().getClassName());
        Activity finishPage = Robolectric.buildActivity(page, finish).setup().get();
        settle(2000);
        save(finishPage, "4-finish");
    }

    private static Intent next(Application app, Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** Saves the window as the device composes it (PixelCopy), under target/screens/. */
    static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        int[] result = {-1};
        PixelCopy.request(activity.getWindow(), bitmap, r -> result[0] = r, new Handler(Looper.getMainLooper()));
        JobTestWait.until(() -> result[0] >= 0 ? true : null);
        assertEquals("PixelCopy of " + name, PixelCopy.SUCCESS, result[0]);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
