package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import print.io.R;

/**
 * Layout step: a grid of the chosen variant's build options, each showing its image and its photo
 * count or name. A tap records the option name as this step's value; once every layout step has a
 * value the host moves on to the next screen.
 */
public class CounterStep extends BaseOptionEditor {

	private int columns;
	private boolean showNames;
	private GridView gridView;
	private ProductOptionAdapter adapter;

	public CounterStep(OptionHost host, int columns, boolean showNames) {
		this(host, columns, showNames, R.string.step_choose_layout);
	}

	protected CounterStep(OptionHost host, int columns, boolean showNames, int titleRes) {
		super(host, null, null, titleRes);
		this.columns = columns;
		this.showNames = showNames;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_custom_step_grid, parent, false);
		((TextView) view.findViewById(R.id.textview_step_title)).setText(getTitleText());

		gridView = (GridView) view.findViewById(R.id.gridview_step_content);
		gridView.setNumColumns(columns);
		adapter = new ProductOptionAdapter(context, session.getBuildOptions(), 0, columns, showNames);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				session.setStepValue(CounterStep.this, adapter.itemAt(position).getName());
				// The session is refreshed only once the step titles reach the quantity. With a
				// quantity of 3, two titles still wait.
				if (session.getStepTitleList().size() >= session.getQuantity()) {
					session.refresh();
				}
			}
		});
		// Added on every createView and never removed, so adjustLayout runs after each layout
		// pass.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new CounterStepLayoutListener(this));
		return view;
	}

	/**
	 * The grid sits in the scrolling step column, where it would show one row only, so it is
	 * given the height of all its rows.
	 */
	void adjustLayout() {
		// Before the first child is laid out, there is no row height to measure.
		if (gridView.getChildCount() == 0) {
			return;
		}
		// Ceiling division: 7 options in 3 columns give 3 rows.
		int rows = (adapter.getCount() + columns - 1) / columns;
		// Every row is taken to be as tall as the first child.
		int height = rows * gridView.getChildAt(0).getHeight();
		// Layout is requested only when the height changes, so the layout listener does not loop.
		if (gridView.getLayoutParams().height != height) {
			gridView.getLayoutParams().height = height;
			gridView.requestLayout();
		}
	}
}
