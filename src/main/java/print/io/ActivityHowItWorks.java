/*
 * Static how-it-works screen that reports a screen view each time it resumes. Both the back key
 * and the back button close it with a slide-out animation.
 */
package print.io;

import android.os.Bundle;
import android.view.View;

import unnamed.Analytics;

public class ActivityHowItWorks extends ActivitySideMenu {

    // ==========================================================================================
    // ACTIVITY LIFECYCLE
    // ==========================================================================================

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // ==========================================================================================
    // ON CLICK LISTENERS
    // ==========================================================================================

    public void onClickBack(View v) {
        // Delegates to onBackPressed so the button and the system back key share the same exit
        // animation.
        onBackPressed();
    }

    // ==========================================================================================
    // ACTIVITY LIFECYCLE
    // ==========================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_it_works);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.sendScreenView(ActivityHowItWorks.this, "How It Works");
    }
}
