/*
 * Feeds a hand-written JSON answer through Gson into DailyListMultiBean and checks the section
 * list that DailyMultiProcessor.buildItems returns for it. Before every test, setUp registers the
 * Robolectric application with AppContextHolder, so any code that reaches the app context through
 * that holder finds one.
 */
package com.minovex.business.daily.vmutitype.home.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.minovex.business.daily.vmutitype.entity.DailyListMultiBean;
import com.minovex.library.base.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The daily feed's sections are built from the topic list (the first-commit DailyMultiProcessor
 * over the topic beans); an empty answer gives no section and a bad entry is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyMultiProcessorTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.application);
    }

    @Test
    public void topicsBecomeSectionsOfTheirType() {
        // Three topics: a type-30 pack group, a type-10 artist topic, and a type-10 topic whose id
        // is an empty string. The last one is the bad entry.
        String json = "{\"specialTopicList\":["
                + "{\"id\":\"g\",\"type\":30,\"name\":\"Packs\",\"total\":1,"
                + "\"paintGroupPackList\":[{\"packId\":\"pack1\",\"topicName\":\"Shapes\"}]},"
                + "{\"id\":\"a\",\"type\":10,\"name\":\"Artists\","
                + "\"artistPackList\":[{\"packId\":\"artist1\",\"artistName\":\"Ann\"}]},"
                + "{\"id\":\"\",\"type\":10,\"name\":\"no id\","
                + "\"artistPackList\":[{\"packId\":\"artist2\"}]}]}";
        DailyListMultiBean bean = new Gson().fromJson(json, DailyListMultiBean.class);

        List<DailyTypeItem> items = DailyMultiProcessor.buildItems(bean);

        // Two sections, not three, because the entry with the empty id contributes nothing. The
        // other two keep their input order.
        assertEquals(2, items.size());
        // The casts check that type 30 becomes a PaintGroupItem at index 0 and type 10 becomes an
        // ArtistItem at index 1, with each bean's fields carried over.
        DailyTypeItem.PaintGroupItem group = (DailyTypeItem.PaintGroupItem) items.get(0);
        assertEquals("pack1", group.paintGroups.get(0).getPackId());
        assertEquals("Shapes", group.paintGroups.get(0).getTopicName());
        DailyTypeItem.ArtistItem artist = (DailyTypeItem.ArtistItem) items.get(1);
        assertEquals("Ann", artist.artists.get(0).getArtistName());
    }

    @Test
    public void emptyAnswerGivesNoSection() {
        // "{}" has no specialTopicList key, so buildItems must cope with the list being absent and
        // return an empty result instead of failing.
        DailyListMultiBean bean = new Gson().fromJson("{}", DailyListMultiBean.class);
        assertTrue(DailyMultiProcessor.buildItems(bean).isEmpty());
    }
}
