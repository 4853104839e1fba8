/*
 * Boots the mod and checks that the four payload types are registered and that lean requests set
 * the server direction. It then checks that config files are read, with in-range values kept and
 * bad values replaced by defaults.
 */
package com.brarira.leaningornot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.stream.Collectors;

import com.brarira.leaningornot.config.LeaningOrNotConfig;
import com.brarira.leaningornot.network.LeanMessage;
import com.brarira.leaningornot.server.ServerLeaningData;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class LeaningOrNotTest {
    @Test
    void startRegistersPayloadsAndTakesLeanRequests() throws Exception {
        TestHost.boot("", "");
        assertEquals(Set.of("leaningornot:lean", "leaningornot:lean_sync", "leaningornot:lean_collision", "leaningornot:lean_view_sync"),
                PayloadRegistrar.REGISTERED.keySet().stream().map(Object::toString).collect(Collectors.toSet()));
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = server.addPlayer("A", 0.5D, 64.0D, 0.5D, true);
        Minecraft client = server.getClient(player);
        client.execute(() -> PacketDistributor.sendToServer(new LeanMessage(LeanDirection.RIGHT, true, 25.0F)));
        assertEquals(LeanDirection.RIGHT, ServerLeaningData.getDirection(player));
        // A request with leaning false and angle 0 returns the direction to NONE.
        client.execute(() -> PacketDistributor.sendToServer(new LeanMessage(LeanDirection.NONE, false, 0.0F)));
        assertEquals(LeanDirection.NONE, ServerLeaningData.getDirection(player));
    }

    @Test
    void configFileValuesAreTakenInRangeAndFallBackOutOfRange() throws Exception {
        TestHost.boot("[client]\nholdLean = true\n", "[leaning]\nnormalLeanAngle = 30\nleanSpeed = 0.5\n");
        assertEquals(true, LeaningOrNotConfig.CLIENT.holdLean.get());
        assertEquals(30.0D, LeaningOrNotConfig.COMMON.normalLeanAngle.get());
        // 0.5 is below leanSpeed's range, so the default 0.8 is kept, the value that gives the
        // 4-degree tick in LeanClientTest.
        assertEquals(0.8D, LeaningOrNotConfig.COMMON.leanSpeed.get());
        // Booting again rereads both files: a number given for the boolean and 99, past the
        // angle's range, fall back to false and 20.
        TestHost.boot("[client]\nholdLean = 3\n", "[leaning]\nnormalLeanAngle = 99\n");
        assertEquals(false, LeaningOrNotConfig.CLIENT.holdLean.get());
        assertEquals(20.0D, LeaningOrNotConfig.COMMON.normalLeanAngle.get());
    }
}
