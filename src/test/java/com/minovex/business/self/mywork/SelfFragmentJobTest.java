package com.minovex.business.self.mywork;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.main.MainActivity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * J36: the My Works tab of the main screen lists the works saved in the database, unfinished ones
 * first (newest first) and finished ones after them.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfFragmentJobTest {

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
        Thread t = new Thread(() -> {
            DataRepository.getInstance().getDatabase().myWorkDao().deleteAll();
            DataRepository.getInstance().getDatabase().myWorkDao().insertAll(Arrays.asList(works));
        });
        t.start();
        t.join();
    }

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
        save(work("w_done", MyWorkEntity.STATE_FINISHED, 3_000),
                work("w_old", 1, 1_000),
                work("w_new", 1, 2_000));
        SelfFragment self = openMyWorks();
        RecyclerView list = self.getView().findViewById(R.id.rv_mywork);
        // The header row comes first, then the three works.
        assertTrue("the works are listed", awaitTrue(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == 4));
        MyWorksAdapter adapter = findAdapter(self);
        List<MyWorkItem> items = adapter.getItems();
        assertEquals("w_new", items.get(0).id);
        assertEquals("w_old", items.get(1).id);
        assertEquals("w_done", items.get(2).id);
        assertEquals(View.GONE, self.getView().findViewById(R.id.l_empty).getVisibility());
        assertEquals(View.GONE, self.getView().findViewById(R.id.f_progress).getVisibility());
    }

    @Test
    public void noWorksShowsTheEmptyView() throws Exception {
        save();
        SelfFragment self = openMyWorks();
        View empty = self.getView().findViewById(R.id.l_empty);
        assertTrue("the empty view shows", awaitTrue(() -> empty.getVisibility() == View.VISIBLE));
        RecyclerView list = self.getView().findViewById(R.id.rv_mywork);
        assertEquals(0, findAdapter(self).getItems().size());
    }

    /** The works adapter the list wraps below its header adapter. */
    private static MyWorksAdapter findAdapter(SelfFragment self) {
        try {
            java.lang.reflect.Field f = SelfFragment.class.getDeclaredField("workAdapter");
            f.setAccessible(true);
            return (MyWorksAdapter) f.get(self);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
