// Stand-in for the Android architecture LiveData, as the host relocates it under this package:
// observers registered forever get the current value at once and each later one on the main
// thread; onActive/onInactive follow the first observer added and the last one removed.
package jaldalix.android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final List<Observer<? super T>> observers = new ArrayList<>();
    private Object data = NOT_SET;

    public void observeForever(Observer<? super T> observer) {
        boolean first;
        synchronized (observers) {
            if (observers.contains(observer)) {
                return;
            }
            first = observers.isEmpty();
            observers.add(observer);
        }
        if (first) {
            onActive();
        }
        Object current = data;
        if (current != NOT_SET) {
            dispatch(observer, current);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        boolean last;
        synchronized (observers) {
            last = observers.remove(observer) && observers.isEmpty();
        }
        if (last) {
            onInactive();
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        Object current = data;
        return current == NOT_SET ? null : (T) current;
    }

    public boolean hasObservers() {
        synchronized (observers) {
            return !observers.isEmpty();
        }
    }

    /**
     * Each post is delivered here, whereas LiveData delivers only the last value of posts still
     * pending.
     */
    protected void postValue(T value) {
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    /**
     * There is no thread check here, unlike LiveData, which throws IllegalStateException when
     * setValue is called off the main thread.
     */
    protected void setValue(T value) {
        data = value;
        List<Observer<? super T>> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (Observer<? super T> observer : copy) {
            dispatch(observer, value);
        }
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Observer<? super T> observer, Object value) {
        observer.onChanged((T) value);
    }
}
