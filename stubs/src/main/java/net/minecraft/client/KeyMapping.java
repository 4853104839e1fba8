// Stand-in of Minecraft's KeyMapping: reads the current client's held keys and presses.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    /** Registered mappings by name. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final int key;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return Minecraft.getInstance().keysDown.contains(key);
    }

    public boolean consumeClick() {
        Map<Integer, Integer> clicks = Minecraft.getInstance().keyClicks;
        if (clicks.getOrDefault(key, 0) == 0) {
            return false;
        }
        clicks.merge(key, -1, Integer::sum);
        return true;
    }

    /** As the keyboard handler does: a press also counts a click. */
    public void setDown(boolean down) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!down) {
            minecraft.keysDown.remove(key);
        } else if (minecraft.keysDown.add(key)) {
            minecraft.keyClicks.merge(key, 1, Integer::sum);
        }
    }
}
