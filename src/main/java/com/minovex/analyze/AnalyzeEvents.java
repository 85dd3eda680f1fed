/*
 * Reports picture clicks and times two page sessions, one for the library list and one for the
 * daily page. Every click is sent as pic_click and also counted in whichever sessions are running.
 * Tab changes made by the user count as switches in the list session. A session's end sends
 * page_session with its duration and counts. init resets both sessions without reporting them, and
 * the many log and track methods are other names for one click report.
 */
package com.minovex.analyze;

import android.os.SystemClock;

/**
 * Picture clicks with where they came from and at which position, and the page sessions of the
 * lists they happen in (the library list and the daily page). A session counts its clicks and,
 * when it ends, reports how long it lasted.
 */
public final class AnalyzeEvents {

    static final String EVENT_PIC_CLICK = "pic_click";
    static final String EVENT_PAGE_SESSION = "page_session";

    /**
     * Each page has one shared session, so only one list session and one daily session exist at a
     * time.
     */
    private static final Session listSession = new Session("list");
    private static final Session dailySession = new Session("daily");
    /** Whether the last page change of the library tabs was made by the user. */
    private static boolean userSwitch = true;

    private AnalyzeEvents() {
    }

    /** Where a picture click came from. */
    public static final class EventType {
        /**
         * Fixed sources. The factory methods build others on demand, and since equals is not
         * overridden, two types with the same name are still different objects.
         */
        public static final EventType success = new EventType("success");
        public static final EventType DAILY = new EventType("daily");
        public static final EventType PROGRESS = new EventType("progress");
        public static final EventType CONTINUE_DRAW = new EventType("continue_draw");
        public static final EventType LIBRARY = new EventType("library");
        public static final EventType MY_WORK = new EventType("my_work");

        public final String name;

        private EventType(String name) {
            this.name = name;
        }

        public static EventType of(String name) {
            // A null name becomes "unknown", so a type built here never has a null name.
            return new EventType(name == null ? "unknown" : name);
        }

        public static EventType fromName(String name) {
            return of(name);
        }

        public static EventType forPack(String packId) {
            // forPack("42") gives "pack_42", and a null id gives "pack_null", since string
            // concatenation writes null as text.
            return of("pack_" + packId);
        }

        public static EventType fromPageId(String pageId) {
            return of("page_" + pageId);
        }

        public static EventType fromId(Object pageId) {
            // String.valueOf takes any object, so 7 gives "page_7" and null gives "page_null".
            return fromPageId(String.valueOf(pageId));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Called when the main screen starts: no session of an earlier screen carries over. */
    public static synchronized void init() {
        // Both sessions are dropped without an event, so an unfinished session from an earlier
        // screen reports nothing.
        listSession.clear();
        dailySession.clear();
        userSwitch = true;
    }

    // ---- the picture click, under each name its callers use ----

    public static void log(String picId, EventType type, Integer position) {
        // The Integer variants pass a null position through unchanged.
        picClick(picId, type, position);
    }

    public static void logEvent(String picId, EventType type, Integer position) {
        picClick(picId, type, position);
    }

    public static void logPicEvent(String picId, EventType type, Integer position) {
        picClick(picId, type, position);
    }

    public static void logClick(String picId, EventType type, int position) {
        // The int variants box the position, so their events always carry one.
        picClick(picId, type, position);
    }

    public static void logImageClick(String picId, EventType type, int position) {
        picClick(picId, type, position);
    }

    public static void logPicClick(String picId, EventType type, int position) {
        picClick(picId, type, position);
    }

    public static void logItemEvent(String picId, EventType type, int position) {
        picClick(picId, type, position);
    }

    public static void onPicClick(String picId, EventType type, int position) {
        picClick(picId, type, position);
    }

    public static void track(String picId, EventType type, int position) {
        picClick(picId, type, position);
    }

    /**
     * Sends "pic_click" with the picture, its source and, when given, its position, and counts
     * the click in every running session.
     */
    static void picClick(String picId, EventType type, Integer position) {
        synchronized (AnalyzeEvents.class) {
            // Only running sessions count the click. Holding the class lock keeps both counts from
            // interleaving with init.
            listSession.onClick();
            dailySession.onClick();
        }
        // Sent outside the class lock; a null type sends a null source.
        PbnAnalyze.event(EVENT_PIC_CLICK,
                "pic_id", picId,
                "source", type == null ? null : type.name,
                "position", position);
    }

    public static void onCategoryClick(String category) {
        PbnAnalyze.event("category_click", "category", category);
    }

    public static void logTabSelected(int tabId, String tag) {
        PbnAnalyze.event("library_tab_select", "tab_id", tabId, "tab", tag);
    }

    /**
     * Notes who made the current page change; a change made by the user counts as a tab switch
     * of the running list session.
     */
    public static synchronized void setUserSwitch(boolean byUser) {
        // A change made by code only records false and counts nothing; the flag keeps just the
        // last call.
        userSwitch = byUser;
        if (byUser) {
            listSession.onSwitch();
        }
    }

    static synchronized boolean isUserSwitch() {
        return userSwitch;
    }

    // ---- sessions ----

    public static void startSession() {
        // A start while the session is running is ignored, so the first start time stands.
        listSession.start();
    }

    public static void endSession() {
        listSession.end();
    }

    public static void startDailyPageSession() {
        dailySession.start();
    }

    public static void endDailyPageSession() {
        dailySession.end();
    }

    public static void onDailyEnter() {
        // Same session as startDailyPageSession and endDailyPageSession, so mixing the two pairs
        // still gives one session.
        dailySession.start();
    }

    public static void onDailyExit() {
        dailySession.end();
    }

    /**
     * One page session. A start while running and an end while stopped are ignored, so each
     * reported session has exactly one start and one end.
     */
    static final class Session {
        private final String page;
        /**
         * -1 marks a stopped session; elapsedRealtime never returns a negative value, so a running
         * session always has a start time of 0 or more.
         */
        private long startTime = -1;
        private int clicks;
        private int switches;

        Session(String page) {
            this.page = page;
        }

        synchronized void start() {
            if (startTime >= 0) {
                return;
            }
            // Counts reset only here, so clicks made while stopped are never carried into a
            // session.
            startTime = SystemClock.elapsedRealtime();
            clicks = 0;
            switches = 0;
        }

        synchronized void end() {
            if (startTime < 0) {
                return;
            }
            long duration = SystemClock.elapsedRealtime() - startTime;
            // Counts are read under the session lock; end leaves them as they are until the next
            // start or clear.
            int c = clicks;
            int s = switches;
            // Clearing the start time before sending makes a second end send nothing.
            startTime = -1;
            // Start at 5000, 3 clicks, one user tab switch and an end at 65000 send duration_ms
            // 60000, clicks 3 and tab_switches 1.
            PbnAnalyze.event(EVENT_PAGE_SESSION,
                    "page", page,
                    "duration_ms", duration,
                    "clicks", c,
                    "tab_switches", s);
        }

        synchronized void onClick() {
            if (startTime >= 0) {
                clicks++;
            }
        }

        synchronized void onSwitch() {
            if (startTime >= 0) {
                switches++;
            }
        }

        synchronized boolean isRunning() {
            return startTime >= 0;
        }

        synchronized void clear() {
            // Stops the session without sending page_session, unlike end.
            startTime = -1;
            clicks = 0;
            switches = 0;
        }
    }
}
