package app.device.model;

/**
 * Values start at 0x01, so the options' default of 0 matches none of them.
 */
public @interface Strategy {

    /**
     * Normal strategy.
     */
    int STRATEGY_NORMAL = 0x01;

    /**
     * Low latency strategy.
     */
    int STRATEGY_LOW_LATENCY = 0x02;

    /**
     * Low power strategy.
     */
    int STRATEGY_LOW_POWER = 0x03;
}
