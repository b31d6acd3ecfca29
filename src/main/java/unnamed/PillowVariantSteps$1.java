package unnamed;

class PillowVariantSteps$1 implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
	 final PillowVariantSteps steps;
	

		PillowVariantSteps$1(PillowVariantSteps s) {
			steps = s;
		}
	
		/**
		 * Layout is adjusted after every global layout pass, not just the first.
		 */
		public void onGlobalLayout() {
			PillowVariantSteps.adjustLayout(steps);
		}
	};
