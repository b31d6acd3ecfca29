/*
 * Drives browsing of one photo source in a grid: showPreview builds the grid and adapter, and the
 * folders stack records the path from the root, its last entry being the folder listed. Each open,
 * back or root move calls reset and then load, which fetches a page on a worker thread through
 * loadFolderContents and hands it to onLoaded on the UI thread. The generation counter ties each
 * page to the listing that asked for it, and scrolling to the grid's end asks for the next page.
 * Photo taps go to the holder, and refreshSelection marks the chosen ones.
 */
package print.io.photosource.defaultgenericimpl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import print.io.R;
import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;

import unnamed.PhotoSourceLoginTask;
import unnamed.ProductTypes;

/**
 * Shows a photo source as a grid: folders open on a tap, the "up" cell goes back, photos are
 * chosen through the holder. Listings are loaded page by page on a worker thread.
 */
public abstract class DefaultPhotoSourceNavigator<S extends PhotoSource> implements PhotoSourceNavigator<S> {

    /**
     * One page of a listing.
     */
    public interface LoadMediaResult {
        List<Item> getItems();

        String getMessage();

        boolean hasMoreMedia();
    }

    private static final int COLUMNS = 3;
    /**
     * Entries requested per page; each next page starts at loadedCount, e.g. 0, then 100, then
     * 200.
     */
    private static final int PAGE_SIZE = 100;

    protected final S photoSource;
    protected final Activity activity;
    private final PhotoSourceNavigatorHolder holder;
    /**
     * Empty means the root is shown; otherwise the listing starts with an up cell.
     */
    private final LinkedList<Folder> folders = new LinkedList<Folder>();
    private DefaultPhotoSourceAdapter<S> adapter;
    /**
     * Set while a page is in flight and cleared by reset or onLoaded, so scrolling does not
     * request the same page twice.
     */
    private boolean loading;
    private boolean hasMoreMedia;
    private int loadedCount;
    /**
     * Counts the listings started; a result whose count is no longer current is dropped.
     */
    private int generation;

    public DefaultPhotoSourceNavigator(S photoSource, PhotoSourceNavigatorHolder holder) {
        this.photoSource = photoSource;
        this.holder = holder;
        this.activity = holder.getActivity();
    }

    /**
     * Lists a folder (null = the root) from start, at most count entries. Called on a worker
     * thread, so it may block.
     */
    protected abstract LoadMediaResult onLoadMedia(Folder folder, int start, int count);

    protected BackItem createBackItem() {
        return new BackItem();
    }

    protected GenericPhoto createPhotoData(Photo photo) {
        return new GenericPhoto(photoSource.getServiceId(), photo.getImageUrl(), photo.getThumbnailUrl(), photo.getWidth(),
                photo.getHeight());
    }

    @Override
    public S getPhotoSource() {
        return photoSource;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showPreview(ViewGroup container) {
        GridView gridView = (GridView) LayoutInflater.from(activity).inflate(R.layout.photosource_grid, container, false);
        gridView.setNumColumns(COLUMNS);
        // reset, reached through showRoot, uses the adapter without a null check, so the adapter
        // has to exist before any listing starts.
        adapter = new DefaultPhotoSourceAdapter<S>(photoSource, activity, COLUMNS);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(adapter.getItem(position));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the end of the grid is in view.
                if (!loading && hasMoreMedia && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load();
                }
            }
        });
        container.removeAllViews();
        container.addView(gridView);
        showRoot();
    }

    @Override
    public boolean onBackPressed() {
        if (folders.isEmpty()) {
            return false;
        }
        // Dropping the last folder makes its parent, or null for the root, the folder that load
        // lists next.
        folders.removeLast();
        reset();
        load();
        return true;
    }

    /**
     * Goes back to the root listing and loads it again; call on the UI thread.
     */
    protected void showRoot() {
        folders.clear();
        reset();
        load();
    }

    @Override
    public void refreshSelection() {
        if (adapter == null) {
            return;
        }
        for (Item item : adapter.getItems()) {
            if (item instanceof Photo) {
                Photo photo = (Photo) item;
                // The holder compares the rebuilt photo data with the chosen ones; -1 clears the
                // mark, and whatever index comes back is stored with the photo.
                int index = holder.getSelectedIndex(createPhotoData(photo));
                photo.setSelected(index >= 0);
                photo.setIndexOfPhoto(index);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Lists a folder, logging in first when the source asks for it: the login runs on the UI
     * thread and this thread waits for it, then the load is tried once more.
     */
    public LoadMediaResult loadFolderContents(Folder folder, int start, int count, int attempt) {
        if (!photoSource.isAuthorized(activity)) {
            // Only the first attempt logs in; waitOnResult blocks this worker thread until ready()
            // is called on the result, so this must never run on the UI thread. A retry that is
            // still unauthorized returns a page holding only the please-try-again message.
            if (attempt == 0) {
                AsyncLoadMediaResult result = new AsyncLoadMediaResult();
                activity.runOnUiThread(new PhotoSourceLoginTask(this, activity, result, folder, start, count, attempt));
                return result.waitOnResult();
            }
            DefaultLoadMediaResult result = new DefaultLoadMediaResult();
            result.setMessage(activity.getString(R.string.please_try_again));
            return result;
        }
        LoadMediaResult result = onLoadMedia(folder, start, count);
        // A null page from the source becomes an empty one, so onLoaded can read items and message
        // without checks.
        return result != null ? result : new DefaultLoadMediaResult();
    }

    private void onItemClicked(Item item) {
        if (item instanceof BackItem) {
            onBackPressed();
        } else if (item instanceof Folder) {
            folders.add((Folder) item);
            reset();
            load();
        } else if (item instanceof Photo) {
            holder.onPhotoClicked(createPhotoData((Photo) item));
            // Redraws the marks at once, since the click may have chosen, unchosen or been refused
            // at the limit.
            refreshSelection();
        }
    }

    private void reset() {
        // Bumping the generation orphans any page still loading for the old listing; e.g. a root
        // page started at generation 1 arrives after a folder tap made it 2, so onLoaded drops it.
        generation++;
        loading = false;
        hasMoreMedia = false;
        loadedCount = 0;
        adapter.getItems().clear();
        if (!folders.isEmpty()) {
            adapter.getItems().add(createBackItem());
        }
        adapter.notifyDataSetChanged();
    }

    private void load() {
        // Folder, start and generation are captured on the UI thread so the worker never reads
        // fields that a later reset may change.
        final Folder folder = folders.peekLast();
        final int start = loadedCount;
        final int current = generation;
        loading = true;
        ProductTypes.startThread(new Runnable() {
            @Override
            public void run() {
                final LoadMediaResult result = loadFolderContents(folder, start, PAGE_SIZE, 0);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(current, result);
                    }
                });
            }
        });
    }

    private void onLoaded(int current, LoadMediaResult result) {
        if (current != generation) {
            return;
        }
        loading = false;
        if (result.getMessage() != null) {
            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
        }
        adapter.getItems().addAll(result.getItems());
        loadedCount += result.getItems().size();
        // An empty page stops paging even if the source reports more, so scrolling cannot keep
        // requesting the same start.
        hasMoreMedia = result.hasMoreMedia() && !result.getItems().isEmpty();
        // Marks the new photos and notifies the adapter, which also shows the added items.
        refreshSelection();
    }
}
