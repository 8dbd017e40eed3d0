package files;

import java.util.List;

/**
 * Removal of media files.
 */
public class MediaFileManager {
    /**
     * Told of each removed song and of the outcome.
     */
    public interface DeleteCallback {
        void onSuccess(List list);

        void onFailure();

        void onItemDeleted(int position, int total, long mediaId);
    }
}
