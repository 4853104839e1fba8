/*
 * Client-to-server payload reporting a lean flag and angle, along with a direction. handle treats
 * a non-finite angle as 0 and clamps it to the larger configured lean angle. It forces 0 when not
 * leaning or when the sprint or air rules forbid it. It then records the result in
 * ServerLeaningData and relays it as a LeanSyncMessage to the players tracking the sender.
 */
package com.brarira.leaningornot.network;

import com.brarira.leaningornot.LeanDirection;
import com.brarira.leaningornot.config.LeaningOrNotConfig;
import com.brarira.leaningornot.server.ServerLeaningData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LeanMessage implements CustomPacketPayload {
    public static final Type<LeanMessage> TYPE = new Type<>(LeaningOrNotNetworkWrapper.id("lean"));
    public static final StreamCodec<FriendlyByteBuf, LeanMessage> STREAM_CODEC =
            StreamCodec.ofMember(LeanMessage::encode, LeanMessage::decode);

    private final LeanDirection direction;
    private final boolean isLeaning;
    private final float angle;

    public LeanMessage(LeanDirection direction, boolean isLeaning, float angle) {
        this.direction = direction;
        this.isLeaning = isLeaning;
        this.angle = angle;
    }

    @Override
    public Type<LeanMessage> type() {
        return TYPE;
    }

    /**
     * The write order must match the read order in decode.
     */
    public static void encode(LeanMessage message, FriendlyByteBuf buffer) {
        buffer.writeEnum(message.direction);
        buffer.writeBoolean(message.isLeaning);
        buffer.writeFloat(message.angle);
    }

    public static LeanMessage decode(FriendlyByteBuf buffer) {
        return new LeanMessage(buffer.readEnum(LeanDirection.class), buffer.readBoolean(), buffer.readFloat());
    }

    public static void handle(LeanMessage msg, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sender) {
            float requestedAngle = Float.isFinite(msg.angle) ? msg.angle : 0.0F;
            // Example: normal 15 and incremental 25 give a cap of 25, so a requested 40 becomes 25
            // and -40 becomes -25.
            float maxLeanAngle = (float) Math.max(
                    LeaningOrNotConfig.COMMON.normalLeanAngle.get(),
                    LeaningOrNotConfig.COMMON.incrementalLeanAngle.get()
            );
            boolean sprintLeanAllowed = !sender.isSprinting()
                    || LeaningOrNotConfig.COMMON.allowLeanWhileSprinting.get();
            boolean airLeanAllowed = sender.onGround()
                    || LeaningOrNotConfig.COMMON.allowAirLeaning.get();
            float angle = msg.isLeaning && sprintLeanAllowed && airLeanAllowed
                    ? Mth.clamp(requestedAngle, -maxLeanAngle, maxLeanAngle)
                    : 0.0F;
            // Direction comes from the sign of the clamped angle, not from the sent direction; for
            // example, -10 gives LEFT, and 0 gives NONE and clears the server state.
            LeanDirection direction = angle < 0.0F
                    ? LeanDirection.LEFT
                    : angle > 0.0F ? LeanDirection.RIGHT : LeanDirection.NONE;

            // Store on server
            if (direction == LeanDirection.NONE) {
                ServerLeaningData.clear(sender);
            } else {
                ServerLeaningData.setDirection(sender, direction);
            }

            // Only send this update to players who can see the sender.
            // Do not include the sender because lean state is assigned locally.
            PacketDistributor.sendToPlayersTrackingEntity(
                    sender,
                    new LeanSyncMessage(sender.getId(), direction, direction != LeanDirection.NONE, angle)
            );
        }
    }
}
