/*
 * Supplies the Kyouka awakening profile: an altar 2.2 ahead and 2.15 high, a final tilt of -12
 * degrees, and a brief tiled flash over ticks 85–93. drawMirror separately draws the 36 mirror
 * facets during ticks 24–111, placing each with MirrorRitualController.vertex and fading it by the
 * formation and gather curves.
 */
package dev.velsario.client.awakening;

import net.minecraft.world.phys.Vec3;

final class KyoukaAwakeningVisual implements AwakeningVisualProfile {
    @Override public double forward() { return 2.2; }
    @Override public double height() { return 2.15; }
    @Override public float angle() { return -12; }
    @Override public void draw(RitualEffectBatch f) {
        if (f.tick >= 85 && f.tick < 94) { float p=f.window(85,86,87,94); f.tile(f.center,.8,3,p*.65f,0); }
    }

    static void drawMirror(RitualEffectBatch f) {
        if (f.tick < 24 || f.tick >= 112) return;
        // Blade position expressed in the mirror's local frame.
        Vec3 origin = f.center.m_82546_(f.mirrorOrigin());
        // Dot products with right and forward give sideways and depth coordinates; y stays the raw
        // height difference.
        Vec3 local = new Vec3(origin.m_82526_(f.right), origin.f_82480_, origin.m_82526_(f.forward));
        for (MirrorRitualController.Facet facet : MirrorRitualController.FACETS) {
            float appear = MirrorRitualController.formation(f.tick, facet.index());
            float absorb = MirrorRitualController.gather(f.tick, facet.index());
            if (appear <= 0 || absorb >= 1) continue;
            Vec3 a=f.mirrorWorld(MirrorRitualController.vertex(facet,facet.a(),f.tick,local)); Vec3 b=f.mirrorWorld(MirrorRitualController.vertex(facet,facet.b(),f.tick,local)); Vec3 c=f.mirrorWorld(MirrorRitualController.vertex(facet,facet.c(),f.tick,local));
            // index&3 cycles four slate tints, so facets 0, 4, 8 and so on share a colour.
            float alpha = appear*(1-absorb); int tint = switch(facet.index()&3){case 0->0x617D91; case 1->0x334A60; case 2->0xA2B8C5; default->0x526D83;};
            f.solidTriangle(a,b,c,tint,alpha*.94f);
            // Clamping sin at zero and raising it to the 12th power gives brief glints; the inner
            // highlight shows only above .1 when quality is above 0.
            float wave=(float)Math.pow(Math.max(0,Math.sin(f.tick*.08+facet.index()*.7)),12);
            Vec3 center=a.m_82549_(b).m_82549_(c).m_82490_(1.0/3.0);
            if(f.quality>0&&wave>.1)f.solidTriangle(center.m_165921_(a,.8),center.m_165921_(b,.8),center.m_165921_(c,.8),0xE2F6FF,alpha*wave*.55f);
            // At full crack, edges reach .95 of the facet alpha and thickness .015.
            float crack=MirrorRitualController.crack(f.tick);float la=alpha*(.25f+crack*.7f);double th=.006+crack*.009;f.solidLine(a,b,th,0xD8F3FF,la);f.solidLine(b,c,th,0xD8F3FF,la);if(f.quality>0)f.solidLine(c,a,th,0xD8F3FF,la);
            if(f.tick>=98f&&f.quality>0){Vec3 old=f.mirrorWorld(MirrorRitualController.vertex(facet,facet.center(),f.tick-1.2f,local));f.solidLine(old,center,.009,0xB1E7FF,alpha*.55f);} }
    }
}
