/*
 * Turns a custom style into a share code and reads such a code back into a Preview that says,
 * action by action, whether this game can play it. encode writes the style's name, its actions and
 * the version of every loaded mod that owns one of them. preview reverses that: it checks the name
 * and actions with the same rules CustomStyleSpec uses, then asks info about each action. A
 * Preview crosses the network through write and read, which must keep the same field order.
 * Nothing is kept between calls, and every mod lookup goes to the mod list at the time of the
 * call.
 */
package dev.velsario.customstyle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mods.flammpfeil.slashblade.registry.ComboStateRegistry;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

/**
 * Share codes of custom styles and what an imported code needs. A code is "BTS1:" and the
 * URL-safe Base64 of {name, actions, mods}, where mods names the version of each mod whose
 * actions the style uses, as the exporting game had it.
 */
public final class CustomStyleDependencyResolver {
    /**
     * Also serves as the version tag. A code that starts with another "BTS<digits>:" is reported
     * as UNSUPPORTED_VERSION rather than MALFORMED.
     */
    private static final String PREFIX = "BTS1:";

    private CustomStyleDependencyResolver() {
    }

    /** How far a code could be read; only OK gives a style. */
    public enum FormatStatus { OK, MALFORMED, UNSUPPORTED_VERSION, INVALID_NAME, INVALID_ACTIONS }

    /** What this game has of one action. Only AVAILABLE and VERSION_DIFFERS can be played. */
    public enum Status { AVAILABLE, VERSION_DIFFERS, MISSING_MOD, UNKNOWN_ACTION }

    /** provider is the mod's display name, empty when the mod isn't loaded. */
    public record Info(ResourceLocation action, String provider, String modId, String installedVersion,
                       String requiredVersion, Status status) {
    }

    /**
     * As this class builds it, style is null exactly when formatStatus isn't OK. failed is the
     * only path without a style, and preview gives OK otherwise.
     */
    public record Preview(CustomStyleSpec style, FormatStatus formatStatus, List<Info> actions,
                          List<String> missingDeclaredMods) {
        /**
         * A version difference alone doesn't block an import. A failed Preview has no actions, so
         * allMatch would be true for it; that is why style is checked first.
         */
        public boolean allowed() {
            return style != null && actions.stream()
                    .allMatch(info -> info.status() == Status.AVAILABLE || info.status() == Status.VERSION_DIFFERS);
        }

        /**
         * The field order here is the wire format. read must take the same fields in the same
         * order, so a field added to one belongs at the same place in the other. A boolean flag
         * comes before the style because the style may be null.
         */
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(style != null);
            if (style != null) {
                buf.m_130070_(style.name());
                buf.m_130130_(style.actions().size());
                style.actions().forEach(buf::m_130085_);
            }
            buf.m_130068_(formatStatus);
            buf.m_130130_(actions.size());
            for (Info info : actions) {
                buf.m_130085_(info.action());
                buf.m_130070_(info.provider());
                buf.m_130070_(info.modId());
                buf.m_130070_(info.installedVersion());
                buf.m_130070_(info.requiredVersion());
                buf.m_130068_(info.status());
            }
            buf.m_130130_(missingDeclaredMods.size());
            missingDeclaredMods.forEach(buf::m_130070_);
        }

