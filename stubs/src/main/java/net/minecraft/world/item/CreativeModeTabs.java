// Stand-in for Minecraft's CreativeModeTabs: the tab the mod fills.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("natural_blocks"));

    static {
        // Only this one tab is registered, where the game registers many.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, NATURAL_BLOCKS, new CreativeModeTab(NATURAL_BLOCKS));
    }

    private CreativeModeTabs() {}

    public static void buildAllTabContents() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents();
    }
}
