/*
 * Static coordinator that starts cart price update threads, keeps one ImageUploadTask at a time,
 * and holds the callback the update thread reports to.
 */
package unnamed;

import java.util.List;

import print.io.ActivitySideMenu;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.OrderItem;

/**
 * Determines the price of all items in the shopping cart
 */
public class CartPriceUpdater {
	
	static final PrefixedLogger logger = new PrefixedLogger(CartPriceUpdater.class);
	
	private static Thread updaterThread;
	
	private static ImageUploadTask runningTask;
	
	static ValueLoadedCallback<Boolean> resultCallback;
	
	public static List<OrderItem> orderItems;
	public static CartItem cartItem;
	
	/**
	 * Any earlier task is cancelled with interruption before the new one is stored and executed.
	 */
	public static void startTask(ImageUploadTask task) {
		cancelTask();
		
		runningTask = task;

		task.execute();
	}
	
	public static void setResultCallback(ValueLoadedCallback<Boolean> result) {
		resultCallback = result;
	}
  	
	//Interrupts a running update before starting a new one
	public synchronized static void startPriceUpdate(final ActivitySideMenu activity) {
		// An interrupted thread leaves latch.await early, yet it still prunes items priced -1 and
		// calls the result callback.
		if(isUpdating()) 
			updaterThread.interrupt();
		
		updaterThread = new CartPriceUpdateThread(activity);
		
		updaterThread.start();
	}
	
	/**
	 * True only while the most recently started thread is alive.
	 */
	public static boolean isUpdating() {
		return updaterThread != null && updaterThread.isAlive();
	}

	public static void cancelTask() {
		if(runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}

	public static ImageUploadTask getTask() {
		return runningTask;
	}
}
