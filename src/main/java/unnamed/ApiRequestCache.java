/*
 * Caches parsed API responses in memory and hands out CachedRequest objects that read and write
 * that cache. Each factory method builds a key from its own name and arguments with buildKey, then
 * passes this cache, a response parser and the ten-minute expiry to a new CachedRequest. Lookups
 * go through getCached, which first starts a background sweep, at most once per five-minute
 * interval, that drops entries whose isFresh returns false. getCached, putCached, clear and the
 * sweep all lock the map object itself. The nested ColorPickerView turns touch positions into an
 * opaque color and reports it through ColorPickerCallback when the finger lifts.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.beans.response.UserInfoResponse;

public class ApiRequestCache {

    private static final PrefixedLogger log = new PrefixedLogger(ApiRequestCache.class);

    /**
     * The set interval between checking through the entire cache for expired entries.
     */
    private final long cleanupIntervalMillis = (1000 * 60) * 5;   // 5 min currently

    /**
     * Ten minutes; passed to every CachedRequest built by the factory methods below.
     */
    private final long expiryMillis = (1000 * 60) * 10;   // 10 min currently

    /**
     * The actual time-sensitive cache.
     */
    private HashMap<String, CacheEntry> cache = new HashMap<>();

    /**
     * The time the cache was last scanned for expired entries.
     */
    private long lastCleanupTime = System.currentTimeMillis();

    /**
     * The cache clearing runnable.
     */
    private Runnable cleanupTask = new Runnable() {
        // Runs on a separate thread, so it locks the same map that getCached, putCached and
        // clear lock; iterating without the lock could throw
        // ConcurrentModificationException.
        @Override
        public void run() {
            // cache could be accessed from different threads
            synchronized (cache) {
                log.info("Clearing outdated cache entries.");
                // remove outdated data
                Iterator<Map.Entry<String, CacheEntry>> it = cache.entrySet().iterator();
                // Entries are removed through the iterator, because removing from the map directly
                // while walking it would throw ConcurrentModificationException.
                while (it.hasNext()) {
                    if (!it.next().getValue().isFresh()) {
                        it.remove();
                    }
                }
            }
        }
    };

    /**
     * Returns the same map object this instance uses, so changes made through it are seen by
     * getCached and the sweep; the methods here lock that object before any access.
     */
    static HashMap<String, CacheEntry> getCache(ApiRequestCache owner) {
        return owner.cache;
    }

    static PrefixedLogger getLog() {
        return log;
    }

    /**
     * Creates a unique request identifier.
     */
    private String buildKey(String methodName, Object... args) {
        // With no arguments the key is just the method name, so getAllProducts always maps to the
        // key getAllProducts.
        if (args == null || args.length == 0) {
            return methodName;
        }

        StringBuilder res = new StringBuilder(100);
        res.append(methodName);
        for (Object obj : args) {
            // Arguments are joined with the separator :)(: and a null argument becomes the text
            // null; for example buildKey("getShipPriceEstimate", 42) gives
            // getShipPriceEstimate:)(:42. Arguments whose toString values are equal produce the
            // same key.
            res.append(":)(:").append((obj == null) ? "null" : obj.toString());
        }

        return res.toString();
    }

    /**
     * Starts the cleanup task in the background once the cleanup interval has elapsed.
     */
    private void cleanupIfDue() {
        // Checked on every getCached call, so a sweep only starts while the cache is being read; a
        // read 5 min 1 s after the last sweep starts one, and the next cannot start before 10 min
        // 1 s.
        if (System.currentTimeMillis() > lastCleanupTime + cleanupIntervalMillis) {
            // The timestamp is set before the thread starts, so later reads compare against this
            // sweep rather than the previous one.
            lastCleanupTime = System.currentTimeMillis();
            ProductTypes.startThread(cleanupTask);
        }
    }

    /**
     * Returns the cached entry for the given key.
     */
    protected CacheEntry getCached(String cacheKey) {
        // clean the cache if necessary
        cleanupIfDue();

        // get existing entry
        synchronized (cache) {
            // Returns null when the key is absent; an entry is returned whether or not it is still
            // fresh, because the sweep may not have run yet.
            return cache.get(cacheKey);
        }
    }

    public CachedRequest<ProductVariantsResponse> getProductVariants(int productId) {
        // Unlike the other factories, this one builds a new parser for each call carrying the
        // product id. The key includes that id, so each product's variants are cached separately,
        // e.g. getProductVariants:)(:7.
        return new CachedRequest<>(this, buildKey("getProductVariants", productId), new ResponseParsers.ProductVariantsParser(productId), expiryMillis);
    }

    public void clear() {
        // Holding the map lock keeps the clear from interleaving with getCached, putCached or the
        // sweep; resetting lastCleanupTime postpones the next sweep by a full interval.
        synchronized (cache) {
            log.info("Cache invalidated.");
            cache.clear();
            lastCleanupTime = System.currentTimeMillis();
        }
    }

    protected void putCached(String cacheKey, CacheEntry entry) {
        synchronized (cache) {
            cache.put(cacheKey, entry);
        }
    }

    //API_GET Calls
    public CachedRequest<ProductsResponse> getAllProducts() {
        return new CachedRequest<>(this, buildKey("getAllProducts"), ResponseParsers.productsParser, expiryMillis);
    }

    public CachedRequest<ShipPriceEstimateResponse> getShipPriceEstimate(final int productId) {
        // The key carries the product id, so estimates for different products are stored apart
        // while sharing one parser.
        return new CachedRequest<>(this, buildKey("getShipPriceEstimate", productId), ResponseParsers.shipPriceEstimateParser, expiryMillis);
    }

    public CachedRequest<ProductBuildInfoResponse> getProductBuildInfo(final String designTemplateId) {
        return new CachedRequest<>(this, buildKey("getProductBuildInfo", designTemplateId), ResponseParsers.productBuildInfoParser, expiryMillis);
    }

    public CachedRequest<CountriesResponse> getAllCountries() {
        return new CachedRequest<>(this, buildKey("getAllCountries"), ResponseParsers.countriesParser, expiryMillis);
    }

    public CachedRequest<CurrenciesResponse> getAllCurrencies() {
        return new CachedRequest<>(this, buildKey("getAllCurrencies"), ResponseParsers.currenciesParser, expiryMillis);
    }

    public CachedRequest<UserInfoResponse> getUserInfo() {
        return new CachedRequest<>(this, buildKey("getUserInfo"), ResponseParsers.userInfoParser, expiryMillis);
    }

    /**
     * Color picker view
     *
     */
    static class ColorPickerView extends View {

        private ColorPickerCallback listener;
        private Paint textPaint;
        private Rect textBounds;
        private int color;
        /**
         * There are three rows, read by interpolateColors and then by Color.argb as red, green and
         * blue in that order. The seven columns are the stops of the horizontal gradient, with six
         * segments between neighbouring columns.
         */
        private int[][] colorTable = {{191, 191, 63, 63, 63, 191, 191}, {63, 191, 191, 191, 63, 63, 63},
                {63, 63, 63, 191, 191, 191, 63}};

        ColorPickerView(Context context, ColorPickerCallback listener, int currentColor) {
            super(context);
            textPaint = new Paint();
            textPaint.setColor(Color.GRAY);
            textPaint.setFakeBoldText(true);
            // 30 dp converted to pixels for the screen density, truncated to an int.
            int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            textPaint.setTextSize(textSize);
            textBounds = new Rect();
            this.listener = listener;
            color = currentColor;
            invalidate();
        }

        /**
         * For each channel, blends column colorIndex linearly toward column colorIndex+1 across
         * one segment of segment pixels, with integer division truncating. Example: width 600
         * gives segment 100; x = 250 gives colorIndex 2 and a weight of (250 - 200) / 100, so each
         * channel lands halfway between columns 2 and 3. colorIndex must be at most 5 so that
         * colorIndex+1 stays within the seven columns.
         */
        private int[] interpolateColors(int x, int segment, int colorIndex) {
            int[] result = new int[3];
            for (int c = 0; c < result.length; c++) {
                if (colorTable[c][colorIndex] == colorTable[c][colorIndex + 1]) {
                    result[c] = colorTable[c][colorIndex];
                } else {
                    result[c] = colorTable[c][colorIndex] + (x - (colorIndex * segment)) * (colorTable[c][colorIndex + 1] - colorTable[c][colorIndex]) / segment;
                }
            }
            return result;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(color);
            // For an opaque color, toHexString gives eight digits; dropping the two alpha digits
            // leaves six, so the text is seven characters, matching the end index passed to
            // getTextBounds.
            String text = "#" + Integer.toHexString(color).substring(2);
            textPaint.getTextBounds(text, 0, 7, textBounds);
            // Centres the text: x is offset by half the spare width, and the baseline sits half
            // the text height below the middle.
            canvas.drawText(text, (getWidth() - textBounds.width()) / 2, (getHeight() + textBounds.height()) / 2, textPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Lifting the finger reports the color last set by DOWN or MOVE, which is the
                    // initial color if no touch landed inside the view.
                    listener.onColorPicked(color);
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if ((x >= 0) && (x < getWidth())) {
                        int segment = getWidth() / 6;
                        // The position is divided by the segment width as integers. When the width
                        // is not a multiple of 6, the rightmost pixels give index 6 (e.g. width
                        // 605, segment 100, x = 602), and the check below ignores them.
                        int colorIndex = (int) x / segment;
                        if ((colorIndex < 6) && (colorIndex >= 0)) {
                            int[] baseColor = interpolateColors((int) x, segment, colorIndex);
                            int[] finalColor = new int[3];
                            if ((y >= 0) && (y < getHeight())) {
                                // The upper half scales the base color toward black (y = 0 gives
                                // 0, y = height/2 gives the base); the lower half moves it toward
                                // white, reaching nearly 255 at the bottom. Example: with height
                                // 400, y = 100 keeps half of each channel.
                                if (y <= (getHeight() / 2)) {
                                    for (int c = 0; c < baseColor.length; c++) {
                                        finalColor[c] = baseColor[c] * (int) y / (getHeight() / 2);
                                    }
                                } else {
                                    for (int c = 0; c < baseColor.length; c++) {
                                        finalColor[c] = baseColor[c] + (255 - baseColor[c]) * ((int) y - (getHeight() / 2)) / (getHeight() / 2);
                                    }
                                }
                                color = Color.argb(255, finalColor[0], finalColor[1], finalColor[2]);
                                invalidate();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Returning true for every event, DOWN included, makes Android deliver the following
            // MOVE and UP events to this view.
            return true;
        }

    }

    public interface ColorPickerCallback {

        void onColorPicked(int color);

        void onDismiss();

    }

}
