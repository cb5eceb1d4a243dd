// Stand-in for the Android architecture LiveData observer, as the host relocates it under this package.
package jaldalix.android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
