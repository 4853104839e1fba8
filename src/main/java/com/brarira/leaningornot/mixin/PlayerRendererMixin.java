/*
 * Adds a lean shift to the player renderer's offset after vanilla has computed it. A public
 * lon$getRenderOffset(float) method is looked up on the player's runtime class by reflection. Its
 * result is added only when its squared length exceeds 0.0001. Any exception leaves the vanilla
 * offset unchanged.
 */
package com.brarira.leaningornot.mixin;

import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerRenderer.class)
public class PlayerRendererMixin {

    @Inject(method = "getRenderOffset(Lnet/minecraft/client/player/AbstractClientPlayer;F)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true)
    private void lon$applyModelOffset(AbstractClientPlayer player, float partialTicks, CallbackInfoReturnable<Vec3> cir) {
        try {
            // getMethod finds only public methods, including inherited ones.
            Method method = player.getClass().getMethod("lon$getRenderOffset", float.class);
            Vec3 leanOffset = (Vec3) method.invoke(player, partialTicks);
            if (leanOffset != null && leanOffset.lengthSqr() > 0.0001) {
                cir.setReturnValue(cir.getReturnValue().add(leanOffset));
            }
        } catch (Exception e) {
            // No offset
        }
    }
}
