/*
 * A LiveData whose set delivers at once on the main thread and posts from other threads. Posted
 * values arrive later, and several posts made before delivery leave only the last one.
 */
package unnamed;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/** A value that observers follow; set works from any thread, post always hands over to the main thread. */
public final class CallbackList<T> extends MutableLiveData<T> {
    public void set(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }

    public void post(T value) {
        postValue(value);
    }

    /**
     * Returns the value last delivered, which can lag behind a post still pending.
     */
    public T peek() {
        return getValue();
    }
}
