/*
 * Runs an Android service that owns one audio cache store, runs downloads, deletions and
 * cache-file saves and loads by starting helper services, and reports results as broadcasts under
 * the AudioCache prefix. Commands arrive as intents in onStartCommand or as direct calls through a
 * bound binder, and each starts FileDownloader, AudioCacheSaver or AudioCacheLoader with extras.
 * Three receivers registered in onCreate turn those helpers' broadcasts into item states on the
 * cache and into the service's own broadcasts. The saving, loading and pending file-name fields
 * are shared between the service and the receivers, so a cache switch is a save followed by a load
 * started from the save receiver.
 */
package com.belsanex.SurahAlBaqara;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that keeps the audio cache and runs its downloads, loads and saves.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	
	/**
	 * Every store call in this service and its receivers goes through this field; a LOADED
	 * broadcast replaces it with the loaded map, and onDestroy sets it to null, after which the
	 * wrappers below return defaults.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	/**
	 * Set only when a load finishes, and used by switchCache and onDestroy as the file to save to;
	 * an empty name means no cache file was ever loaded, so nothing is saved.
	 */
	String currentFileName = "";  // name of the currently loaded cache
	/**
	 * Holds a load request that waits for the current save; the saver receiver starts it on a
	 * saved, cancelled or error result and then clears it.
	 */
	String pendingLoadFileName = ""; // name of the cache waiting to be loaded after save

	CacheListener cacheListener;
	
	/**
	 * savingFileName guards against starting a second save of the same file and is matched against
	 * the saver's broadcasts, so results for any other file are ignored.
	 */
	boolean saving;
	String savingFileName;
	
	/**
	 * loadingFileName works the same way for loads: a repeat request for the file being loaded is
	 * dropped, and only the loader broadcast for this name is acted on.
	 */
	boolean loading;
	String loadingFileName;
	
	private FileDownloaderReceiver downloaderReceiver;	
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	private final Handler handler = new Handler();
	
	@Override
	public void onCreate()
	{
		// The check keeps an existing map, so a cache that is already set is not replaced by a new
		// empty one.
		if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
		// Downloads go to the app's cache folder; the network checks need the app's context.
		((AudioCacheMap) cache).setCacheDir(this);
		NetworkChecker.setContext(this);
		
		// The store reports its changes to a listener bound to this service; setCacheListener on
		// the service itself only stores the field and does not reach the store.
		cache.setCacheListener(new ServiceCacheListener(this));
		
		// Each receiver is registered once and paired with an unregister in onDestroy; registering
		// the same receiver object twice would make the later unregister leave one registration
		// behind.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
		}
		
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				
				// The flags are reset together with the registration, so no save result from
				// before the receiver existed is expected.
				saving = false;
				savingFileName = "";
			}
		}
		
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				
				loading = false;
				loadingFileName = "";
			}
		}
	}
	
	// registers a receiver for broadcasts sent from within this app only
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From Android 13 the not-exported flag keeps broadcasts from other apps out of these
		// receivers; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy()
	{
	
		// The receivers go first and the saving fields are cleared before the final save, so the
		// save guard, which skips a file whose name is in savingFileName, lets that save through.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			
			saving = false;
			savingFileName = "";
		}
		
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			
			loading = false;
			loadingFileName = "";
		}
		
		// Sends the cache out as a parcel to the saver service; with an empty currentFileName the
		// guard in saveCache skips the save.
		saveCache(currentFileName);
		
		if (cache != null) cache.setCacheListener(null);
		
		// Done after the save was started, since saveCache needs the cache; from here on every
		// wrapper returns its default value.
		cache = null;
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		// A new binder is created for each bind, all wrapping this same service instance.
		return new ServiceBinder(this);
	}
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind, instead of onBind, when a client binds
		// again.
		return true;
	}
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		final String action;

		// Dispatches on the action string; START and SET_ITEM are accepted and do nothing.
		action = intent.getAction();
		
		if (action.equals("com.belsanex.SurahAlBaqara.AudioCache.action.START")) {
		
		} else
		
		// Save cache to disk
		if (action.equals("com.belsanex.SurahAlBaqara.AudioCache.action.SAVE_CACHE")) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the default cache file name, so a
			// save or load intent without extras still names a file.
			saveCache(filename == null || filename.length() == 0 ? "com.belsanex.SurahAlBaqara_cache.dat" : filename);
		} else 
		
		//  Load cache from disk
		if (action.equals("com.belsanex.SurahAlBaqara.AudioCache.action.LOAD_CACHE")) {
			final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
			startLoad(filename == null || filename.length() == 0 ? "com.belsanex.SurahAlBaqara_cache.dat" : filename);
		} else
		
		if (action.equals("com.belsanex.SurahAlBaqara.AudioCache.action.SET_ITEM")) {
		
			
		} else
		
		if (action.equals("com.belsanex.SurahAlBaqara.AudioCache.action.DOWNLOAD")) {
			final String fromUri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.belsanex.SurahAlBaqara.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", false);
			// The return value of startDownload is dropped here; its outcome is seen only through
			// the broadcasts it sends.
			startDownload(fromUri, overwrite, autoplay);
		} else
		
		if (action.equals("com.belsanex.SurahAlBaqara.AudioCache.action.DELETE")) {
			deleteDownload(intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI"));
		}
		
		
		
		// Not sticky: if the process is killed, the system does not restart the service with a
		// null intent.
		return START_NOT_STICKY;
	}
	
	
	// Broadcasts
	final void broadcastSaved(String filename)
	{
		// The broadcast methods below all send implicit intents with the default category under
		// the AudioCache prefix, so listeners filter by action alone.
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	final void broadcastCancelled(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	final void broadcastErrorFile(String message)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The message is put under the FILE extra, the key that broadcastError sends empty.
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILE", message);
		sendBroadcast(intent);
	}
	final void broadcastLoaded(String filename)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String from_uri, String to_path)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", from_uri);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH", to_path);
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange(String from_uri, CacheState status)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state travels as its enum name, so a listener can turn it back with
		// CacheState.valueOf.
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.STATUS", status.name());
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILE", from_uri);
		sendBroadcast(intent);
	}
	
	final void broadcastError()
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// An empty FILE extra marks an error that is not tied to a particular item.
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String from_uri, String message)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILE", from_uri);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String from_uri, String to_path, boolean autoplay)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", from_uri);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH", to_path);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	} 
	
	final void broadcastDeleted(String from_uri, String to_path)
	{
		final Intent intent = new Intent();
		intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", from_uri);
		intent.putExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH", to_path);
		sendBroadcast(intent);
	} 
	
	private void saveCache(final String filename) {
		// Skips an empty name, a nulled cache and a save of the file already being saved; a save
		// of another file still starts while one is in flight, and savingFileName then follows the
		// newest one.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
			final Intent intent = new Intent(this, AudioCacheSaver.class);
			// The store must be an AudioCacheMap for this cast; the whole map is handed to the
			// saver as a parcel.
			intent.putExtra("com.belsanex.SurahAlBaqara.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILENAME", filename);
			// Flags are set before the saver starts, so its result broadcast always finds the name
			// it has to match.
			saving = true;
			savingFileName = filename;
			startService(intent);
		}
	}
	
	final void startLoad(String filename) {
		// Same guard as saveCache, using loadingFileName; the cache must not be null even though
		// the load replaces it.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.belsanex.SurahAlBaqara.extra.FILENAME", filename);
			loading = true;
			loadingFileName = filename;
			startService(intent);
			
			// A direct load of the pending file makes the pending request redundant, so the saver
			// receiver will not load it a second time.
			if (filename.equals(pendingLoadFileName)) pendingLoadFileName = "";
		}
	}
	
	
	// Publicly exposed methods
	
	// switches to the cache stored in the given file, saving the current one first
	public final void switchCache(final String filename) {
		// Example: current "a.dat", switchCache("b.dat") sets pending to "b.dat" and saves
		// "a.dat"; the SAVED, CANCELLED or ERROR broadcast for "a.dat" then starts the load of
		// "b.dat". Switching to "a.dat" itself only clears any pending request.
		if (filename != null && filename.length() > 0) {
			if (currentFileName == null || currentFileName.length() == 0) {
				startLoad(filename);
			} else {
				// next pending file, it will be auto-run at the end of saving the current cache (see broadcasts)
				if (!filename.equals(currentFileName)) {
					// If a save of currentFileName is already running, saveCache returns at once,
					// and the running save's result broadcast still starts the pending load.
					pendingLoadFileName = filename;
					saveCache(currentFileName); // auto-restarts the new loading
				} else {
					pendingLoadFileName = "";
				}
				
			}
		}
	}
	
	
	// start the intent download, return true if the intent was started
	// or item is already downloaded
	public final boolean startDownload(final String fromUri, final boolean overwrite, final boolean autoplay)
	{
		// Returns true when the item is already on disk or a download was started; false for an
		// empty URI, a nulled cache or no network.
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			if (!overwrite) {
				final String toPath;
				
				// An item flagged as downloaded whose file has gone from disk falls through and is
				// downloaded again.
				if (cache.isDownloaded(fromUri)) {
				
					toPath = cache.getFilePath(fromUri);
					
					if ((new File(toPath)).exists()) {
					// already downloaded and exists
					cache.setItemState(fromUri, CacheState.READY);
					
					// notify that the item has been already downloaded
					final Intent intent = new Intent();
					intent.setAction("com.belsanex.SurahAlBaqara.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", fromUri);
					intent.putExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH", toPath);
					intent.putExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
					}
				}
				// otherwise not downloaded or does not exist, so continue
			}
			
			// The offline check comes after the cache lookup, so an item that is already on disk
			// is reported even without a network.
			if (NetworkChecker.isAvailable()) {
			
			cache.setItemState(fromUri, CacheState.QUEUED);
			
			final File dir = new File(cache.getCacheDirPath());
            // Makes sure the cache folder exists before the downloader writes into it.
            dir.mkdirs();
            
            // generate the path for the file and keep it with the item
            String toPath = cache.generatePath(fromUri);
            // The path is stored with the item first, and the TO_PATH extra below is read back
            // from the store, so the downloader writes where the cache will later look.
            cache.setItemPath(fromUri, toPath);
            
            final Intent intent = new Intent(this, FileDownloader.class);
            
            intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", fromUri);
            // AUTOPLAY is passed through so that the DOWNLOADED broadcast can carry it back to the
            // listeners.
            intent.putExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH", cache.getFilePath(fromUri));
            intent.putExtra("com.belsanex.SurahAlBaqara.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", autoplay);
            // The downloader is always told not to overwrite, whatever the overwrite argument was;
            // that argument only decides whether the already-downloaded check above is skipped.
            intent.putExtra("com.belsanex.SurahAlBaqara.extra.OVERWRITE", false);
            final ArrayList<String> unacceptable_mime_types = new ArrayList<String>();
            unacceptable_mime_types.add("text/html"); // reject HTML responses
            intent.putStringArrayListExtra("com.belsanex.SurahAlBaqara.extra.UNACCEPTABLE_MIME_TYPES", unacceptable_mime_types);

            startService(intent);
            return true;
			}
		}
		
		// Reached when the guard fails or the network check fails; in the no-network case the item
		// state is left unchanged.
		return false;
	}
	
	public final boolean deleteDownload(final String fromUri)
	{
		// The deletion is local, so it runs offline too.
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			// Items that are not flagged as downloaded return false; a flagged item returns true
			// below even when its stored path is empty and nothing was done.
			if (cache.isDownloaded(fromUri)) {
				final String toPath = cache.getFilePath(fromUri);
				if (toPath != null && toPath.length() > 0) {
					if ((new File(toPath)).exists()) {
						// The callbacks run after the task finishes. The flag and state change
						// only on a successful delete, through the wrappers, which do nothing once
						// onDestroy has nulled the cache.
						FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
							@Override
							public void onDelete(String path) {
								setItemFlag(fromUri, false);
								setItemState(fromUri, CacheState.READY);
								broadcastDeleted(fromUri, toPath);
							}
							@Override
							public void onCancel(String path) {
								// nothing to do
							}
							@Override
							public void onError(String path) {
								broadcastError();
							}
						});
						// The delete runs off this thread, so the flag and state stay as they are
						// until onDelete runs.
						deleteTask.execute( new String[]{ toPath } );
					} else {
						// file does not exist, so cleanup and clear the flag, state is READY
						cache.setItemFlag(fromUri, false);
						cache.setItemState(fromUri, CacheState.READY);
						// file does not exist, so no broadcastDeleted!
					}
				}
				
				// True means the item was flagged as downloaded, not that a file was removed.
				return true;
			}
		}
		return false;
	}
	
	// mode 0 keeps the item out of the cache: a running download is cancelled and the item is no
	// longer marked as downloaded; other modes leave the item as it is
	public final void setCacheMode(final String fromUri, final int mode) {
		// The item must already be in the store; only the DOWNLOADED state drops back to READY, so
		// other states such as QUEUED or ERROR are kept.
		if (mode == 0 && cache != null && fromUri != null && cache.hasItem(fromUri)) {
			cancelDownload(fromUri);
			cache.setItemFlag(fromUri, false);
			if (cache.getStatus(fromUri) == CacheState.DOWNLOADED) cache.setItemState(fromUri, CacheState.READY);
		}
	}
	
	public final void cancelDownload(final String fromUri) {
		// send the Cancel message to the File Downloading intent
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			// Only a running download gets a cancel intent; in any other state nothing is sent.
			CacheState status = cache.getStatus(fromUri);
			if (status == CacheState.QUEUED) {
				// queued downloads are left as they are

			} else if (status == CacheState.DOWNLOADING) {
				// Starting the downloader with its CANCEL action and the item's URI targets the
				// single download for that URI.
				final Intent intent = new Intent("com.belsanex.SurahAlBaqara.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI", fromUri);
				startService(intent);
			}
		}
	}
	
	// AudioCacheStore interface (wrapper around the cache)
