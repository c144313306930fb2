// Stand-in for Minecraft's server main: start the world, generate around spawn, tick, stop.
// Arguments: world folder, seed, radius in chunks, ticks.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.ChunkPos;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        long seed = args.length > 1 ? Long.parseLong(args[1]) : 0L;
        int radius = args.length > 2 ? Integer.parseInt(args[2]) : 8;
        int ticks = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        MinecraftServer server = MinecraftServer.start(world, seed);
        server.generate(new ChunkPos(0, 0), radius);
        server.tick(ticks);
        server.stop();
    }
}
