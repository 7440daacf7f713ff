// Stand-in for Mojang's datafixerupper RecordCodecBuilder: builds a record codec from named fields and the record's constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * A part of record O that reads and writes an F: either one field (MapCodec.forGetter) or a
 * whole group of fields joined by the record's constructor (group(...).apply(instance, ...)).
 */
public abstract class RecordCodecBuilder<O, F> {
    RecordCodecBuilder() {}

    public abstract <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> fields);

    public abstract <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> fields);

    /** One field of O, read off it by getter. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>() {
            @Override public <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return codec.decode(ops, fields);
            }
            @Override public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> fields) {
                return codec.encode(getter.apply(input), ops, fields);
            }
        };
    }

    /** A codec of O as a map of its fields, in the order the builder lists them. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O input) {
                if (input == null) return DataResult.error(() -> "Null record");
                DataResult<Map<String, T>> fields = record.encode(input, ops, new LinkedHashMap<>());
                if (fields.isError()) return DataResult.error(() -> fields.error().orElse(""));
                Stream<Map.Entry<T, T>> entries = fields.result().orElseThrow().entrySet().stream()
                        .map(entry -> Map.entry(ops.createString(entry.getKey()), entry.getValue()));
                return DataResult.success(ops.createMap(entries));
            }
            @Override public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                return ops.getMapEntries(input).flatMap(stream -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    stream.forEach(entry -> fields.put(entry.getKey(), entry.getValue()));
                    return record.decode(ops, fields);
                });
            }
        };
    }

    /** Joins parts: decodes each in order, then combines their values; encodes each part in order. */
    static <O, R> RecordCodecBuilder<O, R> join(List<RecordCodecBuilder<O, ?>> parts, Function<Object[], R> combine) {
        return new RecordCodecBuilder<>() {
            @Override public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> fields) {
                Object[] values = new Object[parts.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> value = parts.get(i).decode(ops, fields);
                    // The first field that fails to decode ends decoding with its message alone,
                    // and later fields are not read; DataFixerUpper's builder goes on with the
                    // other fields and joins the messages of every failing one.
                    if (value.isError()) return DataResult.error(() -> value.error().orElse(""));
                    values[i] = value.result().orElse(null);
                }
                try {
                    return DataResult.success(combine.apply(values));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }
            @Override public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> fields) {
                for (RecordCodecBuilder<O, ?> part : parts) {
                    DataResult<Map<String, T>> result = part.encode(input, ops, fields);
                    if (result.isError()) return result;
                }
                return DataResult.success(fields);
            }
        };
    }

    /** What the create lambda receives: groups fields and hands them to the constructor. */
    public static final class Instance<O> {
        Instance() {}

        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new P1<>(t1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(t1, t2);
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new P6<>(t1, t2, t3, t4, t5, t6);
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            return new P7<>(t1, t2, t3, t4, t5, t6, t7);
        }

        /**
         * Groups stop at eight fields here; DataFixerUpper's Instance has group overloads for up
         * to sixteen, so a record with more fields does not compile against this stub.
         */
        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
            return new P8<>(t1, t2, t3, t4, t5, t6, t7, t8);
        }
    }

    /**
     * These function types are nested in this class here, while DataFixerUpper keeps Function3 and
     * its kin in com.mojang.datafixers.util, so imports of them differ.
     */
    @FunctionalInterface
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    @FunctionalInterface
    public interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    @FunctionalInterface
    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    @FunctionalInterface
    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    @FunctionalInterface
    public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    @FunctionalInterface
    public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    /** 1 grouped field of O. */
    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        P1(RecordCodecBuilder<O, T1> t1) { this.t1 = t1; }

        /**
         * The instance argument is ignored here and every P class combines its fields through
         * join; in DataFixerUpper the instance is the applicative that combines the fields'
         * results.
         */
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> constructor) {
            return join(List.of(t1), v -> constructor.apply((T1) v[0]));
        }
    }

    /** 2 grouped fields of O. */
    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { this.t1 = t1; this.t2 = t2; }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> constructor) {
            return join(List.of(t1, t2), v -> constructor.apply((T1) v[0], (T2) v[1]));
        }
    }

    /** 3 grouped fields of O. */
    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;

        P3(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) { this.t1 = t1; this.t2 = t2; this.t3 = t3; }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> constructor) {
            return join(List.of(t1, t2, t3), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    /** 4 grouped fields of O. */
    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;

        P4(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> constructor) {
            return join(List.of(t1, t2, t3, t4), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    /** 5 grouped fields of O. */
    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;

        P5(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> constructor) {
            return join(List.of(t1, t2, t3, t4, t5), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    /** 6 grouped fields of O. */
    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;

        P6(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> constructor) {
            return join(List.of(t1, t2, t3, t4, t5, t6), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    /** 7 grouped fields of O. */
    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;

        P7(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; this.t7 = t7; }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> constructor) {
            return join(List.of(t1, t2, t3, t4, t5, t6, t7), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }

    /** 8 grouped fields of O. */
    public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;

        P8(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) { this.t1 = t1; this.t2 = t2; this.t3 = t3; this.t4 = t4; this.t5 = t5; this.t6 = t6; this.t7 = t7; this.t8 = t8; }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> constructor) {
            return join(List.of(t1, t2, t3, t4, t5, t6, t7, t8), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
        }
    }
}
