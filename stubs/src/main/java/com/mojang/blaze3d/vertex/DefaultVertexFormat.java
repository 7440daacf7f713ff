// Stand-in for blaze3d's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");

    /** POSITION_COLOR and POSITION_TEX_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color");

    private DefaultVertexFormat() {}
}
