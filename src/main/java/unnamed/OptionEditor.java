/*
 * Contract for one option step: it builds its view and may pick a default.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface OptionEditor {
    public View createView(ViewGroup parent);
    public void selectDefaultOption();
}
