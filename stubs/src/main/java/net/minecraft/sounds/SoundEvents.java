// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Only three of the game's sound events exist here.
 */
public final class SoundEvents {
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = sound("entity.fishing_bobber.retrieve");
    public static final SoundEvent FISHING_BOBBER_SPLASH = sound("entity.fishing_bobber.splash");
    public static final SoundEvent FISHING_BOBBER_THROW = sound("entity.fishing_bobber.throw");

    private SoundEvents() {}

    private static SoundEvent sound(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
