/*
 * Test helpers that boot the mod with given config text, advance the server, press keys on a
 * client and call members that mixins add.
 */
package com.brarira.leaningornot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import com.brarira.leaningornot.config.LeaningOrNotConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

/** Boots the mod through the stand-in loader and drives the stand-in host as a player would. */
final class TestHost {
    private TestHost() {
    }

    /** Loads the mod once, then the given config files (or the defaults), as the loader reads them. */
    static ModContainer boot(String clientToml, String commonToml) throws Exception {
        // The files are written before registerConfigs so that it reads this text; an empty string
        // leaves every value at its default.
        ModContainer container = ModLoader.load();
        Files.createDirectories(Path.of("config"));
        Path client = Path.of("config/leaningornot-client.toml");
        Path common = Path.of("config/leaningornot-common.toml");
        Files.writeString(client, clientToml);
        Files.writeString(common, commonToml);
        LeaningOrNotConfig.registerConfigs(container);
        // Deleted once read, so no config file remains in the working directory after a boot.
        Files.delete(client);
        Files.delete(common);
        return container;
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    static void key(Minecraft client, String name, boolean down) {
        // Runs on the client's executor, as the tests' other client actions do; the name is the
        // part after "key.leaningornot.".
        client.execute(() -> KeyMapping.ALL.get("key.leaningornot." + name).setDown(down));
    }

    /** Calls a member that a mixin added. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // Matches by name and argument count only, so argument types are not checked before
        // invoke; when nothing matches, NoSuchMethodException is thrown.
        for (var method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void assertVec(double x, double y, double z, Vec3 actual) {
        // Each axis must match within 0.001, and the message shows the whole vector.
        assertEquals(x, actual.x, 1.0E-3D, "x of " + actual);
        assertEquals(y, actual.y, 1.0E-3D, "y of " + actual);
        assertEquals(z, actual.z, 1.0E-3D, "z of " + actual);
    }
}
