/*
 * Converts java.util.Date values to and from JSON strings for Gson. FACTORY hands out a new
 * adapter only when the requested raw type is exactly Date. Reading tries three parsers in turn
 * (default locale, then US, then ISO 8601) and throws JsonSourceException only when all three
 * fail, while writing uses the US format. Both formatters belong to the instance, and the methods
 * that use them are synchronized because DateFormat is not thread-safe.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.JsonToken;
import com.google.gson.internal.bind.util.ISO8601Utils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

/**
 * Type adapter for {@link Date} values.
 */
public final class DateTypeAdapter extends TypeAdapter {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{gson, typeToken}, this, changeQuickRedirect, false,
                    "a342ea54a86a11988efb6d8ed4c01bbb");
            if (result != null) {
                return (TypeAdapter<T>) result.result;
            }
            // Exact class comparison, so a subclass of Date gets null and is left to other
            // factories.
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
        }
    };

    /**
     * Serves as the second parse attempt and as the only output format, so the written text does
     * not depend on the device locale.
     */
    private final DateFormat usDateTimeFormat;
    /**
     * Uses the JVM default locale at construction, so the same text may parse differently on
     * devices set to other locales.
     */
    private final DateFormat defaultDateTimeFormat;

    public DateTypeAdapter() {
        usDateTimeFormat = DateFormat.getDateTimeInstance(
                DateFormat.DEFAULT,
                DateFormat.DEFAULT,
                Locale.US);
        defaultDateTimeFormat = DateFormat.getDateTimeInstance(
                DateFormat.DEFAULT,
                DateFormat.DEFAULT);
    }

    /** {@inheritDoc} */
    @Override
    public void write(final JsonWriter out,
                      final Object value) throws IOException {
        if (PatchProxy.proxy(new Object[]{out, value}, this, changeQuickRedirect, false,
                "feb9b21808c7b9f3f6ded53811c361a5") != null) {
            return;
        }
        // The Object value goes through preCheckCast and is cast to Date before formatting.
        writeDate(out, (Date) ZeusTransformUtils.preCheckCast(value, Date.class, "jaldalix.plugin.cloudgame"));
    }

    /** {@inheritDoc} */
    @Override
    public Object read(final JsonReader in) throws IOException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{in}, this, changeQuickRedirect, false,
                "a80f7c1310d687125c145237f705a4e5");
        if (result != null) {
            return result.result;
        }
        return readDate(in);
    }

    public Date readDate(final JsonReader in) throws IOException {
        // Shares its PatchProxy key with read, which calls this method.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{in}, this, changeQuickRedirect, false,
                "a80f7c1310d687125c145237f705a4e5");
        if (result != null) {
            return (Date) result.result;
        }
        // A JSON null is consumed and returned as null; for other tokens nextString accepts
        // strings and numbers and throws on anything else.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        final String jsonString = in.nextString();
        return deserializeToDate(jsonString);
    }


    /**
     * Parses the string with the default-locale format, then the US format, then as ISO 8601.
     */
    private synchronized Date deserializeToDate(final String jsonString) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{jsonString}, this, changeQuickRedirect, false,
                "d4bccb352030d95960bb57a7fecf45d7");
        if (result != null) {
            return (Date) result.result;
        }
        // Each attempt swallows its ParseException and falls through, so the first format that
        // accepts the text decides the result.
        try {
            return defaultDateTimeFormat.parse(jsonString);
        } catch (final ParseException ignored) {
        }
        try {
            return usDateTimeFormat.parse(jsonString);
        } catch (final ParseException ignored) {
        }
        try {
            // ISO8601Utils.parse needs a ParsePosition, and a fresh one starting at index 0 makes
            // it parse from the beginning of the text.
            return ISO8601Utils.parse(jsonString,
                    new ParsePosition(0));
        } catch (final ParseException e) {
            // Only the ISO failure is kept as the cause; the two earlier parse exceptions are
            // discarded.
            throw new JsonSourceException(jsonString, e);
        }
    }

    /**
     * Synchronized because it shares usDateTimeFormat with deserializeToDate.
     */
    public synchronized void writeDate(final JsonWriter out,
                                       final Date value) throws IOException {
        if (PatchProxy.proxy(new Object[]{out, value}, this, changeQuickRedirect, false,
                "ed2d1add5943d363741d27038bfc7d21") != null) {
            return;
        }

        // A null Date is written as JSON null, which readDate maps back to null.
        if (value == null) {
            out.nullValue();
            return;
        }

        final String dateFormatAsString = usDateTimeFormat.format(value);

        out.value(dateFormatAsString);
    }

}
