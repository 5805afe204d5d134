/*
 * Times are keyed by event name plus current thread name, so register and unregister must be
 * paired on the same thread; a nested register with the same name overwrites the start time.
 * unregister adds one count and the milliseconds elapsed since the last register. printAll turns
 * the sums into averages and prints them to standard output.
 */
package kz.bravevan.agent.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Measures average duration of named events, tracked per thread.
 */
public class TTM {
    private static final Map<String, Event> events = new ConcurrentHashMap<>();

    public static void register(String eventName) {
        Event event = getEvent(eventName);
        event.startTime = System.currentTimeMillis();
    }

    public static void unregister(String eventName) {

        Event event = getEvent(eventName);
        // Without an earlier register on this thread, startTime is 0, so the whole
        // epoch-millisecond clock value is added as elapsed time.
        event.count.incrementAndGet();
        long time = System.currentTimeMillis() - event.startTime;
        event.timeSum.addAndGet(time);
    }

    public static void printAll() {
        List<Event> events = new ArrayList<>(TTM.events.values());

        for (Event e : events) {
            long count = e.count.longValue();
            // Uses integer division: runs of 30 and 50 ms give 80 / 2 = 40, and three runs
            // totalling 10 ms give 3; a zero count yields 0.
            e.avgTime = count == 0 ? 0 : e.timeSum.longValue() / count;
        }

        // Sorts ascending by average, so the slowest events print last; a name used on several
        // threads prints one line per thread.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event first, Event second) {
                if (first.avgTime < second.avgTime)
                    return -1;
                else if (first.avgTime == second.avgTime)
                    return 0;
                else
                    return 1;
            }
        });

        for (Event e : events) {
            System.out.println(e.eventName + "\t" + e.avgTime + "\t" + String.valueOf(e.count));
        }
    }

    private static Event getEvent(String eventName) {
        // For example, "sync" on thread "main" becomes key "sync-main".
        String eventKey = eventName + "-" + Thread.currentThread().getName();
        Map<String, TTM.Event> events = TTM.events;
        Event event = events.get(eventKey);
        if (event == null){
            event = new Event(eventName);
            events.put(eventKey, event);
        }
        return event;
    }

    private static class Event {
        private String eventName;
        private AtomicLong count = new AtomicLong(0);
        private long startTime;
        private AtomicLong timeSum = new AtomicLong(0);
        private long avgTime;

        private Event(String eventName){
            this.eventName = eventName;
        }
    }
}
