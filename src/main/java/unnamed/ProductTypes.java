/*
 * Static helpers shared across the app: product-type tests that compare an int type against fixed
 * sets of Constants.dvov values, view helpers that apply visibility, text, colour, enabled state
 * or animations to varargs of views while skipping nulls, and hashing, thread, collection and
 * parcel utilities. createCustomizeProduct assembles a CustomizeProduct by splicing space
 * responses from several build options according to a layout. Shared static state is one MD5
 * digest, serialized through md5Hex, and a typeface cache keyed by asset path; resolveProductType
 * and filterSupportedProducts also read the global PIO config.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import print.io.Constants;
import print.io.PIO;
import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.piopublic.ProductType;

/**
 * Common Utility/Helper Class Houses Easily accessible common methods used throughout the app.
 * 
 */
public class ProductTypes
{
   private static final PrefixedLogger log = new PrefixedLogger(ProductTypes.class);
   /**
    * Built once in the static initializer and reused by md5Hex; MessageDigest.digest resets it
    * after each call, so one hash does not carry into the next.
    */
   private static MessageDigest md5Digest;
   /**
    * Maps an asset path to its Typeface, filled lazily by setTypefaceFromAsset so a font file is
    * read from assets only until one load succeeds.
    */
   private static HashMap<String, Typeface> typefaceCache;

   static {
      try {
         md5Digest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException e) {
         // Only a warning is logged here, and md5Digest is left null.
         log.warn("Failed creating MD5 hash algorithm.");
      }

      typefaceCache = new HashMap<String, Typeface>();
   }

   /**
    * Returns Color.WHITE or Color.BLACK for types with a fixed wrap colour, reads the variant's
    * "Wrap Type" option for the h type, and returns -2, which differs from both Color.WHITE (-1)
    * and Color.BLACK, for every other case.
    */
   public static int getWrapColor(int printId, ProductVariant productVariant) {
      if (printId == Constants.dvov.E || printId == Constants.dvov.P || printId == Constants.dvov.p || printId == Constants.dvov.X
         || printId == Constants.dvov.x || printId == Constants.dvov.b || printId == Constants.dvov.n || printId == Constants.dvov.M
         || printId == Constants.dvov.U || printId == Constants.dvov.o)
      {
         return Color.WHITE;
      }
      else if (printId == Constants.dvov.a || printId == Constants.dvov.z || printId == Constants.dvov.m) {
         return Color.BLACK;
      }
      else if (printId == Constants.dvov.h) {
         // productVariant is read only in this branch, so it must be non-null for the h type and
         // may be null for any other.
         List<Option> options = productVariant.getOptions();
         for (Option option : options) {
            // Name and value are compared ignoring case, so "wrap type" with "black wrap" also
            // gives black; a value other than the two known ones falls through to -2.
            if (option.getName().equalsIgnoreCase("Wrap Type")) {
               if (option.getValue().equalsIgnoreCase("Black Wrap")) {
                  return Color.BLACK;
               }
               else if (option.getValue().equalsIgnoreCase("White Wrap")) {
                  return Color.WHITE;
               }
               // only the first wrap type option is considered
               break;
            }
         }
      }
      else if (printId == Constants.dvov.V) {
         return -2;
      }
      return -2;
   }

   public static int getStatusBarHeight(Context context) {

      int result = 0;
      Resources resources = context.getResources();
      // getIdentifier returns 0 when the platform defines no such dimen, which leaves the result
      // at 0 pixels.
      int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

      if (resourceId > 0) {
         result = resources.getDimensionPixelSize(resourceId);
      }

      return result;
   }

   public static int getNavigationBarHeight(Context context) {

      int result = 0;
      Resources resources = context.getResources();
      int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

      if (resourceId > 0) {
         result = resources.getDimensionPixelSize(resourceId);
      }

      return result;
   }

