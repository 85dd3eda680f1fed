/*
 * Exercises the My Works tab through the real MainActivity. Works are written to the Room database
 * with save, the tab is opened with openMyWorks, and each test waits on the list, the empty view
 * or the header text while background loads finish. findAdapter reads the private workAdapter by
 * reflection to see the items in order. Later tests open the achievements page from the header
 * badge, sign in with Google through LoginActivity, and colour a picture in ColorDrawActivity
 * whose saved work must appear in the header count and in the upload sent to StubGameServer.
 */
package com.minovex.business.self.mywork;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.main.MainActivity;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The My Works tab of the main screen lists the works saved in the database, unfinished ones
 * first (newest first) and finished ones after them; also the logged-in header and upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfFragmentJobTest {

    /**
     * Every work gets type 1; only state and lastModified vary, and those decide where it is
     * listed.
     */
    private static MyWorkEntity work(String id, int state, long lastModified) {
        MyWorkEntity entity = new MyWorkEntity();
        entity.setId(id);
        entity.setType(1);
        entity.setState(state);
        entity.setLastModified(lastModified);
        return entity;
    }

    /**
     * Leaves exactly these works saved: the repository singleton's database may outlive an
     * earlier test. Room refuses main-thread queries, so this runs on a background thread.
     */
    private static void save(MyWorkEntity... works) throws InterruptedException {
        // The worker deletes and then inserts; join blocks the test thread until both are done, so
        // the tab opened afterwards loads only these works.
        Thread t = new Thread(() -> {
            DataRepository.getInstance().getDatabase().myWorkDao().deleteAll();
            DataRepository.getInstance().getDatabase().myWorkDao().insertAll(Arrays.asList(works));
        });
        t.start();
        t.join();
    }

    /**
     * Selects tab 2 without scrolling and settles 300 ms before findFragment is polled, so the
     * fragment has time to attach.
     */
    private static SelfFragment openMyWorks() {
        MainActivity main = startMain();
        main.selectTabWithScroll(2, false);
        settle(300);
        SelfFragment self = await(() -> findFragment(main, SelfFragment.class));
        assertNotNull("tab 2 holds My Works", self);
        return self;
    }

    @Test
    public void savedWorksAreListedUnfinishedFirst() throws Exception {
        // Expected order: w_new (2 000) before w_old (1 000), newest first among unfinished works;
        // w_done comes last even though its 3 000 is the largest, because finished works follow
        // all unfinished ones.
        save(work("w_done", MyWorkEntity.STATE_FINISHED, 3_000),
                work("w_old", 1, 1_000),
                work("w_new", 1, 2_000));
        SelfFragment self = openMyWorks();
        RecyclerView list = self.getView().findViewById(R.id.rv_mywork);
        // The header row comes first, then the three works.
        assertTrue("the works are listed", awaitTrue(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == 4));
        // The recycler's count of 4 includes the header row; the wrapped works adapter holds only
        // the three works, so its index 0 is the first work.
        MyWorksAdapter adapter = findAdapter(self);
        List<MyWorkItem> items = adapter.getItems();
        assertEquals("w_new", items.get(0).id);
        assertEquals("w_old", items.get(1).id);
        assertEquals("w_done", items.get(2).id);
        // Once works are loaded, both the empty view and the progress view must be hidden.
        assertEquals(View.GONE, self.getView().findViewById(R.id.l_empty).getVisibility());
        assertEquals(View.GONE, self.getView().findViewById(R.id.f_progress).getVisibility());
    }

    @Test
    public void noWorksShowsTheEmptyView() throws Exception {
        // save with no arguments empties the table, so there are no works to list.
        save();
        SelfFragment self = openMyWorks();
        View empty = self.getView().findViewById(R.id.l_empty);
        assertTrue("the empty view shows", awaitTrue(() -> empty.getVisibility() == View.VISIBLE));
        RecyclerView list = self.getView().findViewById(R.id.rv_mywork);
        // The works adapter itself holds zero items once the empty view has shown.
        assertEquals(0, findAdapter(self).getItems().size());
    }

    /**
     * The badge in My Works' header opens the achievements page, which lists every
     * achievement with its level and count under the badges earned.
     */
    @Test
    public void badgeOpensAchievementsWithTheirProgress() {
        prepare();
        AchieveManager achieves = AchieveManager.getInstance();
        // Resetting and then sending one finish event gives a known earned count of "1";
        // markAllShown marks the new achievement as already shown, so nothing about it is pending
        // when the screen opens.
        achieves.resetForNewUser();
        achieves.setAvailable(true);
        achieves.onEvent(AchieveEventData.finish("a1"));
        achieves.markAllShown();
        MainActivity main = startMain();
        // The tab layout's first child holds the tabs, and child 2 of that is the My Works tab,
        // tapped the way a user would rather than selected in code.
        tap(main, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(2));
        drawFrames(main);
        SelfFragment self = await(() -> findFragment(main, SelfFragment.class));
        View badge = await(() -> self.getView().findViewById(R.id.btn_badge));
        tap(main, badge);
        Intent open = nextStarted(RuntimeEnvironment.getApplication(), AchieveActivity.class);
        assertNotNull("the badge opens the achievements page", open);
        AchieveActivity page = Robolectric.buildActivity(AchieveActivity.class, open).setup().get();
        settle(300);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Child 0 is the header with the earned count; children 1 and 2 are the two achievements.
        assertEquals("the header and both achievements", 3, list.getChildCount());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.achievedNum)).getText().toString());
        // achieve_progress is formatted with four arguments, here 1, 7, 1 and 5, and must match
        // the first achievement row's text exactly.
        assertEquals(page.getString(R.string.achieve_progress, 1, 7, 1, 5),
                ((TextView) list.getChildAt(1).findViewById(R.id.achieve_progress)).getText().toString());
        tap(page, page.findViewById(R.id.back));
        assertTrue(page.isFinishing());
    }

    /**
     * A stand-in Google account logs in from the header, which then shows its name and
     * avatar; a picture coloured part-way is counted in the x/n panel at once and uploaded with its
     * progress, and the sync time is kept in seconds.
     */
    @Test
    public void loggedInWorkIsCountedAndUploaded() throws Exception {
        save();
        SelfFragment self = openMyWorks();
        // The Google account is set before the login button is pressed, since the sign-in started
        // by that button reads it.
        GoogleSignIn.setStandInAccount(new GoogleSignInAccount("g1", "google-token"));
        self.getView().findViewById(R.id.login_hint).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                nextStarted(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        login.findViewById(R.id.loginRight).performClick();
        // Delivers RESULT_OK for the activity LoginActivity started, which completes the Google
        // sign-in.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue("login ends", awaitTrue(login::isFinishing));
        TextView name = self.getView().findViewById(R.id.tv_name);
        TextView percent = self.getView().findViewById(R.id.tv_percent);
        // the account's cloud work arrives with the sync
        assertTrue(awaitTrue(() -> "0/1".contentEquals(percent.getText())));
        // The header name comes from the user the login returned.
        assertEquals("Stub User", name.getText().toString());
        // it shows with its progress (regions 1 and 2 of p001's quarters), as wide as its cell
        ImageView tile = await(() -> findView(self.getView(), ImageView.class, v -> v.getId() == R.id.ivImage
                && v.getDrawable() instanceof BitmapDrawable));
        // The thumbnail file on disk is decoded and sampled at one quarter and three quarters of
        // its width and height, the centres of the top-left and bottom-right quarters: one filled,
        // one still white.
        Bitmap thumb = BitmapFactory.decodeFile(ArtifactFiles.getThumbFile("p001").getAbsolutePath());
        assertEquals(0xFFE74C3C, thumb.getPixel(thumb.getWidth() / 4, thumb.getHeight() / 4));
        assertEquals(Color.WHITE, thumb.getPixel(thumb.getWidth() * 3 / 4, thumb.getHeight() * 3 / 4));
        // The tile must be exactly as wide as its grandparent, the cell it sits in.
        assertEquals(((View) tile.getParent().getParent()).getWidth(), tile.getWidth());
        ImageView avatar = self.getView().findViewById(R.id.iv_header);
        assertTrue("the avatar is loaded", awaitTrue(() -> avatar.getDrawable() instanceof BitmapDrawable));

        // Cleared so the upload match below only sees requests made by the colouring session.
        StubGameServer.requests.clear();
        Intent open = new Intent(self.getActivity(), ColorDrawActivity.class).putExtra("id", "p002")
                .putExtra("color_type", 1).putExtra("size_type", 1);
        ActivityController<ColorDrawActivity> draw = Robolectric.buildActivity(ColorDrawActivity.class, open).setup();
        FillColorImageView fill = findView(draw.get().getWindow().getDecorView(), FillColorImageView.class, v -> true);
        assertTrue(awaitTrue(() -> fill.getSelectedBlockNo() != null));
        // Takes the first region of the selected colour's step and fills it with that colour,
        // which makes exactly one finished step.
        int region = fill.getStepBlocks(fill.getSelectedBlockNo(), false).iterator().next();
        fill.fillRegion(new FillRegion(region, fill.getSelectedColor()), fill.getSelectedColor(), fill.getSelectedColor());
        assertTrue(awaitTrue(() -> fill.getFinishStepCnt() == 1));
        // Runs the page through pause, stop and destroy before the header is checked; the count
        // must then go from 0/1 to 0/2.
        draw.pause().stop().destroy();

        assertTrue("the saved work is counted", awaitTrue(() -> "0/2".contentEquals(percent.getText())));
        // The JSON prefix is matched literally, with the filled region's index put in; "[1-9]"
        // then requires createTime to start with a non-zero digit, so a create time of 0 fails.
        Pattern uploaded = Pattern.compile(Pattern.quote("{\"info\":{\"id\":\"p002\",\"colorType\":\"normal\",\"sizeType\":\"normal\"},\"colorIndexes\":["
                + region + "],\"type\":1,\"name\":\"p002\",\"createTime\":") + "[1-9]");
        assertTrue("the work is uploaded with its progress, kind, name and create time",
                awaitTrue(() -> uploaded.matcher(StubGameServer.requests.toString()).find()));
        // The sync time must be within 60 of the current time in seconds (currentTimeMillis /
        // 1000); a value kept in milliseconds would be about 1000 times larger and fail.
        assertTrue(awaitTrue(() -> Math.abs(CloudUserHelper.getLastSyncTime() - System.currentTimeMillis() / 1000) < 60));
    }

    /** The works adapter the list wraps below its header adapter. */
    private static MyWorksAdapter findAdapter(SelfFragment self) {
        // A renamed or retyped field throws here, and it is rethrown as an AssertionError so the
        // test reports a failure.
        try {
            java.lang.reflect.Field f = SelfFragment.class.getDeclaredField("workAdapter");
            f.setAccessible(true);
            return (MyWorksAdapter) f.get(self);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
