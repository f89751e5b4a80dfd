// Host stand-in for DataFixerUpper's DynamicOps: written from the mod's callers, not the real library.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** A serialized format (the stand-in has one: NbtOps). Maps are read and built as name-to-value maps. */
public interface DynamicOps<T> {
    T createByte(byte value);

    T createInt(int value);

    T createLong(long value);

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> values);

    T createIntList(IntStream values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<IntStream> getIntStream(T input);

    DataResult<Map<String, T>> getMapValues(T input);
}
