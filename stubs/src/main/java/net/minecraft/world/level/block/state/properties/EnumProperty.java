// Stand-in for Minecraft's EnumProperty.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<E extends Enum<E>> extends Property<E> {
    /**
     * Takes only a name; Minecraft's also takes the enum class and values.
     */
    public EnumProperty(String name) {
        super(name);
    }
}
