/*
 * Dialog for cropping and rotating one layer's image. loadLayer stores the layer with its bitmap
 * and settings, and applyEdit passes them to the TouchImageView once the view exists. Rotations
 * run as TaskThreads in pendingTasks, a queue that runs one task at a time in the order added.
 * Save and info clicks are ignored while any task is pending. Save gives the editor's cropped
 * container to the EditCallback and closes the dialog. Showing the info panel disables editing
 * until the panel is hidden.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import print.io.PIO;
import print.io.R;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.TouchImageView;

/**
 * The layer edit dialog.
 */
public class LayerEditDialog extends ThemedDialogFragment implements View.OnClickListener {

	/**
	 * The listener receiving edit operation result.
	 */
	public interface EditCallback {

		/**
		 * Called when user clicks save.
		 * 
		 * @param container
		 *            The image container.
		 */
		void onSave(LayerImageContainer container);

		/**
		 * Called when the dialog is cancelled.
		 */
		void onCancelled();

	}

	/**
	 * Task thread.
	 */
	class TaskThread extends Thread {

		public TaskThread(Runnable runnable) {
			super(runnable);
		}

		@Override
		public void run() {
			// Runs the task first, then removes this thread from the queue and starts the next
			// one; this happens on the task's own thread, not the UI thread.
			super.run();
			onTaskFinished(this);
		}

	}

	/**
	 * The current pending tasks.
	 */
	private List<TaskThread> pendingTasks = new LinkedList<TaskThread>();

	/**
	 * The edit callback.
	 */
	private EditCallback editCallback;

	/**
	 * The touch view.
	 */
	private TouchImageView imageEditor;

	/**
	 * The current layer.
	 */
	private Layer layer;

	/**
	 * The current bitmap.
	 */
	private Bitmap bitmap;

	/**
	 * The rotation.
	 */
	private int rotation;

	/**
	 * The scale.
	 */
	private float scale;

	/**
	 * The crop mode.
	 */
	private int cropMode;

	/**
	 * The aspect keep flag.
	 */
	private boolean keepAspect;

	/**
	 * The info layout.
	 */
	private View infoLayout;

	/**
	 * The info text view.
	 */
	private TextView infoText;

	/**
	 * Load and edit layer.
	 * 
	 * @param layer
	 *            The layer to edit.
	 * @param bitmap
	 *            The layer bitmap.
	 * @param rotation
	 *            Rotation.
	 * @param scale
	 *            The starting scale.
	 * @param keepAspect
	 *            Keep aspect flag.
	 * @param cropMode
	 *            The starting crop mode.
	 */
	public void loadLayer(Layer layer, Bitmap bitmap, int rotation,
			float scale, boolean keepAspect, int cropMode) {
		// The layer is stored as a clone rather than the caller's instance, and applyEdit clones
		// it again for the editor each time it runs.
		this.layer = (Layer) layer.clone();
		this.bitmap = bitmap;
		this.rotation = rotation;
		this.scale = scale;
		this.keepAspect = keepAspect;
		this.cropMode = cropMode;
		// Does nothing if the view is not created yet; onCreateView calls applyEdit again, so
		// loadLayer may come before or after the view exists.
		applyEdit();
	}

