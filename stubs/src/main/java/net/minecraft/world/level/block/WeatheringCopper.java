// Stand-in for Minecraft's WeatheringCopper: the weathering stages, and a copper family's
// unwaxed variants one a stage.
package net.minecraft.world.level.block;

import java.util.function.Function;

public interface WeatheringCopper {
    enum WeatherState {
        UNAFFECTED,
        EXPOSED,
        WEATHERED,
        OXIDIZED
    }

    record Stages<T>(T unaffected, T exposed, T weathered, T oxidized) {
        public T pick(WeatherState state) {
            return switch (state) {
                case UNAFFECTED -> unaffected;
                case EXPOSED -> exposed;
                case WEATHERED -> weathered;
                case OXIDIZED -> oxidized;
            };
        }
    }

    record Family<T>(Stages<T> weathering) {
        /** Registers the unaffected variant by its own name and the others as exposed_ + base and so on. */
        public static <T> Family<T> of(Function<String, T> register, String unaffected, String base) {
            return new Family<>(new Stages<>(register.apply(unaffected), register.apply("exposed_" + base),
                    register.apply("weathered_" + base), register.apply("oxidized_" + base)));
        }
    }
}
