// Stand-in of Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(new HashSet<>());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * A fresh unmodifiable snapshot; vanilla returns its live list.
     */
    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }
}
