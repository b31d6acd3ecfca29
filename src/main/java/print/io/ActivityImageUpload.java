/*
 * Lets the user pick photos from the configured photo sources and passes them, in pick order, to
 * the product's editor. onCreate builds one tab per source in photoSources order and shows the
 * default source, or else the first. Each source's navigator is created with this activity as its
 * holder, and onPhotoClicked and getSelectedIndex are the holder methods. selectedPhotos is the
 * shared state: readSelection fills it from the PHOTOS extra, clicks toggle entries, and
 * openEditor writes it back with each photo's position as its index. Next downloads the photos
 * first and opens the editor once they are all finished.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.beans.GenericPhoto;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.impl.phone.PhonePhotoSource;

import unnamed.Analytics;
import unnamed.ApiRequests;
import unnamed.PhotoDownloadQueue;
import unnamed.ProductTypes;
import unnamed.RetryingRequest;

/**
 * The "select photos" screen: one tab per configured photo source, the chosen photos in order
 * (up to the variant's maximum); Next downloads them and opens the product's editor with the
 * PHOTOS bundle (keyed by image URL).
 */
public class ActivityImageUpload extends ActivitySideMenu implements PhotoSourceNavigatorHolder {

    /**
     * Ordered selection. Position i becomes the photo's index in the PHOTOS bundle, and photos are
     * matched by image URL, not by identity.
     */
    private final List<GenericPhoto> selectedPhotos = new ArrayList<GenericPhoto>();
    /**
     * Kept in the same order as the tabs in tabsLayout; showSource relies on tab i belonging to
     * photoSources.get(i).
     */
    private List<PhotoSource> photoSources;
    /**
     * Navigator of the source shown last, replaced on every tab switch. It stays null while no
     * source has been shown, which onBackPressed and onNewIntent check.
     */
    private PhotoSourceNavigator<?> navigator;
    private LinearLayout tabsLayout;
    private ViewGroup container;
    private TextView countView;
    /**
     * The variant's maximum, or -1 while it is not known.
     */
    private int maxImages = -1;
    /**
     * Created on each Next press that has photos to fetch, and cancelled in onDestroy if one
     * exists.
     */
    private PhotoDownloadQueue downloader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_upload);
        tabsLayout = (LinearLayout) findViewById(R.id.layout_photosource_tabs);
        container = (ViewGroup) findViewById(R.id.layout_photosource_container);
        countView = (TextView) findViewById(R.id.textview_selected_count);

        // A null list from the config counts as no sources: no tabs are added, and nothing is
        // shown unless a default source is configured.
        photoSources = getPioConfig().getPhotoSources() != null ? getPioConfig().getPhotoSources() : new ArrayList<PhotoSource>();
        for (int i = 0; i < photoSources.size(); i++) {
            final PhotoSource source = photoSources.get(i);
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_photosource, tabsLayout, false);
            tab.setText(source.getName(this));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, source.getSelectImagesIcon(this), null, null);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSource(source);
                }
            });
            tabsLayout.addView(tab);
        }
        readSelection();
        // The configured default wins. If it is not among photoSources, showSource marks no tab as
        // selected.
        PhotoSource first = getPioConfig().getDefaultPhotoSource();
        if (first == null && !photoSources.isEmpty()) {
            first = photoSources.get(0);
        }
        if (first != null) {
            showSource(first);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Coming back from an editor: its PHOTOS are the selection now.
        setIntent(intent);
        readSelection();
        if (navigator != null) {
            navigator.refreshSelection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.sendScreenView(this, "Select Photos");
        // maxImages stays -1 until the variant response arrives, so each resume before then starts
        // the loads again.
        if (maxImages < 0) {
            // As the other screens do: the saved or remote country and currency come first.
            ProductTypes.startThread(new Runnable() {
                @Override
                public void run() {
                    loadRemoteConfig();
                    loadMaxImages();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    /**
     * The photos already chosen, from the PHOTOS extra, in their order.
     */
    private void readSelection() {
        // Cleared first because onNewIntent calls this again with the editor's bundle.
        selectedPhotos.clear();
        Bundle photos = getIntent().getBundleExtra("PHOTOS");
        if (photos != null) {
            // The class loader must be set before getParcelable, or the bundle cannot unmarshal
            // GenericPhoto.
            photos.setClassLoader(GenericPhoto.class.getClassLoader());
            for (String key : photos.keySet()) {
                selectedPhotos.add((GenericPhoto) photos.getParcelable(key));
            }
            // Bundle keys carry no order, so the photos are sorted by the index openEditor stored;
            // for example, indexes 2, 0, 1 come back in the order 0, 1, 2.
            Collections.sort(selectedPhotos, new Comparator<GenericPhoto>() {
                @Override
                public int compare(GenericPhoto lhs, GenericPhoto rhs) {
                    return lhs.getIndexOfPhoto() - rhs.getIndexOfPhoto();
                }
            });
        }
        updateCount();
    }

    private void loadMaxImages() {
        // Both extras come from the screen that started this one; a missing PRODUCT_ID is sent as
        // -1.
        final String sku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
        ApiRequests.getProductVariants(getIntent().getIntExtra("PRODUCT_ID", -1), this, new RetryingRequest<ProductVariantsResponse>() {
            @Override
            public void onResponse(ProductVariantsResponse data) {
                // With no matching variant, maxImages stays -1, so the count shows no maximum and
                // the selection has no cap.
                final ProductVariant variant = ProductVariant.findBySku(data.getProductVariants(), sku);
                if (variant != null) {
                    // The request is started from a background thread, so maxImages and the count
                    // view are changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            maxImages = variant.getMaxImages();
                            updateCount();
                        }
                    });
                }
            }
        });
    }

    private void showSource(PhotoSource source) {
        for (int i = 0; i < photoSources.size(); i++) {
            // Only the tab of the source being shown is marked selected.
            tabsLayout.getChildAt(i).setSelected(photoSources.get(i) == source);
        }
        // A new navigator is made on every switch, and the previous one is dropped.
        navigator = source.createPhotoSourceNavigator(this);
        navigator.showPreview(container);
    }

    private void updateCount() {
        // For example, 3 chosen with maxImages 5 uses photos_chosen_of_max with 3 and 5; while
        // maxImages is -1, only the count is passed.
        countView.setText(maxImages < 0 ? getString(R.string.photos_chosen, selectedPhotos.size())
                : getString(R.string.photos_chosen_of_max, selectedPhotos.size(), maxImages));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onPhotoClicked(GenericPhoto photo) {
        // Clicking a chosen photo removes it. Otherwise it is added unless the known maximum is
        // reached: with maxImages 4 and 4 chosen, a fifth click only shows the toast.
        int index = getSelectedIndex(photo);
        if (index >= 0) {
            selectedPhotos.remove(index);
        } else if (maxImages >= 0 && selectedPhotos.size() >= maxImages) {
            Toast toast = Toast.makeText(this, getString(R.string.max_photos_chosen, maxImages), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        } else {
            selectedPhotos.add(photo);
        }
        // Skipped in the capped case, since the selection did not change.
        updateCount();
    }

    @Override
    public int getSelectedIndex(GenericPhoto photo) {
        for (int i = 0; i < selectedPhotos.size(); i++) {
            // Compares by URL, so a new GenericPhoto object for the same image still counts as
            // chosen.
            if (selectedPhotos.get(i).getImageUrl().equals(photo.getImageUrl())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded only to phone sources; other source types get no permission results.
        for (PhotoSource source : photoSources) {
            if (source instanceof PhonePhotoSource) {
                ((PhonePhotoSource) source).onRequestPermissionsResult(requestCode, grantResults);
            }
        }
    }

    /**
     * Downloads the chosen photos (progress shown meanwhile), then opens the editor.
     */
    public void onClickNext(View view) {
        // A second press while a download is running is ignored.
        if (downloader != null && downloader.isDownloading()) {
            return;
        }
        // With nothing chosen, the editor opens at once with an empty PHOTOS bundle.
        if (selectedPhotos.isEmpty()) {
            openEditor();
            return;
        }
        // Paired with cancel2() in onAllFinished, which runs before the editor opens.
        load();
        downloader = new PhotoDownloadQueue(this, getExternalFilesDir(Constants.Directories.PHOTOS), photoSources);
        downloader.setListener(new PhotoDownloadQueue.Callback() {
            @Override
            public void onPhotoFinished(GenericPhoto photo, boolean success) {
            }

            @Override
            public void onSpeedChanged(boolean lowSpeed) {
            }

            @Override
            public void onAllFinished() {
                // The editor is opened through runOnUiThread because the queue's callback is not
                // assumed to run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancel2();
                        openEditor();
                    }
                });
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onPhotoProgress(GenericPhoto photo, int percent) {
            }
        });
        // A copy is queued, so clicks during the download do not change the list being downloaded.
        downloader.enqueue(new ArrayList<GenericPhoto>(selectedPhotos));
    }

    private void openEditor() {
        Bundle photos = new Bundle();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            GenericPhoto photo = selectedPhotos.get(i);
            // The index written here is what readSelection sorts by when the bundle comes back.
            photo.setIndexOfPhoto(i);
            // Keys are image URLs; getSelectedIndex keeps URLs unique within the selection, so no
            // entry overwrites another.
            photos.putParcelable(photo.getImageUrl(), photo);
        }
        Intent intent = new Intent(this, PIOActivity.editorClass(getIntent()));
        // All incoming extras are carried on, such as PRODUCT_ID, the SKU and ADD_MORE_PHOTOS; the
        // PHOTOS put next replaces any older one.
        intent.putExtras(getIntent());
        intent.putExtra("PHOTOS", photos);
        if (getIntent().getBooleanExtra("ADD_MORE_PHOTOS", false)) {
            // Back to the editor that asked for more photos; it reads PHOTOS again in onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            // Request code 49153 is the one matched in onActivityResult below.
            startActivityForResult(intent, 49153);
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order was completed in the editor: pass the result on down the chain.
        if (requestCode == 49153 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The shown navigator handles the back press first; the screen closes only when it
        // declines or when no source is shown.
        if (navigator == null || !navigator.onBackPressed()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Takes the same path as the system back press.
     */
    public void onClickBack(View view) {
        onBackPressed();
    }
}
