// Stand-in of FML's ModContainer: the mod's configs loaded from config/ with night-config.
package net.neoforged.fml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /** Loads config/MODID-TYPE.toml when present, else the defaults. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = Path.of("config", modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        // A missing file is not created here, and the defaults stay only in memory; FML writes a
        // new file filled with the defaults.
        if (!Files.exists(file)) {
            spec.acceptConfig(null);
            System.out.println("[FML] " + type + " config: defaults (no " + file + ")");
            return;
        }
        try (FileConfig config = FileConfig.of(file, TomlFormat.instance())) {
            config.load();
            spec.acceptConfig(config);
        }
        System.out.println("[FML] " + type + " config: loaded " + file);
    }
}
