// Stand-in for Minecraft's RandomSource: seeded with the same linear congruential generator as
// the game's legacy source, which is java.util.Random's.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new LegacyRandomSource(seed);
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    long nextLong();
}

class LegacyRandomSource extends Random implements RandomSource {
    LegacyRandomSource(long seed) {
        super(seed);
    }
}
