// Stand-in of Minecraft's BlockGetter: a level the camera may read.
package net.minecraft.world.level;

public interface BlockGetter {
}
