// Stand-in of Minecraft's PlayerRenderer: vanilla's render offset.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Built with no arguments here; Minecraft's takes a renderer context and slim flag.
 */
public class PlayerRenderer {
    public Vec3 getRenderOffset(AbstractClientPlayer player, float partialTicks) {
        return player.isCrouching() ? new Vec3(0.0D, -0.125D, 0.0D) : Vec3.ZERO;
    }
}