        /**
         * Each count is read first and the loop counts down from it, so a count of zero gives an
         * empty list. The style goes through CustomStyleSpec's constructor, which copies the
         * action list, but the name isn't checked again here.
         */
        public static Preview read(FriendlyByteBuf buf) {
            CustomStyleSpec style = null;
            if (buf.readBoolean()) {
                String name = buf.m_130277_();
                List<ResourceLocation> actions = new ArrayList<>();
                for (int i = buf.m_130242_(); i > 0; i--) actions.add(buf.m_130281_());
                style = new CustomStyleSpec(name, actions);
            }
            FormatStatus format = buf.m_130066_(FormatStatus.class);
            List<Info> infos = new ArrayList<>();
            // Java evaluates constructor arguments left to right, so these reads take the fields
            // in the order write put them.
            for (int i = buf.m_130242_(); i > 0; i--)
                infos.add(new Info(buf.m_130281_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                        buf.m_130277_(), buf.m_130066_(Status.class)));
            List<String> missing = new ArrayList<>();
            for (int i = buf.m_130242_(); i > 0; i--) missing.add(buf.m_130277_());
            return new Preview(style, format, infos, missing);
        }
    }

    /**
     * Actions are written in order as full ids, with duplicates kept. mods gets one key per loaded
     * namespace, so several actions of one mod write the same key. Actions of a mod that isn't
     * loaded add no entry. The Base64 has no padding, which the URL decoder in preview accepts.
     */
    public static String encode(CustomStyleSpec spec) {
        JsonObject root = new JsonObject();
        root.addProperty("name", spec.name());
        JsonArray actions = new JsonArray();
        JsonObject mods = new JsonObject();
        for (ResourceLocation action : spec.actions()) {
            actions.add(action.toString());
            mod(action.m_135827_()).ifPresent(mod -> mods.addProperty(mod.getModId(), version(mod)));
        }
        root.add("actions", actions);
        root.add("mods", mods);
        return PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(root.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a code and checks each action against the mods of this game. */
    public static Preview preview(String code) {
        // A null code counts as empty text and fails as MALFORMED. Surrounding whitespace is
        // dropped, so a pasted code with a trailing newline still reads. Example: "BTS2:abc" gives
        // UNSUPPORTED_VERSION and "hello" gives MALFORMED.
        String text = code == null ? "" : code.strip();
        if (!text.startsWith(PREFIX))
            return failed(text.matches("BTS\\d+:.*") ? FormatStatus.UNSUPPORTED_VERSION : FormatStatus.MALFORMED);
        JsonObject root;
        // Bad Base64, text that isn't JSON and JSON that isn't an object all throw runtime
        // exceptions, and each ends as MALFORMED.
        try {
            root = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(text.substring(PREFIX.length())),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return failed(FormatStatus.MALFORMED);
        }
        // A missing or non-primitive name becomes null, which validName rejects.
        String name = root.has("name") && root.get("name").isJsonPrimitive() ? root.get("name").getAsString() : null;
        if (!CustomStyleSpec.validName(name)) return failed(FormatStatus.INVALID_NAME);
        List<ResourceLocation> actions = new ArrayList<>();
        // A missing actions array is treated as empty, so it fails the size check below rather
        // than here.
        JsonArray array = root.has("actions") && root.get("actions").isJsonArray() ? root.getAsJsonArray("actions") : new JsonArray();
        for (JsonElement element : array) {
            // Any element that isn't a primitive, or whose parse gives null, fails the whole code;
            // a bad action isn't skipped.
            ResourceLocation action = element.isJsonPrimitive() ? ResourceLocation.m_135820_(element.getAsString()) : null;
            if (action == null) return failed(FormatStatus.INVALID_ACTIONS);
            actions.add(action);
        }
        // These are the same bounds as CustomStyleSpec.decode: 1 to LIMIT actions. Seven actions
        // give INVALID_ACTIONS.
        if (actions.isEmpty() || actions.size() > CustomStyleSpec.LIMIT) return failed(FormatStatus.INVALID_ACTIONS);
        // Insertion order keeps missingDeclaredMods in the order the code lists the mods. Without
        // a mods object every action's declared version is empty.
        Map<String, String> declared = new LinkedHashMap<>();
        if (root.has("mods") && root.get("mods").isJsonObject())
            root.getAsJsonObject("mods").entrySet().forEach(e -> declared.put(e.getKey(), e.getValue().getAsString()));
        // Each action takes the version declared for its namespace. An empty string means no
        // version is compared.
        List<Info> infos = actions.stream().map(action -> info(action, declared.getOrDefault(action.m_135827_(), ""))).toList();
        // Lists every declared mod that isn't loaded here, whether or not an action still names
        // it.
        List<String> missing = declared.keySet().stream().filter(mod -> !ModList.get().isLoaded(mod)).toList();
        return new Preview(new CustomStyleSpec(name, actions), FormatStatus.OK, infos, missing);
    }

    /** A required version is shown only where it differs from the installed one. */
    private static Info info(ResourceLocation action, String declared) {
        // There are three outcomes. With no loaded mod it is MISSING_MOD with an empty provider. A
        // loaded mod whose action has no timing or no registered combo state gives UNKNOWN_ACTION,
        // which wins over a version difference. Otherwise the result is VERSION_DIFFERS when a
        // declared version differs, else AVAILABLE. Example: declared X against installed Y gives
        // VERSION_DIFFERS with requiredVersion X; declared Y gives AVAILABLE with requiredVersion
        // empty.
        Optional<? extends ModContainer> mod = mod(action.m_135827_());
        if (mod.isEmpty()) return new Info(action, "", action.m_135827_(), "", declared, Status.MISSING_MOD);
        String installed = version(mod.get());
        boolean known = CustomStyleTimingPolicy.timing(action, CustomBladeLength.STANDARD) != null
                && ComboStateRegistry.REGISTRY.get().containsKey(action);
        boolean differs = !declared.isEmpty() && !declared.equals(installed);
        return new Info(action, mod.get().getModInfo().getDisplayName(), action.m_135827_(), installed,
                differs ? declared : "", !known ? Status.UNKNOWN_ACTION : differs ? Status.VERSION_DIFFERS : Status.AVAILABLE);
    }

    /**
     * Every failure carries no style and empty lists. allowed is then false, and write sends only
     * the flag, the status and two zero counts.
     */
    private static Preview failed(FormatStatus status) {
        return new Preview(null, status, List.of(), List.of());
    }

    private static Optional<? extends ModContainer> mod(String id) {
        return ModList.get().getModContainerById(id);
    }

    /**
     * The text is compared with a declared version by exact string equality in info.
     */
    private static String version(ModContainer mod) {
        return mod.getModInfo().getVersion().toString();
    }
}
