package unnamed;

import android.view.View;

/**
 * Implemented by the screen that hosts a single-choice dialog.
 */
public interface ChoiceDialog {
    void bindView(View convertView);
}
