/*
 * Holds one track's title, artist, album and genre, all starting as empty strings, plus an empty
 * entry list, along with the PlaylistStore passed in.
 */
package com.belsanex.SurahAlBaqara;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    final PlaylistStore owner;
    String title;
    String artist;
    String album;
    String genre;
    List entries;

    TrackInfo(PlaylistStore playlistData) {
        owner = playlistData;
        title = "";
        artist = "";
        album = "";
        genre = "";
        entries = new ArrayList();
    }
}
