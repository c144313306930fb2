// Stand-in for DataFixerUpper's MapCodec: here it decodes an object from a data pack's JSON.
package com.mojang.serialization;

import com.google.gson.JsonObject;

public abstract class MapCodec<A> {
    public abstract A decode(JsonObject json);
}
