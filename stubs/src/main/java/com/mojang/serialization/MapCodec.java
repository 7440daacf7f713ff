// Stand-in for Mojang's datafixerupper MapCodec: one named field of a record, read from and written into a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Reads this field from the record's fields (keyed by name). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields);

    /** Writes this field of the value into the record's fields. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields);

    /** This field, read off a whole record O by getter. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec, Optional<A> defaultValue, boolean skipEmptyOptional) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) {
                    return defaultValue.map(DataResult::success)
                            .orElseGet(() -> DataResult.error(() -> "No key " + name + " in " + fields.keySet()));
                }
                DataResult<A> parsed = codec.parse(ops, value);
                return parsed.isError()
                        ? DataResult.error(() -> name + ": " + parsed.error().orElse(""))
                        : parsed;
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields) {
                if (skipEmptyOptional && input instanceof Optional<?> optional && optional.isEmpty()) {
                    return DataResult.success(fields);
                }
                if (input == null) return DataResult.error(() -> "Null value for " + name);
                DataResult<T> encoded = codec.encodeStart(ops, input);
                if (encoded.isError()) return DataResult.error(() -> name + ": " + encoded.error().orElse(""));
                fields.put(name, encoded.result().orElse(ops.empty()));
                return DataResult.success(fields);
            }

            @Override
            public String toString() { return "Field[" + name + ": " + codec + "]"; }
        };
    }
}
