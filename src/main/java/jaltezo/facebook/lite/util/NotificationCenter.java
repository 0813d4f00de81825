package jaltezo.facebook.lite.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-process notifications: observers register for an id and receive each post of that id. Each
 * requester takes a guid (generateClassGuid) and passes it in the posted arguments, so observers
 * can tell their own replies apart.
 */
public class NotificationCenter {
    public static final int albumsDidLoaded = 1;

    private static final NotificationCenter instance = new NotificationCenter();

    private final HashMap<Integer, ArrayList<NotificationCenterDelegate>> observers = new HashMap<>();
    /**
     * Guids start at 1, so 0 is never handed out.
     */
    private int lastClassGuid = 0;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads never receive the same guid.
     */
    public synchronized int generateClassGuid() {
        return ++lastClassGuid;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<>());
        }
        // An observer is registered at most once per id, so repeated adds never cause repeated
        // deliveries.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            // Removing an observer that was never added, or from an unknown id, does nothing.
            list.remove(observer);
        }
    }

    /** Calls every observer of id on the calling thread. */
    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> list;
        synchronized (this) {
            // The list is copied under the lock and walked outside it. An observer may add or
            // remove observers during delivery; the change takes effect from the next post, and no
            // callback runs while the lock is held.
            list = observers.containsKey(id) ? new ArrayList<>(observers.get(id)) : new ArrayList<NotificationCenterDelegate>();
        }
        for (NotificationCenterDelegate observer : list) {
            observer.didReceivedNotification(id, args);
        }
    }
}
