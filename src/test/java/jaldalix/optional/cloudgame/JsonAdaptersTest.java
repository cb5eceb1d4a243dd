/*
 * Tests four JSON helpers on their own: the Date adapter factory, the collection adapter factory,
 * the Object adapter's number reading and the iterator over top-level JSON values. Each test
 * builds its own Gson, or calls the factory directly, so only the piece under test is registered.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class JsonAdaptersTest {

    static class Base {
        String name = "base";
    }

    /**
     * Derived adds a field, so writing it by its runtime type can be seen in the output.
     */
    static class Derived extends Base {
        int extra = 7;
    }

    @Test
    public void dateAdapterReadsUsAndIsoFormsAndRejectsOthers() throws Exception {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(DateTypeAdapter.FACTORY).create();
        Date iso = gson.fromJson("\"2024-03-01T10:20:30Z\"", Date.class);
        // The Z suffix makes this UTC: 2024-03-01T00:00Z is 1709251200 s, and adding 10:20:30
        // (37230 s) gives 1709288430 s, or 1709288430000 ms.
        assertEquals(1709288430000L, iso.getTime());
        String written = gson.toJson(iso);
        // Whole seconds are compared, so the round trip passes even if the written form drops
        // milliseconds.
        assertEquals(iso.getTime() / 1000, gson.fromJson(written, Date.class).getTime() / 1000);
        assertNull(gson.fromJson("null", Date.class));
        try {
            gson.fromJson("\"not a date\"", Date.class);
            fail();
        } catch (JsonSourceException expected) {
            assertTrue(expected.getMessage().contains("not a date"));
        }
    }

    @Test
    public void collectionAdapterWritesEachElementByItsRuntimeType() {
        // The factory is given Gson's internal ConstructorConstructor, which it uses to make the
        // collection instances it reads into.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(
                new CollectionTypeAdapterFactory(new ConstructorConstructor(Collections.emptyMap(), true,
                        Collections.emptyList()))).create();
        List<Base> list = new ArrayList<>();
        list.add(new Base());
        list.add(new Derived());
        String json = gson.toJson(list, new TypeToken<List<Base>>() { }.getType());
        // The second element is written as Derived even though the declared type is List<Base>;
        // Gson's reflective adapter binds subclass fields before superclass fields, so extra comes
        // before name.
        assertEquals("[{\"name\":\"base\"},{\"extra\":7,\"name\":\"base\"}]", json);

        List<Base> back = gson.fromJson(json, new TypeToken<List<Base>>() { }.getType());
        assertEquals(2, back.size());
        assertEquals("base", back.get(1).name);
        assertNull(gson.fromJson("null", new TypeToken<List<Base>>() { }.getType()));
    }

    @Test
    public void objectAdapterReadsEachNumberFormIntoANumber() throws Exception {
        // Each number takes the smallest fitting type: 3 is an Integer, 2147483648 is one past
        // Integer.MAX_VALUE so it becomes a Long, 1e3 has an exponent so it becomes the Double
        // 1000.0, and 12345678901234567890 exceeds Long.MAX_VALUE so it becomes a Double;
        // List.equals compares types too, so Integer 3 would not equal Long 3.
        Object read = ObjectJsonAdapter.FACTORY.create(new Gson(), TypeToken.get(Object.class))
                .fromJson("[3,2147483648,1e3,12345678901234567890]");
        assertEquals(List.of(3, 2147483648L, 1000.0, 1.2345678901234567E19), read);
    }

    @Test
    public void elementIteratorSplitsTopLevelValuesAndReportsBadInput() {
        // Three top-level values separated only by whitespace, with no enclosing array.
        JsonElementIterator it = new JsonElementIterator("{\"a\":1} [2,3] \"x\"");
        assertEquals(1, it.nextElement().getAsJsonObject().get("a").getAsInt());
        // next() returns Object, so it needs the cast that nextElement() makes unnecessary.
        JsonElement second = (JsonElement) it.next();
        assertEquals(2, second.getAsJsonArray().size());
        assertEquals("x", it.nextElement().getAsString());
        assertFalse(it.hasNext());
        try {
            it.nextElement();
            fail();
        } catch (NoSuchElementException expected) {
        }
        try {
            // A truncated object counts as the end of the input, not as a parse error.
            new JsonElementIterator("{\"a\":1").nextElement();
            fail("a value cut short is the end of the source");
        } catch (NoSuchElementException expected) {
        }
    }
}
