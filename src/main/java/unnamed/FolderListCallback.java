/*
 * Callback that receives the success flag and raw response text of a folder-list request.
 */
package unnamed;

public interface FolderListCallback {

    void onFolderListResult(boolean success, String response);
}
