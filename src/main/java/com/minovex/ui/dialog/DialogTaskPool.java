/*
 * Singleton that either shows a dialog task at once or files it in a priority-ordered list guarded
 * by the list's own monitor. addTask decides by the liveness of the context or manager it is
 * given. addPendingTask and the one-argument forms always queue at LOW, while the four-argument
 * enqueue goes through addTask. showPendingDialogs takes one entry from the front per call, and
 * liveness is judged through BaseDialog.findActivity.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of dialogs waiting for a screen that can show them. A task given with a live context, or
 * with no context but a live fragment manager, is shown at once; the others wait until
 * showPendingDialogs, which shows the waiting task of the highest priority (the oldest among
 * equals) and keeps the rest for later calls, so the user never gets several dialogs stacked at
 * once.
 */
public class DialogTaskPool {
    private static final DialogTaskPool INSTANCE = new DialogTaskPool();
    private final List<Entry> pending = new ArrayList<>();

    public enum Priority {
        LOW, HIGH
    }

    /**
     * Shows one dialog with the context and fragment manager it is given (either may be null).
     */
    public interface Task {
        void show(Context context, FragmentManager manager);
    }

    public interface DialogTask extends Task {
    }

    public static DialogTaskPool getInstance() {
        return INSTANCE;
    }

    public void addTask(Task task) {
        addPendingTask(task);
    }

    public void addTask(Task task, Priority priority, Context context, FragmentManager manager) {
        // Example: a null context with a live manager shows at once, with a null context. A
        // finishing activity queues the task even if its manager is still alive.
        if (isAlive(context) || (context == null && manager != null && !manager.isDestroyed())) {
            // A FragmentActivity context supplies its own fragment manager when none was given.
            if (manager == null && context instanceof FragmentActivity) {
                manager = ((FragmentActivity) context).getSupportFragmentManager();
            }
            task.show(context, manager);
        } else {
            add(task, priority);
        }
    }

    public void enqueue(DialogTask task) {
        addPendingTask(task);
    }

    public void enqueue(DialogTask task, Priority priority, Context context, FragmentManager manager) {
        addTask(task, priority, context, manager);
    }

    public void addPendingTask(Task task) {
        add(task, Priority.LOW);
    }

    /**
     * Shows the first waiting task; nothing happens while the context cannot show dialogs.
     */
    public void showPendingDialogs(Context context, FragmentManager manager) {
        Entry next;
        synchronized (pending) {
            // This needs a live context even when a manager is given. The manager is passed on as
            // it is, null included.
            if (pending.isEmpty() || !isAlive(context)) {
                return;
            }
            // Index 0 holds the oldest entry of the highest priority because add keeps that order.
            // The task is shown outside the lock, so the lock covers only the list change.
            next = pending.remove(0);
        }
        next.task.show(context, manager);
    }

    private void add(Task task, Priority priority) {
        // A null task is dropped without being queued.
        if (task == null) {
            return;
        }
        synchronized (pending) {
            int index = pending.size();
            // After every entry of the same or a higher priority.
            for (int i = 0; i < pending.size(); i++) {
                // Example: with [HIGH a, LOW b], adding HIGH c stops at b and gives [a, c, b];
                // adding LOW d finds no lower entry and goes to the end.
                if (pending.get(i).priority.ordinal() < priority.ordinal()) {
                    index = i;
                    break;
                }
            }
            pending.add(index, new Entry(task, priority));
        }
    }

    private static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        // An application or other non-activity context yields null and so counts as not alive.
        Activity activity = BaseDialog.findActivity(context);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static class Entry {
        final Task task;
        final Priority priority;

        Entry(Task task, Priority priority) {
            this.task = task;
            this.priority = priority;
        }
    }
}
