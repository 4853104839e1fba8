/*
 * Moves the rendered camera by the entity's lean view offset on each frame, after vanilla setup
 * has placed it. The offset is interpolated and comes from lon$getViewOffset(float), which
 * EntityMixin adds to Entity.
 */
package com.brarira.leaningornot.mixin;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the lean view offset after vanilla has positioned the camera for the current frame.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Inject(method = "setup", at = @At("TAIL"))
    private void lon$applyViewOffset(
            BlockGetter level,
            Entity entity,
            boolean detached,
            boolean thirdPersonReverse,
            float partialTick,
            CallbackInfo ci
    ) {
        try {
            // Reflection is used because the method is added to Entity at runtime rather than
            // declared on it.
            Method method = entity.getClass().getMethod("lon$getViewOffset", float.class);
            Vec3 offset = (Vec3) method.invoke(entity, partialTick);
            // Offsets shorter than 1e-5 blocks, a squared length of at most 1e-10, count as zero.
            if (offset == null || offset.lengthSqr() <= 1.0e-10) {
                return;
            }

            // The double cast lets the mixin refer to the Camera it is merged into.
            Camera camera = (Camera) (Object) this;
            this.setPosition(camera.getPosition().add(offset));
        } catch (ReflectiveOperationException ignored) {
            // Entities without the view offset accessor leave the camera unchanged.
        }
    }
}
