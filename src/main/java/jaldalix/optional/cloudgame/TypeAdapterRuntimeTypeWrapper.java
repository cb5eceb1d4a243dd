/*
 * The choice is made for each value, so elements of one collection can be written with different
 * adapters, while the declared type's adapter stays in use for everything read.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes each element with the adapter of its runtime type where that is more specific than the
 * declared one, so a subclass element keeps its own fields. Reads use the declared adapter.
 */
final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson context, TypeAdapter<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = delegate;
        // Only Object, a type variable or a plain class can widen; a parameterized type such as
        // List<String> keeps its adapter.
        boolean open = type == Object.class || type instanceof TypeVariable || type instanceof Class;
        // A null value, or one whose class equals the declared type, keeps the declared adapter.
        if (value != null && open && value.getClass() != type) {
            TypeAdapter<T> runtime = (TypeAdapter<T>) context.getAdapter(TypeToken.get(value.getClass()));
            // A custom adapter for the declared type beats a merely reflective one for the
            // subclass; otherwise the runtime adapter wins. With declared Animal and a Dog value,
            // both reflective, Dog's adapter is used and Dog's fields are written.
            if (!(runtime instanceof ReflectiveTypeAdapterFactory.Adapter)
                    || delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
                chosen = runtime;
            }
        }
        chosen.write(out, value);
    }
}
