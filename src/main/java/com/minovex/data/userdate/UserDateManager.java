/*
 * Tracks install and usage history in Prefs: first-create time, stored app versions, consecutive
 * and total use days, and launch counts, plus a parallel set of _server counters driven by a
 * server timestamp. isFirstLaunch runs checkUpgrade before it records the first-create time.
 * saveVersionInfo later moves the current version to last version and sets versionSaved, which
 * changes the version that isVersionBefore compares. recordLaunch updates the local counters from
 * the device clock, then requests the server time, whose result updates the _server counters and
 * the single pending TimestampCallback. serverState moves from 0 (idle or failed) to 1
 * (requesting) to 2 (succeeded).
 */
package com.minovex.data.userdate;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.App;
import com.minovex.business.ads.VersionComparator;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userachieve.migration.AchieveMigration;
import com.minovex.library.base.Prefs;
import com.minovex.library.base.TimeUtils;
import com.ober.updater.UpdaterVersionStore;
import com.debug.log.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDateManager {

    private static int serverState;
    private static long serverTimestamp;

    public static void init() {
    }

    public interface TimestampCallback {
        void onTimestamp(boolean ok, long timestamp);
    }

    // userdate
    private static boolean firstLaunch;
    private static boolean versionSaved;

    /**
     * checkUpgrade runs while pbn_first_oncreate is still 0. So a fresh install with no stored
     * version and a continuous-day count of 1 is not treated as an upgrade, and it simply gets
     * 2.11.2 stored as its current version.
     */
    public static synchronized boolean isFirstLaunch() {
        // 先检查升级情况
        checkUpgrade();

        long cur = System.currentTimeMillis();

        if (Prefs.getLong("pbn_first_oncreate", 0) == 0L) {
            firstLaunch = true;
            Prefs.putLong("pbn_first_oncreate", cur);
            return true;
        }
        return false;
    }

    public static synchronized void setFirstCreateTime(long firstCreateTime) {
        Logger.debug("UserTimestamp", "reset app first create time " + firstCreateTime);
        Prefs.putLong("pbn_first_oncreate", firstCreateTime);
    }

    /**
     * Counts calendar days from first create to now, and any negative result is clamped to 0.
     */
    public static synchronized int daysSinceFirstCreate() {
        long firstCreateTime = getFirstCreateTime();
        Calendar firstCreate = Calendar.getInstance();
        firstCreate.setTimeInMillis(firstCreateTime);
        Calendar now = Calendar.getInstance();
        int ret = TimeUtils.daysBetween(firstCreate, now);
        return ret <= 0 ? 0 : ret;
    }

    public static synchronized long getFirstCreateTime() {
        return Prefs.getLong("pbn_first_oncreate", 0L);
    }

    public static String getFirstCreateTimeText() {
        return formatTimestamp(getFirstCreateTime());
    }

    /**
     * Both defaults are 1, so a user with no record counts as being on day one.
     */
    public static int getContinuousDays(boolean fromServer) {
        if (!fromServer) {
            return (int) Prefs.getLong("app_continus_day", 1);
        } else {
            return (int) Prefs.getLong("app_continus_day_server", 1);
        }
    }

    private static void setContinuousDays(boolean fromServer, int days) {
        if (!fromServer) {
            Prefs.putLong("app_continus_day", days);
        } else {
            Prefs.putLong("app_continus_day_server", days);
        }
    }

    @Deprecated
    public static int getRealUseDays(boolean fromServer) {
        if (!fromServer) {
            return (int) Prefs.getLong("app_real_use_day", 1);
        } else {
            return (int) Prefs.getLong("app_real_use_day_server", 1);
        }
    }

    @Deprecated
    private static void setRealUseDays(boolean fromServer, int days) {
        if (!fromServer) {
            Prefs.putLong("app_real_use_day", days);
        } else {
            Prefs.putLong("app_real_use_day_server", days);
        }
    }

    public static int getVersionRealUseDays(boolean fromServer) {
        if (!fromServer) {
            return (int) Prefs.getLong("version_real_use_day", 1);
        } else {
            return (int) Prefs.getLong("version_real_use_day_server", 1);
        }
    }

    private static void setVersionRealUseDays(boolean fromServer, int days) {
        if (!fromServer) {
            Prefs.putLong("version_real_use_day", days);
        } else {
            Prefs.putLong("version_real_use_day_server", days);
        }
    }

    public static long getCurLaunchTime(boolean fromServer) {
        if (!fromServer) {
            return Prefs.getLong("app_cur_launchtime", 0L);
        } else {
            return Prefs.getLong("app_cur_launchtime_server", 0L);
        }
    }

    public static String getLastVersion() {
        return Prefs.getString("app_last_version", "");
    }

    /**
     * A zero timestamp formats the current time instead. The pattern gives local time as year,
     * month, day, hour, minute and second digits with no separators.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date(timestamp == 0 ? System.currentTimeMillis() : timestamp);
        try {
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first 8 characters must be yyyyMMdd digits. The time of day is read only from a
     * 14-character string when dateOnly is false; otherwise the result is local midnight of that
     * date. Shorter input or non-digit characters throw.
     */
    public static long parseTimestamp(String str, boolean dateOnly) {
        int hour = 0;
        int min = 0;
        int sec = 0;

        if (!dateOnly && str.length() == 14) {
            hour = Integer.parseInt(str.substring(8, 10));
            min = Integer.parseInt(str.substring(10, 12));
            sec = Integer.parseInt(str.substring(12, 14));
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Integer.parseInt(str.substring(0, 4)),
                Integer.parseInt(str.substring(4, 6)) - 1,
                Integer.parseInt(str.substring(6, 8)), hour, min, sec);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * Both times are turned into local-date text and parsed back at midnight, so the result counts
     * calendar days rather than 24-hour spans. For example, 23:50 one evening and 00:10 the next
     * morning give 1.
     */
    public static long getDaysBetween(long t1, long t2) {
        long later = Math.max(t1, t2);
        long earlier = Math.min(t1, t2);

        if (earlier == later) {
            return 0;
        }

        String laterText = formatTimestamp(later);
        String earlierText = formatTimestamp(earlier);
        return getDaysBetweenStrings(laterText, earlierText);
    }

    public static long getDaysBetweenStrings(String str1, String str2) {

        // Returns 0 unless at least one string has 14 characters. Otherwise it gives the first
        // date minus the second in whole days, so passing the later one first gives a positive
        // count.
        if (str1.length() == 14 || str2.length() == 14) {
            long ts1 = parseTimestamp(str1, true);
            long ts2 = parseTimestamp(str2, true);
            return (ts1 - ts2) / (24 * 60 * 60 * 1000);
        } else {
            return 0;
        }
    }



    public static boolean isBefore115() {
        return isVersionBefore("1.15.0");
    }

    /**
     * Once saveVersionInfo has run, the comparison uses the version recorded before this run.
     * Before that, it uses the stored current version, then the updater's version. With no version
     * anywhere, a continuous-day count other than 1 or a stored first-create time marks the user
     * as older than ver.
     */
    private static boolean isVersionBefore(String ver) {
        String last;
        if (versionSaved) {
            last = getLastVersion();
        } else {
            last = getCurVersion();
            if (last.length() == 0) {
                last = getUpdaterVersion();
            }
        }

        if (last.length() > 0) {
            return VersionComparator.compareVersions(last, ver) < 0;
        } else {
            // 无版本记录时，按已有使用数据判断是否为旧用户
            return getContinuousDays(false) != 1 || getFirstCreateTime() != 0;
        }
    }

    /**
     * Users whose last version is below 1.18.0 have their achievement data migrated first. A user
     * not before 2.11.2 just has 2.11.2 stored. Otherwise the previous version is kept as the
     * current version (1.0.0 if unknown) and recorded as the from version, and both per-version
     * use-day counters restart at 0; saveVersionInfo later moves that version to last version.
     */
    private static void checkUpgrade() {
        String last = getLastVersion();
        // 1.18以下版本数据修复
        if (!TextUtils.isEmpty(last)
            && VersionComparator.compareVersions(last, "1.18.0") < 0) {
            AchieveMigration.migrateFrom(last);
        }
        if (!isVersionBefore("2.11.2")) {
            setCurVersion("2.11.2");
            return;
        }
        String cur = getCurVersion();
        if (cur.length() == 0) {
            cur = getUpdaterVersion();
        }
        setFromVersion(cur.length() == 0 ? "Unknown" : cur);

        Logger.info("[userdate]", "当前为升级用户: " + cur);

        setCurVersion(cur.length() == 0 ? "1.0.0" : cur);

        Logger.info("[userdate]", "旧版本已使用天数: " + UserDateManager.daysSinceFirstCreate());
        setVersionRealUseDays(false, 0);
        setVersionRealUseDays(true, 0);
    }

    /**
     * The launch time is swapped before the gap is computed, so updateUsageDays compares now with
     * the previous launch. The server request follows and, when it succeeds, repeats the same
     * update for the _server counters.
     */
    public static void recordLaunch() {
        long cur = System.currentTimeMillis();

        long lastLaunch = UserDateManager.swapLaunchTime(false, cur);
        updateUsageDays(false, cur, lastLaunch);

        requestServerTimestamp();
    }

    /**
     * Sets versionSaved for the rest of the process, so isVersionBefore reads last version from
     * then on. A second call copies 2.11.2 into last version.
     */
    public static void saveVersionInfo() {
        Logger.info("[userdate]", "保存版本信息!");
        versionSaved = true;

        String last = getCurVersion();
        if (last.length() > 0) {
            setLastVersion(last);
        }
        setCurVersion("2.11.2");
    }

    /**
     * daysSinceLastLaunch is the day gap to the previous launch, 0 on first launch. Gap 1 extends the
     * streak; a larger gap restarts it at 1 but still adds a used day; gap 0 only bumps the launch
     * count. Example: streak 3 and last launch yesterday gives 4; last launch three days ago gives
     * 1.
     */
    private static void updateUsageDays(boolean serverUpdate, long cur, long lastLaunch) {
        long daysSinceLastLaunch = (lastLaunch <= 0 ? 0 : getDaysBetween(cur, lastLaunch));
        int realUseDays = getRealUseDays(serverUpdate);
        int continuousDays = getContinuousDays(serverUpdate);
        int versionUseDays = getVersionRealUseDays(serverUpdate);
        if (daysSinceLastLaunch == 1) {
            continuousDays += 1;
            realUseDays += 1;
            versionUseDays += 1;
            setUserLaunchTimes(serverUpdate, 1);
        } else if (daysSinceLastLaunch > 1) {
            continuousDays = 1;
            realUseDays += 1;
            versionUseDays += 1;
            setUserLaunchTimes(serverUpdate, 1);
        } else {
            // Same-day launches only raise the count. getUserLaunchTimes reads the local key, and
            // setUserLaunchTimes writes only when fromServer is false, so server updates leave the
            // count unchanged.
            setUserLaunchTimes(serverUpdate, getUserLaunchTimes() + 1);
        }

        setContinuousDays(serverUpdate, continuousDays);
        setRealUseDays(serverUpdate, realUseDays);
        setVersionRealUseDays(serverUpdate, versionUseDays);
    }

    /**
     * Moves the stored current launch time into the last-launch key, stores cur, and returns the
     * old value; 0 means there was no earlier launch.
     */
    private static long swapLaunchTime(boolean serverUpdate, long cur) {
        // 置换上次启动时间
        final long lastLaunch = getCurLaunchTime(serverUpdate);
        setLastLaunchTime(serverUpdate, lastLaunch);
        setCurLaunchTime(serverUpdate, cur);
        return lastLaunch;
    }

    private static void setCurLaunchTime(boolean fromServer, long launchtime) {
        if (!fromServer) {
            Prefs.putLong("app_cur_launchtime", launchtime);
        } else {
            Prefs.putLong("app_cur_launchtime_server", launchtime);
        }
    }

    private static void setLastLaunchTime(boolean fromServer, long launchtime) {
        if (!fromServer) {
            Prefs.putLong("app_last_launchtime", launchtime);
        } else {
            Prefs.putLong("app_last_launchtime_server", launchtime);
        }
    }

    private static void setCurVersion(String curVersion) {
        Prefs.putString("app_cur_version", curVersion);
    }

    private static String getCurVersion() {
        return Prefs.getString("app_cur_version", "");
    }

    private static void setLastVersion(String lastVersion) {
        Prefs.putString("app_last_version", lastVersion);
    }

    private static void setFromVersion(String fromVersion) {
        Prefs.putString("app_from_version", fromVersion);
    }

    public static String getFromVersion() {
        return Prefs.getString("app_from_version", "");
    }

    private static String getUpdaterVersion() {
        String version = new UpdaterVersionStore(App.getInstance()).getVersion();
        if (version == null) {
            return "";
        } else {
            return version;
        }
    }

    // server
    private static TimestampCallback pendingCallback;

    /**
     * Returns 0, so notifyTimestamp keeps the value taken from the response.
     */
    private static long getLocalServerTime() {
        return 0;
    }

    /**
     * Runs asynchronously through OkHttp with Firebase performance tracing. The callback methods
     * run on an OkHttp thread, so the server counters and pendingCallback are updated there.
     */
    private static void requestServerTimestamp() {
        serverState = 1;

        Callback callback = new Callback() {

            private void notifyTimestamp(boolean ok, long ts) {
                Logger.info("[userdate]", "更新服务器时间 : " + (ok ? "成功!" : "失败!"));
                // A failed request sets serverTimestamp to 0. That skips the counter update and
                // reports ok as false to the pending callback, which is then cleared.
                serverTimestamp = ok ? ts : 0;

                long localServerTime = getLocalServerTime();
                if (localServerTime > 0) {
                    serverTimestamp = localServerTime;
                }

                if (serverTimestamp > 0) {
                    long lastLaunch = UserDateManager.swapLaunchTime(true, serverTimestamp);
                    updateUsageDays(true, serverTimestamp, lastLaunch);
                }

                if (pendingCallback != null) {
                    pendingCallback.onTimestamp(serverTimestamp > 0, serverTimestamp);
                    pendingCallback = null;
                }
            }

            /**
             * Called when the request could not be executed due to cancellation, a connectivity problem or timeout. Because networks can
             * fail during an exchange, it is possible that the remote server accepted the request before the failure.
             *
             * @param call request
             * @param e    exception
             */
            @Override
            public void onFailure(Call call, IOException e) {
                serverState = 0;
                notifyTimestamp(false, 0);
            }

            /**
             * Called when the HTTP response was successfully returned by the remote server. The callback may proceed to read the response
             * body with {@link Response#body}. The response is still live until its response body is closed. The recipient of the callback
             * may even consume the response body on another thread.
             * <p>
             * <p>Note that transport-layer success (receiving a HTTP response code, headers and body) does not necessarily indicate
             * application-layer success: {@code response} may still indicate an unhappy HTTP response code like 404 or 500.
             *
             * @param call     request
             * @param response json
             */
            @Override
            public void onResponse(Call call, Response response) {
                // The server sends seconds, and a positive value is scaled to milliseconds before
                // use.
                long timestamp = parseServerTime(response);
                if (timestamp > 0) {
                    serverState = 2;
                    notifyTimestamp(true, timestamp * 1000);
                } else {
                    serverState = 0;
                    notifyTimestamp(false, 0);
                }
            }
        };

        String url = DataRepository.BASE_URL + "/paint/v1/misc/timestamp";

        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        Call call = DataRepository.getInstance().getHttpClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, callback);
    }

    /**
     * Expects a JSON body with data.timestamp. A missing body, a read error or malformed JSON
     * gives 0, which the caller treats as failure.
     */
    private static long parseServerTime(Response response) {
        ResponseBody body = response.body();
        if (body != null) {
            try {
                long timestamp;
                String json = body.string();
                JSONObject root = new JSONObject(json);
                JSONObject data = root.getJSONObject("data");
                timestamp = data.getLong("timestamp");
                Logger.info("[userdate]", "server time : " + timestamp + "(" + formatTimestamp(timestamp * 1000) + ")");
                return timestamp;
            } catch (IOException | JSONException e) {
                Logger.info("[userdate]", "get server time error: " + e.toString());
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * After a successful earlier request, the callback runs at once on the caller's thread.
     * Otherwise it takes the single pending slot, replacing any earlier callback, and a request
     * starts unless one is already in flight.
     */
    public static void addTimestampCallback(TimestampCallback callback) {
        if (serverState == 2) {
            if (callback != null) {
                callback.onTimestamp(serverTimestamp > 0, serverTimestamp);
            }
        } else {
            pendingCallback = callback;
            if (serverState == 1) {
                // requesting do nothing
            } else {
                requestServerTimestamp();
            }
        }
    }

    /**
     * Counts startups but stops at 3, so the stored value ranges from 0 to 3.
     */
    public static void incrementStartupCount() {
        int cnt = Prefs.getInt("app_s_t_f_n", 0);
        if (cnt < 3) {
            cnt += 1;
            Prefs.putInt("app_s_t_f_n", cnt);
        }
    }

    private static void setUserLaunchTimes(boolean fromServer, int times) {
        if(!fromServer) {
            Prefs.putInt(USER_LAUNCH_TIMES, times);
        }
    }

    public static int getUserLaunchTimes() {
        return Prefs.getInt(USER_LAUNCH_TIMES, 0);
    }

    private static final String USER_LAUNCH_TIMES = "u_t_l_t";

}
