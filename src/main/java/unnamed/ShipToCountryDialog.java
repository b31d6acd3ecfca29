/*
 * A ConfirmDialog with its own content layout, a listener and a loading flag. setLoading only
 * stores the flag and updateViews passes it to the listener, so callers set the flag first and
 * then call updateViews.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import print.io.R;

public class ShipToCountryDialog extends ConfirmDialog {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        // With a non-null root and no attach flag, inflate attaches the layout to root and returns
        // root.
        return inflater.inflate(R.layout.dialog_ship_to_country, root);
    }

    private Listener listener;
    private boolean loading;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    static void setLoading(ShipToCountryDialog dialog, boolean loading) {
        dialog.loading = loading;
    }

    void updateViews() {
        if (listener != null) {
            listener.onLoadingChanged(this, loading);
        }
    }

    public interface Listener {
        Context getContext();

        void onItemSelected(ShipToCountryDialog dialog, int position);

        void onLoadingChanged(ShipToCountryDialog dialog, boolean loading);

        File getCacheFile();
    }
}
