// Stand-in for DataFixerUpper's Codec: here a codec maps a value to and from an NBT tag only.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    A decode(Tag tag);

    Tag encode(A value);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> source = this;
        return new Codec<>() {
            @Override
            public S decode(Tag tag) {
                return to.apply(source.decode(tag));
            }

            @Override
            public Tag encode(S value) {
                return source.encode(from.apply(value));
            }
        };
    }
}
