// Stand-in of Minecraft's integrated server: one level, its players with their clients, ticks and player events.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final Map<ServerPlayer, Minecraft> clients = new LinkedHashMap<>();

    public MinecraftServer() {
        ServerLifecycleHooks.handleServerStarting(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** The client of that player in this run, or null. */
    public Minecraft getClient(ServerPlayer player) {
        return clients.get(player);
    }

    /** Logs a player in on the ground at the position, with a client of its own when withClient. */
    public ServerPlayer addPlayer(String name, double x, double y, double z, boolean withClient) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        player.setPos(x, y, z);
        player.setOnGround(true);
        overworld.addFreshEntity(player);
        for (Minecraft client : clients.values()) {
            addCopy(client.level, new RemotePlayer(client.level, name), player);
        }
        if (withClient) {
            Minecraft client = new Minecraft(new ClientLevel(overworld));
            client.player = addCopy(client.level, new LocalPlayer(client.level, name), player);
            for (ServerPlayer other : overworld.players()) {
                if (other != player) {
                    addCopy(client.level, new RemotePlayer(client.level, other.getName().getString()), other);
                }
            }
            clients.put(player, client);
        }
        // Each pair starts tracking at login whatever the distance; NeoForge fires StartTracking
        // only as an entity comes into range.
        for (ServerPlayer other : overworld.players()) {
            if (other != player) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
        return player;
    }

    private static <T extends AbstractClientPlayer> T addCopy(ClientLevel level, T copy, ServerPlayer player) {
        copy.setId(player.getId());
        copy.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(copy);
        return copy;
    }

    public void removePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        overworld.removeEntity(player);
        clients.remove(player);
        for (Minecraft client : clients.values()) {
            client.level.removeEntity(client.level.getEntity(player.getId()));
        }
    }

    /** One game tick: each server player, then each player's state copied to the clients, then each client. */
    public void tick() {
        for (ServerPlayer player : overworld.players()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        // Client copies get only sprinting, ground, yaw, pose and position, set directly each
        // tick; vanilla sends entity updates as packets and syncs more data.
        for (Minecraft client : clients.values()) {
            for (ServerPlayer player : overworld.players()) {
                Entity copy = client.level.getEntity(player.getId());
                copy.setSprinting(player.isSprinting());
                copy.setOnGround(player.onGround());
                copy.setYRot(player.getYRot());
                copy.setPose(player.getPose());
                copy.setPos(player.getX(), player.getY(), player.getZ());
            }
        }
        for (Minecraft client : clients.values()) {
            client.tick();
        }
    }
}
