/*
 * One shared Observable. publish sets the changed flag first, because notifyObservers passes the
 * event on only when that flag is set.
 */
package unnamed;

import java.util.Observable;

/** The app's in-process broadcast hub: receivers publish intents, the service observes them. */
public final class EventHub extends Observable {
    public static final EventHub instance = new EventHub();

    public void publish(Object event) {
        setChanged();
        notifyObservers(event);
    }
}
