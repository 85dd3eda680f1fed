/*
 * Calls each endpoint through ApiService.service and blocks on the first emitted response. The
 * tests check the status code and the parsed data of the topic list, of the first and a later page
 * of a pack, and of two hint links. One of the hint links answers with an error code and no data.
 */
package com.minovex.net.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.minovex.business.daily.vmutitype.entity.DailyListMultiBean;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.net.retrofit.entity.FacebookHints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Retrofit API (/paint/v1) against the stand-in server, through the first-commit ApiService
 * and ServiceFactory: the topic list, a pack, and the error answer of a used hint link.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @Test
    public void specialTopicsAreParsed() {
        // blockingFirst waits on the test thread for the first emitted item, so each test runs
        // synchronously.
        BaseResponse<DailyListMultiBean> response = ApiService.service.getSpecialTopics(0, 20).blockingFirst();
        // A status code of 0 is the success answer here.
        assertEquals(0, response.status.code);
        assertEquals(5, response.data.specialTopicList.size());
    }

    @Test
    public void packIsParsedWithItsPictures() {
        BaseResponse<PackDetailBean> response = ApiService.service.getPackDetail("topic_groups", "pack1", 0, 20).blockingFirst();
        assertNotNull(response.data);
        assertEquals(3, response.data.getPaintList().size());
        assertEquals("p001", response.data.getPaintList().get(0).getId());
    }

    @Test
    public void laterPackPageIsEmpty() {
        // Moving the first number from 0 to 20 goes past the three pictures of pack1. The answer
        // is an empty list, not null data.
        BaseResponse<PackDetailBean> response = ApiService.service.getPackDetail("topic_groups", "pack1", 20, 20).blockingFirst();
        assertEquals(0, response.data.getPaintList().size());
    }

    @Test
    public void usedHintLinkAnswersTheErrorCode() {
        BaseResponse<FacebookHints> response = ApiService.service.getFacebookHints("used").blockingFirst();
        // A used link answers 1000 with null data, so callers must check the status before they
        // read data.
        assertEquals(1000, response.status.code);
        assertNull(response.data);
    }

    @Test
    public void hintLinkCarriesTheHintChoices() {
        BaseResponse<FacebookHints> response = ApiService.service.getFacebookHints("link1").blockingFirst();
        // A valid link carries its remaining count and a non-empty set of hint choices.
        assertEquals(8, response.data.remaining_count);
        assertFalse(response.data.hint_probability.isEmpty());
    }
}