   public static void fadeOutView(Context context, View view) {
      // isShown is true only when the view and all its ancestors are visible and attached, so a
      // view that is already hidden gets no animation and no change.
      if (view.isShown()) {
         Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_fast);
         // The animation is attached before the visibility change so that it is set on the view
         // when the view is hidden.
         view.setAnimation(fadeOut);
         view.setVisibility(View.GONE);
      }
   }

   public static void fadeInView(Context context, View view) {
      // Mirror of fadeOutView: only a view that is not currently shown is faded in and made
      // visible.
      if (view.isShown() == false) {
         Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_fast);
         view.setAnimation(fadeIn);
         view.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Clones by writing the value into a pooled Parcel and reading it back; the caller must cast
    * the result.
    */
   public static Object copyParcelable(Parcelable src) {
      Object dest = null;
      Parcel parcel = Parcel.obtain();
      parcel.writeValue(src);
      // Rewinding to position 0 is required because writing leaves the position at the end, where
      // readValue would find nothing.
      parcel.setDataPosition(0);
      // The source class's own class loader lets readValue find that class's CREATOR.
      dest = parcel.readValue(src.getClass().getClassLoader());
      parcel.recycle();
      return dest;
   }

   public static int indexOfElement(Object[] arr, Object key) {
      if (arr != null) {
         for (int i = 0; i < arr.length; i++) {
            // Identity comparison: an equal but distinct object is not found, and a null key
            // matches the first null slot.
            if (arr[i] == key) {
               return i;
            }
         }
      }
      return -1;
   }

   public static String identityHashString(Object object) {
      if (object != null) {
         // Uses hashCode, so a class that overrides it shows that value, e.g. a hashCode of 255
         // gives "@ff".
         return "@" + Integer.toHexString(object.hashCode());
      }
      return "null";
   }

   public static synchronized String md5Hex(String str) {
      // Synchronized because the shared MessageDigest is not thread-safe (image loads build keys
      // on several threads). getBytes() uses the platform default charset.
      return encodeHex(md5Digest.digest(str.getBytes()));
   }

   /**
    * Lower-case hex digits of the bytes, two per byte; null gives null.
    */
   public static String encodeHex(byte[] bytes) {
      if (bytes == null) {
         return null;
      }
      StringBuffer stringBuffer = new StringBuffer();
      for (byte b : bytes) {
         // OR-ing with 0x100 forces three hex digits so substring(1, 3) keeps a leading zero; for
         // example 0x0A gives "10a", then "0a".
         stringBuffer.append(Integer.toHexString(0x100 | (b & 0xFF)).substring(1, 3));
      }
      return stringBuffer.toString();
   }

   public static Thread startThread(Runnable runnable) {
      Thread thread = null;
      // A null runnable starts nothing and returns null.
      if (runnable != null) {
         thread = new Thread(runnable);
         thread.start();
      }
      return thread;
   }

   public static Thread interruptThread(Thread thread) {
      if (thread != null) {
         thread.interrupt();
      }
      // Returns null whatever was passed, so a caller can interrupt and clear its reference in one
      // assignment.
      return null;
   }

   public static String getSameLookMessage(Context context, int type) {
      // Types other than the three listed give null.
      String result = null;
      if (type == Constants.dvov.U) {
         result = context.getString(R.string.same_look_for_back_side_pillow);
      }
      else if (type == Constants.dvov.m || type == Constants.dvov.S) {
         result = context.getString(R.string.same_look_for_back_side_bag);
      }
      return result;
   }

   public static void setVisibilityByFlag(boolean flag, View... views) {
      // Hidden views use GONE, not INVISIBLE, so they also give up their layout space.
      int visibility = View.GONE;
      if (flag) {
         visibility = View.VISIBLE;
      }
      ProductTypes.setVisibilityAll(visibility, views);
   }

   public static void setVisibilityAll(int visibility, View... views) {
      if (views != null) {
         for (View view : views) {
            if (view != null) {
               view.setVisibility(visibility);
            }
         }
      }
   }

   public static void setEnabledAll(boolean enabled, View... views) {
      if (views != null) {
         for (View view : views) {
            if (view != null) {
               view.setEnabled(enabled);
            }
         }
      }
   }

   public static void clearAnimations(View... views) {
      if (views != null) {
         for (View view : views) {
            // Only views that have an animation attached are cleared.
            if (view != null && view.getAnimation() != null) {
               view.clearAnimation();
            }
         }
      }
   }

   public static void setTextAll(String text, TextView... views) {
      if (views != null) {
         for (TextView view : views) {
            if (view != null) {
               view.setText(text);
            }
         }
      }
   }

   public static void setBackgroundColorAll(int color, View... views) {
      if (views != null) {
         for (View view : views) {
            if (view != null) {
               view.setBackgroundColor(color);
            }
         }
      }
   }

   /**
    * Since setBackgroundResource always resets padding to zero. This method is padding recovery
    * capable. This is useful to change background while keeping normal or nine patch drawable's
    * padding
    * 
    * @param view Any view.
    * @param backgroundId Any Drawable id.
    */
   public static void setBackgroundKeepPadding(View view, int backgroundId) {
      int left = view.getPaddingLeft();
      int top = view.getPaddingTop();
      int right = view.getPaddingRight();
      int bottom = view.getPaddingBottom();
      view.setBackgroundResource(backgroundId);
      view.setPadding(left, top, right, bottom);
   }

   public static boolean isPointInView(float x, float y, View view) {

      int[] location = new int[2];
      view.getLocationOnScreen(location);

      int viewX = location[0];
      int viewY = location[1];

      // The comparisons are strict, so a point on an edge counts as outside, and x and y must be
      // screen coordinates to match getLocationOnScreen; e.g. a 50x50 view at (100, 200) gives
      // false for (100, 210) and true for (101, 210).
      if (x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view.getHeight())) {
         return true;
      }

      return false;
   }

   public static void removeBlankStrings(Collection<String> strings) {
      if (strings != null) {
         // Removal goes through the iterator, so the collection must support Iterator.remove;
         // every entry that StringUtils.isBlank accepts is dropped.
         for (Iterator<String> iterator = strings.iterator(); iterator.hasNext();) {
            String string = iterator.next();
            if (StringUtils.isBlank(string)) {
               iterator.remove();
            }
         }
      }
   }

   public static void setTypefaceFromAsset(TextView textView, String filePath) {
      // A null view or an empty path leaves everything unchanged.
      if (textView != null && StringUtils.isNotEmpty(filePath)) {
         try {
            Typeface typeface = typefaceCache.get(filePath);
            if (typeface == null) {
               // If loading throws, for example for a missing asset, the exception is swallowed,
               // the view keeps its typeface and nothing is cached, so the next call tries the
               // asset again.
               typeface = Typeface.createFromAsset(textView.getContext().getAssets(), filePath);
               typefaceCache.put(filePath, typeface);
            }
            textView.setTypeface(typeface);
         }
         catch (Exception ex) {}
      }
   }

   @SuppressLint("DefaultLocale")
   public static void logMatrix(Matrix matrix, String tag) {
      Logger.debug((Object) ("Matrix:" + tag));
      float[] m = new float[9];
      matrix.getValues(m);
      // getValues fills all nine entries of the 3x3 matrix; only the first six are logged, as two
      // rows.
      Logger.debug((Object) String.format("%2.4f %2.4f %2.4f\n%2.4f %2.4f %2.4f", m[0], m[1], m[2], m[3], m[4], m[5]));
   }

   public static boolean isNullOrEmpty(Collection<?> collection) {
      // Null and empty are treated alike, so isNotEmpty is false for both.
      if (collection == null || collection.isEmpty()) {
         return true;
      }
      return false;
   }

   public static boolean isNotEmpty(Collection<?> collection) {
      return !isNullOrEmpty(collection);
   }

   public static void hideKeyboard(Context context, View... usedViews) {
      InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (usedViews != null) {
         for (View view : usedViews) {
            if (view != null) {
               // The loop stops at the first view whose window token hides the keyboard; later
               // views are not tried.
               boolean success = inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
               if (success) {
                  break;
               }
            }
         }
      }
   }

   /**
    * Convert a dpi to pixel.
    * 
    * @param context Any {@link Context}.
    * @param dpi The dpi.
    * @return The pixel.
    */
   public static int dpToPx(Context context, int dpi) {
      // applyDimension scales by the display density and the cast truncates, so 3 dp at density
      // 1.5 gives 4.5, returned as 4.
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources().getDisplayMetrics());
   }

   public static boolean isValidEmail(CharSequence target) {
      if (target != null) {
         // The whole sequence must match the platform EMAIL_ADDRESS pattern; a null target gives
         // false.
         return Patterns.EMAIL_ADDRESS.matcher(target).matches();
      }
      return false;
   }

   public static SharedPreferences getAppPrefs(Context context) {
      // Every caller gets the same private preferences file, whatever Context is passed.
      return context.getSharedPreferences("com.picture.app.prefs", Context.MODE_PRIVATE);
   }

   public static int getScreenWidth(Context context) {
      return context.getResources().getDisplayMetrics().widthPixels;
   }

   public static int getScreenHeight(Context context) {
      return context.getResources().getDisplayMetrics().heightPixels;
   }

   public static boolean alwaysFalse(int productType) {
      return false;
   }

   public static boolean isSpecialVariantType(int printType) {
      // Membership test against eight type constants.
      return printType == Constants.dvov.N || printType == Constants.dvov.y || printType == Constants.dvov.R
         || printType == Constants.dvov.T || printType == Constants.dvov.w || printType == Constants.dvov.v || printType == Constants.dvov.J
         || printType == Constants.dvov.K;
   }

   public static boolean isSpecialProduct(int productType) {
      // True only for the w constant.
      return productType == Constants.dvov.w;
   }

   /**
    * Whether the finished design is shown as a 3D preview before it goes to the cart.
    */
   public static boolean supports3dPreview(int productId) {
      return isTypeU(productId);
   }

   public static boolean isTypeU(int productType) {
      // True only for the u constant; supports3dPreview delegates here.
      return productType == Constants.dvov.u;
   }

   /**
    * Generates a {@link CustomizeProduct} given the Product Type, Variant and Layout.
    * 
    * @param printType The id of product
    * @param variant A {@link ProductVariant} must be defined.
    * @param buildOptions The Build Options of the product.
    * @param layout The layout from Build Options.
    * @return A CustomizeProduct.
    */
   public static CustomizeProduct createCustomizeProduct(int printType, ProductVariant variant, List<ProductBuildOption> buildOptions,
      List<String> layout, int coasterType)
   {
      // This placeholder only appears in the log message; a null layout is replaced below.
      String layoutStr = "NOT_SELECTED";
      if (layout != null) {
         layoutStr = Arrays.toString(layout.toArray());
      }
      // variant is used only for its SKU in this log line, but it must be non-null or the call
      // fails here.
      String logMessage = "Create CustomizeProducts with: " + "[Product: " + printType + "] [Sku: " + variant.getSku() + "] " + "[Layout: "
         + layoutStr + "]";
      if (printType == Constants.dvov.j) {
         // coasterType is logged only for the j type; it is passed to CustomizeProduct for every
         // type.
         logMessage += (" [Coaster type: " + coasterType + "]");
      }
      log.info(logMessage);

      // With no layout given, the first build option's name is repeated once, or twice for the U
      // type; e.g. options [A, B] for U give layout [A, A]. buildOptions must be non-empty.
      if (layout == null) {
         layout = new ArrayList<String>();
         int last = 1;
         if (printType == Constants.dvov.U) {
            last = 2;
         }
         for (int i = 0; i < last; i++) {
            layout.add(buildOptions.get(0).getName());
         }
         log.info("Using default layout: " + Arrays.toString(layout.toArray()));
      }

      String option_1 = layout.get(0);
      // A name that matches no build option falls back to the first option, both here and in the
      // loop below.
      ProductBuildOption option = ProductBuildOption.findByName(buildOptions, option_1);
      if (option == null) {
         option = buildOptions.get(0);
      }
      // Slot 0 comes from the chosen base option, and each later slot i is copied from the option
      // named at layout position i; e.g. layout [A, B] keeps A's space 0 and takes B's space 1.
      for (int i = 1; i < layout.size(); i++) {
         String option_i = layout.get(i);
         ProductBuildOption option_tmp = ProductBuildOption.findByName(buildOptions, option_i);
         if (option_tmp == null) {
            option_tmp = buildOptions.get(0);
         }
         // Each option named in the layout needs at least layout.size() space responses, or get(i)
         // throws IndexOutOfBoundsException.
         SpaceResponse space_i = option_tmp.getSpaceResponses().get(i);
         option.getSpaceResponses().set(i, space_i);
      }
      // The default layout for the U type has two entries, so this branch runs only when the
      // caller passed a single-entry layout; it removes the last entry of the base option's space
      // responses.
      if (printType == Constants.dvov.U && layout.size() == 1) {
         List<SpaceResponse> spaceResponses = option.getSpaceResponses();
         spaceResponses.remove(spaceResponses.size() - 1);
      }

      return new CustomizeProduct(option, printType, coasterType);
   }

   /**
    * Filter supported products
    * Products whose type is not among the config's available products go too.
    * 
    * @param products product list.
    * @param removeComingSoon Whether to also remove products that are coming soon.
    * @return List of filtered products.
    */
   public static List<Product> filterSupportedProducts(List<Product> products, boolean removeComingSoon) {
      // The caller's list itself is filtered and returned, so it must support Iterator.remove; a
      // null list returns null.
      List<Product> supportedProducts = products;
      if (supportedProducts != null) {
         for (Iterator<Product> iterator = supportedProducts.iterator(); iterator.hasNext();) {
            Product product = iterator.next();
            // SUPPORTED_PRODUCTS is checked first, so resolveProductType and the PIO config are
            // consulted only for ids that are in it.
            if (!Constants.SUPPORTED_PRODUCTS.contains(product.getId())
                  || !PIO.getConfig().getAvailableProducts().contains(resolveProductType(product.getId()))) {
               iterator.remove();
            }
            else {
               // Coming-soon products are removed only when the flag is set, and only among
               // products that passed the support checks.
               if (removeComingSoon && product.isComingSoon()) {
                  iterator.remove();
               }
            }
         }
      }

      return supportedProducts;
   }

   public static boolean isCoasterProduct(int productType) {
      // True for the j and O constants only.
      return productType == Constants.dvov.j || productType == Constants.dvov.O;
   }

   public static boolean isSpecialFinishType(int productType) {
      // True for the w, J and K constants, the same three that isSpecialFormatType tests.
      return productType == Constants.dvov.w || productType == Constants.dvov.J || productType == Constants.dvov.K;
   }

   public static boolean isSpecialFormatType(int productType) {
      return productType == Constants.dvov.w || productType == Constants.dvov.J || productType == Constants.dvov.K;
   }

   public static <E> boolean containsElement(Collection<E> c, E element) {
      // A null element gives false even when the collection holds a null.
      if (element == null || c == null || c.isEmpty()) {
         return false;
      }
      Iterator<E> iter = c.iterator();
      while (iter.hasNext()) {
         // element.equals is called on each entry, so null entries in c are tolerated and
         // element's equals decides a match.
         if (element.equals(iter.next())) {
            return true;
         }
      }
      return false;
   }

   public static ProductType resolveProductType(int printType) {
      // The flag is true when the config is either live or live testing and false otherwise; it is
      // passed with the id to ProductType.getProductType.
      boolean isProduction = PIO.getConfig().isLiveApplication() || PIO.getConfig().isLiveTestingApplication();
      return ProductType.getProductType(printType, isProduction);
   }

   public static boolean isNotBackOrPillow(int productType) {
      // True for every type except the o and V constants.
      return !(productType == Constants.dvov.o || productType == Constants.dvov.V);
   }

   public static boolean isNotTypeV(int type) {
      // True for every type except the V constant.
      return !(type == Constants.dvov.V);
   }

   public static boolean isSecondaryProductType(int printType) {
      // Membership test against four type constants.
      return printType == Constants.dvov.w || printType == Constants.dvov.v || printType == Constants.dvov.J || printType == Constants.dvov.K;
   }

   public static boolean isPillowOrBag(int printType) {
      // True for the U and m constants only.
      return printType == Constants.dvov.U || printType == Constants.dvov.m;
   }

   public static boolean isCoreProductType(int printType) {
      // Membership test against six type constants.
      return printType == Constants.dvov.E || printType == Constants.dvov.P || printType == Constants.dvov.X || printType == Constants.dvov.p
         || printType == Constants.dvov.M || printType == Constants.dvov.U;
   }

   public static boolean isExtendedProductType(int printType) {
      // Nine type constants in all: seven listed here and two more through isCoasterProduct.
      return printType == Constants.dvov.N || printType == Constants.dvov.y || printType == Constants.dvov.R || printType == Constants.dvov.w
         || isCoasterProduct(printType) || printType == Constants.dvov.e || printType == Constants.dvov.r || printType == Constants.dvov.D;
   }

   public static boolean isKnownProductType(int printType) {
      // Membership test against thirty-seven type constants.
      return printType == Constants.dvov.b || printType == Constants.dvov.x || printType == Constants.dvov.h || printType == Constants.dvov.n
         || printType == Constants.dvov.Y || printType == Constants.dvov.a || printType == Constants.dvov.C || printType == Constants.dvov.A
         || printType == Constants.dvov.L || printType == Constants.dvov.d || printType == Constants.dvov.l || printType == Constants.dvov.W
         || printType == Constants.dvov.I || printType == Constants.dvov.M || printType == Constants.dvov.p || printType == Constants.dvov.f
         || printType == Constants.dvov.Q || printType == Constants.dvov.F || printType == Constants.dvov.B || printType == Constants.dvov.i
         || printType == Constants.dvov.c || printType == Constants.dvov.S || printType == Constants.dvov.X || printType == Constants.dvov.g
         || printType == Constants.dvov.J || printType == Constants.dvov.K || printType == Constants.dvov.V || printType == Constants.dvov.z
         || printType == Constants.dvov.m || printType == Constants.dvov.P || printType == Constants.dvov.E || printType == Constants.dvov.k
         || printType == Constants.dvov.v || printType == Constants.dvov.T || printType == Constants.dvov.U || printType == Constants.dvov.s
         || printType == Constants.dvov.u;
   }

   public static boolean isSupportedProductType(int printType) {
      // Membership test against thirty-six type constants; this set is not the same as the one in
      // isKnownProductType.
      return printType == Constants.dvov.E || printType == Constants.dvov.P || printType == Constants.dvov.h || printType == Constants.dvov.g
         || printType == Constants.dvov.d || printType == Constants.dvov.f || printType == Constants.dvov.n || printType == Constants.dvov.b
         || printType == Constants.dvov.a || printType == Constants.dvov.x || printType == Constants.dvov.X || printType == Constants.dvov.p
         || printType == Constants.dvov.M || printType == Constants.dvov.U || printType == Constants.dvov.k || printType == Constants.dvov.L
         || printType == Constants.dvov.Q || printType == Constants.dvov.F || printType == Constants.dvov.B || printType == Constants.dvov.i
         || printType == Constants.dvov.c || printType == Constants.dvov.S || printType == Constants.dvov.Y || printType == Constants.dvov.m
         || printType == Constants.dvov.z || printType == Constants.dvov.o || printType == Constants.dvov.V || printType == Constants.dvov.e
         || printType == Constants.dvov.r || printType == Constants.dvov.D || printType == Constants.dvov.C || printType == Constants.dvov.A
         || printType == Constants.dvov.W || printType == Constants.dvov.l || printType == Constants.dvov.I || printType == Constants.dvov.s;
   }
}
