/*
 * Declares the mod's client and common configuration specs and registers them with NeoForge. The
 * static initializer runs each section class's constructor against a fresh ModConfigSpec.Builder,
 * and configure returns both the populated section object and the finished spec. Other code reads
 * values through the public value handles on CLIENT and COMMON. registerConfigs ties each spec to
 * its config type through the ModContainer.
 */
package com.brarira.leaningornot.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LeaningOrNotConfig {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Values are read through these holders, for example CLIENT.holdLean.get() or
     * COMMON.leanSpeed.get().
     */
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;

    static {
        // configure calls Client::new with the builder, then builds a spec from every key that
        // constructor defined; the left of the pair is the Client, the right is the spec.
        Pair<Client, ModConfigSpec> clientPair = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT_SPEC = clientPair.getRight();
        CLIENT = clientPair.getLeft();

        // Built with its own builder, so common keys never mix into the client spec.
        Pair<Common, ModConfigSpec> commonPair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON_SPEC = commonPair.getRight();
        COMMON = commonPair.getLeft();
    }

    /**
     * Client-side settings.
     */
    public static class Client {
        public final ModConfigSpec.BooleanValue holdLean;
        public final ModConfigSpec.BooleanValue debugLogging;

        public Client(ModConfigSpec.Builder builder) {
            // push opens a "client" section so the keys below sit under it in the file; the pop at
            // the end closes it, and without that pop any later definitions would nest inside this
            // section.
            builder.comment("LeaningOrNot client configuration settings")
                    .push("client");

            holdLean = builder.comment("If true, lean key must be held; if false, lean key acts as a toggle.")
                    .define("holdLean", false);
            debugLogging = builder.comment("Log lean state changes to the game log. Only useful for debugging.")
                    .define("debugLogging", false);

            builder.pop();
        }
    }

    /**
     * Common gameplay settings.
     */
    public static class Common {
        public final ModConfigSpec.DoubleValue normalLeanAngle;
        public final ModConfigSpec.DoubleValue incrementalLeanAngle;
        public final ModConfigSpec.DoubleValue leanSpeed;
        public final ModConfigSpec.DoubleValue thirdPersonLegFollowAngle;
        public final ModConfigSpec.DoubleValue thirdPersonBodyDropStartAngle;
        public final ModConfigSpec.DoubleValue thirdPersonBodyDropEndAngle;
        public final ModConfigSpec.BooleanValue allowLeanWhileSprinting;
        public final ModConfigSpec.BooleanValue allowAirLeaning;
        public final ModConfigSpec.BooleanValue lowerWallProbeWhileCrouching;

        public Common(ModConfigSpec.Builder builder) {
            builder.comment("LeaningOrNot gameplay settings")
                    .push("leaning");

            // Every angle key shares the 0 to 60 degree range, and the spec checks each value
            // against its own bounds.
            normalLeanAngle = builder.comment("Camera and model angle, in degrees, for normal left/right leaning.")
                    .defineInRange("normalLeanAngle", 20.0, 0.0, 60.0);
            incrementalLeanAngle = builder.comment("Maximum camera and model angle, in degrees, for Alt incremental leaning.")
                    .defineInRange("incrementalLeanAngle", 30.0, 0.0, 60.0);
            // The minimum and the default are both 0.8, so the default is the slowest transition
            // the spec allows.
            leanSpeed = builder.comment("Lean transition speed multiplier. Higher values lean and recenter faster.")
                    .defineInRange("leanSpeed", 0.8, 0.8, 5.0);
            thirdPersonLegFollowAngle = builder.comment("Third-person lean angle at which ordinary leg shifting and rotation stop increasing.")
                    .defineInRange("thirdPersonLegFollowAngle", 20.0, 0.0, 60.0);
            thirdPersonBodyDropStartAngle = builder.comment("Third-person lean angle, in degrees, at which the torso starts lowering.")
                    .defineInRange("thirdPersonBodyDropStartAngle", 2.0, 0.0, 60.0);
            // With the defaults, torso lowering runs across the 33 degrees between the start angle
            // of 2 and this end angle of 35.
            thirdPersonBodyDropEndAngle = builder.comment("Third-person lean angle, in degrees, at which the torso reaches crouch height.")
                    .defineInRange("thirdPersonBodyDropEndAngle", 35.0, 0.0, 60.0);
            allowLeanWhileSprinting = builder.comment("Allow players to lean while sprinting.")
                    .define("allowLeanWhileSprinting", false);
            allowAirLeaning = builder.comment("Allow players to start or continue leaning while jumping or airborne.")
                    .define("allowAirLeaning", false);
            lowerWallProbeWhileCrouching = builder.comment("Lower the left/right wall-angle probe to one-block cover height while crouching.")
                    .define("lowerWallProbeWhileCrouching", true);

            builder.pop();
        }
    }

    /**
     * Registers CLIENT_SPEC as a client-only config and COMMON_SPEC as a common config.
     * Referencing them here means the static initializer has already built both specs.
     */
    public static void registerConfigs(ModContainer container) {
        LOGGER.info("Registering LeaningOrNot configuration");
        container.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
        container.registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
    }
}
