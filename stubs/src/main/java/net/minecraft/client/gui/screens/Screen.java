// Stand-in of Minecraft's Screen: the modifier key query.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;

public abstract class Screen {
    public static boolean hasAltDown() {
        var keys = Minecraft.getInstance().keysDown;
        return keys.contains(InputConstants.KEY_LALT) || keys.contains(InputConstants.KEY_RALT);
    }
}
