/*
 * Forwards each cache state change for a URI to the service reached through the receiver, which
 * sends it as a broadcast; the listener keeps no state of its own.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Cache listener that the loader receiver attaches to a freshly loaded cache: every state change
 * goes out as the service's STATUS_CHANGE broadcast.
 */
final class LoaderCacheListener implements CacheListener {

	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(final AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStateChanged(final String fromUri, final CacheState state) {
		receiver.service.broadcastStatusChange(fromUri, state);
	}
}
