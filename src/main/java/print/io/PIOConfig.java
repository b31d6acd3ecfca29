package print.io;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import print.io.photosource.PhotoSource;
import print.io.piopublic.PaymentOptionType;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;
import print.io.piopublic.SideMenuButton;
import print.io.piopublic.SideMenuInfoButton;

import unnamed.ProductTypes;

/**
 * Configuration of the SDK screens.
 */
public class PIOConfig implements Serializable {
	/**
	 * Keep this value unchanged as long as streams written by earlier builds of this class must
	 * still deserialize.
	 */
	private static final long serialVersionUID = 5408920887024138702L;

	private boolean threeButtonsBarStyle;

	// base URL of the API
	private String apiUrl;

	public void setApiUrl(final String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	private List<PaymentOptionType> paymentOptions;

	/**
	 * Returns the stored list itself, so a caller changing it changes this config. The same holds
	 * for the other list getters.
	 */
	public List<PaymentOptionType> getPaymentOptions() {
		return paymentOptions;
	}

	/**
	 * The list is kept as passed, with no copy. For serialization to succeed it and its elements
	 * must be Serializable.
	 */
	public void setPaymentOptions(final List<PaymentOptionType> paymentOptions) {
		this.paymentOptions = paymentOptions;
	}

	private String braintreeEncryptionKey;

	/**
	 * Sets Braintree encryption key.
	 */
	public void setBraintreeEncryptionKey(final String braintreeEncryptionKey) {
		this.braintreeEncryptionKey = braintreeEncryptionKey;
	}

	public String getBraintreeEncryptionKey() {
		return braintreeEncryptionKey;
	}

	// PayPal REST API client id
	private String payPalClientId;

	public void setPayPalClientId(final String payPalClientId) {
		this.payPalClientId = payPalClientId;
	}

	public String getPayPalClientId() {
		return payPalClientId;
	}

	private String supportEmail;

	public void setSupportEmail(final String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	private boolean rightSideMenu;

	/**
	 * If true then a side menu appears from right side. Default value is false.
	 */
	public void setRightSideMenu(final boolean rightSideMenu) {
		this.rightSideMenu = rightSideMenu;
	}

	public boolean isRightSideMenu() {
		return rightSideMenu;
	}

	private boolean menuIconGear;

	/**
	 * If true then "gear" icon is used in action bar. Default value is false.
	 */
	public void setMenuIconGear(final boolean menuIconGear) {
		this.menuIconGear = menuIconGear;
	}

	public boolean isMenuIconGear() {
		return menuIconGear;
	}

	/**
	 * Sets coasters type. Default value is -1.
	 */
	public void setCoastersType(final int coastersType) {
		this.coastersType = coastersType;
	}

	private int coastersType;

	public int getCoastersType() {
		return coastersType;
	}

	/**
	 * Sets demo mode. Default value is false.
	 */
	public void setSdkDemo(final boolean demo) {
		sdkDemo = demo;
	}

	private boolean sdkDemo;

	public boolean isSdkDemo() {
		return sdkDemo;
	}

	private List<SideMenuButton> sideMenuButtonsTop;

	/**
	 * A list of buttons with actions shown on top of side menu in given order.<BR>
	 * By default these buttons are shown: {@link SideMenuButton#SEARCH_BAR}, {@link SideMenuButton#FEATURED_PRODUCTS},{@link SideMenuButton#PRODUCTS}, {@link SideMenuButton#HELP},
	 * {@link SideMenuButton#VIEW_CART}
	 */
	public void setSideMenuButtonsTop(final List<SideMenuButton> sideMenuButtonsTop) {
		this.sideMenuButtonsTop = sideMenuButtonsTop;
	}

	public List<SideMenuButton> getSideMenuButtonsTop() {
		return sideMenuButtonsTop;
	}

	private List<SideMenuInfoButton> sideMenuInfoButtons;

	/**
	 * A list of buttons leading to information actions shown in given order at the bottom of side menu.<BR>
	 * By default these buttons are shown: {@link SideMenuInfoButton#PRICING_CHART}, {@link SideMenuInfoButton#SHARE_APP}, {@link SideMenuInfoButton#LIKE_US_FB},
	 * {@link SideMenuInfoButton#RATE_APP}, {@link SideMenuInfoButton#ABOUT}, {@link SideMenuInfoButton#HOW_IT_WORKS}, {@link SideMenuInfoButton#PAST_ORDERS}
	 */
	public void setSideMenuInfoButtons(final List<SideMenuInfoButton> sideMenuInfoButtons) {
		this.sideMenuInfoButtons = sideMenuInfoButtons;
	}

	public List<SideMenuInfoButton> getSideMenuInfoButtons() {
		return sideMenuInfoButtons;
	}

	private boolean isSideMenuEnabled;

	public boolean isSideMenuEnabled() {
		return isSideMenuEnabled;
	}

	public void setSideMenuEnabled(final boolean isSideMenuEnabled) {
		this.isSideMenuEnabled = isSideMenuEnabled;
	}

	private boolean sdkAppearsFromRight;

	/**
	 * Set animation appearance of a SDK main screen. True: appears from right. Default value is false.
	 */
	public void setSdkAppearsFromRight(final boolean rightAppearance) {
		sdkAppearsFromRight = rightAppearance;
	}

	public boolean isSdkAppearsFromRight() {
		return sdkAppearsFromRight;
	}

	private boolean effectsAllowedInCropScreen;

	private boolean rotateAllowedInCropScreen;

	private boolean textAllowedInCropScreen;

	/**
	 * @param rotateAllow
	 *            If true, user can use rotate button. Default value is true.
	 * @param textAllow
	 *            If true, user can add text. Default value is true.
	 * @param effectsAllow
	 *            If true, user can change photo filter effects. Default value is true.
	 */
	public void setUpCropScreen(final boolean rotateAllow, final boolean textAllow, final boolean effectsAllow) {
		rotateAllowedInCropScreen = rotateAllow;
		textAllowedInCropScreen = textAllow;
		effectsAllowedInCropScreen = effectsAllow;
	}

	public boolean isEffectsAllowedInCropScreen() {
		return effectsAllowedInCropScreen;
	}

	public boolean isRotateAllowedInCropScreen() {
		return rotateAllowedInCropScreen;
	}

	public boolean isTextAllowedInCropScreen() {
		return textAllowedInCropScreen;
	}

	/**
	 * Sets whether SDK screen will include options of each product type. Default value is true.
	 */
	public void setShowOptionsInCustomize(final boolean showOptionsInCustomize) {
		this.showOptionsInCustomize = showOptionsInCustomize;
	}

	private boolean showOptionsInCustomize;

	public boolean isShowOptionsInCustomize() {
		return showOptionsInCustomize;
	}

	/**
	 * Sets whether SDK screen will include openable photos panel. Default value is true.
	 */
	public void setShowPhotosInCustomize(final boolean showPhotosInCustomize) {
		this.showPhotosInCustomize = showPhotosInCustomize;
	}

	private boolean showPhotosInCustomize;

	public boolean isShowPhotosInCustomize() {
		return showPhotosInCustomize;
	}

	/**
	 * Set true to enable photo sources in customize product screen. Default value is false.
	 **/
	public void enablePhotoSourcesInCustomizeProduct(final boolean enablePhotoSourcesInCustomizeProduct) {
		this.enablePhotoSourcesInCustomizeProduct = enablePhotoSourcesInCustomizeProduct;
	}

	private boolean enablePhotoSourcesInCustomizeProduct;

	public boolean isPhotoSourcesEnabledInCustomizeProduct() {
		return enablePhotoSourcesInCustomizeProduct;
	}

	/**
	 * Sets screen version for SDK UI. Default value is V_1.
	 */
	public void setScreenVersion(final ScreenVersion screenVersion) {
		this.screenVersion = screenVersion;
	}

	private ScreenVersion screenVersion;

	public ScreenVersion getScreenVersion() {
		return screenVersion;
	}

	/**
	 * Sets a list of activities that are disabled in SDK UI
	 */
	public void setDisabledScreens(final List<Screen> disabledScreens) {
		this.disabledScreens = disabledScreens;
	}

	private List<Screen> disabledScreens;

	public List<Screen> getDisabledScreens() {
		return disabledScreens;
	}

	/**
	 * Sets SDK to navigate to specified screen on start.
	 */
	public void setJumpToScreen(final Screen screen) {
		// Also clears any parent screen set before, since it passes null as the parent.
		setJumpToScreen(screen, null);
	}

	/**
	 * Sets SDK to navigate to specified screen on start with possibility of going back to the given parent screen.
	 */
	public void setJumpToScreen(final Screen screen, final Screen parentScreen) {
		// Both values are replaced together, so a later call without a parent drops the old back
		// target.
		jumpToScreen = screen;
		navigateBackScreen = parentScreen;
	}

	private Screen jumpToScreen;

	private Screen navigateBackScreen;

	public Screen getJumpToScreen() {
		return jumpToScreen;
	}

	public Screen getNavigateBackScreen() {
		return navigateBackScreen;
	}

	/**
	 * Sets whether edit button is hidden in shopping cart.<BR>
	 * Default value is false.
	 */
	public void hideEditButtonInShoppingCart(final boolean hideEditButton) {
		hideEditButtonInShoppingCart = hideEditButton;
	}

	/**
	 * Hide or not photo sources in side menu. Default value is false.
	 */
	public void hidePhotoSourcesInSideMenu(final boolean hide) {
		photoSourcesHiddenInSideMenu = hide;
	}

	private boolean photoSourcesHiddenInSideMenu;

	public boolean isPhotoSourcesHiddenInSideMenu() {
		return photoSourcesHiddenInSideMenu;
	}

	/**
	 * Hide or not number version in side menu. Default value is false.
	 */
	public void setVersionHiddenInSideMenu(final boolean hide) {
		versionHiddenInSideMenu = hide;
	}

	private boolean versionHiddenInSideMenu;

	public boolean isVersionHiddenInSideMenu() {
		return versionHiddenInSideMenu;
	}

	private boolean hideEditButtonInShoppingCart;

	public boolean isEditButtonHiddenInShoppingCart() {
		return hideEditButtonInShoppingCart;
	}

	/**
	 * Sets allowed products. By default all are allowed.
	 */
	public void setAvailableProducts(final List<ProductType> availableProducts) {
		this.availableProducts = availableProducts;
	}

	private List<ProductType> availableProducts;

	public List<ProductType> getAvailableProducts() {
		return availableProducts;
	}

	/**
	 * Sets a product type to start editing after SDK UI opens.
	 */
	public void setProductFromApp(final ProductType product) {
		productFromApp = product;
	}

	private ProductType productFromApp;

	public ProductType getProductFromApp() {
		return productFromApp;
	}

	/**
	 * Returns -1 when no product type is set; otherwise the id depends on the live flags as they
	 * are at call time, not when the product was set.
	 */
	public int getProductIdFromApp() {
		if (productFromApp == null) {
			return -1;
		}

		// Either live flag selects the live id scope, so live testing reads the same ids as live.
		final boolean scopeLive = isLiveApplication || isLiveTestingApplication;

		return productFromApp.getId(scopeLive);
	}

	/**
	 * Set product Sku to open initially.
	 */
	public void setProductSkuFromApp(final String productSku) {
		productSkuFromApp = productSku;
	}

	private String productSkuFromApp;

	public String getProductSkuFromApp() {
		return productSkuFromApp;
	}

	/**
	 * Sets font path for default font. This path is relative to assets directory and must exist in application.
	 */
	public void setFontPathInAssetsNormal(final String path) {
		fontPathInAssetsNormal = path;
	}

	private String fontPathInAssetsNormal;

	public String getFontPathInAssetsNormal() {
		return fontPathInAssetsNormal;
	}

	/**
	 * Sets font path for light font. This font path is relative to assets directory and must exist in application.
	 */
	public void setFontPathInAssetsLight(final String path) {
		fontPathInAssetsLight = path;
	}

	private String fontPathInAssetsLight;

	public String getFontPathInAssetsLight() {
		return fontPathInAssetsLight;
	}

	/**
	 * Sets font path for bold font. This font path is relative to assets directory and must exist in application.
	 */
	public void setFontPathInAssetsBold(final String path) {
		fontPathInAssetsBold = path;
	}

	private String fontPathInAssetsBold;

	public String getFontPathInAssetsBold() {
		return fontPathInAssetsBold;
	}

	/**
	 * Sets font path for title font. This font path is relative to assets directory and must exist in application.
	 */
	public void setFontPathInAssetsTitle(final String path) {
		fontPathInAssetsTitle = path;
	}

	private String fontPathInAssetsTitle;

	public String getFontPathInAssetsTitle() {
		return fontPathInAssetsTitle;
	}

	/**
	 * Sets application icon id.
	 */
	public void setApplicationIconId(final int applicationIconId) {
		this.applicationIconId = applicationIconId;
	}

	private int applicationIconId;

	public int getApplicationIconId() {
		return applicationIconId;
	}

	/**
	 * Sets partner's name.
	 */
	public void setPartnerName(final String partnerName) {
		this.partnerName = partnerName;
	}

	private String partnerName;

	public String getPartnerName() {
		return partnerName;
	}

	/**
	 * Sets help URL.
	 */
	public void setHelpUrl(final String helpUrl) {
		this.helpUrl = helpUrl;
	}

	private String helpUrl;

	public String getHelpUrl() {
		return helpUrl;
	}

	/**
	 * Sets three buttons bar style. Default value is false.
	 */
	public void useThreeButtonsBarStyle(final boolean threeButtonsBarStyle) {
		this.threeButtonsBarStyle = threeButtonsBarStyle;
	}

	public boolean isThreeButtonsBarStyle() {
		return threeButtonsBarStyle;
	}

	/**
	 * Hides category search bar.
	 */
	public void setHideCategorySearchBar(final boolean hideCategorySearchBar) {
		this.hideCategorySearchBar = hideCategorySearchBar;
	}

	private boolean hideCategorySearchBar;

	public boolean isHideCategorySearchBar() {
		return hideCategorySearchBar;
	}

	/**
	 * Shows or hides featured products by default. Default value is true.
	 */
	public void setShowFeaturedProductsByDefault(final boolean showFeaturedProductsByDefault) {
		this.showFeaturedProductsByDefault = showFeaturedProductsByDefault;
	}

	private boolean showFeaturedProductsByDefault;

	public boolean isShowFeaturedProductsByDefault() {
		return showFeaturedProductsByDefault;
	}

	private boolean hideComingSoonProducts;

	/**
	 * Sets whether 'coming soon' products are hidden. Default value is false.
	 */
	public void setHideComingSoonProducts(final boolean hideComingSoonProducts) {
		this.hideComingSoonProducts = hideComingSoonProducts;
	}

	public boolean isHideComingSoonProducts() {
		return hideComingSoonProducts;
	}

	/**
	 * Sets country code.
	 */
	public void setCountryCode(final String countryCode) {
		this.countryCode = countryCode;
	}

	private String countryCode;

	/**
	 * Get country code
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Sets currency code.
	 */
	public void setCurrencyCode(final String currencyCode) {
		this.currencyCode = currencyCode;
	}

	private String currencyCode;

	/**
	 * Get currency code
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Sets photo sources for SDK.
	 */
	public void setPhotoSources(final List<PhotoSource> fileProviders) {
		photoSources = fileProviders;
	}

	private List<PhotoSource> photoSources;

	public List<PhotoSource> getPhotoSources() {
		return photoSources;
	}

	//shows if 'Select Photos' step has been disabled
	public boolean isPhotosourcesDisabled() {
		return ProductTypes.containsElement(disabledScreens, Screen.SELECT_PHOTOS);
	}

	/**
	 * Sets default photo source.
	 */
	public void setDefaultPhotoSource(final PhotoSource defaultPhotoSource) {
		// Only the service id is kept, not the object. The match against photoSources happens on
		// each read, so this may be called before or after setPhotoSources.
		defaultPhotoSourceServiceId = defaultPhotoSource == null ? null : defaultPhotoSource.getServiceId();
	}

	private Integer defaultPhotoSourceServiceId;

	/**
	 * Returns null if no default is set, the list is empty, or no source has the stored service
	 * id. When several sources share that id, the first in list order wins.
	 */
	public PhotoSource getDefaultPhotoSource() {
		if (defaultPhotoSourceServiceId != null && ProductTypes.isNotEmpty(photoSources)) {
			for (final PhotoSource photoSource : photoSources) {
				// The boxed id is unboxed here to compare it with the int service id.
				if (photoSource.getServiceId() == defaultPhotoSourceServiceId.intValue()) {
					return photoSource;
				}
			}
		}
		return null;
	}

	/**
	 * Sets whether SDK should load to main application in dev testing mode or live mode. Default value is set to false that means an application runs in dev testing mode.
	 */
	public void setLiveApplication(final boolean isLive) {
		isLiveApplication = isLive;
	}

	private boolean isLiveApplication;

	public boolean isLiveApplication() {
		return isLiveApplication;
	}

	/**
	 * Sets whether SDK should load to main application in dev testing mode or live mode.<BR>
	 * Default value is set to false that means an application runs in dev testing mode.
	 */
	public void setLiveTestingApplication(final boolean isLiveTesting) {
		isLiveTestingApplication = isLiveTesting;
	}

	private boolean isLiveTestingApplication;

	public boolean isLiveTestingApplication() {
		return isLiveTestingApplication;
	}

	/**
	 * Sets languageCode
	 */
	private void setLanguageCode(final String languageCode) {
		this.languageCode = languageCode;
	}

	private String languageCode;

	/**
	 * Get language code
	 */
	private String getLanguageCode() {
		return languageCode;
	}

	/**
	 * Sets recipeID
	 */
	public void setRecipeID(final String recipeID) {
		this.recipeID = recipeID;
	}

	private String recipeID;

	/**
	 * Get recipe id
	 */
	public String getRecipeID() {
		return recipeID;
	}

	/**
	 * Sets URL to full Google Play application.
	 */
	public void setGooglePlayAppUrl(final String googlePlayAppUrl) {
		this.googlePlayAppUrl = googlePlayAppUrl;
	}

	private String googlePlayAppUrl;

	public String getGooglePlayAppUrl() {
		return googlePlayAppUrl;
	}

	/**
	 * Sets URL for rating the application in Google Play.
	 */
	public void setGooglePlayRateUrl(final String appUrl) {
		googlePlayRateUrl = appUrl;
	}

	private String googlePlayRateUrl;

	public String getGooglePlayRateUrl() {
		return googlePlayRateUrl;
	}

	/**
	 * Sets Facebook application id.
	 */
	public void setFacebookAppId(final String id) {
		facebookAppId = id;
	}

	private String facebookAppId;

	public String getFacebookAppId() {
		return facebookAppId;
	}

	/**
	 * Sets Facebook page to redirect user to.
	 */
	public void setFacebookPageUrl(final String url) {
		facebookPageUrl = url;
	}

	private String facebookPageUrl;

	public String getFacebookPageUrl() {
		return facebookPageUrl;
	}

	private List<Screen> screensWithCountrySelection;

	/**
	 * Enable screens in which a country can be selected
	 */
	public void showCountrySelectionOnScreen(final List<Screen> screens) {
		screensWithCountrySelection = screens;
	}

	public List<Screen> getScreensWithCountrySelection() {
		return screensWithCountrySelection;
	}

	/**
	 * Sets passed image thumb flag. Default value is false.
	 */
	public void setPassedImageThumb(final boolean passedImageThumb) {
		this.passedImageThumb = passedImageThumb;
	}

	private boolean passedImageThumb;

	public boolean isPassedImageThumb() {
		return passedImageThumb;
	}

	/**
	 * Sets BugSense API key.
	 */
	public void setBugSenseKey(final String apiKey) {
		bugSenseKey = apiKey;
	}

	private String bugSenseKey;

	public String getBugSenseKey() {
		return bugSenseKey;
	}

	/**
	 * Set header color.
	 */
	public void setHeaderColor(final int headerColor) {
		this.headerColor = headerColor;
	}

	private int headerColor;

	public int getHeaderColor() {
		return headerColor;
	}

	/**
	 * Hides status bar. Default value is false
	 */
	public void setHideStatusBar(final boolean hideStatusBar) {
		this.hideStatusBar = hideStatusBar;
	}

	private boolean hideStatusBar;

	public boolean isHideStatusBar() {
		return hideStatusBar;
	}

	/**
	 * Sets auto arrange. Default value is false.
	 */
	public void setAutoArrange(final boolean autoArrange) {
		this.autoArrange = autoArrange;
	}

	private boolean autoArrange;

	public boolean isAutoArrange() {
		return autoArrange;
	}

	/**
	 * Shows or hides help. Default value is false.
	 */
	public void setShowHelp(final boolean showHelp) {
		this.showHelp = showHelp;
	}

	private boolean showHelp;

	public boolean isShowHelp() {
		return showHelp;
	}

	private boolean showAddMoreProductsInShoppingCart;

	/**
	 * Set whether an option for adding more products is enabled or not<BR>
	 * Default value is true.
	 */
	public void setShowAddMoreProductsInShoppingCart(final boolean showAddMoreProductsInShoppingCart) {
		this.showAddMoreProductsInShoppingCart = showAddMoreProductsInShoppingCart;
	}

	public boolean isShownAddMoreProductsInShoppingCart() {
		return showAddMoreProductsInShoppingCart;
	}

	private int doubleTapBalloonVisibilityTimeSeconds;

	/**
	 * Sets double tap balloon visibility time in seconds. Default value is 2.
	 */
	public void setDoubleTapBalloonVisibilityTimeSeconds(final int doubleTapBalloonVisibilityTimeSeconds) {
		this.doubleTapBalloonVisibilityTimeSeconds = doubleTapBalloonVisibilityTimeSeconds;
	}

	/**
	 * The value is in seconds even though the method name leaves the unit out.
	 */
	public int getDoubleTapBalloonVisibilityTime() {
		return doubleTapBalloonVisibilityTimeSeconds;
	}

	private List<String> imageUris;

	/**
	 * Set preselected photos.
	 */
	public void setImageUris(final List<String> imageUris) {
		this.imageUris = imageUris;
	}

	public List<String> getImageUris() {
		return imageUris;
	}

	private String hostAppActivity;

	/**
	 * Sets host app activity.
	 */
	public void setHostAppActivity(final String hostAppActivity) {
		this.hostAppActivity = hostAppActivity;
	}

	public String getHostAppActivity() {
		return hostAppActivity;
	}

	private boolean removeLogoFromPaymentScreen;

	/**
	 * Set flag to hide logo from a payment methods screen. <BR>
	 * Default value is false.
	 */
	public void removeLogoFromPaymentScreen(final boolean removeLogoFromPaymentScreen) {
		this.removeLogoFromPaymentScreen = removeLogoFromPaymentScreen;
	}

	public boolean isLogoRemovedFromPaymentScreen() {
		return removeLogoFromPaymentScreen;
	}

	private String promoCode;

	/**
	 * Set promo code.
	 */
	public void setPromoCode(final String promoCode) {
		this.promoCode = promoCode;
	}

	public String getPromoCode() {
		return promoCode;
	}

	private String googleAnalyticsTrackId;

	/**
	 * Sets Google Analytics track ID.
	 */
	public void setGoogleAnalyticsTrackId(final String googleAnalyticsTrackId) {
		this.googleAnalyticsTrackId = googleAnalyticsTrackId;
	}

	public String getGoogleAnalyticsTrackId() {
		return googleAnalyticsTrackId;
	}

	private boolean closeWidgetFromShoppingCart;

	/**
	 * Sets whether widget is closed from shopping cart.<BR>
	 * Default value is false.
	 */
	public void closeWidgetFromShoppingCart(final boolean closeWidgetFromShoppingCart) {
		this.closeWidgetFromShoppingCart = closeWidgetFromShoppingCart;
	}

	public boolean isCloseWidgetFromShoppingCart() {
		return closeWidgetFromShoppingCart;
	}

	private boolean priceTitleHidden;

	/**
	 * Sets flag specifying whether text "Prices" is hidden in the all products screen.<BR>
	 * Default value is false.
	 */
	public void setPriceTitleHidden(final boolean priceTitleHidden) {
		this.priceTitleHidden = priceTitleHidden;
	}

	public boolean isPriceTitleHidden() {
		return priceTitleHidden;
	}

	private String screenProductImageUrl;

	/**
	 * Sets remote URL of product image used on featured products screen.
	 */
	public void setScreenProductImageUrl(final String screenProductImageUrl) {
		this.screenProductImageUrl = screenProductImageUrl;
	}

	public String getScreenProductImageUrl() {
		return screenProductImageUrl;
	}

	/**
	 * Resets every setting, including those changed through setters, so calling it after
	 * configuration discards that configuration. Any new field needs a line here, or it keeps the
	 * Java default after the constructor runs.
	 */
	public void loadDefaults() {
		splashScreenTimeout = 0;
		bugSenseKey = null;
		// Arrays.asList gives a fixed-size list. Add or remove on it, or on the lists below,
		// throws UnsupportedOperationException; set by index still works.
		availableProducts = Arrays.asList(ProductType.values());
		productFromApp = null;
		// product SKU
		productSkuFromApp = null;
		jumpToScreen = null;
		navigateBackScreen = null;
		// The screenVersion, sideMenuButtonsTop and sideMenuInfoButtons setter docs name these
		// same defaults, so keep the docs in step with these lines.
		screenVersion = ScreenVersion.V_1;
		disabledScreens = null;
		isSideMenuEnabled = true;
		// a button list shown top always on side menu
		sideMenuButtonsTop = Arrays.asList(SideMenuButton.SEARCH_BAR, SideMenuButton.FEATURED_PRODUCTS, SideMenuButton.PRODUCTS, SideMenuButton.HELP,
				SideMenuButton.VIEW_CART);
		// information buttons shown always at the bottom of side menu
		sideMenuInfoButtons = Arrays.asList(SideMenuInfoButton.PRICING_CHART, SideMenuInfoButton.SHARE_APP, SideMenuInfoButton.LIKE_US_FB, SideMenuInfoButton.RATE_APP,
				SideMenuInfoButton.ABOUT, SideMenuInfoButton.HOW_IT_WORKS, SideMenuInfoButton.PAST_ORDERS);
		//No photoSource is enabled by default
		photoSources = null;
		// Cleared along with photoSources, so getDefaultPhotoSource returns null until both are
		// set again.
		defaultPhotoSourceServiceId = null;
		countryCode = null;
		changeableCountry = true;
		currencyCode = null;
		changeableCurrency = true;
		languageCode = null;
		changeableLanguage = true;
		recipeID = "";
		fontPathInAssetsNormal = "";
		fontPathInAssetsLight = "";
		fontPathInAssetsBold = "";
		fontPathInAssetsTitle = "";
		applicationIconId = 0;
		partnerName = null;
		helpUrl = "";
		googlePlayAppUrl = null;
		googlePlayRateUrl = null;
		facebookAppId = null;
		facebookPageUrl = null;
		// By default only the products screen offers country selection.
		screensWithCountrySelection = Arrays.asList(Screen.PRODUCTS);
		passedImageThumb = false;
		hideCategorySearchBar = false;
		showFeaturedProductsByDefault = true;
		hideComingSoonProducts = false;
		sdkDemo = false;
		// -1 is the coasters type the setter doc names as default.
		coastersType = -1;
		hostAppActivity = null;
		threeButtonsBarStyle = false;
		rightSideMenu = false;
		menuIconGear = false;
		sdkAppearsFromRight = false;
		apiUrl = null;
		// Every payment option type is offered by default, in enum declaration order.
		paymentOptions = Arrays.asList(PaymentOptionType.values());
		braintreeEncryptionKey = null;
		payPalClientId = "YOUR_PAYPAL_CLIENT_ID";
		supportEmail = null;
		headerColor = 0;
		imageUris = null;
		photoSourcesHiddenInSideMenu = false;
		versionHiddenInSideMenu = false;
		hideEditButtonInShoppingCart = false;
		isLiveApplication = false;
		isLiveTestingApplication = false;
		hideStatusBar = false;
		autoArrange = false;
		showHelp = false;
		// a time after which the double-tap balloon disappears, 2 seconds by default
		doubleTapBalloonVisibilityTimeSeconds = 2;
		showPhotosInCustomize = true;
		enablePhotoSourcesInCustomizeProduct = false;
		showOptionsInCustomize = true;
		rotateAllowedInCropScreen = true;
		textAllowedInCropScreen = true;
		effectsAllowedInCropScreen = true;
		showAddMoreProductsInShoppingCart = true;
		removeLogoFromPaymentScreen = false;
		promoCode = null;
		googleAnalyticsTrackId = null;
		closeWidgetFromShoppingCart = false;
		priceTitleHidden = false;
		screenProductImageUrl = null;
	}

	/**
	 * Constructor filling out value with initial state
	 */
	public PIOConfig() {
		// All initial state comes from loadDefaults; without this call booleans documented as
		// defaulting to true would start false, and lists would start null.
		loadDefaults();
	}

	private boolean changeableCountry;

	/**
	 * Enables/disables country selection in country screen. Default value is true.
	 */
	public void setChangeableCountry(final boolean changeableCountry) {
		this.changeableCountry = changeableCountry;
	}

	public boolean isChangeableCountry() {
		return changeableCountry;
	}

	private boolean changeableCurrency;

	/**
	 * Enables/disables currency selection in country screen. Default value is true.
	 */
	public void setChangeableCurrency(final boolean changeableCurrency) {
		this.changeableCurrency = changeableCurrency;
	}

	public boolean isChangeableCurrency() {
		return changeableCurrency;
	}

	private boolean changeableLanguage;

	/**
	 * Enables/disables language selection in country screen. Default value is true.
	 */
	private void setChangeableLanguage(final boolean changeableLanguage) {
		this.changeableLanguage = changeableLanguage;
	}

	private boolean isChangeableLanguage() {
		return changeableLanguage;
	}

	private int splashScreenTimeout;

	/**
	 * loadDefaults sets this to 0.
	 */
	public void setSplashScreenTimeout(final int splashScreenTimeout) {
		this.splashScreenTimeout = splashScreenTimeout;
	}

	public int getSplashScreenTimeout() {
		return splashScreenTimeout;
	}

}
