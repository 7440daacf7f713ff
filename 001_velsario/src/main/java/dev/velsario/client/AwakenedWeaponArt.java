/*
 * Repaints an item texture in a theme taken from a stack's active soul legacy. fromStack maps that
 * legacy to a Theme, and metal, lacquer and accent supply each theme's colours. apply walks every
 * opaque pixel and classifies it either by blade coordinates or by fixed logical rectangles for
 * the scabbard, handle, guard and fitting. It then blends the new colour over the original. saya
 * paints one scabbard pixel, and NONE and AKATSUKI leave the image untouched.
 */
package dev.velsario.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.velsario.easteregg.SoulLegacyState;
import dev.velsario.visual.MaterialAppearance;
import dev.velsario.visual.TsukaWrapColor;

import net.minecraft.world.item.ItemStack;

final class AwakenedWeaponArt {
    enum Theme { NONE, AKATSUKI, SENBONZAKURA, KYOUKA, RAIKIRI }

    static Theme fromStack(ItemStack stack) {
        SoulLegacyState.Legacy soul = SoulLegacyState.active(stack);
        // NONE is returned unless the legacy is reported active for this stack. Names outside the
        // four known ones also become NONE through fromName.
        return SoulLegacyState.isActive(stack, soul) ? fromName(soul.name()) : Theme.NONE;
    }
    static Theme fromName(String name) {
        return switch (name) { case "AKATSUKI" -> Theme.AKATSUKI; case "SENBONZAKURA" -> Theme.SENBONZAKURA; case "KYOUKA" -> Theme.KYOUKA; case "RAIKIRI" -> Theme.RAIKIRI; default -> Theme.NONE; };
    }
    /**
     * RAIKIRI, AKATSUKI and NONE share the default palette here and in lacquer and accent; only
     * SENBONZAKURA and KYOUKA differ.
     */
    static MaterialTextureStyleEngine.Palette metal(Theme t) { return switch (t) { case SENBONZAKURA -> new MaterialTextureStyleEngine.Palette(0x392A37, 0xAE8F9A, 0xF4DEE6); case KYOUKA -> new MaterialTextureStyleEngine.Palette(0x172D38, 0x739EAD, 0xD8F5F4); default -> new MaterialTextureStyleEngine.Palette(0x191E36, 0x687992, 0xD4DBF5); }; }
    static MaterialTextureStyleEngine.Palette lacquer(Theme t) { return switch (t) { case SENBONZAKURA -> new MaterialTextureStyleEngine.Palette(0x170F1D, 0x302035, 0x775163); case KYOUKA -> new MaterialTextureStyleEngine.Palette(0x081C26, 0x163A44, 0x3A727D); default -> new MaterialTextureStyleEngine.Palette(0x0B1022, 0x202B43, 0x4D5B82); }; }
    static int accent(Theme t) { return switch (t) { case SENBONZAKURA -> 0xFFC6DD; case KYOUKA -> 0xA6E9E8; default -> 0xB4AEFF; }; }

