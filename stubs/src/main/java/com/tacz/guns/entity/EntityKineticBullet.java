// Stand-in of the TACZ mod's kinetic bullet: a projectile owned by its shooter, spawned as vanilla projectiles are, at the unleaned eye less 0.1.
package com.tacz.guns.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Projectile {
    public EntityKineticBullet(Level level, LivingEntity shooter) {
        super(level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
    }
}
