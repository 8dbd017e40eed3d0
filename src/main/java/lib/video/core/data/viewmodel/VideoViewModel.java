package lib.video.core.data.viewmodel;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.mediadiscoverer.data.db.entity.Folder;
import com.fenvaro.video.mediadiscoverer.data.db.entity.PrivateVideo;
import com.fenvaro.video.ui.widget.player.PlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.video.core.ui.fragment.PinCodeFragment;
import storage.MediaFileManager;
import videomedia.MediaInfo;

/**
 * The video library: the device's videos copied from the media store into MediaDatabase, their
 * folders, the video list pages' lists, and what their menus do to a video (rename, delete, private).
 */
public class VideoViewModel extends AndroidViewModel {
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private final MediaDatabase database;
    private final MutableLiveData<Boolean> loadCompleted = new MutableLiveData<>();
    private final MutableLiveData<String> videoSort = new MutableLiveData<>("date_modified desc");
    private final MutableLiveData<String> folderSort = new MutableLiveData<>("date_modified desc");
    private final MutableLiveData<Integer> topLimit = new MutableLiveData<>();
    private final MutableLiveData<MediaInfo> selectedVideo = new MutableLiveData<>();
    private final MediatorLiveData<List<MediaInfo>> videos = new MediatorLiveData<>();
    private final MediatorLiveData<List<MediaInfo>> folderVideos = new MediatorLiveData<>();
    private final MediatorLiveData<List<MediaInfo>> searchResult = new MediatorLiveData<>();
    private final Map<MediatorLiveData<List<MediaInfo>>, LiveData<List<MediaInfo>>> shown = new HashMap<>();
    private final MutableLiveData<Object> deleteResult = new MutableLiveData<>();
    private final MutableLiveData<Object> encryptResult = new MutableLiveData<>();

    public VideoViewModel(@NonNull Application application) {
        super(application);
        database = MediaDatabase.getInstance(application);
    }

    /** Reads the media store's videos into the database: new ones added, gone ones removed. */
    public void loadVideos() {
        IO.execute(() -> {
            scan();
            loadCompleted.postValue(true);
        });
    }

