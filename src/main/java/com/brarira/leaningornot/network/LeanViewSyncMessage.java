package com.brarira.leaningornot.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class LeanViewSyncMessage implements CustomPacketPayload {
    public static final Type<LeanViewSyncMessage> TYPE = new Type<>(
            LeaningOrNotNetworkWrapper.id("lean_view_sync"));

    /**
     * Fields are written and read in the same order, id then x, y, z, so encode and decode must
     * change together.
     */
    public static final StreamCodec<FriendlyByteBuf, LeanViewSyncMessage> STREAM_CODEC = StreamCodec.ofMember(
            LeanViewSyncMessage::encode,
            LeanViewSyncMessage::decode
    );

    private final int entityId;
    private final double viewX;
    private final double viewY;
    private final double viewZ;

    /**
     * Constructs a new leaning sync message
     * @param entityId the entity id of the player
     * @param viewOffset the view offset
     */
    public LeanViewSyncMessage(int entityId, Vec3 viewOffset) {
        this(entityId, viewOffset.x, viewOffset.y, viewOffset.z);
    }

    /**
     * Constructs a new leaning sync message (internal)
     * @param entityId the entity id of the player
     * @param viewX the view x offset
     * @param viewY the view y offset
     * @param viewZ the view z offset
     */
    private LeanViewSyncMessage(int entityId, double viewX, double viewY, double viewZ) {
        this.entityId = entityId;
        this.viewX = viewX;
        this.viewY = viewY;
        this.viewZ = viewZ;
    }

    @Override
    public Type<LeanViewSyncMessage> type() {
        return TYPE;
    }

    /**
     * Encodes a leaning sync message
     * @param message the message to encode
     * @param buffer the buffer
     */
    public static void encode(LeanViewSyncMessage message, FriendlyByteBuf buffer) {
        // A VarInt keeps small entity ids short on the wire, so an id like 300 takes two bytes
        // instead of four.
        buffer.writeVarInt(message.entityId);
        buffer.writeDouble(message.viewX);
        buffer.writeDouble(message.viewY);
        buffer.writeDouble(message.viewZ);
    }

    /**
     * Decodes a leaning sync message
     * @param buffer the buffer
     * @return the decoded message
     */
    public static LeanViewSyncMessage decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the three reads fill x, y and z in the order
        // encode wrote them.
        return new LeanViewSyncMessage(buffer.readVarInt(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * Handles a leaning sync message
     * @param message the message to handle
     * @param context the packet context
     */
    public static void handle(LeanViewSyncMessage message, IPayloadContext context) {
        // NaN or infinite offsets are dropped before touching any entity, since they would poison
        // the player's view position.
        if (!Double.isFinite(message.viewX) || !Double.isFinite(message.viewY) || !Double.isFinite(message.viewZ)) {
            return;
        }

        ClientLevel level = Minecraft.getInstance().level;
        // The world may not be loaded yet, or the id may point at a non-player entity; either way
        // the message is ignored.
        if (level == null || !(level.getEntity(message.entityId) instanceof AbstractClientPlayer player)) {
            return;
        }
        // The local player's own view offset is driven on this client, so server echoes for it are
        // skipped.
        if (player == Minecraft.getInstance().player) {
            return;
        }

        Vec3 viewOffset = new Vec3(message.viewX, message.viewY, message.viewZ);
        try {
            // The setter is looked up by name at runtime; if the player class lacks it, the update
            // is silently dropped.
            player.getClass().getMethod("lon$setViewOffsetImmediate", Vec3.class).invoke(player, viewOffset);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
