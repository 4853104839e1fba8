/*
 * Mod entry point: registers the config files with the container, then adds the network wrapper's
 * register as a listener on the mod event bus.
 */
package com.brarira.leaningornot;

import com.brarira.leaningornot.config.LeaningOrNotConfig;
import com.brarira.leaningornot.network.LeaningOrNotNetworkWrapper;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod("leaningornot")
public class LeaningOrNot {
    public LeaningOrNot(IEventBus modEventBus, ModContainer container) {
        LeaningOrNotConfig.registerConfigs(container);
        modEventBus.addListener(LeaningOrNotNetworkWrapper::register);
    }
}
