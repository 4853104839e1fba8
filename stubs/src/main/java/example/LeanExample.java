// Stand-in host's example: loads the mod, starts a server with players A and B side by side, each with a client, and shows A's lean from every side.
package example;

import java.util.Locale;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

public final class LeanExample {
    private static MinecraftServer server;
    private static ServerPlayer a;
    private static Minecraft clientA;

    public static void main(String[] args) throws Exception {
        ModLoader.load();
        // Built with no arguments and asked for players and clients through addPlayer and
        // getClient, unlike Minecraft's MinecraftServer, which is abstract and offers neither
        // method.
        server = new MinecraftServer();
        a = server.addPlayer("A", 0.5D, 64.0D, 0.5D, true);
        clientA = server.getClient(a);
        Minecraft clientB = server.getClient(server.addPlayer("B", 3.5D, 64.0D, 0.5D, true));
        AbstractClientPlayer aOnB = (AbstractClientPlayer) clientB.level.getEntity(a.getId());

        System.out.println("\n== A presses lean right and holds it; A looks south, so its right is -x");
        pressAndTick(true);
        show(aOnB);
        System.out.println("\n== A sprints");
        a.setSprinting(true);
        tick("A's lean angle by tick:");
        show(aOnB);
        System.out.println("\n== A stops sprinting, steps beside a wall on its right and presses lean right again");
        a.setSprinting(false);
        pressAndTick(false);
        server.overworld().setSolid(-1, 64, 0, true);
        server.overworld().setSolid(-1, 65, 0, true);
        a.setPos(0.35D, 64.0D, 0.5D);
        pressAndTick(true);
        show(aOnB);
        System.out.println("\n== A fires a TACZ bullet");
        EntityKineticBullet bullet = new EntityKineticBullet(server.overworld(), a);
        System.out.println("bullet spawned at " + bullet.position() + " (A's unleaned eye less 0.1)");
        server.overworld().addFreshEntity(bullet);
        System.out.println("bullet starts at  " + bullet.position() + "; A's leaned eye on the server " + a.getEyePosition());
    }

    private static void pressAndTick(boolean down) throws Exception {
        // The KeyMapping stub makes ALL public for this lookup by name; in Minecraft that map is
        // private.
        clientA.execute(() -> KeyMapping.ALL.get("key.leaningornot.lean_right").setDown(down));
        tick("A's lean angle by tick:");
    }

    private static void tick(String title) throws Exception {
        StringBuilder angles = new StringBuilder(title);
        for (int tick = 0; tick < 10; tick++) {
            server.tick();
            angles.append(String.format(Locale.ROOT, " %.1f", (float) call("client.ClientLeaningData", "getRenderLeanAngle", clientA.player)));
        }
        System.out.println(angles);
    }

    private static void show(AbstractClientPlayer aOnB) throws Exception {
        Camera camera = new Camera();
        camera.setup(clientA.level, clientA.player, false, false, 1.0F);
        System.out.println("A on A's client: camera " + camera.getPosition() + ", eye " + clientA.player.getEyePosition(1.0F)
                + ", hitbox " + clientA.player.getBoundingBox());
        System.out.println("A on the server: eye " + a.getEyePosition() + ", hitbox " + a.getBoundingBox()
                + ", lean direction " + call("server.ServerLeaningData", "getDirection", a));
        // Built with no arguments, unlike Minecraft's PlayerModel, which takes the baked model
        // root and a slim-arms flag.
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>();
        model.setupAnim(aOnB, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        float firstFrame = model.body.zRot;
        model.setupAnim(aOnB, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        System.out.println(String.format(Locale.ROOT, "B sees A: model lean angle %.1f, torso roll %.1f then %.1f degrees, render offset %s, eye offset %s",
                call("client.ClientLeaningData", "getRenderLeanAngle", aOnB), Math.toDegrees(firstFrame), Math.toDegrees(model.body.zRot),
                new PlayerRenderer().getRenderOffset(aOnB, 1.0F), 
                aOnB.getEyePosition(1.0F).subtract(aOnB.position()).add(0.0D, -aOnB.getEyeHeight(), 0.0D)));
    }

    /** Calls one of the mod's static methods, which this host does not compile against. */
    private static Object call(String className, String method, Object argument) throws Exception {
        for (var candidate : Class.forName("com.brarira.leaningornot." + className).getMethods()) {
            if (candidate.getName().equals(method)) {
                return candidate.invoke(null, argument);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
