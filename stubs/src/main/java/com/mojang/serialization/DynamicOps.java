// Stand-in for Mojang's datafixerupper DynamicOps: builds and reads one tree format's values (numbers, strings, booleans, lists, maps).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    /** A map from the given keys (made with createString) to values, in the stream's order. */
    T createMap(Stream<Map.Entry<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value, keys as created by createString. */
    DataResult<Stream<Map.Entry<String, T>>> getMapEntries(T input);
}