	/**
	 * Set the edit callback.
	 * 
	 * @param editCallback
	 *            The callback.
	 */
	public void setEditCallback(EditCallback editCallback) {
		this.editCallback = editCallback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// editCallback is used without a null check, so setEditCallback must be called before the
		// dialog can be cancelled or saved.
		editCallback.onCancelled();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.textview_save) {
			onClickSave(view);
		} else if (id == R.id.imageview_close) {
			onClickClose(view);
		} else if (id == R.id.textview_back) {
			onClickBack(view);
		} else if (id == R.id.textview_info) {
			onInfoClick(view);
		} else if (id == R.id.textview_rotate) {
			onRotateClick(view);
		} else if (id == R.id.textview_abc) {
			onTextClick(view);
		} else if (id == R.id.textview_effects) {
			onClickEffects(view);
		}

	}

	private void onClickEffects(View view) {
		AnalyticsEvent aEvent = new AnalyticsEvent("Customization Screen Buttons",
				 "Customize Screen - Crop - Effects", "Customize Screen - Crop - Effects", 0L);
		Analytics.sendEvent(getActivity(), aEvent);
		Toast.makeText(getActivity(), R.string.effects_coming_soon, Toast.LENGTH_SHORT).show();
	}

	private void onClickSave(View view) {
		synchronized (pendingTasks) {
			// Save is ignored while any task is queued or running, so the crop is not taken in the
			// middle of a rotation.
			if (pendingTasks.isEmpty()) {
				AnalyticsEvent aEvent = new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Crop - Save", "Customize Screen - Crop - Save", 0L);
				Analytics.sendEvent(getActivity(), aEvent);
				LayerImageContainer container = new LayerImageContainer();
				// A new container is filled from the editor's cropped container, and the callback
				// receives that container instead of the editor's own object.
				container.copyFrom(imageEditor.getCroppedContainer());
				editCallback.onSave(container);
				dismiss();
			}
		}
	}

	private void onClickClose(View view) {
		setInfoVisible(false);
	}

	private void onClickBack(View view) {
		synchronized (pendingTasks) {
			// Dropping queued tasks means none of them start later. A thread that is already
			// running is not stopped; when it finishes, its remove finds nothing and it starts
			// nothing.
			pendingTasks.clear();
		}
		dismiss();
	}

	private void onInfoClick(View view) {
		synchronized (pendingTasks) {
			if (pendingTasks.isEmpty()) {
				AnalyticsEvent aEvent = new AnalyticsEvent("Customization Screen Buttons",
						 "Customize Screen - Crop - Info", "Customize Screen - Crop - Info", 0L);
				Analytics.sendEvent(getActivity(), aEvent);
				if (infoLayout.isShown()) {
					setInfoVisible(false);
				} else {
					setInfoVisible(true);
				}
			}
		}
	}

	private void onTextClick(View view) {
		AnalyticsEvent aEvent = new AnalyticsEvent("Customization Screen Buttons",
				 "Customize Screen - Crop - Edit Text", "Customize Screen - Crop - Edit Text", 0L);
		Analytics.sendEvent(getActivity(), aEvent);
		Toast.makeText(getActivity(), R.string.add_text_coming_soon, Toast.LENGTH_SHORT).show();
	}

	private void onRotateClick(View view) {
		AnalyticsEvent aEvent = new AnalyticsEvent("Customization Screen Buttons",
				 "Customize Screen - Crop - Rotate", "Customize Screen - Crop - Rotate", 0L);
		Analytics.sendEvent(getActivity(), aEvent);
		// While the info panel is shown, a rotate tap only closes the panel and does not rotate.
		if (!infoLayout.isShown()) {
			enqueueTask(imageEditor.createRotateTask());
		} else {
			setInfoVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_edit_image,
				container);
		imageEditor = (TouchImageView) view
				.findViewById(R.id.touchimageview_edit_image);

		infoLayout = view.findViewById(R.id.layout_info);
		infoText = (TextView) view.findViewById(R.id.textview_info);

		view.findViewById(R.id.textview_save).setOnClickListener(this);
		view.findViewById(R.id.imageview_close).setOnClickListener(this);
		view.findViewById(R.id.textview_back).setOnClickListener(this);
		view.findViewById(R.id.textview_info).setOnClickListener(this);
		view.findViewById(R.id.textview_rotate).setOnClickListener(this);
		view.findViewById(R.id.textview_abc).setOnClickListener(this);
		view.findViewById(R.id.textview_effects).setOnClickListener(this);

		// Set visibility by current config.
		boolean rotationAllowed = PIO.getConfig()
				.isRotateAllowedInCropScreen();
		// Each disabled feature hides its button together with a separator view; effects hides
		// only its button.
		ProductTypes.setVisibilityByFlag(rotationAllowed,
				view.findViewById(R.id.textview_rotate),
				view.findViewById(R.id.separator_2));

		boolean textAllowed = PIO.getConfig().isTextAllowedInCropScreen();
		ProductTypes.setVisibilityByFlag(textAllowed,
				view.findViewById(R.id.textview_abc),
				view.findViewById(R.id.separator_3));

		boolean effectsAllowed = PIO.getConfig().isEffectsAllowedInCropScreen();
		ProductTypes.setVisibilityByFlag(effectsAllowed,
				view.findViewById(R.id.textview_effects));
		
		// Pushes the layer given to loadLayer into the new editor; layer must already be set,
		// because applyEdit clones it without a null check.
		applyEdit();

		return view;
	}

	/**
	 * Adds the given process task into the currently pending task.
	 * 
	 * @param runnable
	 *            The task.
	 */
	private void enqueueTask(Runnable runnable) {
		synchronized (pendingTasks) {
			pendingTasks.add(new TaskThread(runnable));
			// A thread is started only when the queue was empty; otherwise the task waits.
			// Example: add A (size 1, A starts), add B (size 2, B waits); when A finishes,
			// onTaskFinished removes A and starts B.
			if (pendingTasks.size() == 1) {
				pendingTasks.get(0).start();
			}

		}
	}

	/**
	 * Called when a pending task is finished.
	 */
	private void onTaskFinished(TaskThread task) {
		synchronized (pendingTasks) {
			// Runs on the finished task's thread. The next task is at index 0 because tasks are
			// appended at the end and removed as they finish.
			pendingTasks.remove(task);

			if (!pendingTasks.isEmpty()) {
				pendingTasks.get(0).start();
			}
		}
	}

	/**
	 * Apply edit regardless of previous info layout states.
	 */
	private void applyEdit() {
		if (imageEditor != null) {
			// Hides the info panel directly instead of through setInfoVisible, so the info
			// button's look is not reset here; editing is re-enabled just below.
			infoLayout.setVisibility(View.GONE);
			imageEditor.setLayer((Layer) layer.clone(), bitmap,
					rotation, scale, keepAspect, cropMode);
			imageEditor.setEnabledForEditing(true);
		}
	}

	/**
	 * Set info visible or not.
	 * 
	 * @param visibility
	 *            <code>true</code> to make it visible.
	 */
	private void setInfoVisible(boolean visibility) {
		if (visibility) {
			// Editing is disabled in the image editor while the panel is visible; hiding the panel
			// enables it again.
			imageEditor.setEnabledForEditing(false);
			infoLayout.setVisibility(View.VISIBLE);
			infoText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_edit_image_info_pressed, 0, 0);
			infoText.setBackgroundColor(getResources().getColor(R.color.edit_image_info_background_highlight));
			infoText.setTextColor(getResources().getColor(R.color.edit_image_info_text_pressed));
		} else {
			imageEditor.setEnabledForEditing(true);
			infoLayout.setVisibility(View.GONE);
			infoText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_edit_image_info_default, 0, 0);
			infoText.setBackgroundColor(Color.TRANSPARENT);
			infoText.setTextColor(getResources().getColor(R.color.edit_image_info_text_default));
		}
	}

}