    static void apply(NativeImage image, MaterialAppearance appearance, MaterialTextureManager.TextureLayout layout, boolean broken, Theme theme) {
        if (theme == Theme.NONE || theme == Theme.AKATSUKI) return;
        MaterialTextureStyleEngine.Palette metal = metal(theme);
        MaterialTextureStyleEngine.Palette lacquer = lacquer(theme);
        // The handle wrap uses a fixed pale palette for SENBONZAKURA and the theme lacquer
        // otherwise, both with the polished metal pattern.
        MaterialTextureStyleEngine.MaterialStyle wrap = new MaterialTextureStyleEngine.MaterialStyle(theme == Theme.SENBONZAKURA ? new MaterialTextureStyleEngine.Palette(0x4E384C, 0xBDADB5, 0xF6E9EC) : lacquer, MaterialTextureStyleEngine.SurfacePattern.POLISHED_METAL, 0);
        MaterialTextureStyleEngine.MaterialStyle fittings = new MaterialTextureStyleEngine.MaterialStyle(metal, MaterialTextureStyleEngine.SurfacePattern.POLISHED_METAL, 0);
        MaterialTextureStyleEngine.MaterialStyle gem = AttachmentFinishPainter.socketStyle(appearance.attachments());
        for (int y = 0; y < image.m_85084_(); y++) for (int x = 0; x < image.m_84982_(); x++) {
            // Fully transparent pixels are skipped, so the silhouette never grows.
            int source = image.m_84985_(x, y); if (MaterialTextureManager.alpha(source) == 0) continue;
            float u = MaterialTextureManager.logicalCoordinate(x, image.m_84982_()), v = MaterialTextureManager.logicalCoordinate(y, image.m_85084_());
            // base packs only the source RGB as 0xRRGGBB, so the comparisons and lerps below
            // ignore alpha. Alpha is put back when the pixel is written.
            int base = (MaterialTextureManager.red(source) << 16) | (MaterialTextureManager.green(source) << 8) | MaterialTextureManager.blue(source); int color = base;
            BladeCoordinateMap.Coordinates blade = MaterialTextureManager.bladeCoordinates(layout, x, y, image.m_84982_(), image.m_85084_(), u, v);
            if (blade.valid()) {
                float bx = blade.bladeX(), by = blade.bladeY();
                // Blade rows below 8.5 are darkened 26% toward the lacquer shadow. Rows above 27
                // are then lightened 35% toward the metal highlight.
                if (by < 8.5) color = MaterialTextureStyleEngine.Palette.lerp(base, lacquer.shadow(), 0.26F);
                if (by > 27) color = MaterialTextureStyleEngine.Palette.lerp(color, metal.highlight(), 0.35F);
                // p runs along the blade, 0 at bladeX 1 and 1 at bladeX 63.
                double p = (bx - 1f) / 62d;
                // Height of the accent line per theme. At p = 0.5: KYOUKA gives 14.1 + 0 + 0.34 =
                // 14.44, SENBONZAKURA gives 14.8 - 0.82 + 0.14 = 14.12, and RAIKIRI's five-hump
                // wave gives 14.2 + 1.15 = 15.35.
                double line = theme == Theme.KYOUKA ? 14.1 + (p - .5) * .48 + Math.sin(p * Math.PI) * .34 : theme == Theme.SENBONZAKURA ? 14.8 - Math.sin(p * Math.PI) * .82 + p * .28 : 14.2 + Math.sin(p * Math.PI * 5) * 1.15;
                // Pixels within 0.33 of that line take the accent colour outright, except in the
                // outer 10% at each end.
                if ((p > .10 && p < .90) && Math.abs(by - line) < .33) color = accent(theme);
            } else if (MaterialTextureManager.inside(u, v, 1, 35, 63, 55)) {
                color = saya(theme, u, v);
            } else if (MaterialTextureManager.inside(u, v, 1, 59, 47, 81)) {
                // Handle colour is layered: tsuka profile with dye first, then wrap detail, then
                // the socket finish from the attachments.
                color = MaterialTextureComponentPainter.applyTsukaProfile(wrap, fittings, 0.5F, u, v, x, y, appearance.tsukaProfile(), TsukaWrapColor.dye(appearance.tsukaWrapColor()));
                color = ComponentDetailPainter.wrap(color, wrap, appearance.attachments().wrap(), u, v);
                color = AttachmentFinishPainter.socket(color, appearance.attachments(), gem, u, v);
            } else if (MaterialTextureManager.inside(u, v, 52, 58, 76, 82)) {
                color = ForgedGuardPainter.color(metal.sample(.48F), metal, u, v, appearance.tsubaProfile());
                // r is the distance from logical (64, 70) in units of 11.4, so r = 1 lies 11.4
                // units from the centre.
                double r = Math.hypot((u - 64) / 11.4, (v - 70) / 11.4);
                if (theme == Theme.KYOUKA) {
                    // KYOUKA rims pixels beyond 87% of the profile outline and draws an inner ring
                    // for r between 0.48 and 0.54. Other themes only lighten pixels with r above
                    // 0.82.
                    double boundary = ForgedGuardModel.outline(appearance.tsubaProfile(), Math.atan2(v - 70, u - 64), theme); color = metal.sample(.65F);
                    if (boundary > 0 && r / boundary > 0.87) color = metal.sample(.86F); else if (r > .48 && r < .54) color = metal.sample(.39F);
                } else if (r > .82) color = metal.sample(.80F);
            } else if (MaterialTextureManager.inside(u, v, 80, 58, 96, 82)) {
                color = ComponentDetailPainter.fitting(metal.sample(.60F), metal, (u - 80) / 16, (v - 58) / 24);
            }
            // Only changed pixels are written. The new colour is blended over base at 90%, or 45%
            // when broken, and the source alpha is kept.
            if (color != base) image.m_84988_(x, y, MaterialTextureManager.abgr(MaterialTextureManager.alpha(source), MaterialTextureStyleEngine.Palette.lerp(base, color, broken ? .45F : .90F)));
        }
    }

