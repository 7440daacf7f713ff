// Stand-in for Mojang's datafixerupper DataResult: either a result or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }

    /**
     * The message is built at once here, whereas DFU keeps the supplier and builds the message
     * only when it is read.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(result) : Optional.empty(); }

    /** The error message, if this is an error. */
    public Optional<String> error() { return Optional.ofNullable(error); }

    public boolean isError() { return error != null; }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error == null ? success(function.apply(result)) : new DataResult<>(null, error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return error == null ? function.apply(result) : new DataResult<>(null, error);
    }

    /** The result; on an error, hands the message to onError and returns null. */
    public R resultOrPartial(Consumer<String> onError) {
        // Returns the value itself or null, whereas DFU returns an Optional that holds any partial
        // result.
        if (error != null) {
            onError.accept(error);
            return null;
        }
        return result;
    }

    /**
     * The result; on an error, hands the message to onError (which may throw) and then throws
     * IllegalStateException. There is no partial result here, so allowPartial changes nothing.
     */
    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error != null) {
            onError.accept(error);
            throw new IllegalStateException(error);
        }
        return result;
    }

    @Override
    public String toString() { return error == null ? "DataResult.success[" + result + "]" : "DataResult.error[" + error + "]"; }
}
