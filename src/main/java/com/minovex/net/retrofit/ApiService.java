/*
 * Declares the app's REST endpoints as a Retrofit interface. Each method maps to one HTTP call,
 * and its JSON reply is parsed into a BaseResponse wrapper around the payload type named in its
 * generic. Calls go through the shared service field, which ServiceFactory builds with the app's
 * HTTP client, base URL, RxJava 2 call adapter and Gson converter. Each method returns a cold
 * Observable or Single, so no request is sent until something subscribes. RxTransformers can then
 * strip the wrapper and move the work off the main thread.
 */
package com.minovex.net.retrofit;

import com.minovex.business.activities.entities.ActivitiesEntity;
import com.minovex.business.color.draw.update.UpdateImgListData;
import com.minovex.business.daily.vmutitype.entity.ArtistPackList;
import com.minovex.business.daily.vmutitype.entity.DailyListMultiBean;
import com.minovex.business.daily.vmutitype.entity.JigsawPackList;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.business.daily.vmutitype.entity.PaintGroupPackList;
import com.minovex.business.main.BottomBarBubbleManager;
import com.minovex.business.self.BlackListData;
import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.net.retrofit.entity.FacebookHintNum;
import com.minovex.net.retrofit.entity.FacebookHints;
import com.minovex.restful.bean.PaintFeedbackBody;
import com.minovex.ui.dialog.flexiable.FlexibleEntity;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Interface fields are implicitly static and final, so this single proxy is created once, when
     * the interface is first used, and every caller shares it.
     */
    ApiService service = ServiceFactory.createService(ApiService.class);

    /**
     * The timestamp is sent as a plain query string, so the caller decides its format.
     */
    @GET("/paint/v1/paint/resource_update")
    Observable<BaseResponse<UpdateImgListData>> getResourceUpdate(@Query("timestamp") String timestamp);

    @GET("/paint/v1/paint/blacklist")
    Observable<BaseResponse<BlackListData>> getBlacklist(@Query("timestamp") String timestamp);

    @GET("/paint/v1/specialTopic/newChallenge")
    Observable<BaseResponse<BottomBarBubbleManager.NewChallenge>> getNewChallenge();


    /**
     * paint feedback
     */
    @POST("/paint/v1/misc/paintFeedback")
    Single<BaseResponse> postPaintFeedback(@Body PaintFeedbackBody paintFeedbackBody);

    /**
     * popup to users
     */
    @GET("/paint/v1/operation/popup")
    Observable<BaseResponse<FlexibleEntity>> getPopup(@Query("country") String country);

    /**
     * Paged with offset and limit query values; offset 20 with limit 20 asks for the second page
     * of twenty items.
     */
    @GET("/paint/v1/specialTopic")
    Observable<BaseResponse<DailyListMultiBean>> getSpecialTopics(@Query("offset") int offset, @Query("limit") int limit);
    // get pack types list （artist/paint_group/jigsaw）
    @GET("/paint/v1/specialTopic/{id}")
    Observable<BaseResponse<PaintGroupPackList>> getPaintGroupPacks(@Path("id") String id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * This method, getPaintGroupPacks and getJigsawPacks share one path; only the Java type that
     * Gson parses the reply into differs, so the caller must pick the method that matches the
     * topic's pack type.
     */
    @GET("/paint/v1/specialTopic/{id}")
    Observable<BaseResponse<ArtistPackList>> getArtistPacks(@Path("id") String id, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/paint/v1/specialTopic/{id}")
    Observable<BaseResponse<JigsawPackList>> getJigsawPacks(@Path("id") String id, @Query("offset") int offset, @Query("limit") int limit);

    // get detail items of an specific pack.
    @GET("/paint/v1/specialTopic/{id}/{packId}")
    Observable<BaseResponse<PackDetailBean>> getPackDetail(@Path("id") String id, @Path("packId") String packId, @Query("offset") int offset, @Query("limit") int limit);

    // get activity items of an activity pack.
    @GET("/paint/v1/specialTopic/{id}/{packId}")
    Observable<BaseResponse<ActivitiesEntity>> getActivityPack(@Path("id") String id, @Path("packId") String packId);


    @GET("/paint/v1/operation/hint/{linkId}")
    Observable<BaseResponse<FacebookHints>> getFacebookHints(@Path("linkId")String id);

    /**
     * Unlike the GET on the same path, this sends the data object as a JSON body and expects an
     * untyped BaseResponse back.
     */
    @POST("/paint/v1/operation/hint/{linkId}")
    Observable<BaseResponse> postFacebookHint(@Path("linkId")String id, @Body FacebookHintNum data);
}
