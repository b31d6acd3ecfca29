/*
 * After each global layout pass, lets its CounterStep resize the grid to fit all its rows.
 */
package unnamed;

class CounterStepLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
	 final CounterStep step;
	

		CounterStepLayoutListener(CounterStep step) {
			this.step = step;
		}
	
		public void onGlobalLayout() {
			step.adjustLayout();
		}
	};
