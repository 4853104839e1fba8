// Stand-in of Minecraft's client: its level, player, options and held keys; the current one is the one ticking or handling a packet.
package net.minecraft.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    /** Keys held on this client's keyboard, and presses not yet consumed, by key code. */
    public final Set<Integer> keysDown = new HashSet<>();
    public final Map<Integer, Integer> keyClicks = new HashMap<>();

    public Minecraft(ClientLevel level) {
        this.level = level;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs the task as this client's. */
    public void execute(Runnable task) {
        Minecraft previous = instance;
        instance = this;
        try {
            task.run();
        } finally {
            instance = previous;
        }
    }

    public void tick() {
        execute(() -> {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            for (Entity entity : level.getAllEntities()) {
                entity.tick();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        });
    }
}
