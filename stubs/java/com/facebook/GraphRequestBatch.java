/*
 * Stand-in for com.facebook.GraphRequestBatch of the Facebook Android SDK: runs its requests one
 * after another, then tells the batch callbacks.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch extends ArrayList<GraphRequest> {

    private static final long serialVersionUID = 1L;

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<Callback> callbacks = new ArrayList<Callback>();

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void executeAndWait() {
        for (GraphRequest request : this) {
            request.executeAndWait();
        }
        for (Callback callback : callbacks) {
            callback.onBatchCompleted(this);
        }
    }
}
