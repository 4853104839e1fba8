// Stand-in of Minecraft's Camera: placed at the entity's interpolated position plus eye height, as vanilla does.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    /**
     * Ignores detached; vanilla pulls a detached camera back from the entity.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        setPosition(new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ())));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public final Vec3 getPosition() {
        return position;
    }
}
