/*
 * Translucent dialog showing an indeterminate progress bar drawn with the multicolor progress
 * animation. Below it is a second line of text that callers can reset to the default progress text
 * or replace with their own message.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import print.io.R;

/**
 * Progress dialog with a changeable line of text below the progress bar.
 */
public class ProgressDialog extends Dialog {

	private TextView textview_progress_text_2;
	
	/**
	 * The fullscreen flag only chooses between the two translucent no-title themes; the layout is
	 * the same for both.
	 */
	public ProgressDialog(Context context, boolean fullscreen) {
		// Platform theme resource ids
		super(context, fullscreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.progress_layout);
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressbar_load);
		progressBar.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.anim.progress_anim_multicolor));
		
		textview_progress_text_2 = (TextView)findViewById(R.id.textview_progress_text_2);
	}
	
	public void showDefaultMessage() {
		textview_progress_text_2.setText(R.string.progress_text_pt2);
	}
	
	public void setMessage(String message) {
		textview_progress_text_2.setText(message);
	}
}
