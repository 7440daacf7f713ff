package dev.velsario.client;

import dev.velsario.network.LegacyImprintOpenPacket;

/** Client-side handler for the imprint open packet; currently does nothing. */
public final class LegacyImprintClient {
    public static void open(LegacyImprintOpenPacket packet) {}

    /**
     * The private constructor prevents instantiation.
     */
    private LegacyImprintClient() {}
}
