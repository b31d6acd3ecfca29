/*
 * Maps each product type to the option adapter that drives its variant choice, and builds a new
 * adapter bound to the given host on every call. Several types share one adapter class:
 * SizeOptionAdvisor serves acrylic blocks, giclee art prints, ottomans and tote bags, and
 * SizeStepProvider serves art posters, prints and rugs. Types without a case yield null, so
 * callers must handle that result.
 */
package unnamed;

import print.io.piopublic.ProductType;

public class ProductStepFactory {

    public static OptionAdapter createStep(ProductType productType, OptionHost optionHost) {
        // Switching on a null product type throws NullPointerException, because the switch calls
        // ordinal() on it.
        switch (productType) {
            case ACRYLIC_BLOCKS:
                return new SizeOptionAdvisor(optionHost);
            case ACRYLIC_PRINTS:
                return new OptionStepsAdapter(optionHost);
            case ACRYLIC_TRAYS:
                return new SizeOnlyVariantFlow(optionHost);
            case ART_POSTERS:
                return new SizeStepProvider(optionHost);
            case CANVAS_MINIS:
                // Canvas minis and tabletop canvases share CanvasVariantFlow.
                return new CanvasVariantFlow(optionHost);
            case CANVAS_POSTERS:
                // Canvas posters, placemats and wood prints all use SizeOptionSection.
                return new SizeOptionSection(optionHost);
            case CANVAS_WRAPS:
                return new CanvasWrapsStep(optionHost);
            case CLOTH_NAPKINS:
                return new SizeOnlySteps(optionHost);
            case DOG_BEDS:
                return new OneStepVariantFlow(optionHost);
            case DUVET_COVERS:
                return new DuvetCoversStep(optionHost);
            case EVERYTHING_BAGS:
                return new EmptyVariantFlow(optionHost);
            case FLEECE_BLANKETS:
                return new BlanketVariantSteps(optionHost);
            case FRAMED_PRINTS:
                return new PrintOptionAdvisor(optionHost);
            case GICLEE_ART_PRINTS:
                return new SizeOptionAdvisor(optionHost);
            case LAYFLAT_PHOTOBOOKS:
                // Layflat photobooks get the three-step flow of size, paper finish and page count.
                return new LayflatPhotobookStep(optionHost);
            case MAGNETGRAM:
                return new SizeCountOptionPicker(optionHost);
            case METAL_PRINTS:
                return new MetalPrintVariantSteps(optionHost);
            case MOUSEPADS:
                return new EmptySectionAdapter(optionHost);
            case MUGS:
                return new MugVariantSteps(optionHost);
            case OTTOMANS:
                return new SizeOptionAdvisor(optionHost);
            case PHONE_CASES:
                return new PhoneCasesStep(optionHost);
            case PILLOW_SHAMS:
                return new SizeMaterialBackColorVariantFlow(optionHost);
            case PLACEMATS:
                return new SizeOptionSection(optionHost);
            case POSTERS:
                return new ShapeSizeOptionGroup(optionHost);
            case PRINTS:
                return new SizeStepProvider(optionHost);
            case PROFESSIONAL_PRINTS:
                return new PrintOptionsSteps(optionHost);
            case RUGS:
                return new SizeStepProvider(optionHost);
            case SHOWER_CURTAINS:
                return new CurtainSizeOptionStep(optionHost);
            case TABLETOP_CANVASES:
                return new CanvasVariantFlow(optionHost);
            case TABLET_CASES:
                return new TabletModelStepProvider(optionHost);
            case THICK_PRINTS:
                return new CountSizeOptionGroup(optionHost);
            case THROW_PILLOWS:
                return new PillowVariantSteps(optionHost);
            case TOTE_BAGS:
                return new SizeOptionAdvisor(optionHost);
            case WALL_CALENDARS:
                return new CounterSection(optionHost);
            case WALL_CLINGS:
                // Wall clings get the flow with a single size step.
                return new WallClingsStep(optionHost);
            case WOOD_PRINTS:
                return new SizeOptionSection(optionHost);
            case WOVEN_BLANKETS:
                return new WovenBlanketSteps(optionHost);
            // Any enum constant not listed above returns null.
            default:
                return null;
        }
    }

}
