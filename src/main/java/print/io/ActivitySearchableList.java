/*
 * Shows a list loaded through one API batch, filters it as the user types, and hands the tapped
 * item to the subclass. onResume queues the subclass's request on a new batch and starts it. The
 * batch's onFinish builds the subclass's adapter from the items that request set, or shows an API
 * error when none came. onPause cancels the batch, and onCancel ends the screen.
 */
package print.io;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import unnamed.Analytics;
import unnamed.ApiBatch;
import unnamed.DialogHelper;

/**
 * The country and currency pickers: a list fetched from the API with a search field over it.
 * Picking an item applies it and closes the screen with RESULT_OK.
 */
abstract class ActivitySearchableList<T> extends ActivitySideMenu {

    /**
     * Resource ids and the analytics name come from the subclass constructor; onCreate and
     * onResume read them.
     */
    private final int layoutId;
    private final int listId;
    private final int searchId;
    private final String screenName;
    private ListView list;
    /**
     * The batch started last, kept so onPause can cancel it; it stays set after it finishes.
     */
    private ApiBatch batch;
    /** Set by the request that request(batch) queues. */
    List<T> items;

    ActivitySearchableList(int layoutId, int listId, int searchId, String screenName) {
        this.layoutId = layoutId;
        this.listId = listId;
        this.searchId = searchId;
        this.screenName = screenName;
    }

    /**
     * Gets the tapped row's item before RESULT_OK is set and the screen closes.
     */
    abstract void apply(T item);

    /** Queues on the batch the request that sets items. */
    abstract void request(ApiBatch batch);

    /** A filterable adapter over the items. */
    abstract ListAdapter createAdapter(List<T> items);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        list = (ListView) findViewById(listId);
        list.setOnItemClickListener(new OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast to T is erased, so a row object of another type only fails once apply
                // uses it as its real type.
                apply((T) parent.getItemAtPosition(position));
                setResult(RESULT_OK);
                onBackPressed();
            }
        });

        ((EditText) findViewById(searchId)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the list has loaded filters nothing; the adapter from
                // createAdapter must be Filterable or this cast throws.
                if (list.getAdapter() != null) {
                    ((Filterable) list.getAdapter()).getFilter().filter(s);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // batch stays null until a resume has had to fetch.
        if (batch != null) {
            batch.cancel();
        }
    }

    /**
     * The items are fetched on every resume until a list is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenView(this, screenName);
        // A loaded adapter survives pauses, so only a screen that has no list yet fetches again.
        if (list.getAdapter() == null) {
            batch = new ApiBatch(this) {
                @Override
                public void onFinish() {
                    // A request that never set items and one that returned an empty list both show
                    // the error dialog instead of an empty picker.
                    if (items == null || items.isEmpty()) {
                        DialogHelper.showApiErrorDialog(ActivitySearchableList.this);
                    } else {
                        list.setAdapter(createAdapter(items));
                    }
                }

                @Override
                public void onCancel() {
                    // A cancelled fetch closes the picker rather than leaving it without a list.
                    finish();
                }
            };
            // request must queue its call before start, or the batch starts with nothing to fetch.
            request(batch);
            batch.start();
        }
    }
}
