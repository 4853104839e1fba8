package com.brarira.leaningornot.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Moves TACZ kinetic bullets to their shooter's eye position when they join the level, so bullets
 * start from the leaned eye location.
 */
@EventBusSubscriber(modid = "leaningornot")
public final class TaczBulletCompat {
    private static final String TACZ_BULLET_CLASS = "com.tacz.guns.entity.EntityKineticBullet";

    private TaczBulletCompat() {}

    @SubscribeEvent
    public static void onBulletJoin(EntityJoinLevelEvent event) {
        Entity bullet = event.getEntity();
        // The match is by exact class name, so subclasses of the bullet class and entities of any
        // other type are left where they spawned.
        if (!bullet.getClass().getName().equals(TACZ_BULLET_CLASS)) return;

        Entity owner = lon$resolveOwner(bullet);
        // Bullets whose shooter cannot be found, or whose shooter is not a living entity, keep
        // their spawn position.
        if (!(owner instanceof LivingEntity shooter)) return;

        Vec3 eye = shooter.getEyePosition();
        // Eye position here includes the lean view offset added in EntityMixin, so the bullet
        // starts at the leaned eye.
        bullet.setPos(eye.x, eye.y, eye.z);
    }

    /**
     * Returns the bullet's shooter. Starts with {@link Projectile#getOwner()}, then falls back to
     * reflective {@code getShooter}/{@code getOwner} accessors.
     */
    private static Entity lon$resolveOwner(Entity bullet) {
        // A null owner from Projectile falls through to the reflective lookups rather than ending
        // the search.
        if (bullet instanceof Projectile proj && proj.getOwner() != null) return proj.getOwner();
        for (String methodName : new String[] { "getShooter", "getOwner" }) {
            try {
                // getMethod finds only public methods, including inherited ones; a missing method
                // throws and moves on to the next name.
                Method m = bullet.getClass().getMethod(methodName);
                Object result = m.invoke(bullet);
                if (result instanceof Entity e) return e;
            } catch (ReflectiveOperationException ignored) {
                // Try the next accessor.
            }
        }
        // Null when neither accessor exists or returns an entity; the caller then leaves the
        // bullet alone.
        return null;
    }
}
