// Stand-in of NeoForge's RegisterKeyMappingsEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /**
     * Fills KeyMapping.ALL here; in Minecraft, the KeyMapping constructor does.
     */
    public void register(KeyMapping key) {
        KeyMapping.ALL.put(key.getName(), key);
    }
}