@Override
public final void setCacheListener(CacheListener l)
{
	// Stored on the service only; the store keeps the listener that onCreate or a load gave it.
	cacheListener = l;
}
@Override
public final boolean hasItem(String fromUri)
{
	// The wrappers from here down forward to the store and return false, an empty item, an empty
	// string or NONE once onDestroy has nulled the cache.
	return cache != null ? cache.hasItem(fromUri) : false;
}
@Override
public final boolean isDownloaded(String fromUri)
{
	return cache != null ? cache.isDownloaded(fromUri) : false;
}
@Override
public final CacheItem getCacheItem(String fromUri)
{
	return cache != null ? cache.getCacheItem(fromUri) : CacheItem.empty();
}
@Override
public final void setItemPath(String fromUri, String toPath) {
	if (cache != null) cache.setItemPath(fromUri, toPath);
}

@Override
public final String getItemFileName(String fromUri) {
	return cache != null ? cache.getItemFileName(fromUri) : "";
}

@Override
public final String getCacheDirPath() {
	return cache != null ? cache.getCacheDirPath() : "";
}
@Override
public final String getFilePath(String fromUri) {
	return cache != null ? cache.getFilePath(fromUri) : "";
}
@Override
public final CacheState getStatus(String fromUri) {
	return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
}
@Override
public final void setItemState(String fromUri, CacheState state)
{
	if (cache != null) cache.setItemState(fromUri, state);
}
@Override
public final void setItemFlag(String fromUri, boolean flag)
{
	if (cache != null) cache.setItemFlag(fromUri, flag);
}
@Override
public final void setProgress(String fromUri, int value)
{
	if (cache != null) cache.setProgress(fromUri, value);
}
@Override
public final void setProgressState(String id, int value, CacheState state)
{
	if (cache != null) cache.setProgressState(id, value, state);
}
@Override
public final String generatePath(String fromUri) {
	return cache != null ? cache.generatePath(fromUri) : "";
}

	// Receives all FileDownloader broadcasts for AudioCacheService
	public static class FileDownloaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service)
		{
			super();
			this.service = service;
		}
		@Override
		public void onReceive (Context context, Intent intent)
		{
			// Each branch acts only for URIs the store knows, so events for items missing from the
			// current cache, for example after a switch, are dropped.
			final String action = intent.getAction();
			final String from_uri;
		
			if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
		
				from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
		
				// The store is reached through service.cache with no null check, so this depends
				// on the receiver being unregistered in onDestroy before the cache is nulled.
				if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
        	
					final String to_path = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH");
					service.cache.setItemState(from_uri, CacheState.DOWNLOADING);
					service.broadcastDownloading(from_uri, to_path);
				}
			} else
			if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			
				from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
			
				if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
           
					final String to_path = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.TO_PATH");
         
	         		// mark the item as downloaded
					service.cache.setItemFlag(from_uri, true);
					// The flag is what isDownloaded reports, and it lets a later startDownload
					// without overwrite answer from the disk instead of downloading again.
					service.cache.setItemState(from_uri, CacheState.DOWNLOADED);
         
					boolean autoplay = intent.getBooleanExtra("com.belsanex.SurahAlBaqara.extra.AUTOPLAY", false);
				
					service.broadcastDownloaded(from_uri, to_path, autoplay);
				}
			} else
			if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.CANCELLED".equals(action)) {
				from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
			
				if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
					// A cancel only changes the state; no AudioCache broadcast is sent for it.
					service.cache.setItemState(from_uri, CacheState.CANCELLED);
				}
			} else
			if ("com.belsanex.SurahAlBaqara.FileDownloader.broadcast.ERROR".equals(action)) {
				from_uri = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FROM_URI");
				if (from_uri != null && from_uri.length() > 0 && service.cache.hasItem(from_uri)) {
					service.cache.setItemState(from_uri, CacheState.ERROR);
               
					String error_message = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.ERROR_MESSAGE");
					if (error_message != null && error_message.length() > 0) {
						// The downloader's message is forwarded under the FILE extra; without a
						// message a generic error with an empty FILE is sent.
						service.broadcastErrorFile(error_message);
					} else {
						service.broadcastError(); // not connected to the specific uri/path
					}
				}
			}
		}
	}

	// Receives AudioCacheSaver broadcasts for AudioCacheService
	public static class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
	
		public AudioCacheSaverReceiver(AudioCacheService service)
		{
			super();
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
				// A result for any other file name is ignored, so a stale result cannot clear the
				// flags of the save in progress.
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastSaved(filename);
    	
					service.saving = false;
					service.savingFileName = "";
					
					// start the load that was waiting for the save to finish
					if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
    		
						// Starts the load that switchCache deferred; the three outcomes all do
						// this, so a failed or cancelled save still switches caches.
						service.startLoad(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			} else if ("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastCancelled(filename);
				
					service.saving = false;
					service.savingFileName = "";	
				
					// start the load that was waiting for the save to finish
					if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
    		
						service.startLoad(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			} else if ("com.belsanex.SurahAlBaqara.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastError();
    	
					service.saving = false;
					service.savingFileName = "";
					
					// start the load that was waiting for the save to finish
					if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
    		
						// After an error the switch still goes ahead, so the newly loaded cache
						// replaces the in-memory one whose save did not complete.
						service.startLoad(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			}
		}
	}

	// Receives AudioCacheLoader broadcasts for AudioCacheService
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		final AudioCacheService service;
	
		public AudioCacheLoaderReceiver(AudioCacheService service)
		{
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
				// Only the load that is still wanted is applied; results for other file names are
				// ignored.
				if (filename != null && filename.equals(service.loadingFileName)) {
					service.currentFileName = filename;
    		
					// The loaded map replaces the whole store, so items and states of the previous
					// cache that were not saved are lost from memory here.
					service.cache = (AudioCacheMap)intent.getParcelableExtra("com.belsanex.SurahAlBaqara.extra.AUDIO_CACHE");
    		
					if (filename.equals(service.pendingLoadFileName)) service.pendingLoadFileName = "";
                
	                // The new store gets a listener built from this receiver, not the
	                // ServiceCacheListener that onCreate installed.
	                service.cache.setCacheListener(new LoaderCacheListener(this));
                
					service.broadcastLoaded(filename);
    	
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
				if (filename != null && filename.equals(service.loadingFileName)) {
					// A cancelled or failed load leaves currentFileName and the old cache
					// unchanged, so a later save still writes to the previous file.
					service.broadcastCancelled(filename);
    	
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.belsanex.SurahAlBaqara.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("com.belsanex.SurahAlBaqara.extra.FILENAME");
				if (filename != null && filename.equals(service.loadingFileName)) {
					service.broadcastError();
    	
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}
	}
}
