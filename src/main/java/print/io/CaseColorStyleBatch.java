/*
 * Groups the product and variants requests; on finish it marks the activity loaded and refreshes
 * its headers only when both product and variant were found, and on cancel it finishes the
 * activity.
 */
package print.io;

import unnamed.ApiBatch;

class CaseColorStyleBatch extends ApiBatch {
    final CaseColorStyleLoader parent;

    CaseColorStyleBatch(CaseColorStyleLoader parent, ActivitySideMenu activitySideMenu) {
        super(activitySideMenu);
        this.parent = parent;
    }

    public void onFinish() {
        if (this.parent.activity.product == null || this.parent.activity.variant == null) {
            ActivityCaseColorStyle.LOG.warn("Something was not fetched by batch API call.");
            return;
        }
        ActivityCaseColorStyle.LOG.info("Data fetched successfully.");
        this.parent.activity.dataLoaded = true;
        this.parent.activity.refreshHeaderViews();
    }

    public void onCancel() {
        this.parent.activity.finish();
    }
}
