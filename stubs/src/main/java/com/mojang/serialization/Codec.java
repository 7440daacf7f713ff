// Stand-in for Mojang's datafixerupper Codec: encodes a value into a DynamicOps tree and parses it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return input == null ? DataResult.error(() -> "Null string") : DataResult.success(ops.createString(input));
        }
        @Override public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        @Override public String toString() { return "String"; }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return input == null ? DataResult.error(() -> "Null boolean") : DataResult.success(ops.createBoolean(input));
        }
        @Override public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
        @Override public String toString() { return "Bool"; }
    };

    Codec<Integer> INT = Codecs.number("Int", Number::intValue);
    Codec<Long> LONG = Codecs.number("Long", Number::longValue);
    Codec<Float> FLOAT = Codecs.number("Float", Number::floatValue);
    Codec<Double> DOUBLE = Codecs.number("Double", Number::doubleValue);

    /** A list of this codec's values, as the format's list. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                if (input == null) return DataResult.error(() -> "Null list");
                List<T> values = new ArrayList<>(input.size());
                for (A value : input) {
                    DataResult<T> encoded = element.encodeStart(ops, value);
                    if (encoded.isError()) return DataResult.error(() -> encoded.error().orElse(""));
                    values.add(encoded.result().orElse(ops.empty()));
                }
                return DataResult.success(ops.createList(values.stream()));
            }
            @Override public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                DataResult<Stream<T>> stream = ops.getStream(input);
                if (stream.isError()) return DataResult.error(() -> stream.error().orElse(""));
                List<A> values = new ArrayList<>();
                for (T value : stream.result().orElseThrow().toList()) {
                    DataResult<A> parsed = element.parse(ops, value);
                    // Stops at the first element that fails and keeps only that message, whereas
                    // DFU's list codec goes on, joins the errors and keeps a partial list.
                    if (parsed.isError()) return DataResult.error(() -> parsed.error().orElse(""));
                    values.add(parsed.result().orElse(null));
                }
                return DataResult.success(List.copyOf(values));
            }
            @Override public String toString() { return "List[" + element + "]"; }
        };
    }

    /** The same tree, read and written through a pair of conversions. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
    }

    /** Like xmap, but the conversion read from the tree may fail. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return base.encodeStart(ops, from.apply(input));
            }
            @Override public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(value -> {
                    DataResult<? extends S> converted;
                    // A RuntimeException from the conversion becomes an error result here, whereas
                    // DFU lets it propagate.
                    try {
                        converted = to.apply(value);
                    } catch (RuntimeException e) {
                        return DataResult.error(e::getMessage);
                    }
                    return converted.map(s -> (S) s);
                });
            }
            @Override public String toString() { return base.toString(); }
        };
    }

    /** A required field of a record, named name. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this, Optional.empty(), false);
    }

    /** A field that may be absent: absent reads as an empty Optional, and an empty Optional is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<Optional<A>> optional = new Codec<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Optional<A> input) {
                return Codec.this.encodeStart(ops, input.orElseThrow());
            }
            @Override public <T> DataResult<Optional<A>> parse(DynamicOps<T> ops, T input) {
                return Codec.this.parse(ops, input).map(Optional::ofNullable);
            }
        };
        return MapCodec.field(name, optional, Optional.of(Optional.empty()), true);
    }

    /** A field that may be absent: absent reads as defaultValue. The value is always written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // DFU leaves out a value equal to defaultValue when writing.
        return MapCodec.field(name, this, Optional.of(Objects.requireNonNull(defaultValue)), false);
    }

    /** Helpers of the built-in codecs. */
    final class Codecs {
        private Codecs() {}

        static <N extends Number> Codec<N> number(String name, Function<Number, N> convert) {
            return new Codec<>() {
                @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) {
                    return input == null ? DataResult.error(() -> "Null " + name) : DataResult.success(ops.createNumeric(input));
                }
                @Override public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                    return ops.getNumberValue(input).map(convert);
                }
                @Override public String toString() { return name; }
            };
        }
    }
}
