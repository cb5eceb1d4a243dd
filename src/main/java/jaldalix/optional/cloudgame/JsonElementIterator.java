/*
 * Reads a source holding several JSON values back to back and hands them out one JsonElement at a
 * time, parsing each only when asked. hasNext peeks the shared JsonReader without consuming
 * anything. nextElement checks hasNext before parsing the next complete value from the same
 * reader, so the reader's position is the only state carried between calls. Running past the last
 * value gives NoSuchElementException.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.internal.Streams;
import com.google.gson.JsonParseException;
import com.google.gson.JsonIOException;
import com.google.gson.stream.MalformedJsonException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 从包含多段Json的source中逐个惰性解析出JsonElement，不会一次性加载全部数据到一个String对象里。
 * 调用方式使用如下：
 * JsonElementIterator sitr = new JsonElementIterator(new InputStreamReader(stream));
 * while (sitr.hasNext()) {
 * JsonElement elem = sitr.nextElement();
 * System.out.println(elem.toString());
 * }
 */
public final class JsonElementIterator implements Iterator {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final JsonReader jsonReader;
    /**
     * Monitor that hasNext holds while peeking the reader.
     */
    private final Object lock;

    public JsonElementIterator(String multiJsonSource) {
        this(new StringReader(multiJsonSource));
    }

    public JsonElementIterator(Reader multiJsonSource) {
        this.jsonReader = new JsonReader(multiJsonSource);
        // Lenient mode lets the reader accept more than one top-level value. A source like
        // {"a":1}{"b":2} therefore yields two elements before hasNext turns false.
        this.jsonReader.setLenient(true);
        this.lock = new Object();
    }

    @Override
    public Object next() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "6ae36b74b16389864a967e7a1725e5a4");
        if (result != null) {
            return result.result;
        }
        return nextElement();
    }

    public JsonElement nextElement() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "6ae36b74b16389864a967e7a1725e5a4");
        if (result != null) {
            return (JsonElement) result.result;
        }
        if (hasNext()) {
            try {
                // Consumes exactly one complete value. Deeply nested or very large input that
                // exhausts the stack or heap is rethrown as JsonParseException.
                return Streams.parse(jsonReader);
            } catch (StackOverflowError e) {
                throw new JsonParseException("Failed parsing JSON source to Json", e);
            } catch (OutOfMemoryError e) {
                throw new JsonParseException("Failed parsing JSON source to Json", e);
            } catch (JsonParseException e) {
                Throwable cause = e.getCause();
                RuntimeException thrown = e;
                // A value cut off by the end of input is reported as NoSuchElementException, e.g.
                // a source ending in {"a": after earlier complete values. Any other parse failure
                // is rethrown unchanged.
                if (ZeusTransformUtils.instanceOf(cause, EOFException.class)) {
                    thrown = new NoSuchElementException();
                }
                throw thrown;
            }
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public boolean hasNext() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "005c521cd778a0adba5a09c064adb5e3");
        if (result != null) {
            return (Boolean) result.result;
        }
        synchronized (this.lock) {
            try {
                // peek only looks at the next token, so repeated hasNext calls do not advance the
                // stream.
                if (this.jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    return true;
                }
                return false;
            } catch (MalformedJsonException e) {
                throw new JsonSourceException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
        }
    }

    @Override
    public void remove() {
        // Removal is not supported; the exception is thrown only when no patch handles the call.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "5f9c3d96a5e663de705cf73567ef8858") == null) {
            throw new UnsupportedOperationException();
        }
    }
}
