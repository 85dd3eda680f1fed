/*
 * Runs on an AsyncTask background thread. It turns one SignInResult into a single JSON body, posts
 * it with the repository's shared HTTP client and returns a result code. That Integer reaches
 * AsyncTask's onPostExecute on the main thread, where a subclass can handle it. Building the body
 * and sending it are caught separately, so each kind of failure maps to its own code.
 */
package com.minovex.cloud.data.upload.task.merge;

import android.os.AsyncTask;

import com.debug.log.Logger;
import com.minovex.cloud.sync.CloudSync;
import com.minovex.cloud.sync.SignInResult;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.cloud.UnlockBean;
import com.minovex.restful.net.RestfulRequestBuilder;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the account state merged after a cloud sign-in back to the server. The result is 0 when
 * the server took it, ERROR_BODY when the state could not be written, ERROR_NETWORK on a failed
 * request and ERROR_HTTP on a non-2xx answer.
 */
public abstract class MergeUserDataTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Failure codes returned by doInBackground; success is the plain 0, which has no constant.
     */
    public static final int ERROR_BODY = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_HTTP = 3;

    private final SignInResult signInResult;

    public MergeUserDataTask(SignInResult signInResult) {
        this.signInResult = signInResult;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        String body;
        // Any exception while serialising ends the task with ERROR_BODY before a request is made,
        // including a JSONException and a failure inside CloudSync.toJson.
        try {
            body = toJson(signInResult).toString();
        } catch (Exception e) {
            Logger.error("MergeUserDataTask", "build merge body failed", e);
            return ERROR_BODY;
        }
        // try-with-resources closes the Response and so releases its connection, even though the
        // body is never read.
        try (Response response = DataRepository.getInstance().getHttpClient()
                .newCall(RestfulRequestBuilder.buildMergeRequest(DataRepository.BASE_URL, body)).execute()) {
            // Only the HTTP status is checked: any 2xx answer gives 0 whatever its body says, and
            // a 500, for example, gives ERROR_HTTP.
            return response.isSuccessful() ? 0 : ERROR_HTTP;
        } catch (Exception e) {
            Logger.warn("MergeUserDataTask", "merge request failed", e);
            return ERROR_NETWORK;
        }
    }

    private static JSONObject toJson(SignInResult result) throws Exception {
        JSONObject json = new JSONObject();
        // Null lists become empty arrays so that every key is always present; badges are put as
        // the JSONArray instance itself.
        json.put("badge", result.getBadges() == null ? new JSONArray() : result.getBadges());
        JSONArray names = new JSONArray();
        if (result.getCategoryNames() != null) {
            for (String name : result.getCategoryNames()) {
                names.put(name);
            }
        }
        json.put("categoryNames", names);
        JSONArray unlocks = new JSONArray();
        if (result.getUnlockBeans() != null) {
            for (UnlockBean bean : result.getUnlockBeans()) {
                // GsonUtil.toJson yields text that is parsed back into a JSONObject, so each
                // unlock nests as an object rather than as a quoted string.
                unlocks.put(new JSONObject(GsonUtil.toJson(bean)));
            }
        }
        json.put("unlocks", unlocks);
        // Scalars are copied as they are; a null groupNum makes org.json's put drop the key
        // instead of writing null.
        json.put("groupNum", result.getGroupNum());
        json.put("timestamp", result.getTimestamp());
        json.put("coins", result.getCoins());
        JSONArray works = new JSONArray();
        if (result.getMyWorks() != null) {
            for (MyWorkEntity work : result.getMyWorks()) {
                // Works use the same serialisation as the cloud upload, so merge and sync send
                // work objects of the same shape.
                works.put(CloudSync.toJson(work));
            }
        }
        json.put("works", works);
        return json;
    }
}
