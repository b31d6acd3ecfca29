/*
 * Builds the list rows for one option step of a product customization flow and works out which
 * options are already in play. The constructor reads the activity, product options, variants and
 * country from an OptionHost once, and the other methods use these cached fields. Subclasses call
 * inflateItem to make a row with an image, a localized title and an optional price. They call
 * getAllOptions or getOptions to merge their own options with those of earlier steps or with the
 * host's selections. The step's position comes from the host's indexOfStep, which sets both the
 * title number and isLastPosition.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.CountryCode;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

public abstract class BaseOptionEditor implements OptionEditor {
    protected OptionHost session;
    protected List<ProductOption> productOptions;
    protected List<ProductVariant> productVariants;
    protected Context context;
    protected LayoutInflater inflater;
    protected boolean samePrice;
    protected boolean usCountry;
    protected int imageSize;
    protected int titleRes;
    protected String title;
    protected List<Option> options;

    public BaseOptionEditor(OptionHost session, List<Option> options) {
        // Passes no title text and a titleRes of 0.
        this(session, options, null, 0);
    }

    public BaseOptionEditor(OptionHost session, List<Option> options, String title, int titleRes) {
        super();

        this.session = session;
        this.options = options;
        this.title = title;
        this.titleRes = titleRes;
        // Each of these host values is fetched once, here, rather than on every row.
        this.context = session.getActivity();
        productOptions = session.getProductOptions();
        productVariants = session.getVariants();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Images load at a quarter of the screen width, so a 1080 px wide screen gives 270.
        imageSize = ProductTypes.getScreenWidth(context) / 4;
        usCountry = CountryCode.US.equalsCode(session.getCountry().getCode());
        // When every variant costs the same, showPrices returns false and no row shows a price.
        samePrice = ProductVariant.haveSamePrice(productVariants);
    }

    protected View inflateItem(int resId, ViewGroup parent, Option option, ProductVariant variant) {
        // attachToRoot is false, so the row is returned unattached and the caller adds it to the
        // parent.
        View ret = inflater.inflate(resId, parent, false);
        MyImageView image = (MyImageView) ret.findViewById(R.id.imageview_image);
        ImageLoader.loadImage(context, option.getImageUrl(), image, 0, imageSize, null);
        // English is used for US users, or when the option has no blank-free cm value. For
        // example, a non-US user sees getCmValue unless it is blank.
        boolean isDisplayEnglish = usCountry || StringUtils.isBlank(option.getCmValue());

        ((TextView) ret.findViewById(R.id.textview_title)).setText(
                isDisplayEnglish ? option.getValue() : option.getCmValue());

        // The price view is made visible only here, so a null variant or equal prices leave it as
        // the layout defines it.
        if (variant != null && showPrices()) {
            TextView price = (TextView) ret.findViewById(R.id.textview_price);
            price.setText(variant.getPriceInfo().getFormattedPrice());
            price.setVisibility(View.VISIBLE);
        }
        return ret;
    }

    protected View inflateItemWithVariant(ViewGroup parent, Option option, ProductVariant variant) {
        return inflateItem(R.layout.item_custom_step_list_item_square, parent, option, variant);
    }

    @Override
    public void selectDefaultOption() {
        //do nothing
    }

    protected void sortValues(ProductOption pOption) {
        Option.sortBySortValue(pOption.getValues());
    }

    protected List<Option> getAllOptions() {
        // Takes this editor's own options plus those of every earlier step. For example, at index
        // 2 it adds the options of steps 0 and 1, and at index 0 it adds none.
        final int count = session.indexOfStep(this);
        List<Option> ret = new ArrayList<>(10);
        if (options != null) {
            ret.addAll(options);
        }
        for (int i = 0; i < count; i++) {
            ret.addAll(session.getOptionsForStep(i));
        }
        return ret;
    }

    protected List<Option> getOptions() {
        // Starts from the host's selected options and appends this editor's own options, if it has
        // any.
        List<Option> ret = new ArrayList<>(session.getSelectedOptions());
        if (options != null) {
            ret.addAll(options);
        }
        return ret;
    }

    protected boolean isLastPosition() {
        // True when this step sits directly before the host's current step, for example index 3
        // while the current step is 4.
        return session.indexOfStep(this) + 1 == session.getCurrentStep();
    }

    protected boolean showPrices() {
        return !samePrice;
    }

    protected Spanned getTitleText() {
        // Formats titleRes with the one-based step number, so index 0 shows 1, and parses the
        // result as HTML.
        return Html.fromHtml(context.getString(titleRes, session.indexOfStep(this) + 1));
    }
}
