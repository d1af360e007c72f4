/*
 * Bridges the cache's callback interface to the service's broadcast: it keeps only the service and
 * passes each URI and new CacheState on unchanged.
 */
package com.belsanex.SurahAlBaqara;

/**
 * Cache listener that the service attaches to its own cache: every state change goes out as the
 * service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {

	final AudioCacheService service;

	ServiceCacheListener(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(final String fromUri, final CacheState state) {
		service.broadcastStatusChange(fromUri, state);
	}
}
