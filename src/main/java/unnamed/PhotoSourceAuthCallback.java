/*
 * Continues a folder load once a photo source's authorization step finishes. On success it repeats
 * the folder request with the same start and count and the attempt number raised by one, storing
 * the outcome in the AsyncLoadMediaResult. On failure it stores a please-try-again message, and on
 * cancel it stores nothing. result.ready() runs on every outcome, so the result is marked ready
 * even when nothing was set.
 */
package unnamed;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.items.Folder;

class PhotoSourceAuthCallback implements PhotoSource.AuthorizationCompleteCallback {

    final PhotoSourceLoginTask parent;

    private final AsyncLoadMediaResult result;

    private final Folder folder;

    private final int start;
    private final int count;
    private final int attempt;

    PhotoSourceAuthCallback(
            PhotoSourceLoginTask parent
            , AsyncLoadMediaResult result, Folder folder
            , int start, int count, int attempt) {

        this.parent = parent;
        this.result = result;
        this.folder = folder;
        this.start = start;
        this.count = count;
        this.attempt = attempt;
    }

    @Override
    public void call(boolean cancelled, boolean success, String errorMessage) {
        if (!cancelled) {
            if (success) {
                result.setResult(parent.source.loadFolderContents(folder, start,
                        count, attempt + 1));
            } else {
                result.setMessage(parent.context.getString(R.string.please_try_again));
            }
        }
        result.ready();
    }
}
