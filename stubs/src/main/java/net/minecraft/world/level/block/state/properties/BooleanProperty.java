// Stand-in for Minecraft's BooleanProperty.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    /**
     * Minecraft's constructor is not public; properties come from create.
     */
    public BooleanProperty(String name) {
        super(name);
    }
}
