/*
 * Records where a blade's grip and tip sit in world space and keeps them as offsets from the
 * owning player. The steel faces of a model group are measured once, then carried through the
 * camera matrices and the current render pose. frame must run before capture does anything, and
 * clear resets that flag and the shared extents cache. grip and tip estimate positions from the
 * player alone when no capture is recent.
 */
package dev.velsario.client.sakura;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.LinkedHashMap;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.event.client.RenderOverrideEvent;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Per-blade anchor derived from the steel mesh range, stored as offsets from the owner. */
public final class SakuraBladeAnchor {
    private record Key(WavefrontObject model, String target) {}

    private static final Matrix4f VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static boolean ready;
    private static Vec3 eye = Vec3.f_82478_;
    /**
     * Access-ordered, so once it holds more than 128 model and group pairs the least recently used
     * one is dropped.
     */
    private static final Map<Key, float[]> EXTENTS =
            new LinkedHashMap<>(32, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Key, float[]> e) {
                    return size() > 128;
                }
            };

    private Vec3 gripOffset;
    private Vec3 tipOffset;
    /**
     * Starts far in the past so grip and tip fall back until a first capture.
     */
    private long capturedAt = -100L;

    /** Per-frame camera snapshot. */
    public static void frame(Matrix4f view, Matrix4f projection, Vec3 camera) {
        VIEW.set(view);
        PROJECTION.set(projection);
        eye = camera;
        ready = true;
    }

    public static void clear() {
        ready = false;
        EXTENTS.clear();
    }

    public void capture(Player owner, RenderOverrideEvent e, boolean firstPerson) {
        if (!ready || e.getOriginalTarget().endsWith("_luminous")) return;
        Key key = new Key(e.getOriginalModel(), e.getOriginalTarget());
        // An empty array is cached too, so a group with no steel faces is skipped without being
        // scanned again.
        float[] bounds = EXTENTS.computeIfAbsent(key, k -> bounds(k.model, k.target));
        if (bounds.length == 0) return;

        // The inverse view maps camera-relative positions back to offsets from the eye. In first
        // person the hand is drawn with a different projection, so that difference is folded in
        // before the pose.
        Matrix4f matrix = new Matrix4f(VIEW).invert();
        if (firstPerson) matrix.mul(new Matrix4f(PROJECTION).invert().mul(RenderSystem.getProjectionMatrix()));
        matrix.mul(e.getPoseStack().m_85850_().m_252922_());

        Vector3f gripLocal = matrix.transformPosition(new Vector3f(bounds[1], bounds[2], bounds[3])); // grip: max-X
        Vector3f tipLocal = matrix.transformPosition(new Vector3f(bounds[0], bounds[2], bounds[3]));  // tip: min-X
        Vec3 grip = new Vec3(gripLocal.x, gripLocal.y, gripLocal.z).m_82549_(eye);
        Vec3 tip = new Vec3(tipLocal.x, tipLocal.y, tipLocal.z).m_82549_(eye);
        // Rejects non-finite results, a grip more than 4 blocks from the owner (squared 16), and a
        // blade longer than 4 blocks or shorter than 0.01.
        if (!Double.isFinite(grip.f_82479_) || !Double.isFinite(tip.f_82479_)
                || grip.m_82557_(owner.m_20182_()) > 16.0
                || tip.m_82557_(grip) > 16.0
                || tip.m_82557_(grip) < 1.0E-4) return;

        gripOffset = grip.m_82546_(owner.m_20182_());
        tipOffset = tip.m_82546_(owner.m_20182_());
        capturedAt = owner.m_9236_().m_46467_();
    }

    private static float[] bounds(WavefrontObject model, String group) {
        float min = Float.POSITIVE_INFINITY, max = Float.NEGATIVE_INFINITY, y = 0.0F, z = 0.0F;
        int count = 0;
        for (GroupObject g : model.groupObjects) {
            if (!g.name.equals(group)) continue;
            for (Face f : g.faces) {
                // Only faces whose UVs lie entirely in the steel region of the texture count.
                boolean steel = f.textureCoordinates != null && f.textureCoordinates.length > 0;
                if (steel) for (TextureCoordinate uv : f.textureCoordinates)
                    steel &= uv.u >= 0.0F && uv.u <= 0.5 && uv.v >= 0.0F && uv.v <= 0.25;
                if (!steel) continue;
                for (Vertex v : f.vertices) {
                    min = Math.min(min, v.x);
                    max = Math.max(max, v.x);
                    y += v.y;
                    z += v.z;
                    count++;
                }
            }
        }
        // Layout is min X, max X, mean Y, mean Z. For example min -2 and max 0.5 put the tip at X
        // -2. Equal extents count as no blade.
        return count == 0 || max <= min ? new float[0] : new float[] {min, max, y / count, z / count};
    }

    public Vec3 grip(Player owner) {
        // A capture older than 2 game ticks is stale. Captured at tick 100, it is still used at
        // 102 and ignored at 103.
        if (gripOffset == null || owner.m_9236_().m_46467_() - capturedAt > 2) {
            return owner.m_20182_().m_82520_(0.0, owner.m_20192_() * 0.75, 0.0)
                    .m_82549_(owner.m_20154_().m_82490_(0.35));
        }
        return owner.m_20182_().m_82549_(gripOffset);
    }

    public Vec3 tip(Player owner) {
        // Without a fresh capture the tip is placed 0.9 above the grip, whichever grip is in use.
        return tipOffset == null || owner.m_9236_().m_46467_() - capturedAt > 2
                ? grip(owner).m_82520_(0.0, 0.9, 0.0) : owner.m_20182_().m_82549_(tipOffset);
    }
}
