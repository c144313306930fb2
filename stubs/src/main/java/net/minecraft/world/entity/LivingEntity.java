// Stand-in for Minecraft's LivingEntity: held items and arm swings.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    /** An animation only: the server counts it. */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        // Both animation and updateSelf are ignored; in the game, updateSelf also sends the swing
        // to the swinging player.
        if (level() instanceof ServerLevel serverLevel) serverLevel.countEffect("swing " + hand);
    }
}
