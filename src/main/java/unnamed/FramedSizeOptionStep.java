/*
 * Builds the card for each framed-size option. It loads the option image, shows the variant price
 * when allowed, and derives an outer frame size by adding a fixed border to the print size, in
 * inches or centimetres. IndexedOption pairs an option with a position so that
 * IndexedOptionComparator can order options by that position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import print.io.R;
import print.io.beans.CountryCode;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

class FramedSizeOptionStep extends CouchOptionStep
{
    public FramedSizeOptionStep(OptionHost optionHost, List<Option> options, String title, int subtitle) {
        super(optionHost, options, title, subtitle);
    }

    @Override
    protected View inflateItemWithVariant(ViewGroup parent, Option option, ProductVariant variant) {
        View view = inflater.inflate(R.layout.item_custom_step_couch_item, parent, false);

        view.setMinimumWidth(itemWidth);
        // inch values are used in the US or when no centimetre value is given
        boolean isEnglish = CountryCode.US.equalsCode(country.getCode()) || StringUtils.isBlank(option
                .getCmValue());

        MyImageView imageView = (MyImageView)view.findViewById(R.id.imageview_image);
        ImageLoader.loadImage(context, option.getImageUrl(), imageView, 0, imageSize, null);

        // The price label is left in its layout state unless a variant exists and showPrices()
        // allows prices.
        if (variant != null && showPrices()) {
            TextView textView = (TextView)view.findViewById(R.id.textview_price);
            textView.setText(variant.getPriceInfo().getFormattedPrice());
            textView.setVisibility(View.VISIBLE);
        }

        // The value must begin with two integers joined by "x", before any space; otherwise
        // Integer.valueOf or the array access throws. Example: "8x10 in" splits into "8x10" and
        // "in", and then into 8 and 10.
        String value = isEnglish ? option.getValue() : option.getCmValue();
        String[] valueSplit = value.split(" ");
        String[] size = valueSplit[0].split("x");
        int[] theSize = new int[2];
        theSize[0] = Integer.valueOf(size[0]);
        theSize[1] = Integer.valueOf(size[1]);
        // Each side grows by 6 for inches or by 15 for centimetres, so "8x10 in" becomes 14x16 and
        // "20x30 cm" becomes 35x45.
        theSize[0] = theSize[0] + (isEnglish? 6: 15);
        theSize[1] = theSize[1] + (isEnglish? 6: 15);


        TextView subtitle = (TextView)view.findViewById(R.id.textview_subtitle);
        subtitle.setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(theSize[0]));
        sb.append("x");
        sb.append(String.valueOf(theSize[1]));
        sb.append(" ");
        // The unit word is kept only when the value had text after its first space.
        sb.append((valueSplit.length>1? valueSplit[1] +" ": ""));
        sb.append(context.getString(R.string.frame));
        subtitle.setText(sb);

        TextView title = (TextView)view.findViewById(R.id.textview_title);
        StringBuilder sb2 = new StringBuilder();
        // The title shows the unframed value with the print string after it.
        sb2.append(isEnglish ? option.getValue() : option.getCmValue());
        sb2.append(" ");
        sb2.append(context.getString(R.string.print));
        title.setText(sb2.toString());
        return view;
    }


    class IndexedOption {
        public Option option;
        public int index;

        public IndexedOption(Option option, int index) {
            this.option = option;
            this.index = index;
        }
    }
}
