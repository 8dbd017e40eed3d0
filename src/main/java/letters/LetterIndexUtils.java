/*
 * Maps songs and folders to index letters and finds the first item under a letter, so a letter bar
 * can scroll a list there. Letter lists keep first-seen order, not alphabetical order, and every
 * search is a linear scan from the top.
 */
package letters;

import android.provider.MediaStore;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.Playlist;
import model.Song;

/**
 * The index letters of the library lists: a song's letter follows the field its list is sorted
 * by, a folder's its name. Letters are A to Z, anything else is '#'.
 */
public class LetterIndexUtils {

    public static int findFirstVisiblePosition(RecyclerView recyclerView) {
        // The list's layout manager must be a LinearLayoutManager, or the cast throws
        // ClassCastException.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        // findPositionForLetter returns -1 for a missing letter, so nothing scrolls then. An
        // offset of 0 puts the item at the top edge.
        if (position >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    public static char getLetter(Song song, String sortOrder) {
        // Only a sort order that starts with the artist column picks the artist. A null sort
        // order, or any other one, falls back to the title.
        if (sortOrder != null && sortOrder.startsWith(MediaStore.Audio.Media.ARTIST)) {
            return letterOf(song.getArtist());
        }
        return letterOf(song.getTitle());
    }

    public static char getSortLetter(Playlist folder, int sortType) {
        return letterOf(folder.getName());
    }

    public static int findPositionForLetter(List items, char letter, String sortOrder) {
        for (int i = 0; i < items.size(); i++) {
            // Every item must be a Song here, and a Playlist in the overload below, or the cast
            // throws.
            if (getLetter((Song) items.get(i), sortOrder) == letter) {
                return i;
            }
        }
        return -1;
    }

    public static int findPositionForLetter(List items, char letter, int sortType) {
        for (int i = 0; i < items.size(); i++) {
            if (getSortLetter((Playlist) items.get(i), sortType) == letter) {
                return i;
            }
        }
        return -1;
    }

    public static List<Character> buildLetterList(List items, String sortOrder) {
        List<Character> letters = new ArrayList<>();
        for (Object item : items) {
            addLetter(letters, getLetter((Song) item, sortOrder));
        }
        return letters;
    }

    public static List<Character> buildLetterList(List items, int sortType) {
        List<Character> letters = new ArrayList<>();
        for (Object item : items) {
            addLetter(letters, getSortLetter((Playlist) item, sortType));
        }
        return letters;
    }

    private static void addLetter(List<Character> letters, char letter) {
        // contains keeps each letter once, at the place of its first item. Titles "Beat", "Alpha",
        // "Bay" give [B, A].
        if (!letters.contains(letter)) {
            letters.add(letter);
        }
    }

    private static char letterOf(String text) {
        if (text == null || text.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(text.charAt(0));
        // "beat" gives 'B', while "7 Rings" or an accented first letter falls outside A to Z and
        // gives '#'.
        return c >= 'A' && c <= 'Z' ? c : '#';
    }
}
