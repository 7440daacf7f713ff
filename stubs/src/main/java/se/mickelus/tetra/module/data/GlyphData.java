// Stand-in for the modular-tool mod's GlyphData: where a module's or schematic's icon sits on the glyph texture.
package se.mickelus.tetra.module.data;

public class GlyphData {
    public int textureX;
    public int textureY;

    public GlyphData() {}

    public GlyphData(int textureX, int textureY) {
        this.textureX = textureX;
        this.textureY = textureY;
    }
}
