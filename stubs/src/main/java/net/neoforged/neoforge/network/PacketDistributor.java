// Stand-in of NeoForge's PacketDistributor: each payload is encoded, decoded and handed to its registered handler on the receiving side.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // The handler runs at once on the calling thread, with the server's entity for the
        // client's player as sender; NeoForge sends the payload over the connection and handles it
        // later.
        Entity sender = ServerLifecycleHooks.getCurrentServer().overworld().getEntity(Minecraft.getInstance().player.getId());
        deliver(payload, true, (Player) sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft client = player.getServer().getClient(player);
        if (client != null) {
            client.execute(() -> deliver(payload, false, client.player));
        }
    }

    /** The trackers are the other players in the entity's level. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        // NeoForge sends only to players whose tracking range covers the entity.
        for (ServerPlayer player : ((ServerLevel) entity.level()).players()) {
            if (player != entity) {
                sendToPlayer(player, payload);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "serverbound" : "clientbound") + " payload registered as " + payload.type().id());
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        T decoded = registration.codec().decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException(buffer.readableBytes() + " bytes left after decoding " + payload.type().id());
        }
        registration.handler().handle(decoded, () -> receiver);
    }
}
