package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;

/**
 * Compares the current model of the device with the values to show the options most similar
 * to it first.
 */
class SimilarityOrderedStep extends SquareSmallStep {

    private View firstOption;

    public SimilarityOrderedStep(OptionHost optionHost, List<Option> values, String text, int position) {
        super(optionHost, values, text, position);
    }

    /**
     * Edit distance that keeps two rows instead of a full matrix. For example, "kitten" to
     * "sitting" gives 3.
     */
    private int levenshteinDistance (CharSequence lhs, CharSequence rhs) {
        int len0 = lhs.length() + 1;
        int len1 = rhs.length() + 1;

        // the array of distances
        int[] cost = new int[len0];
        int[] newcost = new int[len0];

        // initial cost of skipping prefix in lhs
        for (int i = 0; i < len0; i++) {
            cost[i] = i;
        }

        // dynamically computing the array of distances

        // transformation cost for each letter in rhs
        for (int j = 1; j < len1; j++) {

            // initial cost of skipping prefix in rhs
            newcost[0] = j;

            // transformation cost for each letter in lhs
            for(int i = 1; i < len0; i++) {

                // matching current letters in both strings
                int match = (lhs.charAt(i - 1) == rhs.charAt(j - 1)) ? 0 : 1;

                // computing cost for each transformation
                int cost_replace = cost[i - 1] + match;
                // The names are swapped relative to the usual convention, but the minimum is
                // symmetric, so the distance is correct.
                int cost_insert  = cost[i] + 1;
                int cost_delete  = newcost[i - 1] + 1;

                // keep minimum cost
                newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
            }

            // swap cost/newcost arrays
            int[] swap = cost; cost = newcost; newcost = swap;
        }
        // the distance is the cost for transforming all letters in both strings
        return cost[len0 - 1];
    } 

    /**
     * Sorts in place and returns the same list. The order is: close matches by distance, then the
     * rest by name, then Lumia, iPhone and BlackBerry groups, each by name.
     */
    private List<Option> sortOptions(List<Option> options) {
        Comparator<Option> nameComparator = new Comparator<Option>() {

            @Override
            public int compare(Option e1, Option e2) {
                return e1.getValue().compareTo(e2.getValue());
            }
        };
        Comparator<ScoredOption> scoreComparator = new Comparator<ScoredOption>() {

            @Override
            public int compare(ScoredOption e1, ScoredOption e2) {
                // Subtracting scores is safe because scores are small non-negative distances. Ties
                // are broken by value.
                return e1.score == e2.score ? e1.option.getValue().compareTo(e2.option.getValue()) : (e1.score - e2.score);
            }
        };
        List<ScoredOption> similars = new ArrayList<ScoredOption>();
        List<Option> rest = new ArrayList<Option>();
        List<Option> iPhones = new ArrayList<Option>();
        List<Option> blacBerries = new ArrayList<Option>();
        List<Option> lumias = new ArrayList<Option>();
        // Relies on Build.MODEL being non-null. The next line dereferences the result of
        // toLowerOrNull.
        String model = StringUtils.toLowerOrNull(Build.MODEL);
        // maximum numbers of changes required to equal threshold
        int maxDiff = model.length() / 2;
        for (Option o : options) {
            // Option values have to be non-null, because trim is called on the lowercased result.
            String value = StringUtils.toLowerOrNull(o.getValue()).trim();
            // Brand checks come before the model check, so a device whose own model contains
            // "iphone" still lands in the iPhone group.
            if (value.contains("iphone")) {
                iPhones.add(o);
            } else if (value.contains("blackberry")) {
                blacBerries.add(o);
            } else if (value.contains("lumia")) {
                lumias.add(o);
            } else if (value.contains(model)) {
                ScoredOption score = new ScoredOption(o, 0);
                similars.add(score);
            } else {
                // if not obvious use a metric to check if the strings are similar enough
                int dist = levenshteinDistance(model, value);
                if (dist < maxDiff) {
                    ScoredOption score = new ScoredOption(o, dist);
                    similars.add(score);
                } else {
                    rest.add(o);
                }
            }
        }
        Collections.sort(similars, scoreComparator);
        Collections.sort(rest, nameComparator);
        Collections.sort(iPhones, nameComparator);
        Collections.sort(blacBerries, nameComparator);
        Collections.sort(lumias, nameComparator);
        // The caller's list is rebuilt in place. The returned reference is that same list.
        options.clear();
        for (ScoredOption s : similars) {
            options.add(s.option);
        }
        options.addAll(rest);
        options.addAll(lumias);
        options.addAll(iPhones);
        options.addAll(blacBerries);
        return options;
    }

    @Override
    public View createView(ViewGroup container) {
        View stepView = super.createView(container);
        LinearLayout contentView = (LinearLayout) stepView.findViewById(R.id.linearlayout_step_content);
        // Remembers the first child, which after sorting is the most similar option, to use as the
        // default.
        firstOption = contentView.getChildAt(0);
        return stepView;
    }

    @Override
    public void selectDefaultOption() {
        if (firstOption != null) {
            optionClickListener.onClick(firstOption);
            // Cleared after one use, so the default is applied at most once.
            firstOption = null;
        }
    }

    @Override
    protected void sortValues(ProductOption displayOption) {
        sortOptions(displayOption.getValues());
    }

    class ScoredOption {

        public Option option;
        public int score;

        public ScoredOption(Option option, int score) {
            this.option = option;
            this.score = score;
        }

    }

}
