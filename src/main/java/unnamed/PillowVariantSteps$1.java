package unnamed;

class PillowVariantSteps$1 implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
	 final CounterStep steps;
	

		PillowVariantSteps$1(CounterStep s) {
			steps = s;
		}
	
		/**
		 * Layout is adjusted after every global layout pass, not just the first.
		 */
		public void onGlobalLayout() {
			steps.adjustLayout();
		}
	};