    static int saya(Theme theme, float u, float v) {
        // p maps u over 1..63 and w maps v over 35..55, both to 0..1. shine is a Gaussian band
        // peaking at w = 0.32: it is 1 there and about 0.37 at w = 0.54.
        MaterialTextureStyleEngine.Palette lacquer = lacquer(theme), metal = metal(theme); float p = (u - 1) / 62f, w = (v - 35) / 20f;
        float shine = (float) Math.exp(-Math.pow((w - .32) / .22, 2)); float grain = (float) (Math.sin(u * 2.7 + Math.sin(v * .7)) * .016); int color = lacquer.sample(.22F + shine * .36F + grain);
        // The first and last 6.5% along p are metal end caps with a dark seam near 0.055 and
        // 0.946. These pixels return before any theme motif is drawn.
        if (p < .065F || p > .935F) {
            color = ComponentDetailPainter.fitting(metal.sample(.56F + shine * .22F), metal, p < .065F ? p / .065F : (p - .935F) / .065F, w);
            if (Math.abs(p - .055F) < .009F || Math.abs(p - .946F) < .009F) return metal.shadow();
            if (w > .36F && w < .64F) color = MaterialTextureStyleEngine.Palette.lerp(color, metal.highlight(), .18F); return color;
        }
        // Between p 0.65 and 0.79 a diagonal cross-weave with period 3.2 in u is drawn. It is
        // edged with metal outside 0.665 to 0.775 and returned without theme motifs.
        if (p > .65F && p < .79F) {
            float thread = MaterialTextureComponentPainter.positiveModulo(u + (w - .5F) * 6F, 3.2F), cross = MaterialTextureComponentPainter.positiveModulo(u - (w - .5F) * 6F, 3.2F);
            MaterialTextureStyleEngine.Palette silk = theme == Theme.SENBONZAKURA ? new MaterialTextureStyleEngine.Palette(0x3A263A, 0x8D6C83, 0xD3AABF) : theme == Theme.KYOUKA ? new MaterialTextureStyleEngine.Palette(0x10282C, 0x42656A, 0x8BAFAE) : new MaterialTextureStyleEngine.Palette(0x141B31, 0x465376, 0x929ABB);
            color = silk.sample(thread < 1.1F ? .62F + shine * .18F : .25F); if (cross < .45F) color = silk.sample(.39F + shine * .22F); if (p < .665F || p > .775F) color = metal.sample(.5F); return color;
        }
        // Every theme gets two thin metal lines at w 0.16 and 0.84 spanning p 0.13 to 0.58.
        if (p > .13F && p < .58F && (Math.abs(w - .16F) < .019F || Math.abs(w - .84F) < .019F)) color = metal.sample(.47F);
        if (theme == Theme.SENBONZAKURA) {
            float branch = .55F + (float) Math.sin(p * 12) * .13F; if (p > .17F && p < .55F && Math.abs(w - branch) < .022F) color = metal.sample(.40F);
            // Three five-lobed blossoms sit on the branch curve at p 0.24, 0.36 and 0.48. r below
            // 0.24 takes the centre colour; elsewhere the pink fades as r grows.
            for (int i = 0; i < 3; i++) { double cx = .24 + i * .12, cy = .51 + Math.sin(cx * 12) * .13, dx = (p - cx) / .040, dy = (w - cy) / .19, r = Math.hypot(dx, dy), angle = Math.atan2(dy, dx); if (r < .73 + .22 * Math.cos(angle * 5)) color = r < .24 ? 0xD0B49A : MaterialTextureStyleEngine.Palette.lerp(0xAD8099, 0xF0CEDA, (float) Math.max(0, 1 - r)); }
            if (Math.abs((p - .86) / .024) + Math.abs((w - .48) / .130) < 1) color = metal.sample(.73F);
        } else if (theme == Theme.KYOUKA) {
            // KYOUKA draws two arcs of an ellipse centred near the lower edge. It adds a diamond
            // at p 0.35 with a metal rim where m exceeds 0.72 and a diagonal stroke inside.
            if (p > .16F && p < .57F) { double r = Math.hypot((p - .35) / .27, (w - .99) / .75); if ((Math.abs(r - .62) < .026 || Math.abs(r - .89) < .022) && w > .28F) color = metal.sample(.65F); double dx = (p - .35) / .043, dy = (w - .46) / .200, m = Math.abs(dx) + Math.abs(dy); if (m < 1) color = m > .72 ? metal.sample(.85F) : lacquer.sample(.58F); if (m < .65 && Math.abs(dx + dy * .5) < .150) color = metal.sample(.69F); }
            if (p > .83F && p < .87F && Math.abs(w - .5F) < .27F) color = metal.sample(.48F);
        } else if (theme == Theme.RAIKIRI) {
            if (p > .17F && p < .57F) { // jagged lightning band
                // bolt is a three-segment zigzag over q in 0..1. For example, q = 0.36 gives 0.30
                // + 0.288 = 0.588, the peak before it turns down.
                float q = (p - .17F) / .40F; float bolt = q < .36F ? .30F + q * .80F : q < .57F ? .59F - (q - .36F) * 1.15F : .35F + (q - .57F) * .68F; if (Math.abs(w - bolt) < .035F) color = metal.sample(.78F); if (q > .35F && q < .67F && Math.abs(w - (.59F + (q - .35F) * .65F)) < .022F) color = 0xA7A6D6;
            }
            // RAIKIRI adds a metal tab near the far end with a pale stripe at its centre.
            if (p > .83F && p < .90F && Math.abs(w - .5F) < .28F) { color = metal.sample(.43F); if (Math.abs(w - .5F) < .055F) color = 0xA2A5CC; }
        }
        return color;
    }

    static boolean insideBackplate(int x, int y, int width, int height) {
        // True inside a diamond whose normalised Manhattan radius is 0.48, measured from pixel
        // centres. In a 16x16 image, pixel (8, 8) gives 0.031 + 0.031 = 0.06, which is inside.
        return Math.abs((x + .5) / width - .5) + Math.abs((y + .5) / height - .5) <= .48;
    }
    private AwakenedWeaponArt() { }
}
