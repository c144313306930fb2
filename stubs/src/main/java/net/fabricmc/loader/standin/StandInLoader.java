// Stand-in for Fabric Loader: a Java agent that reads every fabric.mod.json on the class path,
// applies their mixin configs with the real Mixin library as classes load, and later runs the
// mods' "main" entrypoints.
package net.fabricmc.loader.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StandInLoader {
    private static final List<String> SKIPPED = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.", "net.fabricmc.loader.standin.");
    private static boolean entrypointsRun;

    private StandInLoader() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        // The side is fixed to server here, whereas Fabric Loader sets it from the environment it
        // is launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (JsonObject mod : mods()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                // Object entries are read only for "config" and their "environment" field is
                // ignored, so client-only configs are applied too, unlike Fabric Loader, which
                // skips them on a server.
                Mixins.addConfiguration(config.isJsonObject()
                        ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || loader == ClassLoader.getPlatformClassLoader() || internalName == null) return null;
                String name = internalName.replace('/', '.');
                if (SKIPPED.stream().anyMatch(name::startsWith)) return null;
                try {
                    byte[] woven = transformer.transformClassBytes(name, name, bytes);
                    if (woven == null || Arrays.equals(woven, bytes)) return null;
                    System.out.println("[Fabric stand-in] Applied mixins to " + name);
                    return woven;
                } catch (Throwable e) {
                    // The JVM ignores a transformer's exception; a truncated class file makes the class fail to load.
                    System.err.println("[Fabric stand-in] Mixin failed on " + name + ": " + e);
                    e.printStackTrace();
                    return new byte[]{(byte) 0xCA};
                }
            }
        });
    }

    /** Calls onInitialize of every mod's "main" entrypoints, once per JVM. */
    public static synchronized void runMainEntrypoints() throws ReflectiveOperationException, IOException {
        if (entrypointsRun) return;
        entrypointsRun = true;
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("main")) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                // Only plain class-name strings are taken; Fabric Loader also accepts objects with
                // "value" and "adapter" and "::" member references.
                Class<?> type = Class.forName(entry.getAsString());
                ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
    }

    private static List<JsonObject> mods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new Gson().fromJson(reader, JsonObject.class));
            }
        }
        return mods;
    }
}
