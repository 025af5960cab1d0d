package app.tvchannels;

/**
 * Told when the repository has loaded its channels again, so the rows can be rebuilt from them.
 */
public interface ChannelListener {

	void reloadChannels();
}
