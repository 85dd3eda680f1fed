/*
 * Defines the app's repeatable action events and the once-per-install first events, all sent
 * through PbnAnalyze. An Action sends its own event on every call and then tries its first event.
 * A flag in Prefs lets each first event go out only once. saveAction and shareAction are second
 * names for the same objects, not separate events.
 */
package com.minovex.analyze;

import com.minovex.library.base.Prefs;

/**
 * The user's main actions and the one-time "first" events tied to them.
 * <p>
 * A {@link FirstEvent} goes out once in the life of the install (its flag is kept in Prefs);
 * AppUpdateListener marks them sent for users who update from a version that reported them
 * already. An {@link Action} is sent every time and fires its first event too.
 */
public final class ActionAnalytics {

    public static final FirstEvent firstOpenEvent = new FirstEvent("first_open");
    public static final FirstEvent firstColorEvent = new FirstEvent("first_color");
    public static final FirstEvent firstFinishEvent = new FirstEvent("first_finish");
    public static final FirstEvent firstShareEvent = new FirstEvent("first_share");

    /** The app coming to the foreground. */
    public static final Action foregroundEvent = new Action("app_foreground", firstOpenEvent);
    /** Saving (downloading) a finished picture. */
    public static final Action download = new Action("pic_download", null);
    /**
     * Same object as download, so both names send "pic_download" with no first event.
     */
    public static final Action saveAction = download;
    /** Sharing a finished picture. */
    public static final Action share = new Action("pic_share", firstShareEvent);
    public static final Action shareAction = share;

    private ActionAnalytics() {
    }

    public static final class FirstEvent {
        private final String name;

        FirstEvent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isSent() {
            // The flag key is "analyze_sent_" plus the name, e.g. "analyze_sent_first_share".
            return Prefs.getBoolean(key(), false);
        }

        public void setSent(boolean sent) {
            Prefs.putBoolean(key(), sent);
        }

        /** Sends the event unless it went out before; returns whether it was sent now. */
        public synchronized boolean send() {
            // Synchronized on the event, so two threads cannot both see it unsent. The flag is set
            // before the event is sent, so if the send throws the event still counts as sent.
            if (isSent()) {
                return false;
            }
            setSent(true);
            PbnAnalyze.event(name);
            return true;
        }

        private String key() {
            return "analyze_sent_" + name;
        }
    }

    public static final class Action {
        private final String name;
        private final FirstEvent first;

        Action(String name, FirstEvent first) {
            this.name = name;
            this.first = first;
        }

        public String getName() {
            return name;
        }

        public void send() {
            // The action event always goes first: the first share sends "pic_share" then
            // "first_share", and later shares send only "pic_share".
            PbnAnalyze.event(name);
            if (first != null) {
                first.send();
            }
        }

        public void report() {
            // report and track are further names for send.
            send();
        }

        public void track() {
            send();
        }
    }
}
