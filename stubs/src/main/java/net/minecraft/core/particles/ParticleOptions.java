// Stand-in for Minecraft's ParticleOptions: what a level sends as a particle.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
