/*
 * Gson TypeAdapter for values declared as Object, offered to Gson through FACTORY. Reading walks
 * the JSON recursively into lists, maps, strings, booleans, nulls and numbers as Integer, Long or
 * Double. Writing writes null as JSON null and otherwise uses the adapter for the value's runtime
 * class, taken from the Gson that created this adapter.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectJsonAdapter extends TypeAdapter<Object> {
    /**
     * Matches only when the requested raw type is exactly Object; returning null for any other
     * type lets Gson try its next factory.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == Object.class) {
                // Each match builds a new adapter that holds the Gson passed in, so write uses
                // that instance's adapters.
                return (TypeAdapter<T>) new ObjectJsonAdapter(gson);
            }
            return null;
        }
    };
    private final Gson gson;

    private ObjectJsonAdapter(Gson gson) {
        this.gson = gson;
    }

    /**
     * Recurses once per nested array or object, so stack depth grows with the nesting depth of the
     * input.
     */
    public Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(read(reader));
                }
                reader.endArray();
                return list;

            case BEGIN_OBJECT:
                // LinkedTreeMap keeps keys in the order they appear; a repeated name overwrites
                // the earlier value, so the last one wins.
                Map<String, Object> map = new LinkedTreeMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    map.put(reader.nextName(), read(reader));
                }
                reader.endObject();
                return map;

            case STRING:
                return reader.nextString();

            case NUMBER:
                // Whole numbers become Integer, or Long once beyond int range, so "3" reads as 3,
                // not 3.0, and "2147483648" reads as a Long. Any value containing "." becomes a
                // Double, and so does one in exponent form or beyond long range.
                String value = reader.nextString();
                if (value.contains(".")) {
                    return Double.valueOf(value);
                } else {
                    try {
                        return Integer.valueOf(value);
                    } catch (Exception notAnInt) {
                        try {
                            return Long.valueOf(value);
                        } catch (NumberFormatException notALong) {
                            return Double.valueOf(value);
                        }
                    }
                }
            // The NUMBER case needs no break, since each of its branches returns or throws.
            case BOOLEAN:
                return reader.nextBoolean();

            case NULL:
                reader.nextNull();
                return null;

            default:
                // Reached when the reader sits on END_ARRAY, END_OBJECT, NAME or END_DOCUMENT,
                // none of which can start a value.
                throw new IllegalStateException();
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        //noinspection unchecked
        TypeAdapter<Object> typeAdapter =  (TypeAdapter<Object>) gson.getAdapter(value.getClass());
        // When the adapter found for the runtime class is Gson's ObjectTypeAdapter, an empty
        // object {} is written instead of delegating.
        if (ZeusTransformUtils.instanceOf(typeAdapter, ObjectTypeAdapter.class)) {
            out.beginObject();
            out.endObject();
            return;
        }
        typeAdapter.write(out, value);
    }
}
