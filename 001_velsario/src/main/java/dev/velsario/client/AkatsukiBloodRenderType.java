/*
 * Defines the translucent quad render type that all blood extension, glow and stream vertices
 * share.
 */
package dev.velsario.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Extends RenderType only to reach its protected factory and state constants.
 */
final class AkatsukiBloodRenderType extends RenderType {
    /**
     * Quads with a 512-byte buffer, no crumbling, and sorting on upload for translucency.
     */
    static final RenderType BLOOD=m_173215_("akatsuki_blood",DefaultVertexFormat.f_85815_,VertexFormat.Mode.QUADS,512,false,true,
            RenderType.CompositeState.m_110628_().m_173292_(AkatsukiBloodRenderType.f_173104_).m_110685_(AkatsukiBloodRenderType.f_110139_)
                    .m_110661_(AkatsukiBloodRenderType.f_110110_).m_110671_(AkatsukiBloodRenderType.f_110153_).m_110677_(AkatsukiBloodRenderType.f_110155_)
                    .m_110691_(false));
    private AkatsukiBloodRenderType(){super("akatsuki_blood",DefaultVertexFormat.f_85815_,VertexFormat.Mode.QUADS,512,false,true,()->{},()->{});}
}
