/*
 * Client-to-server payload carrying a horizontal collision offset (x, z) and a view offset (x, y,
 * z) as five doubles. On the server, handle caps both lengths and zeroes both when config forbids
 * sprint or air leaning and the sender is sprinting or airborne. It passes them to
 * lon$setLeanOffsets through reflection, then forwards the view offset to the players tracking the
 * sender in a LeanViewSyncMessage.
 */
package com.brarira.leaningornot.network;

import com.brarira.leaningornot.config.LeaningOrNotConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class LeanCollisionMessage implements CustomPacketPayload {

    public static final Type<LeanCollisionMessage> TYPE = new Type<>(LeaningOrNotNetworkWrapper.id("lean_collision"));
    public static final StreamCodec<FriendlyByteBuf, LeanCollisionMessage> STREAM_CODEC =
            StreamCodec.ofMember(LeanCollisionMessage::encode, LeanCollisionMessage::decode);

    /**
     * Length caps in blocks applied on the server, whatever the client sent.
     */
    private static final double MAX_COLLISION_OFFSET = 0.4D;
    private static final double MAX_VIEW_OFFSET = 0.75D;

    private final double collisionX;
    private final double collisionZ;
    private final double viewX;
    private final double viewY;
    private final double viewZ;

    /**
     * The collision Y component is dropped; only x and z travel.
     */
    public LeanCollisionMessage(Vec3 collisionOffset, Vec3 viewOffset) {
        this(collisionOffset.x, collisionOffset.z, viewOffset.x, viewOffset.y, viewOffset.z);
    }

    private LeanCollisionMessage(double collisionX, double collisionZ, double viewX, double viewY, double viewZ) {
        this.collisionX = collisionX;
        this.collisionZ = collisionZ;
        this.viewX = viewX;
        this.viewY = viewY;
        this.viewZ = viewZ;
    }

    @Override
    public Type<LeanCollisionMessage> type() {
        return TYPE;
    }

    /**
     * The write order must match the read order in decode.
     */
    public static void encode(LeanCollisionMessage message, FriendlyByteBuf buffer) {
        buffer.writeDouble(message.collisionX);
        buffer.writeDouble(message.collisionZ);
        buffer.writeDouble(message.viewX);
        buffer.writeDouble(message.viewY);
        buffer.writeDouble(message.viewZ);
    }

    public static LeanCollisionMessage decode(FriendlyByteBuf buffer) {
        return new LeanCollisionMessage(
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    public static void handle(LeanCollisionMessage message, IPayloadContext context) {
        // Payloads without a server-side player are ignored.
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }

        Vec3 collisionOffset = sanitize(message.collisionX, message.collisionZ, MAX_COLLISION_OFFSET);
        Vec3 viewOffset = sanitizeView(message.viewX, message.viewY, message.viewZ, MAX_VIEW_OFFSET);

        boolean sprintLeanBlocked = sender.isSprinting()
                && !LeaningOrNotConfig.COMMON.allowLeanWhileSprinting.get();
        boolean airLeanBlocked = !sender.onGround()
                && !LeaningOrNotConfig.COMMON.allowAirLeaning.get();
        if (sprintLeanBlocked || airLeanBlocked) {
            collisionOffset = Vec3.ZERO;
            viewOffset = Vec3.ZERO;
        }

        // The third offset is always zero here; reflective failures are swallowed, and the view
        // sync below is still sent.
        try {
            sender.getClass()
                    .getMethod("lon$setLeanOffsets", Vec3.class, Vec3.class, Vec3.class)
                    .invoke(sender, collisionOffset, viewOffset, Vec3.ZERO);
        } catch (ReflectiveOperationException ignored) {
            // Without the mixin, collision sync is a harmless no-op.
        }
        PacketDistributor.sendToPlayersTrackingEntity(
                sender,
                new LeanViewSyncMessage(sender.getId(), viewOffset)
        );
    }

    /**
     * Non-finite input becomes zero; longer vectors keep their direction at maximumOffset.
     * Example: (0.6, 0.8) has length 1 and becomes (0.24, 0.32) with a 0.4 cap; a zero vector
     * passes without normalizing.
     */
    private static Vec3 sanitize(double x, double z, double maximumOffset) {
        if (!Double.isFinite(x) || !Double.isFinite(z)) {
            return Vec3.ZERO;
        }

        Vec3 offset = new Vec3(x, 0.0D, z);
        double lengthSquared = offset.lengthSqr();
        if (lengthSquared > maximumOffset * maximumOffset) {
            offset = offset.normalize().scale(maximumOffset);
        }
        return offset;
    }

    /**
     * Same rule in three axes. Example: (0, 1.5, 0) becomes (0, 0.75, 0) with a 0.75 cap.
     */
    private static Vec3 sanitizeView(double x, double y, double z, double maximumOffset) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return Vec3.ZERO;
        }

        Vec3 offset = new Vec3(x, y, z);
        double lengthSquared = offset.lengthSqr();
        if (lengthSquared > maximumOffset * maximumOffset) {
            offset = offset.normalize().scale(maximumOffset);
        }
        return offset;
    }
}
