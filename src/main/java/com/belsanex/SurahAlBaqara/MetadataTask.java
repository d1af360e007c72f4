/*
 * Reads tag metadata from one asset file descriptor on a background thread and hands the result to
 * a listener on the main thread. Cancelling drops the listener, so a cancelled load never reports.
 * A null descriptor or a read failure gives an empty result rather than null.
 */
package com.belsanex.SurahAlBaqara;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements Cancelable {
    /**
     * This field is not final because onCancelled sets it to null.
     */
    private MetadataListener listener;

    public MetadataTask(MetadataListener metadataListener) {
        listener = metadataListener;
    }

    /**
     * Only the first descriptor is used. The retriever is limited to that descriptor's start
     * offset and length, so only the asset's own byte range is read.
     */
    private static MetadataResult readMetadata(AssetFileDescriptor... data) {
        if (data[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(data[0].getFileDescriptor(),
                        data[0].getStartOffset(), data[0].getLength());
                return new MetadataBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(((retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                != null) ?
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException illegalArgumentException) {
                // A source the retriever can't use, or any other runtime failure, is logged and
                // falls through to the empty result.
                illegalArgumentException.printStackTrace();
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            } finally {
                // The finally block releases the retriever on every path, including the successful
                // return. release() is declared to throw IOException; a failed release only logs.
                try {
                    retriever.release();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        // Reached for a null descriptor or after a caught failure, so callers still receive a
        // result object.
        return MetadataResult.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The parameters are treated as descriptors and passed straight through.
        return readMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MetadataResult metadataResult = (MetadataResult) result;
        // After a cancel, either the cancelled check or the null listener is enough to block
        // delivery.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadataResult);
        }
    }
}
