/*
 * Lets the user pick a background color and, for case products, a matte or glossy style, then
 * returns the color and a variant SKU to the caller as the activity result. On each resume,
 * loadData starts a CaseColorStyleLoader unless dataLoaded is already set. The loader's batch
 * fills product, variants and variant, and on finish sets dataLoaded and calls refreshHeaderViews.
 * Each swatch tap stores selectedColor, highlights the swatch and calls
 * populatePhotoSourceButtons. That method finishes with RESULT_OK once the order is complete, and
 * otherwise reveals the style step; the result stays RESULT_CANCELED from onCreate until then.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import print.io.beans.Product;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

import unnamed.ApiBatch;
import unnamed.Analytics;
import unnamed.PrefixedLogger;
import unnamed.ColorPickerDialog;
import unnamed.DialogHelper;
import unnamed.InformationDialog;
import unnamed.ProductTypes;

public class ActivityCaseColorStyle extends ActivitySideMenu{

    /**
     * Package-visible so the loader and batch classes log under this activity's prefix.
     */
    static final PrefixedLogger LOG = new PrefixedLogger(new Class[]{ActivityCaseColorStyle.class});

    /**
     * -2 marks that no color is chosen yet; the click handlers store their swatch's int, and the
     * custom picker stores any int it returns.
     */
    private int selectedColor = -2;

    private ImageView swatchBlack;
    private ImageView swatchBlue;
    private ImageView swatchBlueDark;
    private ImageView swatchBlueLight;
    private ImageView swatchGray;
    private ImageView swatchGreen;
    private ImageView swatchGreenLight;
    private ImageView swatchOrange;
    private ImageView swatchPlus;
    private ImageView swatchPurple;
    private ImageView swatchRedDark;
    private ImageView swatchRedLight;
    private ImageView swatchWhite;
    private ImageView swatchYellow;
    private ImageView swatchYellowLight;
    /**
     * Set only by selectCaseStyle, so it stays null until a Matte or Glossy tap after loading;
     * populatePhotoSourceButtons reads it to decide whether a case order is complete.
     */
    private String caseStyle;
    private TextView stepFourText;
    private TextView stepThreeText;
    /**
     * Derived from the intent's product ID in setUpCaseSteps; true means the style step must be
     * passed before finishing.
     */
    private boolean isCaseProduct;
    private Resources resources;
    /**
     * Assigned by CaseColorStyleLoader and kept here so onPause and a later load can cancel the
     * batch in flight.
     */
    ApiBatch batchRequest;
    /**
     * Set by CaseColorStyleBatch.onFinish only when both product and variant were found, and
     * cleared by onNewIntent; while it is false, loadData starts a fetch and selectCaseStyle
     * ignores taps.
     */
    boolean dataLoaded;
    /**
     * Product, selected variant and the product's full variant list, filled by the two response
     * callbacks; selectCaseStyle later swaps variant for the one matching the chosen style.
     */
    Product product;
    ProductVariant variant;
    List<ProductVariant> variants;

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the batch in flight; because dataLoaded stays false when the batch had not
        // finished, the next onResume starts a fresh load.
        if (batchRequest != null) {
            batchRequest.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but returns at once after a successful load.
        loadData();
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClickHelp(View view) {
        String title = getString(R.string.select_color_title);
        String message = null;
        // Products with no matching branch leave the message null. Before the batch has loaded the
        // product, its ID comes from the intent.
        int productId = product != null ? product.getId() : getIntent().getIntExtra("PRODUCT_ID", -1);
        if (productId == Constants.ProductIds.TABLET_CASE) {
            message = getString(R.string.help_product_tablet_cases_step_3_4);
        } else if (productId == Constants.ProductIds.PHONE_CASE) {
            message = getString(R.string.help_product_phone_case_step_3_4);
        } else if (productId == Constants.ProductIds.WOVEN_BLANKET) {
            message = getString(R.string.help_product_woven_blanket_step_3_4);
        } else if (productId == Constants.ProductIds.SHOWER_CURTAIN) {
            message = getString(R.string.help_product_shower_curtain_step_3_4);
        } else if (productId == Constants.ProductIds.ACRYLIC_BLOCK) {
            message = getString(R.string.help_product_acrilic_block_step_3_4);
        } else if (productId == Constants.ProductIds.FLEECE_BLANKET) {
            message = getString(R.string.help_product_fleece_blanket_step_1_2);
        } else if (productId == Constants.ProductIds.THROW_PILLOW) {
            message = getString(R.string.help_select_color_throw_pillow);
        }
        DialogHelper.showOptionDialog(this, message, title);
    }

    /**
     * Called from the batch's onFinish, which returns early unless product and variant are both
     * non-null, so product can be dereferenced here without a check.
     */
    final void refreshHeaderViews() {
        Analytics.sendScreenView(this, String.format("Case Color Style - %s", product.getName()));

        // Restores the color passed in by the caller and replaces any swatch tapped before loading
        // finished; the value is -2 when the extra is absent.
        selectedColor = getIntent().getIntExtra("PRODUCT_COLOR", -2);
        int productId = product.getId();

        // Default case wording for step three; the branches below replace it for the four non-case
        // products, numbering it 2 for the shower curtain and 4 for the throw pillow.
        stepThreeText.setText(Html.fromHtml(getString(R.string.step_choose_case_background_color, 3)));

        if (productId == Constants.ProductIds.WOVEN_BLANKET) {
            stepThreeText.setText(Html.fromHtml(getString(R.string.step_choose_background_border, 3)));
        } else if (productId == Constants.ProductIds.FLEECE_BLANKET) {
            stepThreeText.setText(Html.fromHtml(getString(R.string.step_choose_background_border, 3)));
        } else if (productId == Constants.ProductIds.SHOWER_CURTAIN) {
            stepThreeText.setText(Html.fromHtml(getString(R.string.step_choose_background_border, 2)));
        } else if (productId == Constants.ProductIds.THROW_PILLOW) {
            stepThreeText.setText(Html.fromHtml(getString(R.string.step_choose_pillow_back_pillow, 4)));
        }

        // Step four is labelled for every product, but it stays hidden until setStepsVisible(true)
        // is called.
        stepFourText.setText(Html.fromHtml(getString(R.string.step_choose_case_style, 4)));

        selectColorIcon(selectedColor);

        // This local shadows the field, so the variant's current style only sets the highlight
        // below and leaves this.caseStyle unchanged.
        String caseStyle = null;
        if (variant != null) {
            Option optionCaseStyle = Option.findByName(variant.getOptions(), "Case Style");
            if (optionCaseStyle != null) {
                caseStyle = optionCaseStyle.getValue();
            }
        }

        // Any other style, or no style at all, leaves both icons as the layout defines them.
        if ("Matte".equalsIgnoreCase(caseStyle)) {
            ((TextView) findViewById(R.id.textview_matte)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_matte_selected, 0, 0);
            ((TextView) findViewById(R.id.textview_glossy)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_glossy_default, 0, 0);
        } else if ("Glossy".equalsIgnoreCase(caseStyle)) {
            ((TextView) findViewById(R.id.textview_glossy)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_glossy_selected, 0, 0);
            ((TextView) findViewById(R.id.textview_matte)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_matte_default, 0, 0);
        }
    }

    /**
     * Clears every highlight first so only one swatch appears selected; each case value must equal
     * the int its click handler stores, or the tap falls through to the custom branch.
     */
    private void selectColorIcon(int color) {
        resetSwatches();
        switch (color) {
            case -1:
                swatchWhite.setImageDrawable(resources.getDrawable(R.drawable.icon_color_white_selected));
                break;
            case -10920602:
                swatchGray.setImageDrawable(resources.getDrawable(R.drawable.icon_color_gray_selected));
                break;
            case -16777216:
                swatchBlack.setImageDrawable(resources.getDrawable(R.drawable.icon_color_black_selected));
                break;
            case -10261850:
                swatchPurple.setImageDrawable(resources.getDrawable(R.drawable.icon_color_purple_selected));
                break;
            case -15024996:
                swatchGreenLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_green_light_selected));
                break;
            case -14507811:
                swatchBlueLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_light_selected));
                break;
            case -75470:
                swatchYellowLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_yellow_light_selected));
                break;
            case -224206:
                swatchOrange.setImageDrawable(resources.getDrawable(R.drawable.icon_color_orange_selected));
                break;
            case -15030339:
                swatchBlue.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_selected));
                break;
            case -2521980:
                swatchRedLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_red_light_selected));
                break;
            case -2504849:
                swatchYellow.setImageDrawable(resources.getDrawable(R.drawable.icon_color_yellow_selected));
                break;
            case -4374460:
                swatchRedDark.setImageDrawable(resources.getDrawable(R.drawable.icon_color_red_dark_selected));
                break;
            case -15024848:
                swatchGreen.setImageDrawable(resources.getDrawable(R.drawable.icon_color_green_selected));
                break;
            case -16744003:
                swatchBlueDark.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_dark_selected));
                break;
            case -2:
                // No color chosen yet.
                break;
            // Any int outside the fixed palette, such as a picker result, counts as a custom
            // color: the plus swatch is highlighted and its preview is painted with that color.
            default:
                swatchPlus.setImageDrawable(resources.getDrawable(R.drawable.icon_color_add_selected));
                findViewById(R.id.image_view_plus).setBackgroundColor(color);
                break;
        }
    }

    /**
     * Covers all fifteen swatch views, including plus; a new swatch must be added both here and in
     * selectColorIcon.
     */
    private void resetSwatches() {
        swatchWhite.setImageDrawable(resources.getDrawable(R.drawable.icon_color_white_default));
        swatchGray.setImageDrawable(resources.getDrawable(R.drawable.icon_color_gray_default));
        swatchBlack.setImageDrawable(resources.getDrawable(R.drawable.icon_color_black_default));
        swatchPurple.setImageDrawable(resources.getDrawable(R.drawable.icon_color_purple_default));
        swatchGreenLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_green_light_default));
        swatchBlueLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_light_default));
        swatchYellowLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_yellow_light_default));
        swatchOrange.setImageDrawable(resources.getDrawable(R.drawable.icon_color_orange_default));
        swatchBlue.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_default));
        swatchRedLight.setImageDrawable(resources.getDrawable(R.drawable.icon_color_red_light_default));
        swatchYellow.setImageDrawable(resources.getDrawable(R.drawable.icon_color_yellow_default));
        swatchRedDark.setImageDrawable(resources.getDrawable(R.drawable.icon_color_red_dark_default));
        swatchGreen.setImageDrawable(resources.getDrawable(R.drawable.icon_color_green_default));
        swatchBlueDark.setImageDrawable(resources.getDrawable(R.drawable.icon_color_blue_dark_default));
        swatchPlus.setImageDrawable(resources.getDrawable(R.drawable.icon_color_add_default));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may carry another product: it replaces the old one, and the loaded flag is
        // cleared to force a reload on the next resume.
        setIntent(intent);
        dataLoaded = false;
        // Recomputes isCaseProduct from the new product ID and hides the style step again.
        setUpCaseSteps();
    }

    /**
     * Finishes with the chosen color and SKU when the order is complete, and otherwise reveals the
     * style step for case products. Trace: a throw pillow has isCaseProduct false and caseStyle
     * null, so a color tap finishes at once. A phone case's first color tap fails proceed and
     * shows step four; a Matte tap after loading then sets caseStyle while step four is shown, and
     * the activity finishes.
     */
    private void populatePhotoSourceButtons() {
        boolean proceed = (caseStyle == null && !isCaseProduct) || (caseStyle != null && stepFourText.isShown());
        if (selectedColor != -2 && proceed) {
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_COLOR", selectedColor);
            // Before the batch has loaded the variant, the caller's own SKU is returned.
            intent.putExtra("PRODUCT_VARIANT_SKU", variant != null ? variant.getSku() : getIntent().getStringExtra("PRODUCT_VARIANT_SKU"));

            // RESULT_OK replaces the RESULT_CANCELED set in onCreate.
            setResult(Activity.RESULT_OK, intent);

            finish();
            // Matches the animation in onBackPressed, so both ways out slide the same way.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (isCaseProduct) {
            setStepsVisible(true);
        }
    }

    /**
     * Shows or hides the step-four label, the style row and its spacer together through
     * ProductTypes.setVisibilityByFlag.
     */
    private void setStepsVisible(boolean visible) {
        ProductTypes.setVisibilityByFlag(visible, new View[]{
                stepFourText,
                findViewById(R.id.linearLayoutForCaseStyle),
                findViewById(R.id.view_dummy_3)
        });
    }

    private void loadData() {
        if (dataLoaded) {
            return;
        }
        // The loader reads the intent and starts the batch; dataLoaded is set only later, when
        // that batch finishes with both product and variant found.
        ProductTypes.startThread(new CaseColorStyleLoader(this));
    }

    private void setUpCaseSteps() {
        int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
        // Every ID other than the four listed counts as a case, including -1 when the extra is
        // missing.
        isCaseProduct = productId != Constants.ProductIds.WOVEN_BLANKET && productId != Constants.ProductIds.FLEECE_BLANKET
                && productId != Constants.ProductIds.SHOWER_CURTAIN && productId != Constants.ProductIds.THROW_PILLOW;
        // The style step starts hidden and appears only after a color tap, through
        // populatePhotoSourceButtons.
        setStepsVisible(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each swatch handler stores its color int, which must match a case in selectColorIcon, then
     * highlights the swatch and checks whether the order can finish.
     */
    public void onClickBlack(View view) {
        selectedColor = -16777216;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickBlue(View view) {
        selectedColor = -15030339;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickBlueDark(View view) {
        selectedColor = -16744003;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickBlueLight(View view) {
        selectedColor = -14507811;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    /**
     * Updates both style icons directly, then records the style and re-checks completion;
     * onClickMatte does the same with the roles swapped.
     */
    public void onClickGlossy(View view) {
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_glossy_selected, 0, 0);
        ((TextView) findViewById(R.id.textview_matte)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_matte_default, 0, 0);
        selectCaseStyle("Glossy");
        populatePhotoSourceButtons();
    }

    public void onClickGray(View view) {
        selectedColor = -10920602;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickGreen(View view) {
        selectedColor = -15024848;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickGreenLight(View view) {
        selectedColor = -15024996;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickMatte(View view) {
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_matte_selected, 0, 0);
        ((TextView) findViewById(R.id.textview_glossy)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.material_type_glossy_default, 0, 0);
        selectCaseStyle("Matte");
        populatePhotoSourceButtons();
    }

    public void onClickOrange(View view) {
        selectedColor = -224206;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    /**
     * Highlights plus and shows the custom color instructions; the picker opens only when that
     * dialog closes without its dismiss button being tapped.
     */
    public void onClickPlus(View view) {
        resetSwatches();
        ((ImageView) view).setImageDrawable(resources.getDrawable(R.drawable.icon_color_add_selected));
        DialogHelper.showTitledMessageDialog(this, getString(R.string.drag_finger_to_select_color), getString(R.string.custom_color_instructions), new InformationDialog.DismissListener() {

            // Held so that onColorSelected can close the picker it belongs to.
            ColorPickerDialog confirmDialog;

            @Override
            public void onDismissed(boolean didTapDismissButton) {
                if (!didTapDismissButton) {
                    confirmDialog = new ColorPickerDialog(new ColorPickerDialog.Listener() {
                        // Re-highlights whatever selectedColor now holds, which restores the
                        // previous swatch if no color was picked, and re-checks completion.
                        @Override
                        public void onDismissed() {
                            selectColorIcon(selectedColor);
                            populatePhotoSourceButtons();
                        }

                        @Override
                        public void onColorSelected(int color) {
                            // Stores and previews the picked color; the highlight and the
                            // completion check are left to onDismissed.
                            selectedColor = color;
                            findViewById(R.id.image_view_plus).setBackgroundColor(selectedColor);
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    }, -1);
                    confirmDialog.show(getSupportFragmentManager(), getClass()
                            .getName());
                }
            }
        });
    }

    public void onClickPurple(View view) {
        selectedColor = -10261850;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickRedDark(View view) {
        selectedColor = -4374460;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickRedLight(View view) {
        selectedColor = -2521980;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickWhite(View view) {
        selectedColor = -1;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickYellow(View view) {
        selectedColor = -2504849;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    public void onClickYellowLight(View view) {
        selectedColor = -75470;
        selectColorIcon(selectedColor);
        populatePhotoSourceButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_color_style);
        // The swatches, step labels and resources must be bound before setUpCaseSteps, which hides
        // stepFourText, and before any selectColorIcon call.
        swatchWhite = (ImageView) findViewById(R.id.image_view_icon_case_white);
        swatchGray = (ImageView) findViewById(R.id.image_view_icon_case_gray);
        swatchBlack = (ImageView) findViewById(R.id.image_view_icon_case_black);
        swatchPurple = (ImageView) findViewById(R.id.image_view_icon_case_purple);
        swatchGreenLight = (ImageView) findViewById(R.id.image_view_icon_case_green_light);
        swatchBlueLight = (ImageView) findViewById(R.id.image_view_icon_case_blue_light);
        swatchYellowLight = (ImageView) findViewById(R.id.image_view_icon_case_yellow_light);
        swatchOrange = (ImageView) findViewById(R.id.image_view_icon_case_orange);
        swatchBlue = (ImageView) findViewById(R.id.image_view_icon_case_blue);
        swatchRedLight = (ImageView) findViewById(R.id.image_view_icon_case_red_light);
        swatchYellow = (ImageView) findViewById(R.id.image_view_icon_case_yellow);
        swatchRedDark = (ImageView) findViewById(R.id.image_view_icon_case_red_dark);
        swatchGreen = (ImageView) findViewById(R.id.image_view_icon_case_green);
        swatchBlueDark = (ImageView) findViewById(R.id.image_view_icon_case_blue_dark);
        swatchPlus = (ImageView) findViewById(R.id.image_view_plus_dummy);
        stepThreeText = (TextView) findViewById(R.id.textview_step_3);
        stepFourText = (TextView) findViewById(R.id.textview_step_4);

        resources = getResources();

        setUpCaseSteps();
        // Backing out before choosing returns RESULT_CANCELED; only populatePhotoSourceButtons
        // sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void selectCaseStyle(String caseStyle) {
        // The style is stored before the lookup, so if no variant matches, variant keeps its old
        // SKU while caseStyle already holds the new value. Before the batch has loaded the product
        // and variant, no style is taken.
        if (!dataLoaded || caseStyle.equalsIgnoreCase(this.caseStyle)) {
            return;
        }
        this.caseStyle = caseStyle;

        // Decide the model.
        String keyModel = null;
        // Tablet cases match on the tablet model option; every other product uses the phone model
        // option.
        if (product.getId() == Constants.ProductIds.TABLET_CASE) {
            keyModel = "Tablet Model for Case";
        } else {
            keyModel = "Phone Model for Case";
        }
        String valueModel = null;
        // Reads the current variant's model value so that the new variant keeps the same model.
        for (Option option : variant.getOptions()) {
            if (option.getName().equalsIgnoreCase(keyModel)) {
                valueModel = option.getValue();
                break;
            }
        }
        // Without a variant list or a model value, there is nothing to match against.
        if (variants == null || valueModel == null) {
            return;
        }

        // Find matching variant.
        for (ProductVariant v : variants) {
            boolean isVariantMatch = true;
            for (Option option : v.getOptions()) {
                if (option.getName().equalsIgnoreCase(keyModel)) {
                    if (!option.getValue().equalsIgnoreCase(valueModel)) {
                        isVariantMatch = false;
                        break;
                    }
                } else if (option.getName().equalsIgnoreCase("Case Style")) {
                    if (!option.getValue().equalsIgnoreCase(caseStyle)) {
                        isVariantMatch = false;
                        break;
                    }
                }
            }
            if (isVariantMatch) {
                variant = v;
                break;
            }
        }
    }
}
