// Stand-in for Minecraft's ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE = new SimpleParticleType("minecraft:bubble");
    public static final SimpleParticleType FISHING = new SimpleParticleType("minecraft:fishing");

    private ParticleTypes() {}
}
