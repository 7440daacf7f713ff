/*
 * Shows the compiled message to the local player; the call does nothing while mc.f_91074_ is null.
 */
package dev.velsario.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** What the player sees when the server has completed their draft into a custom-style scroll. */
public final class CustomStyleFeedback {
    private CustomStyleFeedback() {
    }

    public static void compiled() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null)
            mc.f_91074_.m_5661_(Component.m_237115_("message.blade_tetra.custom_style.compiled"), true);
    }
}
