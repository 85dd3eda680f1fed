/*
 * Counts picture shows and clicks per place and turns them into a daily click rate. show and
 * click, reached through their several alias methods, bump an int pair per place under the
 * instance lock, write it to Prefs, then send an event outside the lock. hide only frees a picture
 * so it can be counted again. counts is filled lazily from Prefs by load, which adds the stored
 * values once; save and the getters call it themselves. checkAndShow is the daily roll-over: it
 * snapshots the old day's pairs, zeroes and stores every place, and records today's date.
 */
package com.minovex.analyze;

import com.minovex.library.base.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Show rate of pictures: how often a picture shown in a list is clicked, per place it is shown
 * ({@link PbnAnalyze.PicShowRate.From}).
 * <p>
 * A show counts once while the picture stays visible: a second show of the same picture counts
 * again only after it was hidden. Every counted show sends "pic_show", every click "pic_show_click".
 * The day's shows and clicks per place are kept in Prefs; {@link #checkAndShow()} reports the
 * totals of an earlier day as "pic_show_rate" and starts the new day from zero.
 * While inactive (after the main screen is gone) nothing is counted.
 */
public final class ShowRateTracker {

    static final String EVENT_SHOW = "pic_show";
    static final String EVENT_CLICK = "pic_show_click";
    static final String EVENT_RATE = "pic_show_rate";

    private static final String KEY_DAY = "show_rate_day";
    private static final String KEY_SHOWS = "show_rate_shows_";
    private static final String KEY_CLICKS = "show_rate_clicks_";

    /**
     * Created lazily by getInstance under the class lock; each member access then locks the
     * instance.
     */
    private static ShowRateTracker instance;

    /** Pictures visible now, with where they are shown. */
    private final Map<String, PbnAnalyze.PicShowRate.From> visible = new HashMap<>();
    /**
     * Per place, index 0 holds shows and index 1 holds clicks. Entries are made on demand by
     * count.
     */
    private final Map<PbnAnalyze.PicShowRate.From, int[]> counts = new EnumMap<>(PbnAnalyze.PicShowRate.From.class);
    /**
     * Starts true, so counting works even before init. setActive(false) stops counting and forgets
     * the visible pictures.
     */
    private boolean active = true;
    /**
     * Set once load has merged the stored values, so later load calls return at once and nothing
     * is added twice.
     */
    private boolean loaded;

    private ShowRateTracker() {
    }

    public static synchronized ShowRateTracker getInstance() {
        if (instance == null) {
            instance = new ShowRateTracker();
        }
        return instance;
    }

    /** Called when the main screen starts: loads the stored counts and starts counting. */
    public static void init() {
        ShowRateTracker tracker = getInstance();
        synchronized (tracker) {
            tracker.load();
            tracker.active = true;
        }
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
        if (!active) {
            visible.clear();
        }
    }

    public synchronized boolean isActive() {
        return active;
    }

    // ---- shows ----

    public void reportShow(String picId, PbnAnalyze.PicShowRate.From from) {
        show(picId, from);
    }

    public void trackShow(String picId, PbnAnalyze.PicShowRate.From from) {
        show(picId, from);
    }

    public void recordShow(String picId, PbnAnalyze.PicShowRate.From from) {
        show(picId, from);
    }

    public void record(String picId, PbnAnalyze.PicShowRate.From from) {
        show(picId, from);
    }

    /** Returns whether the show was counted. */
    boolean show(String picId, PbnAnalyze.PicShowRate.From from) {
        if (picId == null || from == null) {
            return false;
        }
        synchronized (this) {
            // A picture already in visible is not counted again. For example, show, show, hide,
            // show on the same picture counts 2.
            if (!active || visible.containsKey(picId)) {
                return false;
            }
            visible.put(picId, from);
            // Each counted show is written at once, so the day's totals survive a restart.
            count(from)[0]++;
            save(from);
        }
        PbnAnalyze.event(EVENT_SHOW, "pic_id", picId, "from", from.name());
        return true;
    }

    // ---- hides ----

    public void reportHide(String picId) {
        hide(picId);
    }

    public void stopShow(String picId) {
        hide(picId);
    }

    public void remove(String picId) {
        hide(picId);
    }

    public void cancel(String picId) {
        hide(picId);
    }

    synchronized void hide(String picId) {
        if (picId != null) {
            visible.remove(picId);
        }
    }

    // ---- clicks ----

    public void reportClick(String picId, PbnAnalyze.PicShowRate.Type type, PbnAnalyze.PicShowRate.From from) {
        click(picId, type, from);
    }

    public void trackClick(String picId, PbnAnalyze.PicShowRate.Type type, PbnAnalyze.PicShowRate.From from) {
        click(picId, type, from);
    }

