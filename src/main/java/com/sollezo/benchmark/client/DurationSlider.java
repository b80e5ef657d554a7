package com.sollezo.benchmark.client;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Slider choosing the benchmark duration in whole seconds within [min, max].
 */
public class DurationSlider extends AbstractSliderButton {
    private final int min;
    private final int max;

    public DurationSlider(int x, int y, int width, int height, int min, int max, int initial) {
        super(x, y, width, height, Component.empty(), (double) (initial - min) / (max - min));
        this.min = min;
        this.max = max;
        updateMessage();
    }

    /**
     * Selected duration in seconds.
     */
    public double getValue() {
        return min + Math.round(value * (max - min));
    }

    @Override
    protected void updateMessage() {
        setMessage(Component.translatable("benchmark.gui.duration", String.format("%.0f", getValue())));
    }

    @Override
    protected void applyValue() {
        // Snap the knob to whole seconds.
        value = (getValue() - min) / (max - min);
    }
}
