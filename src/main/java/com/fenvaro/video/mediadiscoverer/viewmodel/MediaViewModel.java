/*
 * Exposes media files, folders, groups and tags to the UI as LiveData by pairing input fields with
 * results built through Transformations.switchMap in the constructor. Setters such as
 * setSortOrder, setSortBy, setFolderSort, setSortOrderFolder, setThumbnail, selectTag and refresh
 * pass a value into an input, and switchMap then asks MediaRepository for a fresh LiveData that
 * the matching getter exposes. Sort inputs that are null or empty fall back to newest-modified
 * first. Other methods skip the inputs and return the repository's LiveData directly, so each call
 * yields a separate result. Since the constructor is private, callers obtain instances through the
 * nested Factory.
 */
package com.fenvaro.video.mediadiscoverer.viewmodel;

import a.b.d.g.h;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.v;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import media.discovery.core.data.store.model.MediaFolder;
import media.discovery.core.data.store.model.MediaGroup;
import media.discovery.core.data.store.model.MediaTag;
import media.discovery.core.data.store.model.MediaFile;
import media.discovery.core.data.store.repository.MediaRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaViewModel extends AndroidViewModel {
    /**
     * Lets ViewModelProvider build this view model despite its private constructor, keeping the
     * Application to hand to it.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;

        public Factory(Application application) {
            super(application);
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            MediaViewModel model = new MediaViewModel(application);
            return (T) model;
        }
    }

    private MediaViewModel(Application application) {
        super(application);
        // Fetched once; every switchMap lambda below and every delegating method reads this field.
        repository = MediaRepository.getInstance(application);

        refreshTrigger = new v<>();
        // switchMap reruns its function for each new trigger value, drops the previous LiveData
        // and follows the new one, and it only does so while the result has an active observer.
        refreshing = Transformations.switchMap(refreshTrigger, trigger -> repository.refresh());

        sortOrder = new v<>();
        sortedFiles = Transformations.switchMap(sortOrder, order -> {
            // TextUtils.isEmpty is true for both null and "", so an unset order becomes
            // "date_modified DESC", newest first; a value such as "title ASC" reaches the
            // repository unchanged.
            if (TextUtils.isEmpty(order)) {
                order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }
            return repository.getSortedFiles(order);
        });
        bucketInput = new v<>();
        albumFiles = Transformations.switchMap(bucketInput, input -> {
            long bucketId = 0;
            String bucketDisplayName = "";
            // The loop keeps the pair at the last index visited; setFolderSort puts in one pair,
            // and if the loop runs no times the id stays 0 and the name stays empty.
            for (int i = 0; i < input.b(); i++) {
                bucketId = input.a(i);
                bucketDisplayName = input.c(i);
            }
            return repository.getAlbumFiles(bucketId, bucketDisplayName);
        });
        selectedFileInput = new v<>();
        fileSelected = Transformations.switchMap(selectedFileInput, selectedFiles -> {
            String key = null;
            MediaFile mediaFile = null;
            // The map is read as one key/value pair: the last entry iterated wins, and an empty
            // map passes null for both file and key.
            for (Map.Entry<String, MediaFile> entry : selectedFiles.entrySet()) {
                key = entry.getKey();
                mediaFile = entry.getValue();
            }
            return repository.isFileSelected(mediaFile, key);
        });
        fileListInput = new v<>();
        canDelete = Transformations.switchMap(fileListInput, files -> repository.checkFiles(files));
        sortByInput = new v<>();
        filteredFiles = Transformations.switchMap(sortByInput, sortBy -> {
            String segment = null;
            String tag = null;
            // Same single-pair read as above; setSortBy puts segment as the key and tag as the
            // value.
            for (Map.Entry<String, String> entry : sortBy.entrySet()) {
                segment = entry.getKey();
                tag = entry.getValue();
            }
            // Only tag gets the default order; segment passes through and is null when the map is
            // empty.
            if (TextUtils.isEmpty(tag)) {
                tag = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }
            return repository.getFilteredFiles(segment, tag);
        });
        folderSortInput = new v<>();
        folders = Transformations.switchMap(folderSortInput, order -> {
            if (TextUtils.isEmpty(order)) {
                order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }
            return repository.getFolders(order);
        });
        groupSortInput = new v<>();
        sortedGroups = Transformations.switchMap(groupSortInput, groupSort -> {
            String fileSort = null;
            String folderSort = null;
            // fileSort is the map key and folderSort the value, matching how setSortOrderFolder
            // builds the map from segment and tag.
            for (Map.Entry<String, String> entry : groupSort.entrySet()) {
                fileSort = entry.getKey();
                folderSort = entry.getValue();
            }
            // The two sorts default separately, so {"title ASC": null} yields file sort "title
            // ASC" with folder sort "date_modified DESC".
            if (TextUtils.isEmpty(fileSort)) {
                fileSort = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }
            if (TextUtils.isEmpty(folderSort)) {
                folderSort = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }
            return repository.getSortedGroups(fileSort, folderSort);
        });
        folderMapInput = new v<>();
        folderChecked = Transformations.switchMap(folderMapInput, folderMap -> {
            String key = null;
            MediaFolder folder = null;
            // Last entry wins; an empty map passes a null folder and key.
            for (Map.Entry<String, MediaFolder> entry : folderMap.entrySet()) {
                key = entry.getKey();
                folder = entry.getValue();
            }
            return repository.checkFolder(folder, key);
        });
        folderListInput = new v<>();
        foldersDeletable = Transformations.switchMap(folderListInput, folderList -> repository.canDeleteFolders(folderList));
        thumbnailInput = new v<>();
        thumbnailPath = Transformations.switchMap(thumbnailInput, bitmap -> repository.getThumbnailPath(bitmap));
        mediaTrigger = new v<>();
        hasMedia = Transformations.switchMap(mediaTrigger, trigger -> repository.hasMedia());
        fileCheckMapInput = new v<>();
        allSelected = Transformations.switchMap(fileCheckMapInput, fileCheckMap -> {
            MediaFile file = null;
            boolean checked = false;
            // An empty map leaves file null and checked false.
            for (Map.Entry<MediaFile, Boolean> entry : fileCheckMap.entrySet()) {
                file = entry.getKey();
                checked = entry.getValue();
            }
            return repository.setFileChecked(file, checked);
        });
        tagInput = new v<>();
        tags = Transformations.switchMap(tagInput, path -> repository.getTags(path));
    }

    private MediaRepository repository;
    /**
     * Each field declared as v is an input, and the LiveData after it is the result switchMap
     * derives from it in the constructor.
     */
    private final v<Void> refreshTrigger;
    private final LiveData<Boolean> refreshing;
    private final v<String> sortOrder;
    private final LiveData<List<MediaFile>> sortedFiles;
    private final v<h<String>> bucketInput;
    private final LiveData<List<MediaFile>> albumFiles;
    private final v<Map<String, MediaFile>> selectedFileInput;
    private final LiveData<Boolean> fileSelected;
    private final v<List<MediaFile>> fileListInput;
    private final LiveData<Boolean> canDelete;
    private final v<Map<String, String>> sortByInput;
    private final LiveData<List<MediaFile>> filteredFiles;
    private final v<String> folderSortInput;
    private final LiveData<List<MediaFolder>> folders;
    private final v<Map<String, String>> groupSortInput;
    private final LiveData<List<MediaGroup>> sortedGroups;
    private final v<Map<String, MediaFolder>> folderMapInput;
    private final LiveData<Boolean> folderChecked;
    private final v<List<MediaFolder>> folderListInput;
    private final LiveData<Boolean> foldersDeletable;
    private final v<Bitmap> thumbnailInput;
    private final LiveData<String> thumbnailPath;
    private final v<Void> mediaTrigger;
    private final LiveData<Boolean> hasMedia;
    private final v<Map<MediaFile, Boolean>> fileCheckMapInput;
    private final LiveData<Boolean> allSelected;
    private final v<String> tagInput;
    private final LiveData<List<MediaTag>> tags;

    public void setSortOrder(String sort) {
        // Feeds sortOrder, so observers of getSortedFiles receive the repository query for this
        // order; null or empty means newest modified first.
        sortOrder.b(sort);
    }

    public LiveData<List<MediaFile>> setBucket(long bucketId, String bucketDisplayName){
        // Queries the repository directly and returns a new LiveData on each call, independent of
        // bucketInput and albumFiles; setFolderSort is the path that updates getAlbumFiles.
        return repository.getAlbumFiles(bucketId, bucketDisplayName);
    }

    public LiveData<String> getThumbnailPath() {
        return thumbnailPath;
    }

    public LiveData<List<MediaFile>> getAlbumFiles() {
        return albumFiles;
    }

    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    public LiveData<List<MediaFile>> getSortedFiles(){
        return sortedFiles;
    }

    /**
     * Refresh the live data
     */
    public void refresh() {
        // The refresh lambda ignores the value, so only sending it matters; getRefreshing must be
        // observed for repository.refresh() to run.
        refreshTrigger.b(null);
    }

    public void selectTag(String segment) {
        // The segment reaches repository.getTags as its path argument, and the result appears
        // through getTags.
        tagInput.b(segment);
    }

    public LiveData<List<MediaTag>> getTags() {
        return tags;
    }

    public LiveData<Boolean> checkFile(MediaFile mediaFile) {
        // Wraps the single file in a one-element list and delegates to checkFiles, which asks the
        // repository directly rather than through fileListInput.
        List<MediaFile> fileList = new ArrayList<>(1);
        fileList.add(mediaFile);
        return checkFiles(fileList);
    }

    public LiveData<Boolean> checkFiles(List<MediaFile> mediaFiles) {
        return repository.checkFiles(mediaFiles);
    }

    public LiveData<List<MediaFile>> getFilteredFiles() {
        return filteredFiles;
    }

    public void setSortBy(String segment, String tag) {
        // A one-entry map carries segment as key and tag as value into sortByInput; a null segment
        // is allowed as a HashMap key.
        Map<String, String> pair = new HashMap<>(1);
        pair.put(segment, tag);
        sortByInput.b(pair);
    }

    public void setFolderSort(long folderId, String folderPath) {
        // Puts folderId and folderPath into a new h and feeds bucketInput; the albumFiles lambda
        // reads them back as bucket id and display name.
        h<String> folder = new h<>(1);
        folder.c(folderId, folderPath);
        bucketInput.b(folder);
    }

    public void setThumbnail(Bitmap thumbnail) {
        // The bitmap goes to repository.getThumbnailPath, whose result getThumbnailPath exposes.
        thumbnailInput.b(thumbnail);
    }

    public LiveData<Boolean> canDeleteFiles(List<MediaFile> mediaFiles) {
        return repository.canDeleteFiles(mediaFiles);
    }

    public void selectFiles(MediaFile... mediaFiles) {
        // Forwards the varargs array as given; calling with no arguments passes an empty array.
        repository.selectFiles(mediaFiles);
    }

    public LiveData<Boolean> canDeleteFile(MediaFile mediaFile) {
        // Same one-element wrapping as checkFile, delegating to canDeleteFiles.
        List<MediaFile> list = new ArrayList<>(1);
        list.add(mediaFile);
        return canDeleteFiles(list);
    }

    public LiveData<List<MediaGroup>> getSortedGroups() {
        return sortedGroups;
    }

    public LiveData<Boolean> isFileSelected(MediaFile mediaFile, String path) {
        return repository.isFileSelected(mediaFile, path);
    }

    public void setSortOrderFolder(String segment, String tag) {
        // In sortedGroups, segment becomes the file sort and tag the folder sort, each defaulting
        // to newest modified when empty.
        Map<String, String> pair = new HashMap<>(1);
        pair.put(segment, tag);
        groupSortInput.b(pair);
    }

    public LiveData<Boolean> checkFolder(MediaFolder mediaFolder, String path) {
        return repository.checkFolder(mediaFolder, path);
    }

    public LiveData<Boolean> canDeleteFolders(List<MediaFolder> mediaFolders) {
        return repository.canDeleteFolders(mediaFolders);
    }

    public LiveData<Boolean> setFileChecked(MediaFile mediaFile, boolean checked) {
        // Calls the repository directly; the allSelected chain built from fileCheckMapInput calls
        // the same repository method.
        return repository.setFileChecked(mediaFile, checked);
    }

    public void selectTags(MediaTag... mediaTags) {
        // Forwards the varargs array unchanged; with no arguments the repository receives an empty
        // array.
        repository.selectTags(mediaTags);
    }
}
