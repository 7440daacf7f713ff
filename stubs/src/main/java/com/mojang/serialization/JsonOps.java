// Stand-in for Mojang's datafixerupper JsonOps: DynamicOps over gson's JsonElement tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Stream<Map.Entry<JsonElement, JsonElement>> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(entry -> object.add(entry.getKey().getAsString(), entry.getValue()));
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber())
            return DataResult.success(input.getAsNumber());
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean())
            return DataResult.success(input.getAsBoolean() ? 1 : 0);
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // A number primitive fails here, whereas DFU's JsonOps also reads it as its text.
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isString())
            return DataResult.success(input.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean())
            return DataResult.success(input.getAsBoolean());
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber())
            return DataResult.success(input.getAsNumber().intValue() != 0);
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input != null && input.isJsonArray()) {
            List<JsonElement> values = new ArrayList<>();
            input.getAsJsonArray().forEach(values::add);
            return DataResult.success(values.stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Map.Entry<String, JsonElement>>> getMapEntries(JsonElement input) {
        if (input != null && input.isJsonObject())
            return DataResult.success(new ArrayList<>(input.getAsJsonObject().entrySet()).stream());
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() { return "JSON"; }
}
