/*
 * Shows the about layout, reports an "About" screen view on every resume, and leaves with a slide
 * animation whether the system back key or the on-screen back button is used.
 */
package print.io;

import android.os.Bundle;
import android.view.View;

import unnamed.Analytics;

public class ActivityAbout extends ActivitySideMenu {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Takes a View so it can serve as a click handler for the on-screen back button.
     */
    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenView(this, "About");
    }
}
