// Stand-in of FML's loader: finds the mod through META-INF/neoforge.mods.toml, constructs its @Mod class, registers its @EventBusSubscriber classes and posts the registration events.
package net.neoforged.fml;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static ModContainer loaded;

    private ModLoader() {
    }

    /** Loads the mod as a client with its integrated server; once per run, later calls return the same container. */
    public static synchronized ModContainer load() throws Exception {
        if (loaded != null) {
            return loaded;
        }
        URL url = ModLoader.class.getClassLoader().getResource(MODS_TOML);
        // Only the first mod in the first neoforge.mods.toml found is loaded here; FML loads every
        // mod it finds.
        String modId = ((List<Config>) parse(url).get("mods")).get(0).get("modId");
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of(url.toURI()).getParent().getParent())) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals(Type.getDescriptor(Mod.class))) {
                        modClass = Class.forName(Type.getObjectType(node.name).getClassName());
                    } else if (annotation.desc.equals(Type.getDescriptor(EventBusSubscriber.class))) {
                        subscribers.add(Class.forName(Type.getObjectType(node.name).getClassName()));
                    }
                }
            }
        }
        if (modClass == null || !modClass.getAnnotation(Mod.class).value().equals(modId)) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + url);
        }
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId);
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        System.out.println("[FML] constructed " + modId + " (" + modClass.getName() + ")");
        for (Class<?> subscriber : subscribers) {
            EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
            // A subscriber that leaves modid empty never matches here and is skipped, and only
            // client-side subscribers count; FML gives an empty modid the id of the mod in the
            // same file and registers by the running dist.
            if (info.modid().equals(modId) && Arrays.asList(info.value()).contains(Dist.CLIENT)) {
                (info.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
                System.out.println("[FML] " + subscriber.getName() + " listens on the " + info.bus() + " bus");
            }
        }
        // Both registration events are posted once, right after construction; NeoForge fires them
        // at later stages of loading, and the key-mapping one only on a client.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        loaded = container;
        return container;
    }

    /** The mixin configs that the mods' neoforge.mods.toml files name. */
    public static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
            List<Config> mixins = parse(url).get("mixins");
            for (Config mixin : mixins == null ? List.<Config>of() : mixins) {
                configs.add(mixin.get("config"));
            }
        }
        return configs;
    }

    private static Config parse(URL url) throws Exception {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return TomlFormat.instance().createParser().parse(reader);
        }
    }
}
