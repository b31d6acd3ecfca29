/*
 * Shows a swipeable pager of images loaded from URLs, with one dot indicator per image, opening at
 * a given index. The constructor stores a copy of the URLs and the start index in the arguments.
 * onCreateView reads them back, keeps the inflater for later use, finds the dot row and the pager,
 * and then calls setupPager. The adapter inflates one page per URL and loads its bitmap
 * asynchronously, hiding the progress view and showing the image on the UI thread. Each page
 * change relights the dots, sends an analytics event and reports the position to the optional
 * listener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ortiz.touch.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;

public class ImagePreviewDialog extends ThemedDialogFragment {

    private List<String> imageUrls;
    private int startIndex;
    ViewGroup indicatorContainer;
    private ViewPager viewPager;
    /**
     * Kept from onCreateView because setupPager and the adapter both inflate views later.
     */
    private LayoutInflater inflater;
    ImageSelectedListener listener;

    public ImagePreviewDialog() {
    }

    public ImagePreviewDialog(List<String> imageUrls, int startIndex) {
        Bundle arguments = new Bundle();
        // putStringArrayList accepts only an ArrayList, so the given list is copied into one.
        arguments.putStringArrayList("imageUrls", new ArrayList<String>(imageUrls));
        arguments.putInt("startIndex", startIndex);
        setArguments(arguments);
    }

    private void setupPager() {
        // Clears old dots so that running setup again does not stack a second set.
        indicatorContainer.removeAllViews();

        // With one image, or none, no dots are drawn. With three URLs, three dots are added and
        // the first one is lit.
        if (imageUrls.size() > 1) {
            for (int i = 0; i < imageUrls.size(); i++) {
                View view = inflater.inflate(R.layout.item_indicator, indicatorContainer, false);
                ImageView indicatorImage = (ImageView) view.findViewById(R.id.imageview_indicator);
                indicatorImage.setBackgroundResource(i == 0 ? R.drawable.icon_dot_indicator_selected : R.drawable.icon_dot_indicator_default);
                indicatorContainer.addView(view);
            }
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Sent on every page selection, with a value of zero.
                Analytics.sendEvent(getActivity(), new AnalyticsEvent("Product Details", "Product Details (Image Preview) - Swipe Image", "Product Details (Image Preview) - Swipe Image", 0L));

                // Dots map to pages by child index, so dot j is lit only when j equals the
                // selected page i.
                for (int j = 0; j < indicatorContainer.getChildCount(); j++) {
                    ImageView indicatorImage = (ImageView) indicatorContainer.getChildAt(j).findViewById(R.id.imageview_indicator);
                    indicatorImage.setBackgroundResource(j == i ? R.drawable.icon_dot_indicator_selected : R.drawable.icon_dot_indicator_default);
                }

                if (listener != null) {
                    listener.onImageSelected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Called after the adapter and listener are attached, so the jump to startIndex happens on
        // a fully set-up pager.
        viewPager.setCurrentItem(startIndex);
    }

    public void setImageSelectedListener(ImageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        imageUrls = getArguments().getStringArrayList("imageUrls");
        startIndex = getArguments().getInt("startIndex");
        View view = inflater.inflate(R.layout.dialog_image_preview, container);
        indicatorContainer = (ViewGroup) view.findViewById(R.id.linearlayout_images_dot_indicators);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_images);
        setupPager();
        return view;
    }

    class ImagePagerAdapter extends PagerAdapter {
        private ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by the page view itself.
            return (view == o);
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Inflated without attaching to the pager; the view is added to the pager by hand
            // below.
            final View itemView = inflater.inflate(R.layout.item_dialog_image_preview, (ViewPager) collection, false);
            ImageLoader.loadBitmap(getActivity(), imageUrls.get(position), 0, new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(final BitmapHolder holder) {
                    // A null holder or bitmap leaves the spinner showing. The isAdded check skips
                    // the update once the fragment has left its activity. The view work is posted
                    // to the UI thread.
                    if (holder != null && holder.getBitmap() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                                TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.touchimageview_image);
                                imageView.setImageBitmap(holder.getBitmap());
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });

            ((ViewPager) collection).addView(itemView);
            return itemView;
        }

        /**
         * Takes out the same view that instantiateItem added and returned.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
    }

    /**
     * Receives the zero-based index of the page the user swiped to.
     */
    public interface ImageSelectedListener {
        void onImageSelected(int position);
    }
}
