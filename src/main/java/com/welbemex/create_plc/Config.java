/*
 * Holds one integer setting, defined on a shared ModConfigSpec builder whose finished spec is
 * exposed package-wide.
 */
package com.welbemex.create_plc;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Defaults to 5, and the lower bound of 1 rules out zero or negative throttles.
     */
    public static final ModConfigSpec.IntValue TICK_THROTTLE = BUILDER
            .comment("Number of server ticks between each executed line of Lua on a PLC block. "
                   + "Higher values run PLC programs slower and protect server TPS.")
            .defineInRange("tickThrottle", 5, 1, Integer.MAX_VALUE);

    /**
     * Static initializers run in declaration order, so building here comes after TICK_THROTTLE is
     * defined and includes it.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
