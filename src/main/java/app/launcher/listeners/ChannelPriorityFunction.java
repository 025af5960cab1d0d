/*
 * Supplies each preview channel's order value as its int key, for code that takes a ToIntFunction
 * of channels.
 */
package app.launcher.listeners;

import app.tvchannels.PreviewChannel;

import java.util.function.ToIntFunction;

public final class ChannelPriorityFunction implements ToIntFunction<PreviewChannel> {
    @Override
    public final int applyAsInt(PreviewChannel value) {
        return value.order;
    }
}
