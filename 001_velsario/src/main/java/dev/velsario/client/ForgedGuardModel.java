package dev.velsario.client;

import dev.velsario.visual.MaterialAppearance;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

/** The blade model with its guard fitted to the tsuba's outline. */
public final class ForgedGuardModel {
    /** The guard as modelled; no outline is refitted here. */
    public static WavefrontObject forProfile(WavefrontObject model, MaterialAppearance.TsubaProfile profile) {
        return model;
    }

    private ForgedGuardModel() {
    }
}
