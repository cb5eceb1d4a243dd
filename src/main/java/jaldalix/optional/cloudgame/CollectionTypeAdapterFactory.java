/*
 * A Gson TypeAdapterFactory that writes any Collection type as a JSON array and reads one back
 * element by element. create resolves the element type and its adapter from the Gson instance,
 * obtains an ObjectConstructor for the concrete collection type, and hands all three to
 * CollectionTypeAdapter. That adapter reads by constructing an empty collection and adding each
 * decoded element in order, and writes by iterating and delegating each element to the element
 * adapter. Values pass through ZeusTransformUtils with the jaldalix.plugin.cloudgame label before
 * use, and every method first lets PatchProxy return a substitute result.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.JsonToken;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.$Gson$Types;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Supplies the instance factory for each requested collection type; it is fixed at
     * construction and shared by every adapter this factory creates.
     */
    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{gson, typeToken}, this, changeQuickRedirect,
                false, "a88092aca1ad160de8c3f566e8ccf250");
        if (proxyResult != null) {
            return (TypeAdapter) proxyResult.result;
        }
        Type type = typeToken.getType();

        Class<? super T> rawType = typeToken.getRawType();
        // Non-collection types get null so Gson moves on to its other factories; for List<String>
        // the raw type List passes this check.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        // For List<String> this resolves to String, and for a raw List it resolves to Object.
        Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
        // Looked up through the same Gson instance, so element handling follows whatever adapters
        // that instance has registered.
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

        @SuppressWarnings({"unchecked", "rawtypes"}) // create() doesn't define a type parameter
                TypeAdapter<T> result = new CollectionTypeAdapter(gson, elementType, elementTypeAdapter, constructor);
        return result;
    }

    /**
     * Extends the raw TypeAdapter, so Gson calls read and write with Object, and those delegate to
     * the typed readCollection and writeCollection.
     */
    public static final class CollectionTypeAdapter<E> extends TypeAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Holds the caller's element adapter wrapped in TypeAdapterRuntimeTypeWrapper together
         * with the element type.
         */
        private final TypeAdapter<E> elementTypeAdapter;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        public CollectionTypeAdapter(Gson context, Type elementType,
                                     TypeAdapter<E> elementTypeAdapter,
                                     ObjectConstructor<? extends Collection<E>> constructor) {
            super();
            // The element type and the constructor pass through wrapperContextForParams under the
            // plugin label before they are stored, while the element adapter is passed on without
            // that step.
            Type wrappedElementType = (Type) ZeusTransformUtils.wrapperContextForParams(elementType,
                    Type.class, "jaldalix.plugin.cloudgame");
            ObjectConstructor wrappedConstructor = (ObjectConstructor) ZeusTransformUtils.wrapperContextForParams(constructor,
                    ObjectConstructor.class, "jaldalix.plugin.cloudgame");
            this.elementTypeAdapter =
                    new TypeAdapterRuntimeTypeWrapper<E>(context, elementTypeAdapter, wrappedElementType);
            this.constructor = wrappedConstructor;
        }

        public Collection<E> readCollection(JsonReader in) throws IOException {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{in}, this, changeQuickRedirect, false,
                    "823daa13d21255c7f5f03333dcafea28");
            if (result != null) {
                return (Collection) result.result;
            }
            // A JSON null is consumed and maps to a null collection, not an empty one.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Obtained from the stored ObjectConstructor and passed through preCheckCast before
            // the cast to Collection.
            Collection<E> collection = (Collection<E>) ZeusTransformUtils.preCheckCast(constructor.construct(),
                    Collection.class, "jaldalix.plugin.cloudgame");

            in.beginArray();
            // Elements are added in array order, so for the array [1,2] the collection receives 1
            // and then 2.
            while (in.hasNext()) {
                E instance = elementTypeAdapter.read(in);
                collection.add(instance);
            }
            // Consumes the closing bracket, leaving the reader positioned after the array for the
            // caller.
            in.endArray();
            return collection;
        }

        public void writeCollection(JsonWriter out, Collection<E> collection) throws IOException {
            if (PatchProxy.proxy(new Object[]{out, collection}, this, changeQuickRedirect, false,
                    "fa9fe3b3b1cffaffee1f92152c58403f") != null) {
                return;
            }
            Collection wrappedCollection = (Collection) ZeusTransformUtils.wrapperContextForParams(collection,
                    Collection.class, "jaldalix.plugin.cloudgame");
            // A null collection is written as JSON null, which readCollection turns back into
            // null.
            if (wrappedCollection == null) {
                out.nullValue();
                return;
            }

            out.beginArray();
            for (Object element : wrappedCollection) {
                // Each element is cast unchecked to E and written by the wrapped element adapter;
                // an empty collection produces [].
                elementTypeAdapter.write(out, (E)element);
            }
            out.endArray();
        }

        @Override
        public void write(JsonWriter jsonWriter, Object value) throws IOException {
            if (PatchProxy.proxy(new Object[]{jsonWriter, value}, this, changeQuickRedirect, false,
                    "97ae7b08c4e7d43198b5f129e01f13be") != null) {
                return;
            }
            // The Object value is passed through preCheckCast, cast to Collection and written by
            // writeCollection.
            writeCollection(jsonWriter, (Collection) ZeusTransformUtils.preCheckCast(value, Collection.class,
                    "jaldalix.plugin.cloudgame"));
        }

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            // Uses the same PatchProxy key as readCollection, which it then calls, so both proxy
            // checks run on a normal read.
            PatchProxyResult result = PatchProxy.proxy(new Object[]{jsonReader}, this, changeQuickRedirect, false,
                    "823daa13d21255c7f5f03333dcafea28");
            if (result != null) {
                return result.result;
            }
            return readCollection(jsonReader);
        }
    }
}