    private void scan() {
        Map<String, MediaInfo> known = new HashMap<>();
        for (MediaInfo video : database.videoDao().getAll()) {
            known.put(video.getPath(), video);
        }
        Set<String> seen = new HashSet<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
        try (Cursor cursor = getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null)) {
            database.runInTransaction(() -> {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    seen.add(path);
                    if (known.containsKey(path)) {
                        continue;
                    }
                    MediaInfo video = new MediaInfo();
                    video.setPath(path);
                    video.setTitle(cursor.getString(1));
                    video.folderId = cursor.getLong(2);
                    video.folderPath = new File(path).getParent();
                    video.size = cursor.getLong(4);
                    video.dateModified = cursor.getLong(5);
                    video.duration = cursor.getLong(6);
                    video.width = cursor.getInt(7);
                    video.height = cursor.getInt(8);
                    int dot = path.lastIndexOf('.');
                    video.ext = dot < 0 ? null : path.substring(dot + 1);
                    Folder folder = new Folder();
                    folder.id = video.folderId;
                    folder.name = cursor.getString(3);
                    folder.path = video.folderPath;
                    database.folderDao().insert(folder);
                    database.videoDao().insert(video);
                }
                for (MediaInfo video : known.values()) {
                    if (!seen.contains(video.getPath())) {
                        database.videoDao().delete(video);
                    }
                }
            });
        }
    }

    public LiveData<Boolean> getLoadCompleted() {
        return loadCompleted;
    }

    public void setVideoSort(String sort) {
        videoSort.setValue(sort);
    }

    public void setFolderSort(String folderSort, String videoSort) {
        this.folderSort.setValue(folderSort);
        this.videoSort.setValue(videoSort);
    }

    /** The page's videos: the library's or the private ones, as loadVideos asked last. */
    public LiveData<List<MediaInfo>> getVideos() {
        return videos;
    }

    public LiveData<List<MediaInfo>> getFolderVideos() {
        return folderVideos;
    }

    public LiveData<List<MediaInfo>> getSearchResult() {
        return searchResult;
    }

    /** Done (null) or the failure of the last deleteVideos. */
    public LiveData<Object> getDeleteResult() {
        return deleteResult;
    }

    /** Done (null) or the failure of the last addEncryptedVideos; or a setVideoPrivate failure. */
    public LiveData<Object> getEncryptResult() {
        return encryptResult;
    }

    /** Fills videos with the library's videos, or the private ones, in the sort (column, ascending). */
    public void loadVideos(kotlin.Pair<String, Boolean> sort, boolean isPrivate) {
        show(videos, isPrivate ? privateRows() : database.videoDao().getVideos(), sort);
    }

    /** Fills folderVideos with the videos of the folder at the path. */
    public void loadFolderVideos(String folderPath, kotlin.Pair<String, Boolean> sort, boolean isPrivate) {
        show(folderVideos, rows(isPrivate, video -> folderPath.equals(video.folderPath)), sort);
    }

    /** Fills searchResult with the videos whose title holds the query. */
    public void searchVideos(String query, kotlin.Pair<String, Boolean> sort, boolean isPrivate) {
        String key = query.toLowerCase();
        show(searchResult, rows(isPrivate, video -> video.getTitle().toLowerCase().contains(key)), sort);
    }

    /** The library's or the private videos that keep holds for. */
    private LiveData<List<MediaInfo>> rows(boolean isPrivate, java.util.function.Predicate<MediaInfo> keep) {
        return Transformations.map(isPrivate ? privateRows() : database.videoDao().getVideos(), list -> {
            List<MediaInfo> kept = new ArrayList<>();
            for (MediaInfo video : list) {
                if (keep.test(video)) {
                    kept.add(video);
                }
            }
            return kept;
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private LiveData<List<MediaInfo>> privateRows() {
        return (LiveData) database.privateDao().getVideos();
    }

    private void show(MediatorLiveData<List<MediaInfo>> page, LiveData<List<MediaInfo>> source, kotlin.Pair<String, Boolean> sort) {
        LiveData<List<MediaInfo>> old = shown.put(page, sorted(source,
                new MutableLiveData<>(sort.getFirst() + (sort.getSecond() ? " asc" : " desc")), VideoViewModel::videoOrder));
        if (old != null) {
            page.removeSource(old);
        }
        page.addSource(shown.get(page), page::setValue);
    }

    public LiveData<List<Folder>> getFolders() {
        return sorted(database.folderDao().getFolders(), folderSort, VideoViewModel::folderOrder);
    }

    /** The videos last played, newest first. */
    public LiveData<List<MediaInfo>> getRecentVideos() {
        return database.videoDao().getRecentVideos(-1);
    }

    /** getTopVideos then holds the limit videos last played, newest first. */
    public void loadTopVideos(int limit) {
        topLimit.setValue(limit);
    }

    public LiveData<List<MediaInfo>> getTopVideos() {
        return Transformations.switchMap(topLimit, limit -> database.videoDao().getRecentVideos(limit));
    }

    /** Empties the list of videos played; the videos stay in the library. */
    public void clearRecentVideos() {
        IO.execute(() -> database.videoDao().clearRecentVideos());
    }

    /** The video whose menu was opened. */
    public void selectVideo(MediaInfo video) {
        selectedVideo.setValue(video);
    }

    /** Rescans the device's videos. */
    public void refresh() {
        loadVideos();
    }

    /** The video's file was given the title: so is its row. */
    public void renameVideo(MediaInfo video, String title) {
        IO.execute(() -> {
            File file = new File(video.getPath());
            video.setTitle(title);
            video.setPath(new File(file.getParentFile(), video.ext == null ? title : title + "." + video.ext).getPath());
            database.videoDao().update(video);
        });
    }

    /** Deletes the videos' files and rows; deleteResult then says done (null) or the failure. */
    public void deleteVideos(List<MediaInfo> list) {
        List<MediaInfo> doomed = new ArrayList<>(list);
        IO.execute(() -> {
            Object result = null;
            for (MediaInfo video : doomed) {
                File file = new File(video.isPrivate ? video.privatePath : video.getPath());
                if (file.exists() && !file.delete()) {
                    result = new java.io.IOException("can't delete " + file);
                    continue;
                }
                removeRow(video);
            }
            deleteResult.postValue(result);
        });
    }

    /** Drops the rows of videos whose files are already gone. */
    public void removeVideos(List<MediaInfo> list) {
        List<MediaInfo> gone = new ArrayList<>(list);
        IO.execute(() -> {
            for (MediaInfo video : gone) {
                removeRow(video);
            }
        });
    }

    private void removeRow(MediaInfo video) {
        if (video instanceof PrivateVideo) {
            database.privateDao().delete((PrivateVideo) video);
        } else {
            database.videoDao().delete(video);
        }
    }

    /** The videos were encrypted into the file at path: they move into the private list. */
    public void addEncryptedVideos(List<MediaInfo> list, String path) {
        List<MediaInfo> moved = new ArrayList<>(list);
        IO.execute(() -> {
            for (MediaInfo video : moved) {
                movePrivate(video, path);
            }
            encryptResult.postValue(null);
        });
    }

    /** The originals of encrypted videos, removed once the user allowed it, leave the library. */
    public void finishEncrypt(List<MediaInfo> list, List<String> encryptedPaths) {
        removeVideos(list);
    }

    /** A private video was decrypted back to its path: it returns to the library. */
    public void onVideoDecrypted(MediaInfo video, Object uri) {
        IO.execute(() -> moveBack(video));
    }

    /** The video last played, when it is (not) private as asked; on a worker thread. */
    public MediaInfo getLastPlayedVideo(boolean isPrivate) {
        long id = PlayerUtils.getInstance(getApplication()).getLastPlayId();
        MediaInfo video = isPrivate ? database.privateDao().getVideo(id) : database.videoDao().getVideo(id);
        return video != null && video.isPrivate == isPrivate ? video : null;
    }

    private void movePrivate(MediaInfo video, String encryptedPath) {
        PrivateVideo hidden = new PrivateVideo(video);
        hidden.setId(0);
        hidden.privatePath = encryptedPath;
        hidden.isPrivate = true;
        database.runInTransaction(() -> {
            database.privateDao().insert(hidden);
            database.videoDao().delete(video);
        });
    }

    private void moveBack(MediaInfo video) {
        MediaInfo shown = new MediaInfo(video);
        shown.setId(0);
        shown.privatePath = null;
        shown.isPrivate = false;
        Folder folder = new Folder();
        folder.id = shown.folderId;
        folder.path = shown.folderPath;
        folder.name = new File(shown.folderPath).getName();
        database.runInTransaction(() -> {
            database.folderDao().insert(folder);
            database.videoDao().insert(shown);
            database.privateDao().delete((PrivateVideo) video);
        });
    }

    /**
     * Moves a video into the private list, its file encrypted with the stored PIN, or
     * (isPrivate false) a private video back into the library, decrypted.
     */
    public void setVideoPrivate(MediaInfo video, boolean isPrivate) {
        String pin = PinCodeFragment.getStoredPin(getApplication());
        IO.execute(() -> {
            try {
                if (isPrivate) {
                    File target = new File(new File(getApplication().getFilesDir(), "private"), video.getId() + ".enc");
                    MediaFileManager.encrypt(new File(video.getPath()), target, pin);
                    movePrivate(video, target.getPath());
                } else {
                    MediaFileManager.decrypt(new File(video.privatePath), new File(video.getPath()), pin);
                    moveBack(video);
                }
            } catch (Exception e) {
                e.printStackTrace();
                encryptResult.postValue(e);
            }
        });
    }

    /** The rows of source in the order that sort ("column asc|desc") names. */
    private static <T> LiveData<List<T>> sorted(LiveData<List<T>> source, LiveData<String> sort,
                                                java.util.function.Function<String, Comparator<T>> order) {
        MediatorLiveData<List<T>> result = new MediatorLiveData<>();
        Runnable update = () -> {
            if (source.getValue() != null && sort.getValue() != null) {
                List<T> list = new ArrayList<>(source.getValue());
                Collections.sort(list, order.apply(sort.getValue()));
                result.setValue(list);
            }
        };
        result.addSource(source, value -> update.run());
        result.addSource(sort, value -> update.run());
        return result;
    }

    private static Comparator<MediaInfo> videoOrder(String sort) {
        Comparator<MediaInfo> order;
        if (sort.startsWith("video_title") || sort.startsWith("title")) {
            order = Comparator.comparing(video -> video.getTitle().toLowerCase());
        } else if (sort.startsWith("video_size") || sort.startsWith("size")) {
            order = Comparator.comparingLong(video -> video.size);
        } else if (sort.startsWith("video_duration") || sort.startsWith("duration")) {
            order = Comparator.comparingLong(video -> video.duration);
        } else {
            order = Comparator.comparingLong(video -> video.dateModified);
        }
        return sort.toLowerCase().endsWith("desc") ? order.reversed() : order;
    }

    private static Comparator<Folder> folderOrder(String sort) {
        Comparator<Folder> order;
        if (sort.startsWith("video_count")) {
            order = Comparator.comparingInt(folder -> folder.videoCount);
        } else {
            order = Comparator.comparing(folder -> folder.name.toLowerCase());
        }
        // Folders have no date: that order lists them by name.
        return sort.toLowerCase().endsWith("desc") && !sort.startsWith("date_modified") ? order.reversed() : order;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VideoViewModel(application);
        }
    }
}
