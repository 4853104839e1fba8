// Stand-in of Minecraft's Level: solid full blocks and entities, with vanilla's collision queries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockGetter {
    /** Shared by the server's level and the clients' copies, as if every block change were synced at once. */
    private final Set<List<Integer>> solidBlocks;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(Set<List<Integer>> solidBlocks) {
        this.solidBlocks = solidBlocks;
    }

    /** A client's copy, with the blocks of the server's level. */
    protected Level(Level serverLevel) {
        this(serverLevel.solidBlocks);
    }

    /** The host's part: places or clears a solid full block. */
    public void setSolid(int x, int y, int z, boolean solid) {
        if (solid) {
            solidBlocks.add(List.of(x, y, z));
        } else {
            solidBlocks.remove(List.of(x, y, z));
        }
    }

    public boolean isSolid(int x, int y, int z) {
        return solidBlocks.contains(List.of(x, y, z));
    }

    /**
     * Always returns true, and posts EntityJoinLevelEvent before storing the entity without
     * checking whether the event was canceled; in NeoForge that event can be canceled, which keeps
     * the entity out of the level and makes this return false.
     */
    public boolean addFreshEntity(Entity entity) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    if (isSolid(x, y, z)) {
                        shapes.add(new VoxelShape(new AABB(x, y, z, x + 1, y + 1, z + 1)));
                    }
                }
            }
        }
        return shapes;
    }

    public List<VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (Entity other : entities.values()) {
            if (other != entity && other.canBeCollidedWith() && other.getBoundingBox().intersects(box)) {
                shapes.add(new VoxelShape(other.getBoundingBox()));
            }
        }
        return shapes;
    }

    /**
     * Only block and entity boxes are tested here, while Minecraft's noCollision also checks the
     * box against the world border.
     */
    public boolean noCollision(Entity entity, AABB box) {
        List<VoxelShape> shapes = getBlockCollisions(entity, box);
        shapes.addAll(getEntityCollisions(entity, box));
        return shapes.stream().noneMatch(shape -> shape.bounds().intersects(box));
    }
}
