/*
 * Wraps screens in a sliding side menu and provides shared services: a counted progress dialog,
 * deferred UI work, country and currency selection, product search and photo-source login buttons.
 * onCreate builds the menu from config, or a dummy menu that cannot slide. onResume brings the
 * dialog, header colours, photo-source buttons, saved country and currency, and the search fields
 * back in line with current state. load and setResultListener move a shared counter that decides
 * when the dialog shows or hides. While the activity is not resumed, calls only adjust that
 * counter or queue work, which onResume and onPostResume later apply. Country and currency choices
 * are written to preferences and config, and a real change clears the API cache and the product
 * list that feeds the search adapter.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;
import print.io.piopublic.Screen;
import print.io.piopublic.SideMenuButton;
import print.io.piopublic.SideMenuInfoButton;

import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.ProgressIndicator;
import unnamed.PrefixedLogger;
import unnamed.DialogHelper;
import unnamed.ImageLoader;
import unnamed.PIOStateStore;
import unnamed.ProductChooserAdapter;
import unnamed.ProgressDialog;
import unnamed.RetryingRequest;
import unnamed.ShoppingCartHelper;
import unnamed.CartPriceUpdater;
import unnamed.StringUtils;
import unnamed.ValueHolder;
import unnamed.ProductTypes;

public class ActivitySideMenu extends SlidingFragmentActivity implements OnClickListener, ProgressIndicator {

    /**
     * Used for lifecycle messages and for the warning when the progress count would drop below
     * zero.
     */
    private final PrefixedLogger clogger = new PrefixedLogger(getClass(), ActivitySideMenu.class);

    /**
     * True from onCreate or onResume until the next onPause, onStop, finish or back press. While
     * it is false, runWhenResumed queues work, load and setResultListener off the main thread only
     * adjust progressCount, and the progress runnables do not touch the dialog.
     */
    private boolean resumed;
    /**
     * Number of load calls not yet matched by a hide; the dialog is meant to be visible exactly
     * while this is above zero. It is also the lock shared by showProgressAction,
     * hideProgressAction and the reconciliation in onResume.
     */
    private AtomicInteger progressCount = new AtomicInteger(0);
    /**
     * Both runnables are created near the end of onCreate and stay null before then, so load and
     * setResultListener on the main thread must not run earlier.
     */
    private Runnable showProgressAction;
    private Runnable hideProgressAction;
    /**
     * Work handed to runWhenResumed while not resumed. onPostResume runs it in insertion order and
     * empties the list, and every access synchronizes on the list itself.
     */
    private List<Runnable> pendingActions = new LinkedList<Runnable>();

    /**
     * Created in onCreate and cancelable; cancelling it runs closeActivity.
     */
    private ProgressDialog progressDialog;

    // product search related
    private List<Product> products;
    /**
     * Built lazily and reused, so onResume can register the same listener again without creating a
     * new instance each time.
     */
    private SlidingMenu.OnClosedListener onClosedListener;
    /**
     * searchWatcher sits on the side-menu search box from onResume until onPause.
     * clearSearchWatcher sits on the secondary field only while a search is in progress.
     */
    private TextWatcher searchWatcher;
    private TextWatcher clearSearchWatcher;

    /**
     * Looked up in onResume only when the side menu is available and enabled, so they stay null
     * otherwise.
     */
    private ListView sideMenuList;
    private EditText searchEditText;
    private EditText searchEditTextSecondary;
    private ImageView searchIcon;

    /**
     * Working copies of the saved selection. onCreate and onResume reload them from preferences,
     * applyCountry and applyCurrency replace them, and onResume compares them with preferences to
     * detect changes.
     */
    private Currency currency;
    private Country country;

    /**
     * Obtained in onCreate before the side menu is inflated from it.
     */
    protected LayoutInflater inflater;

    /**
     * Sets the current label and icon, then makes the button toggle between logging out and
     * logging in for that photo source.
     */
    private void bindPhotoSourceButton(final TextView button, final PhotoSource photoSource) {
        updatePhotoSourceButton(button, photoSource);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An authorized source is logged out and relabelled at once. Otherwise login
                // starts, and the label changes only from the completion callback.
                if (photoSource.isAuthorized(ActivitySideMenu.this)) {
                    String labelPhotoSourceLogout = "Side Menu - Photosource - " + photoSource.getName(ActivitySideMenu.this) + " - Logout";
                    Analytics.sendEvent(ActivitySideMenu.this, new AnalyticsEvent("Side Menu Buttons", labelPhotoSourceLogout, labelPhotoSourceLogout, 0L));
                    photoSource.logout(ActivitySideMenu.this);
                    updatePhotoSourceButton(button, photoSource);
                } else {
                    String labelPhotoSourceLogin = "Side Menu - Photosource - " + photoSource.getName(ActivitySideMenu.this) + " - Login";
                    Analytics.sendEvent(ActivitySideMenu.this, new AnalyticsEvent("Side Menu Buttons", labelPhotoSourceLogin, labelPhotoSourceLogin, 0L));
                    // The callback may arrive off the main thread, so view updates are posted with
                    // runOnUiThread. A cancelled login leaves the button and the user untouched.
                    photoSource.login(ActivitySideMenu.this, new PhotoSource.AuthorizationCompleteCallback() {
                        @Override
                        public void call(final boolean cancelled, final boolean showSuccess, final String message) {
                            if (!cancelled) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updatePhotoSourceButton(button, photoSource);
                                        // The result dialog is deferred until the activity is
                                        // resumed and comes from onPostResume if it is paused.
                                        // showSuccess takes precedence over message, and an empty
                                        // message shows nothing.
                                        runWhenResumed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (showSuccess) {
                                                    DialogHelper.showMessageDialog(ActivitySideMenu.this, getString(R.string.successful_login_to_photo_source, photoSource.getName(ActivitySideMenu.this)));
                                                } else if (StringUtils.isNotEmpty(message)) {
                                                    DialogHelper.showMessageDialog(ActivitySideMenu.this, message);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The label follows the live authorization state, Logout when authorized and Login otherwise,
     * with the source's icon drawn left of the text.
     */
    private void updatePhotoSourceButton(TextView button, PhotoSource photoSource) {
        button.setText(photoSource.isAuthorized(this) ? R.string.logout : R.string.login);
        button.setCompoundDrawablesWithIntrinsicBounds(photoSource.getSideMenuIcon(this), null, null, null);
    }

    /**
     * Hook run when the user cancels the progress dialog. It finishes the activity by default, and
     * subclasses may override it.
     */
    protected void closeActivity() {
        finish();
    }

    /**
     * Reads the COUNTRY JSON written by applyCountry. applyCountry and loadRemoteConfig treat a
     * null result as no saved country.
     */
    private Country getSavedCountry() {
        return Country.fromJson(getSdkPreferences().getString("COUNTRY", ""));
    }

    /**
     * Reads the CURRENCY JSON written by applyCurrency, with the same null handling as
     * getSavedCountry.
     */
    private Currency getSavedCurrency() {
        return Currency.fromJson(getSdkPreferences().getString("CURRENCY", ""));
    }

    /**
     * The configured value is a fully qualified class name, and the package is everything before
     * its last dot; for example "com.example.app.MainActivity" gives "com.example.app". The name
     * must contain a dot for substring to succeed. CLEAR_TOP brings back an existing instance of
     * that activity by removing the activities above it.
     */
    protected void launchHostApp() {
        String intentClass = getPioConfig().getHostAppActivity();
        if (intentClass != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(intentClass.substring(0, intentClass.lastIndexOf(".")), intentClass));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Without a configured host activity the EXIT button has nowhere to go, so the call
            // fails loudly instead of doing nothing.
            throw new RuntimeException("HostAppActivity not set. Set host app activity using getConfig().setHostAppActivity() method to be able to use EXIT button.");
        }
    }

    /**
     * Restores the saved country and currency, then fetches user info, countries and currencies in
     * one batch. The calling thread blocks until the batch onFinish or onCancel counts the latch
     * down, so this must not be called on a thread that onFinish needs in order to run.
     */
    protected void loadRemoteConfig() {
        // Starting from the saved values lets onFinish apply only a code that differs from what is
        // already stored.
        currency = getSavedCurrency();
        country = getSavedCountry();
        // Counted down exactly once, by onFinish or onCancel, and that is what releases the await
        // at the end.
        final CountDownLatch latch = new CountDownLatch(1);
        // Each request writes its result into its holder. A holder that was never filled stays
        // null, and onFinish checks userInfoHolder for that.
        final ValueHolder<List<Currency>> currenciesHolder = new ValueHolder<List<Currency>>();
        final ValueHolder<List<Country>> countriesHolder = new ValueHolder<List<Country>>();
        final ValueHolder<UserInfoResponse> userInfoHolder = new ValueHolder<UserInfoResponse>();
        ApiBatch batch = new ApiBatch(ActivitySideMenu.this) {

            @Override
            public void onFinish() {
                // Country priority is the code from config first. Only when that is empty and
                // nothing is saved yet does the user info's code count, upper-cased. Example:
                // empty config, no saved country and user info "us" give "US", which is looked up
                // in the fetched list and applied.
                String countryCode = getPioConfig().getCountryCode();
                if (StringUtils.isEmpty(countryCode) && country == null && userInfoHolder.value != null) {
                    countryCode = StringUtils.toUpperOrNull(userInfoHolder.value.getCountryCode());
                }
                // A code is applied only if it differs, ignoring case, from the current country.
                // applyCountry does nothing when findByCode returns null.
                if (StringUtils.isNotEmpty(countryCode) && (country == null || !country.getCode().equalsIgnoreCase(countryCode))) {
                    final Country c = Country.findByCode(countriesHolder.value, countryCode);
                    applyCountry(c);
                }
                // Currency follows the same priority as country, but the user info code is used as
                // returned, without upper-casing. The comparison below ignores case anyway.
                String currencyCode = getPioConfig().getCurrencyCode();
                if (StringUtils.isEmpty(currencyCode) && currency == null && userInfoHolder.value != null) {
                    currencyCode = userInfoHolder.value.getCurrencyCode();
                }
                if (StringUtils.isNotEmpty(currencyCode) && (currency == null || !currency.getCode().equalsIgnoreCase(currencyCode))) {
                    final Currency c = Currency.findByCode(currenciesHolder.value, currencyCode);
                    applyCurrency(c);
                }
                // Header views are refreshed before the waiting thread is released, so it resumes
                // with the flag and currency label already updated.
                refreshHeaderViews();
                latch.countDown();
            }

            @Override
            public void onCancel() {
                finish();
                latch.countDown();
            }
        };
        // All three requests join one batch, and only its onFinish combines their results.
        ApiRequests.getUserInfo(batch, this, new RetryingRequest<UserInfoResponse>() {

            @Override
            public void onResponse(UserInfoResponse result) {
                userInfoHolder.value = result;
            }
        });
        ApiRequests.getAllCountries(batch, this, new RetryingRequest<CountriesResponse>() {

            @Override
            public void onResponse(CountriesResponse result) {
                countriesHolder.value = result.getCountries();
            }
        });
        ApiRequests.getAllCurrencies(batch, this, new RetryingRequest<CurrenciesResponse>() {

            @Override
            public void onResponse(CurrenciesResponse result) {
                currenciesHolder.value = result.getCurrencies();
            }
        });
        // Started only after all three requests have been added to the batch.
        batch.start();
        try {
            // An interrupt ends the wait early, possibly before onFinish has applied country and
            // currency; the exception is only printed.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The views exist only in the side-menu layout, so the same availability check as in onCreate
     * guards them. The currency label is the format with its {1} placeholder removed; for example
     * "{1} EUR" shows " EUR". The flag is requested at a quarter of the screen width, 270 on a
     * 1080-wide screen, with a placeholder until it loads.
     */
    private void refreshHeaderViews() {
        if (isSideMenuAvailable() && getPioConfig().isSideMenuEnabled()) {
            if (currency != null) {
                TextView tvCurrency = (TextView) findViewById(R.id.text_view_change_currency);
                tvCurrency.setText(currency.getFormat().replace("{1}", ""));
            }
            if (country != null) {
                int flagSize = ProductTypes.getScreenWidth(this) / 4;
                MyImageView flagImageView = (MyImageView) findViewById(R.id.image_view_country);
                ImageLoader.loadImage(this, country.getFlagUrl(), flagImageView, R.drawable.placeholder_flag, flagSize, null);
            }
        }
    }

    /**
     * Either bubble may be missing from the current layout, so each is null-checked. The title-bar
     * bubble is hidden for an empty cart and shows the count only while the cart button is
     * visible; with a hidden button and items, its visibility is left as it was. The side-menu
     * bubble shows the count or hides at zero.
     */
    protected void updateCartBadge() {
        ImageView btnCart = (ImageView) findViewById(R.id.imageview_cart);
        TextView tvBubble = (TextView) findViewById(R.id.textview_overlay_num_items);
        TextView tvBubbleSideMenu = (TextView) findViewById(R.id.textview_overlay_num_items_side_menu);
        int cartSize = getShoppingCart().getItems().size();
        if (btnCart != null && tvBubble != null) {
            if (cartSize == 0) {
                tvBubble.setVisibility(View.GONE);
            } else if (btnCart.getVisibility() == View.VISIBLE) {
                tvBubble.setText(Integer.toString(cartSize));
                tvBubble.setVisibility(View.VISIBLE);
            }
        }
        if (tvBubbleSideMenu != null) {
            if (cartSize != 0) {
                tvBubbleSideMenu.setText(Integer.toString(cartSize));
                tvBubbleSideMenu.setVisibility(View.VISIBLE);
            } else {
                tvBubbleSideMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When resumed, the action runs at once on the main thread or is posted there from other
     * threads. Otherwise it is queued and runs from onPostResume, so work that needs a visible
     * activity, such as a dialog, waits for it.
     */
    protected void runWhenResumed(Runnable action) {
        if (resumed) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                runOnUiThread(action);
            }
        } else {
            synchronized (pendingActions) {
                pendingActions.add(action);
            }
        }
    }

    /**
     * Undoes one load. On the main thread the hide runs at once, and the listener learns whether
     * other loads are still pending. Example: two loads then one hide leave the count at 1, so the
     * listener receives true. Off the main thread while resumed, the same work is posted to the UI
     * thread.
     */
    @Override
    public void setResultListener(final ProgressIndicator.ResultListener listener) {
        synchronized (this) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                hideProgressAction.run();
                if (listener != null) {
                    listener.onResult(progressCount.get() != 0);
                }
            } else {
                if (resumed) {
                    Runnable action = hideProgressAction;
                    if (listener != null) {
                        action = new Runnable() {

                            @Override
                            public void run() {
                                hideProgressAction.run();
                                listener.onResult(progressCount.get() != 0);
                            }
                        };
                    }
                    runOnUiThread(action);
                } else {
                    // When not resumed only the counter moves, and onResume later dismisses the
                    // dialog if the count is zero or less. The listener is called on the current
                    // thread.
                    progressCount.decrementAndGet();
                    if (listener != null) {
                        listener.onResult(progressCount.get() != 0);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the new code differs, ignoring case, from the code saved in
     * preferences, not from the field. With no saved country, any code counts as a change. The
     * country is saved with a synchronous commit and pushed into config even when unchanged. A
     * null argument does nothing and returns false.
     */
    protected boolean applyCountry(Country country) {
        boolean result = false;
        if (country != null) {

            // Set country change into preferences (SharedPreferences)
            final Country savedCountry = getSavedCountry();
            final String newCountryCode = country.getCode();
            final String oldCountryCode = savedCountry != null? savedCountry.getCode() : ""; 
            result = !newCountryCode.equalsIgnoreCase(oldCountryCode);
            
            // save to SharedPreferences
            getSdkPreferences().edit().putString("COUNTRY", country.toJson()).commit();

            // save to PIOConfig
            getPioConfig().setCountryCode(country.getCode());
            // Persists the updated config before the field is replaced.
            refreshSdkState();
            this.country = country;
        }

        if (result) {
            // if current country is changed, clear api cache and products
            ApiRequests.clearCache();
            // With products null the search watcher ignores typing until setProducts supplies a
            // fresh list.
            clearProducts();
        }

        return result;
    }

    /**
     * Same steps as applyCountry but keyed on CURRENCY. A real change also starts
     * CartPriceUpdater, which applyCountry does not.
     */
    protected boolean applyCurrency(Currency currency) {
        boolean result = false;
        if (currency != null) {
            // Set currency change into preferences (SharedPreferences)
            final Currency savedCurrency = getSavedCurrency();
            final String newCurrencyCode = currency.getCode();
            final String oldCurrencyCode = savedCurrency != null? savedCurrency.getCode() : ""; 
            result = !newCurrencyCode.equalsIgnoreCase(oldCurrencyCode);
            
            // save to SharedPreferences 
            getSdkPreferences().edit().putString("CURRENCY", currency.toJson()).commit();

            // save to PIOConfig
            getPioConfig().setCurrencyCode(currency.getCode());
            refreshSdkState();
            this.currency = currency;
        }

        if (result) {
            ApiRequests.clearCache();
            clearProducts();
            CartPriceUpdater.startPriceUpdate(this);
        }

        return result;
    }

    /**
     * The list feeds the side-menu search; until it is set, typing in the search box does nothing.
     */
    protected void setProducts(List<Product> products) {
        this.products = products;
        // The search's adapter was made from the old list; the next search makes one anew.
        if (sideMenuList != null) {
            sideMenuList.setAdapter(null);
        }
    }

    /**
     * Called when applyCountry or applyCurrency reports a change and when onResume sees the saved
     * selection differ from the fields.
     */
    protected void clearProducts() {
        products = null;
    }

    /**
     * Subclass should override (and return <code>true</code>) this to enable side menu
     */
    protected boolean isSideMenuAvailable() {
        // Every side-menu path pairs this check with the config's isSideMenuEnabled flag.
        return false;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a products activity already in the task instead of stacking
     * another. The screen class depends on the configured screen version. This method and
     * openFeaturedProductsScreen differ only in PRODUCTS_MODE, 1 here and 2 there.
     */
    protected void openProductsScreen() {
        Intent i = new Intent(this, Screen.PRODUCTS.getScreenClass(getPioConfig().getScreenVersion()));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("PRODUCTS_MODE", 1);
        startActivity(i);
    }

    protected void openFeaturedProductsScreen() {
        Intent i = new Intent(this, Screen.PRODUCTS.getScreenClass(getPioConfig().getScreenVersion()));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("PRODUCTS_MODE", 2);
        startActivity(i);
    }

    /**
     * resumed is cleared first, so work arriving during teardown is queued rather than shown on a
     * finishing activity.
     */
    @Override
    public void finish() {
        resumed = false;
        super.finish();
    }

    /**
     * Registers one pending load. On the main thread the count rises and the dialog shows if
     * resumed. Off the main thread the show is posted when resumed; otherwise the load is only
     * counted, and onResume shows the dialog later. Each call should be balanced by
     * setResultListener or cancel2.
     */
    @Override
    public void load() {
        synchronized (this) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showProgressAction.run();
            } else {
                if (resumed) {
                    runOnUiThread(showProgressAction);
                } else {
                    progressCount.incrementAndGet();
                }
            }
        }
    }

    /**
     * 49156 and 49155 are the request codes passed by onClickChangeCountry and
     * onClickChangeCurrency. A successful result toggles the side menu, and other results reach
     * only the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 49156
                || requestCode == 49155)
                && resultCode == RESULT_OK) {
            toggle();
        }
    }

    /**
     * resumed is cleared before leaving, as finish does.
     */
    @Override
    public void onBackPressed() {
        resumed = false;
        super.onBackPressed();
    }

    /**
     * Dispatches title-bar clicks by view id. The left and right menu icons both go to
     * onClickMenu, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back_button) {
            onBackPressed();
        } else if (id == R.id.imageview_menu) {
            onClickMenu(v);
        } else if (id == R.id.imageview_menu_right) {
            onClickMenu(v);
        }
    }

    /**
     * 
     * Side menu OnClick methods implementation
     * 
     */

    public void onClickAboutPartner(View v) {
        // Most handlers below first log an analytics event under the Side Menu Buttons category.
        // onClickClearText, onClickHelp and onClickShoppingCart do not, and onClickMenu logs only
        // when the menu is enabled.
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - About", "Side Menu Info - About", 0L));
        startActivity(new Intent(this, ActivityAbout.class));
    }

    public void onClickChangeCountry(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Change Country", "Change Country", 0L));
        Intent intent = new Intent(this, ActivityCountry.class);
        // The outcome comes back through onActivityResult with this request code.
        startActivityForResult(intent, 49156);
    }

    public void onClickChangeCurrency(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Change Currency", "Change Currency", 0L));
        Intent intent = new Intent(this, ActivityCurrency.class);
        startActivityForResult(intent, 49155);
    }

    public void onClickChangeLanguage(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Change Language", "Change Language", 0L));
        // Only shows the coming_soon message; no language setting changes here.
        DialogHelper.showMessageDialog(this, getString(R.string.coming_soon));
    }

    public void onClickClearText(View v) {
        // searchEditTextSecondary is looked up in the same block as searchEditText, so one null
        // check covers both. If clearSearchWatcher is still attached, clearing the secondary field
        // triggers it and brings the menu back. The removal afterwards is harmless when it has
        // already detached itself.
        if (searchEditText != null) {
            searchEditText.setText("");
            searchEditTextSecondary.setText("");
            searchEditTextSecondary.removeTextChangedListener(getClearSearchWatcher());
        }
    }

    public void onClickEmailSupport(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu - Email Support", "Side Menu - Email Support", 0L));
        // toggle closes the open menu first. SENDTO with a mailto URI offers only apps that handle
        // email addresses, prefilled with the configured support address and subject.
        toggle();
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getPioConfig().getSupportEmail(), null));
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_support));
        startActivity(Intent.createChooser(i, getString(R.string.email_support)));
    }

    public void onClickExitSDK(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu - Exit", "Side Menu - Exit", 0L));
        // Throws when no host activity is configured; see launchHostApp.
        launchHostApp();
    }

    public void onClickFeaturedProducts(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu - Featured Products", "Side Menu - Featured Products", 0L));
        // The menu is open when this runs, so toggle slides it closed before the next screen
        // starts. onClickProducts and onClickGeneralHelp do the same.
        toggle();
        openFeaturedProductsScreen();
    }

    public void onClickGeneralHelp(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu - Help", "Side Menu - Help", 0L));
        toggle();
        startActivity(new Intent(this, ActivityHelp.class));
    }

    public void onClickHelp(View v) {
        // Shows the configured help text in the default option dialog without logging an event.
        DialogHelper.showDefaultOptionDialog(this, getString(R.string.help_text));
    }

    public void onClickHowItWorks(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - How it Works", "Side Menu Info - How it Works", 0L));
        startActivity(new Intent(this, ActivityHowItWorks.class));
    }

    public void onClickLike(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Like Us on Facebook", "Side Menu Info - Like Us on Facebook", 0L));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPioConfig().getFacebookPageUrl())));
    }

    public void onClickMenu(View v) {
        // When config disables the side menu the icon does nothing at all, not even logging.
        if (getPioConfig().isSideMenuEnabled()) {
            Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Open/Close Button", "Side Menu Open/Close Button", 0L));
            toggle();
        }
    }

    public void onClickPastOrders(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Past Orders", "Side Menu Info - Past Orders", 0L));
        DialogHelper.showMessageDialog(this, getString(R.string.coming_soon));
    }

    public void onClickPricingChart(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Pricing Chart", "Side Menu Info - Pricing Chart", 0L));
        DialogHelper.showMessageDialog(this, getString(R.string.coming_soon));
    }

    public void onClickProducts(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu - Products", "Side Menu - Products", 0L));
        toggle();
        openProductsScreen();
    }

    public void onClickRateOurApp(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Rate App", "Side Menu Info - Rate App", 0L));
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getPioConfig().getGooglePlayRateUrl()));
        // Without any app that can open the rate URL, startActivity throws; the exception is
        // caught and only printed.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClickShareApp(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu Info - Share App", "Side Menu Info - Share App", 0L));
        // Shares the share_app_text string as plain text through a chooser titled with
        // share_using.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
    }

    public void onClickShoppingCart(View v) {
        Intent intent = new Intent(this, ActivityShoppingCart.class);
        // Returns to an existing cart screen instead of stacking a new one, and the slide
        // animations replace the default transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onClickShoppingCartSideMenuButton(View v) {
        Analytics.sendEvent(this, new AnalyticsEvent("Side Menu Buttons", "Side Menu - View Cart", "Side Menu - View Cart", 0L));
        // Closes the menu, then opens the cart the same way as the title-bar button.
        toggle();
        onClickShoppingCart(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Config is restored before anything reads it. setTheme has to come before super.onCreate
        // so the chosen theme applies to the window and the views created afterwards.
        PIO.getRestoredPIOConfig(this);

        setTheme(getPioConfig().isHideStatusBar() ? R.style.ThemePrintIONoStatusBar : R.style.ThemePrintIO);
        
        super.onCreate(savedInstanceState);

        resumed = true;
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The dialog is created before anything can call load. A user cancel runs closeActivity.
        progressDialog = new ProgressDialog(this, getPioConfig().isHideStatusBar());
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeActivity();
            }
        });

        // onResume later compares these copies with preferences to detect a selection saved
        // elsewhere.
        currency = getSavedCurrency();
        country = getSavedCountry();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // sidemenu
        if (isSideMenuAvailable() && getPioConfig().isSideMenuEnabled()) {
            // The menu is built only when the subclass allows it and config enables it. Otherwise
            // the else branch installs a dummy behind view with sliding turned off.
            setBehindContentView(R.layout.side_menu);
            // Show all top side menu buttons
            List<SideMenuButton> topButtons = getPioConfig().getSideMenuButtonsTop();
            // Buttons appear in the order config lists them, each followed by a separator line. A
            // null list adds none, and values without a case are skipped.
            if (topButtons != null) {
                final LinearLayout topSideMenuButtonsLayout = (LinearLayout) findViewById(R.id.linearlayout_top_buttons);
                for (SideMenuButton button : topButtons) {
                    switch (button) {
                    case SEARCH_BAR:
                        inflater.inflate(R.layout.side_menu_button_search, topSideMenuButtonsLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, topSideMenuButtonsLayout, true);
                        break;
                    case EXIT:
                        inflater.inflate(R.layout.side_menu_button_exit_sdk, topSideMenuButtonsLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, topSideMenuButtonsLayout, true);
                        break;
                    case PRODUCTS:
                        inflater.inflate(R.layout.side_menu_button_products, topSideMenuButtonsLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, topSideMenuButtonsLayout, true);
                        break;
                    case FEATURED_PRODUCTS:
                        inflater.inflate(R.layout.side_menu_button_featured_products, topSideMenuButtonsLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, topSideMenuButtonsLayout, true);
                        break;
                    case EMAIL_SUPPORT:
                        inflater.inflate(R.layout.side_menu_button_email_support, topSideMenuButtonsLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, topSideMenuButtonsLayout, true);
                        break;
                    case HELP:
                        inflater.inflate(R.layout.side_menu_button_help, topSideMenuButtonsLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, topSideMenuButtonsLayout, true);
                        break;
                    case VIEW_CART:
                        inflater.inflate(R.layout.side_menu_button_view_cart, topSideMenuButtonsLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, topSideMenuButtonsLayout, true);
                        break;
                    default:
                        break;
                    }
                }
            }
            // Show change country/currency section
            findViewById(R.id.layout_change_country).setClickable(getPioConfig().isChangeableCountry());
            // The country and currency rows accept clicks only when config marks them changeable.
            findViewById(R.id.layout_change_currency).setClickable(getPioConfig().isChangeableCurrency());
            // When neither can be changed, the whole options section is hidden.
            if (!getPioConfig().isChangeableCountry() && !getPioConfig().isChangeableCurrency()) {
                findViewById(R.id.layout_side_menu_options).setVisibility(View.GONE);
            }
            // Show photosource buttons
            populatePhotoSourceButtons();
            // Show info buttons
            final List<SideMenuInfoButton> infoButtons = getPioConfig().getSideMenuInfoButtons();
            // An empty list hides the info section. A null list leaves the section as the layout
            // defines it.
            if (infoButtons != null) {
                final LinearLayout infoLayout = (LinearLayout) findViewById(R.id.linearlayout_info_buttons);
                ProductTypes.setVisibilityByFlag(infoButtons.size() != 0, infoLayout);
                for (SideMenuInfoButton button : infoButtons) {
                    switch (button) {
                    case PRICING_CHART:
                        inflater.inflate(R.layout.side_menu_info_button_pricing_chart, infoLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, infoLayout, true);
                        break;
                    case SHARE_APP:
                        inflater.inflate(R.layout.side_menu_info_button_share_app, infoLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, infoLayout, true);
                        break;
                    case LIKE_US_FB:
                        inflater.inflate(R.layout.side_menu_info_button_like_us_fb, infoLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, infoLayout, true);
                        break;
                    case RATE_APP:
                        inflater.inflate(R.layout.side_menu_info_button_rate_app, infoLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, infoLayout, true);
                        break;
                    case ABOUT:
                        inflater.inflate(R.layout.side_menu_info_button_about, infoLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, infoLayout, true);
                        break;
                    case HOW_IT_WORKS:
                        inflater.inflate(R.layout.side_menu_info_button_how_it_works, infoLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, infoLayout, true);
                        break;
                    case PAST_ORDERS:
                        inflater.inflate(R.layout.side_menu_info_button_past_orders, infoLayout, true);
                        inflater.inflate(R.layout.side_menu_separator_line, infoLayout, true);
                        break;
                    }
                }
            }
            // Config can hide the version row; the version text is formatted from a resource
            // string.
            ProductTypes.setVisibilityByFlag(!getPioConfig().isVersionHiddenInSideMenu(), findViewById(R.id.linearlayout_version));
            TextView tvVersion = (TextView) findViewById(R.id.textview_version);
            tvVersion.setText(getString(R.string.version, "3.0.18"));

            // customize the SlidingMenu
            getSlidingMenu().setBehindOffset(100);
            // Config chooses whether the menu opens from the right or the left edge.
            getSlidingMenu().setMode(getPioConfig().isRightSideMenu() ? SlidingMenu.RIGHT : SlidingMenu.LEFT);
        } else {
            // With touch and sliding disabled the menu can never be opened, and the action bar
            // does not slide with content.
            setBehindContentView(R.layout.side_menu_dummy);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            getSlidingMenu().setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
            getSlidingMenu().setSlidingEnabled(false);
            setSlidingActionBarEnabled(false);
        }

        // Showing is skipped while not resumed, but the count still rises, so onResume can show
        // the dialog later.
        showProgressAction = new Runnable() {
            @Override
            public void run() {
                synchronized (progressCount) {
                    if (resumed && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    progressCount.incrementAndGet();
                }
            }
        };
        // The dialog closes only when the count reaches zero, so nested loads keep it up. Example:
        // two loads give 2, the first hide leaves 1 with the dialog still shown, and the second
        // reaches 0 and dismisses it. A count pushed below zero is reset to 0 and logged.
        hideProgressAction = new Runnable() {
            @Override
            public void run() {
                synchronized (progressCount) {
                    if (progressCount.decrementAndGet() <= 0) {
                        if (resumed && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (progressCount.get() < 0) {
                            progressCount.set(0);
                            clogger.info("Progress dialog is dismissed more times than it was shown.");
                        }
                    }
                }
            }
        };

    }

    /**
     * resumed is cleared before super.onPause so work arriving during the pause is queued. The
     * search watcher is removed because onResume adds it again, and adding the same instance twice
     * would register it twice.
     */
    @Override
    protected void onPause() {
        clogger.info("onPause @" + Integer.toHexString(hashCode()));
        resumed = false;
        super.onPause();

        if (searchEditText != null) {
            searchEditText.removeTextChangedListener(getSearchWatcher());
        }

        // Runs only for live applications, paired with activateApp in onResume.
        if (getPioConfig().isLiveApplication()) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    /**
     * Replays queued work after the activity has fully resumed. Each action runs on the main
     * thread, in order, while the list's lock is held, and is removed once it has run.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!pendingActions.isEmpty()) {
            synchronized (pendingActions) {
                for (Iterator<Runnable> i = pendingActions.iterator(); i.hasNext();) {
                    i.next().run();
                    i.remove();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        clogger.info("onResume @" + Integer.toHexString(hashCode()));
        PIO.getRestoredPIOConfig(this);

        // Brings the dialog in line with loads counted while paused: a positive count shows it,
        // and zero or less dismisses one left over.
        synchronized (progressCount) {
            if (progressCount.get() <= 0 && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if (progressCount.get() > 0 && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        // close the side menu when the starting intent asks for it
        if (getIntent().getBooleanExtra("CLOSE_SIDE_MENU", false)) {
            // The extra is removed so the menu closes once per intent rather than on every resume;
            // showContent(false) closes it without animation.
            getIntent().removeExtra("CLOSE_SIDE_MENU");
            showContent(false);
        }

        super.onResume();
        // Set only after super.onResume, so runWhenResumed calls made up to here are still queued
        // and run in onPostResume.
        resumed = true;

        // set the actionbar background with the header color
        View helpLayout = findViewById(R.id.layout_help);
        // A header colour of 0 keeps the layout's own colours. Otherwise the title bar takes the
        // colour, and the help button gets a solid rounded background built as a two-stop gradient
        // of that one colour. setBackground exists from API 16, so older devices use
        // setBackgroundDrawable.
        if (getPioConfig().getHeaderColor() != 0) {
            // set the title bar color
            View titleBar = findViewById(R.id.layout_titlebar);
            if (titleBar != null) {
                titleBar.setBackgroundColor(getPioConfig().getHeaderColor());
            }
            if (helpLayout != null) {
                GradientDrawable.Orientation ori = GradientDrawable.Orientation.BOTTOM_TOP;
                GradientDrawable gradientDrawable = new GradientDrawable(ori, new int[] { getPioConfig().getHeaderColor(), getPioConfig().getHeaderColor() });
                gradientDrawable.setCornerRadius(4);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    helpLayout.setBackground(gradientDrawable);
                } else {
                    helpLayout.setBackgroundDrawable(gradientDrawable);
                }
            }
        }

        // set visibility for help button based on the config
        ProductTypes.setVisibilityByFlag(getPioConfig().isShowHelp(), helpLayout, findViewById(R.id.imageview_question_mark), findViewById(R.id.imageview_info));
        if (getPioConfig().isLiveApplication()) {
            AppEventsLogger.activateApp(this, getPioConfig().getFacebookAppId());
        }

        // Rebinding refreshes each button's label from the source's current authorization state.
        populatePhotoSourceButtons();

        // Products are dropped when a cached code differs, ignoring case, from the saved one, for
        // example a selection saved by another screen. The fields are then reloaded from
        // preferences.
        boolean clearProducts = false;
        // if currency or country changed, clear products
        if (currency != null && !currency.getCode().equalsIgnoreCase(getSavedCurrency().getCode())) {
            clearProducts = true;
        } else if (country != null && !country.getCode().equalsIgnoreCase(getSavedCountry().getCode())) {
            clearProducts = true;
        }

        if (clearProducts) {
            clearProducts();
        }

        currency = getSavedCurrency();
        country = getSavedCountry();
        // The cart count is read fresh on every resume.
        updateCartBadge();

        // sidemenu search
        if (isSideMenuAvailable() && getPioConfig().isSideMenuEnabled()) {
            // The list shows search results, and tapping one opens that product's details screen.
            sideMenuList = (ListView) findViewById(R.id.list_view_side_menu);
            sideMenuList.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the filtering adapter set by the search watcher.
                    // productFromApp is cleared and the config saved before details open with the
                    // product id. Emptying the secondary field then triggers clearSearchWatcher,
                    // which brings the menu back.
                    Product product = (Product) sideMenuList.getAdapter().getItem(position);
                    if (product != null) {
                        getPioConfig().setProductFromApp(null);
                        refreshSdkState();

                        Intent intent = new Intent();
                        intent.putExtra("PRODUCT_ID", product.getId());
                        PIOActivity.startDetailsActivity(ActivitySideMenu.this, intent);
                        searchEditTextSecondary.setText("");

                        // close keyboard
                        ProductTypes.hideKeyboard(ActivitySideMenu.this, searchEditTextSecondary);
                    }
                }
            });
            // The search box may be absent from the layout, and then the search wiring below is
            // skipped.
            searchEditText = (EditText) findViewById(R.id.edittext_search_side_menu_button);
            searchIcon = (ImageView) findViewById(R.id.imageview_clear_side_menu_button);
            if (searchEditText != null) {
                searchEditText.setOnTouchListener(new OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only logs the touch; returning false lets the field take focus and show
                        // the keyboard as usual.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            Analytics.sendEvent(ActivitySideMenu.this, new AnalyticsEvent("Side Menu Buttons", "Side Menu - Search Bar", "Side Menu - Search Bar", 0L));
                        }
                        return false;
                    }
                });
                // Re-added on every resume and removed in onPause, so exactly one copy is
                // registered.
                searchEditText.addTextChangedListener(getSearchWatcher());

                searchEditTextSecondary = (EditText) findViewById(R.id.edittext_search1);
                // Closing the menu hides the keyboard for both search fields.
                getSlidingMenu().setOnClosedListener(getOnClosedListener());
            }
        }
    }

    @Override
    protected void onStop() {
        clogger.info("onStop @" + Integer.toHexString(hashCode()));
        resumed = false;
        super.onStop();
    }

    /**
     * Counts as one hide with no listener.
     */
    @Override
    public void cancel2() {
        synchronized (this) {
            setResultListener(null);
        }
    }

    /**
     * Returns the dialog that load and setResultListener drive.
     */
    @Override
    public ProgressDialog getLoader() {
        return progressDialog;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public Country getCountry() {
        return country;
    }

    /**
     * The menu icons exist only after the layout is set, so the gear image is applied right after
     * super.setContentView. Either icon may be absent.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (getPioConfig().isMenuIconGear()) {
            ImageView menuBtn = (ImageView) findViewById(R.id.imageview_menu);
            ImageView menuBtnRight = (ImageView) findViewById(R.id.imageview_menu_right);
            if (menuBtn != null) {
                menuBtn.setImageResource(R.drawable.btn_menu_gear);
            }
            if (menuBtnRight != null) {
                menuBtnRight.setImageResource(R.drawable.btn_menu_gear);
            }
        }
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * Falls back to the device locale's language code when no language has been saved.
     */
    public String getLanguage() {
        return getSdkPreferences().getString("LANGUAGE", Locale.getDefault().getLanguage());
    }

    /**
     * COUNTRY, CURRENCY and LANGUAGE are all read from and written to this preferences object.
     */
    protected SharedPreferences getSdkPreferences() {
        return ProductTypes.getAppPrefs(this);
    }

    /**
     * Restores the config on every call, the same call onCreate and onResume make when they start.
     */
    protected PIOConfig getPioConfig() {
        return PIO.getRestoredPIOConfig(this);
    }

    /**
     * Persists the current config through PIOStateStore inside a runnable handed to
     * ProductTypes.startThread.
     */
    protected void refreshSdkState() {
        ProductTypes.startThread(new Runnable() {
            @Override
            public void run() {
                PIOStateStore.saveConfig(ActivitySideMenu.this, getPioConfig());
            }
        });
    }

    protected ShoppingCart getShoppingCart() {
        return ShoppingCartHelper.getCart(this);
    }

    /**
     * Compares the last saved cart with the in-memory one and sends CART_CHANGED on the local
     * PIO_SDK_EVENTS broadcast only if they differ. The cart is then resaved, so the next call
     * compares against this state and two calls in a row broadcast at most once.
     */
    protected void notifyCartChanged() {
        ShoppingCart last = ShoppingCartHelper.loadCart(this);
        ShoppingCart actual = getShoppingCart();
        if (!ShoppingCart.haveSameContent(last, actual)) {
            Intent intent = new Intent("PIO_SDK_EVENTS");
            intent.putExtra("TYPE", "CART_CHANGED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        ShoppingCartHelper.resaveCart(this);
    }

    /**
     * 
     * OnClosedListener related methods
     */
    private SlidingMenu.OnClosedListener getOnClosedListener() {
        // Created once, so onResume registers the same instance every time.
        if (onClosedListener == null) {
            onClosedListener = new SlidingMenu.OnClosedListener() {

                @Override
                public void onClosed() {
                    ProductTypes.hideKeyboard(ActivitySideMenu.this, searchEditText, searchEditTextSecondary);
                }
            };
        }
        return onClosedListener;
    }

    /**
     * All TextWatcher related methods
     */
    private TextWatcher getSearchWatcher() {
        // One instance is kept so onPause removes the very watcher onResume added.
        if (searchWatcher == null) {
            searchWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When the first character is typed into the side menu box, the menu is
                    // replaced by the product list and typing moves to the secondary field. The
                    // adapter is created once per product list and reused. Nothing happens before
                    // products have been set.
                    if (products != null && s.length() == 1) {
                        findViewById(R.id.scroll_view_side_menu).setVisibility(View.GONE);
                        findViewById(R.id.layout_for_listview).setVisibility(View.VISIBLE);
                        searchIcon.setImageResource(R.drawable.icon_x);
                        if (sideMenuList.getAdapter() == null) {
                            sideMenuList.setAdapter(new ProductChooserAdapter(ActivitySideMenu.this, products));
                        }
                        // The secondary field is emptied before clearSearchWatcher is attached, so
                        // the clearing does not trigger its restore step. Appending the typed
                        // character afterwards runs the filter with it. Focus then moves so
                        // further typing lands in the secondary field.
                        searchEditTextSecondary.setText("");
                        searchEditTextSecondary.addTextChangedListener(getClearSearchWatcher());
                        searchEditTextSecondary.append(s.toString());
                        searchEditTextSecondary.requestFocus();
                    }
                }
            };
        }

        return searchWatcher;
    }

    private TextWatcher getClearSearchWatcher() {
        // Kept as a single instance so it can be added and removed as the same object.
        if (clearSearchWatcher == null) {
            clearSearchWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit filters the adapter by the field's full current text; without an
                    // adapter nothing is filtered.
                    if (sideMenuList != null && sideMenuList.getAdapter() != null) {
                        ((ProductChooserAdapter) sideMenuList.getAdapter()).getFilter().filter(s);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the field ends the search: the icon returns to the search glyph,
                    // this watcher detaches, the menu shows again and the main box is cleared.
                    // Because it detaches here, the next first character re-adds it exactly once.
                    if (s.length() == 0) {
                        searchIcon.setImageResource(R.drawable.icon_search);
                        searchEditTextSecondary.removeTextChangedListener(clearSearchWatcher);

                        findViewById(R.id.scroll_view_side_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_for_listview).setVisibility(View.GONE);
                        searchEditText.setText("");
                    }
                }
            };
        }

        return clearSearchWatcher;
    }

    /**
     * Populates photo source buttons dynamically.
     * 
     * Binds up to six photo sources marked as visible in the side menu. The accounts layout is only shown when at least
     * one such photo source exists and photo sources are not hidden in the side menu (using config).
     */
    private void populatePhotoSourceButtons() {
        // Each row holds two sources, in child slots 0 and 3, and the fall-through switch binds
        // from the highest count down. Rows that receive no source keep the visibility the layout
        // gives them.
        if (isSideMenuAvailable() && getPioConfig().isSideMenuEnabled() && !getPioConfig().isPhotoSourcesHiddenInSideMenu()) {
            List<PhotoSource> visiblePhotoSources = new ArrayList<PhotoSource>();
            if (getPioConfig().getPhotoSources() != null) {
                for (PhotoSource ps : getPioConfig().getPhotoSources()) {
                    if (ps.isVisibleInSideMenu()) {
                        visiblePhotoSources.add(ps);
                    }
                }
            }
            if (!visiblePhotoSources.isEmpty()) {
                findViewById(R.id.linearlayout_accounts).setVisibility(View.VISIBLE);

                LinearLayout row1 = (LinearLayout) findViewById(R.id.layout_row_1);
                LinearLayout row2 = (LinearLayout) findViewById(R.id.layout_row_2);
                LinearLayout row3 = (LinearLayout) findViewById(R.id.layout_row_3);

                // Example with four sources: case 4 binds index 3 to row2 slot 3, case 3 binds
                // index 2 to row2 slot 0 and shows row2, then cases 2 and 1 fill row1 and show it.
                // row3 is left untouched, and any sources beyond six are ignored.
                switch (Math.min(visiblePhotoSources.size(), 6)) {
                case 6:
                    bindPhotoSourceButton((TextView) row3.getChildAt(3), visiblePhotoSources.get(5));
                case 5:
                    bindPhotoSourceButton((TextView) row3.getChildAt(0), visiblePhotoSources.get(4));
                    row3.setVisibility(View.VISIBLE);
                case 4:
                    bindPhotoSourceButton((TextView) row2.getChildAt(3), visiblePhotoSources.get(3));
                case 3:
                    bindPhotoSourceButton((TextView) row2.getChildAt(0), visiblePhotoSources.get(2));
                    row2.setVisibility(View.VISIBLE);
                case 2:
                    bindPhotoSourceButton((TextView) row1.getChildAt(3), visiblePhotoSources.get(1));
                case 1:
                    bindPhotoSourceButton((TextView) row1.getChildAt(0), visiblePhotoSources.get(0));
                    row1.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface ProgressResultListener {

        public void onResult(boolean showProgress);
    }

}
