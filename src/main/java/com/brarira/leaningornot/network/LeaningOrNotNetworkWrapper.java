/*
 * Registers the mod's four custom payloads with NeoForge under one protocol version, pairing each
 * type and stream codec with its handler and direction, and builds the namespaced ids those types
 * use.
 */
package com.brarira.leaningornot.network;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class LeaningOrNotNetworkWrapper {
    private static final String PROTOCOL_VERSION = "6";

    /**
     * Handle packet registration
     * @param event the packet registration event
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All four registrations share this version string through the one registrar.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToServer(LeanMessage.TYPE, LeanMessage.STREAM_CODEC, LeanMessage::handle);
        registrar.playToClient(LeanSyncMessage.TYPE, LeanSyncMessage.STREAM_CODEC, LeanSyncMessage::handle);
        registrar.playToServer(LeanCollisionMessage.TYPE, LeanCollisionMessage.STREAM_CODEC, LeanCollisionMessage::handle);
        // Its handler runs on the client and ignores non-finite offsets and the local player.
        registrar.playToClient(LeanViewSyncMessage.TYPE, LeanViewSyncMessage.STREAM_CODEC, LeanViewSyncMessage::handle);
    }

    /**
     * Get type ID
     * @param path the path
     * @return the type ID
     */
    static ResourceLocation id(String path) {
        // Ids share the "leaningornot" namespace, so "lean_view_sync" becomes
        // leaningornot:lean_view_sync.
        return ResourceLocation.fromNamespaceAndPath("leaningornot", path);
    }
}
