/*
 * Colours the pommel stone. socketStyle picks the stone's material style, and socket paints each
 * texel inside the round stone with it, returning every other texel unchanged.
 */
package dev.velsario.client;

import dev.velsario.visual.MaterialAppearance;

/**
 * The stone set in the pommel end of the grip, a round cabochon about u 4, v 70.
 */
final class AttachmentFinishPainter {
    /** The stone's material look by its name; unknown stones take a tone made from the name. */
    static MaterialTextureStyleEngine.MaterialStyle socketStyle(MaterialAppearance.Attachments attachments) {
        String socket = attachments.socket();
        MaterialTextureStyleEngine.MaterialStyle known = MaterialTextureStyleEngine.of(socket, "");
        if (known != MaterialTextureStyleEngine.PLAIN || socket.isEmpty()) return known;
        // Each colour channel becomes 0x40 combined with hash bits masked by 0xBF, so it lands in
        // 0x40..0xFF and never comes near black.
        int tone = 0x404040 | (socket.hashCode() & 0xBFBFBF);
        return new MaterialTextureStyleEngine.MaterialStyle(new MaterialTextureStyleEngine.Palette(
                MaterialTextureStyleEngine.Palette.lerp(tone, 0, .6F), tone, MaterialTextureStyleEngine.Palette.lerp(tone, 0xFFFFFF, .6F)),
                MaterialTextureStyleEngine.SurfacePattern.CRYSTAL, socket.length());
    }

    /** Paints the stone, lit from its upper left, when the grip has one. */
    static int socket(int color, MaterialAppearance.Attachments attachments, MaterialTextureStyleEngine.MaterialStyle gem, float u, float v) {
        if (attachments.socket().isEmpty()) return color;
        // Distance from the stone's centre measured in stone radii, with a radius of 2.6 texture
        // units; r above 1 is outside the stone.
        double r = Math.hypot((u - 4F) / 2.6F, (v - 70F) / 2.6F);
        if (r > 1) return color;
        // The outer fifth of the radius forms a shadowed rim.
        if (r > .8) return gem.palette().shadow();
        // At the centre the light is (1 - 0) * .6 + .1 = .7; texels left of and above the centre
        // get .35 added instead of .1.
        return gem.paint((float) (1 - r) * .6F + ((u < 4F && v < 70F) ? .35F : .1F), u, v);
    }

    private AttachmentFinishPainter() {
    }
}
