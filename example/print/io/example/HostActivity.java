package print.io.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The host app's screen, the one the SDK's exit button returns to.
 */
public class HostActivity extends Activity {

    /**
     * The screen only needs to exist, so the SDK can be started from it and can return to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Host app");
        setContentView(text);
    }
}
