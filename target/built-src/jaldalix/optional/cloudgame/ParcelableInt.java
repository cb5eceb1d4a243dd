package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Immutable int wrapper for passing a single value through a Parcel.
 */
public class ParcelableInt implements Parcelable {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final Creator<ParcelableInt> CREATOR = new Creator<ParcelableInt>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public ParcelableInt createFromParcel(Parcel source) {
            // A non-null patch result replaces the value rebuilt from the Parcel.
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false, "c18e60b440c871a9d0fada1510f3ca86");
            return proxy != null ? (ParcelableInt) proxy.result : parse(source);
        }

        public ParcelableInt parse(Parcel source) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false, "c18e60b440c871a9d0fada1510f3ca86");
            return proxy != null ? (ParcelableInt) proxy.result : new ParcelableInt(source);
        }

        @Override
        public ParcelableInt[] newArray(int size) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{size}, this, changeQuickRedirect, false, "efdc1b6c6f610c42b8aa09a98c496060");
            return proxy != null ? (ParcelableInt[]) proxy.result : createArray(size);
        }

        public ParcelableInt[] createArray(int size) {
            return new ParcelableInt[size];
        }
    };
    private final int value;

    public ParcelableInt(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If the patch handles the write, nothing is written here, yet the reader still expects
        // one int.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, "4c4d3e59c08b7498fde8358c7a438926");
        if (proxy != null) {
            return;
        }
        dest.writeInt(this.value);
    }

    /**
     * Reads back the single int written by writeToParcel, so the Parcel must be positioned at it.
     */
    public ParcelableInt(Parcel in) {
        this.value = in.readInt();
    }

}