    public void track(String picId, PbnAnalyze.PicShowRate.Type type, PbnAnalyze.PicShowRate.From from) {
        click(picId, type, from);
    }

    public void report(String picId, PbnAnalyze.PicShowRate.Type type, PbnAnalyze.PicShowRate.From from) {
        click(picId, type, from);
    }

    public void record(String picId, PbnAnalyze.PicShowRate.Type type, PbnAnalyze.PicShowRate.From from) {
        click(picId, type, from);
    }

    boolean click(String picId, PbnAnalyze.PicShowRate.Type type, PbnAnalyze.PicShowRate.From from) {
        if (picId == null || from == null) {
            return false;
        }
        synchronized (this) {
            // Clicks are not checked against visible: every click while active counts, even for a
            // picture never counted as shown.
            if (!active) {
                return false;
            }
            count(from)[1]++;
            save(from);
        }
        // A null type is sent as a null value rather than being left out.
        PbnAnalyze.event(EVENT_CLICK, "pic_id", picId, "from", from.name(),
                "type", type == null ? null : type.name());
        return true;
    }

    // ---- the daily rate ----

    /**
     * Reports the stored counts when they belong to an earlier day (one "pic_show_rate" per place
     * that had shows) and starts today's counts.
     */
    public void checkAndShow() {
        String today = today();
        Map<PbnAnalyze.PicShowRate.From, int[]> report = new EnumMap<>(PbnAnalyze.PicShowRate.From.class);
        String day;
        synchronized (this) {
            // Loaded first so the snapshot holds the stored totals even when nothing has been
            // counted since the app started.
            load();
            day = Prefs.getString(KEY_DAY, null);
            // Same date: there is nothing to report, and the counts keep growing.
            if (today.equals(day)) {
                return;
            }
            // No stored day means a first run: the counts are reset and the day is stored, but
            // nothing is reported.
            if (day != null) {
                for (Map.Entry<PbnAnalyze.PicShowRate.From, int[]> e : counts.entrySet()) {
                    // Copied because the arrays are zeroed just below and the events are sent
                    // after the lock is released.
                    report.put(e.getKey(), e.getValue().clone());
                }
            }
            // Every place is zeroed and stored, not only the places that are reported.
            for (PbnAnalyze.PicShowRate.From from : PbnAnalyze.PicShowRate.From.values()) {
                count(from)[0] = 0;
                count(from)[1] = 0;
                save(from);
            }
            Prefs.putString(KEY_DAY, today);
        }
        for (Map.Entry<PbnAnalyze.PicShowRate.From, int[]> e : report.entrySet()) {
            int shows = e.getValue()[0];
            int clicks = e.getValue()[1];
            // Places without shows are skipped, which also keeps the rate below from dividing by
            // zero.
            if (shows <= 0) {
                continue;
            }
            // The rate is a whole percent, rounded down in long arithmetic: 7 clicks on 40 shows
            // gives 700 / 40 = 17.
            PbnAnalyze.event(EVENT_RATE, "day", day, "from", e.getKey().name(),
                    "shows", shows, "clicks", clicks, "rate_pct", clicks * 100L / shows);
        }
    }

    synchronized int getShows(PbnAnalyze.PicShowRate.From from) {
        load();
        return count(from)[0];
    }

    synchronized int getClicks(PbnAnalyze.PicShowRate.From from) {
        load();
        return count(from)[1];
    }

    /**
     * Returns the live array for the place, creating a zero pair on first use, so callers change
     * the counts in place.
     */
    private int[] count(PbnAnalyze.PicShowRate.From from) {
        int[] c = counts.get(from);
        if (c == null) {
            c = new int[2];
            counts.put(from, c);
        }
        return c;
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (PbnAnalyze.PicShowRate.From from : PbnAnalyze.PicShowRate.From.values()) {
            int[] c = count(from);
            // Adds rather than replaces, because show increments before save triggers the first
            // load. For example, with 5 stored, the first show makes 1, and load then makes it 6.
            c[0] += Prefs.getInt(KEY_SHOWS + from.name(), 0);
            c[1] += Prefs.getInt(KEY_CLICKS + from.name(), 0);
        }
    }

    private void save(PbnAnalyze.PicShowRate.From from) {
        load();
        int[] c = count(from);
        // Keys are the prefix plus the enum name, so renaming a place starts its stored counts
        // from zero.
        Prefs.putInt(KEY_SHOWS + from.name(), c[0]);
        Prefs.putInt(KEY_CLICKS + from.name(), c[1]);
    }

    private static String today() {
        // The local date as yyyyMMdd with a fixed locale, so the digits never depend on the device
        // language. A new local calendar day triggers the roll-over.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
