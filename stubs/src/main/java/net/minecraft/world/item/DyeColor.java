// Stand-in for Minecraft's DyeColor: the colours the mod uses, and a set of dyed variants.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

public enum DyeColor {
    RED,
    GRAY,
    BLACK;

    public String getName() {
        return name().toLowerCase();
    }

    /** One variant a colour, such as the wools or the beds. */
    public record Dyed<T>(Map<DyeColor, T> variants) {
        public static <T> Dyed<T> of(Function<DyeColor, T> factory) {
            Map<DyeColor, T> variants = new EnumMap<>(DyeColor.class);
            for (DyeColor color : values()) variants.put(color, factory.apply(color));
            return new Dyed<>(variants);
        }

        public T pick(DyeColor color) {
            return variants.get(color);
        }
    }
}
