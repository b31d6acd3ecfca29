/*
 * Downloads photos with at most one ImageDownloader per available processor running at once.
 * enqueue adds photos to a pending list and starts tasks. Each finished task frees a slot, reports
 * to the listener and starts the next pending photo, and onAllFinished fires once both lists are
 * empty. While downloads run, a monitor samples bytes read every half second and reports whether
 * the rolling average is below the low-speed threshold. The queue's own lock guards both lists and
 * the byte counter.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;

public class PhotoDownloadQueue {
			
	private final static PrefixedLogger log = new PrefixedLogger(new Class[]{PhotoDownloadQueue.class});
	/**
	 * At least 1; for example, 4 on a four-core device, which becomes maxConcurrent.
	 */
	private static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
	
	private Context context;
	private File cacheDir;
	private int maxConcurrent;
	/**
	 * Running download tasks
	 */
	private List<ImageDownloader> activeTasks;
	private List<GenericPhoto> pendingPhotos;
	/**
	 * TaskListener forwards downloader events to the private handlers below and supplies the
	 * context and cache folder.
	 */
	private ImageDownloader.DownloadListener taskCallback;
	private long bytesSinceSample;
	private Callback listener;
	private Runnable startTask;
	private Thread speedThread;
	private AbstractMap<Integer, PhotoSource> photoSources;

	public interface Callback {

		/** Called when a photo has finished downloading or failed. */
		void onPhotoFinished(GenericPhoto photo, boolean success);

		void onSpeedChanged(boolean lowSpeed);

		void onAllFinished();

		/** Called when the download is canceled.
		 * {@link #onPhotoFinished(GenericPhoto, boolean)}
		 * is <b>not</b> called for the canceled photos. */
		void onCanceled();

		/**
		 * Progress on a photo.
		 */
		void onPhotoProgress(GenericPhoto photo, int percent);
	}

	public PhotoDownloadQueue(Context context, File cacheDir, List<PhotoSource> sources) {
		this.context = context;
		this.cacheDir = cacheDir;
		this.maxConcurrent = threadCount;
		taskCallback = new TaskListener(this);
		activeTasks = new LinkedList<ImageDownloader>();
		pendingPhotos = new LinkedList<GenericPhoto>();
		startTask = new Runnable() {
			
			@Override
			public void run() {
				// True marks a start from enqueue, which may start the speed monitor; finishing
				// tasks pass false.
				startPendingTasks(true);
				return;
			}
		};
		if (sources != null) {
			// Keyed by service id. A photo whose service has no entry gets a null source, as does
			// every photo when sources is null.
			photoSources = new LinkedHashMap<Integer, PhotoSource>(sources.size());
			for (PhotoSource source : sources) {
				photoSources.put(source.getServiceId(), source);
			}
		}
	}
	
	private void onBytesRead(ImageDownloader task, int percentageFinished, int bytes) {
		// Only the counter is locked. The progress callback runs outside the lock, and a 0
		// percentage is not reported.
		synchronized (this) {
			bytesSinceSample += bytes;
		}
		if (percentageFinished != 0 && listener != null) {
			listener.onPhotoProgress(task.getPhoto(), percentageFinished);
		}
	}
	
	private void onTaskFinished(ImageDownloader task, boolean result) {
		synchronized(this) {
			log.info("Image download finished " + (result ? "successfully. " : "unsuccessfully. ") + this);
			// A task cleared by cancel is no longer in the list, so it gets no onPhotoFinished and
			// starts nothing.
			if (activeTasks.remove(task)) {
				if (listener != null) {
					listener.onPhotoFinished(task.getPhoto(), result);
				}
				startPendingTasks(false);
			}
			if (activeTasks.isEmpty() && pendingPhotos.isEmpty()) {
				log.info("Download finished. " + this);
				speedThread = ProductTypes.interruptThread(speedThread);
				if (listener != null) {
					listener.onAllFinished();
				}
			}
		}
	}
	
	private void startPendingTasks(boolean startedFirst) {
		synchronized (this) {
			// Starts the monitor only when nothing is running yet, so a batch enqueued during
			// active downloads keeps the current monitor.
			if (activeTasks.isEmpty() && startedFirst) {
				startSpeedMonitor();
			}
			while (!pendingPhotos.isEmpty() && activeTasks.size() < maxConcurrent) {
				GenericPhoto photo = pendingPhotos.remove(0);
				ImageDownloader task = new ImageDownloader(photoSources != null ? photoSources.get(
						photo.getService()) : null, photo);
				activeTasks.add(task);
				task.startDownload(taskCallback);
			}
		}
	}
	
	private void startSpeedMonitor() {
		// Stops any earlier monitor and zeroes the counter, so the first sample counts only new
		// bytes.
		ProductTypes.interruptThread(speedThread);
		bytesSinceSample = 0;
		speedThread = ProductTypes.startThread(new Runnable() {

			private static final int speedSampleInterval = 500; // in ms
			private static final float lowSpeedThreshold = 150.0f; // in KBytes/s
			private static final float smoothingFactor = 0.9765f;
			private static final int smoothingTime = 10000; // 10 seconds
			// 10000 / 500 gives a ring of 20 samples, about ten seconds of history.
			private static final int bufferCount = smoothingTime / speedSampleInterval;
			private boolean belowThreshold;
			
			private int[] speedSamples = new int[bufferCount];
			private long lastSampleTime = System.currentTimeMillis();
			private int speedSum = 0;
			private int sampleIndex = 0;
			private int sampleCount = 0;

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(speedSampleInterval);
					} catch (InterruptedException ex) {
						return;
					}

					float speed;
					synchronized (PhotoDownloadQueue.this) {
						long sampleTime = System.currentTimeMillis();
						// Intervals with no bytes produce no sample and no callback, so idle time
						// does not lower the average.
						if (bytesSinceSample == 0) {
							lastSampleTime = sampleTime;
							continue;
						}
						int time = (int) (sampleTime - lastSampleTime);
						lastSampleTime = sampleTime;
						// kbytes/s, smoothing factor
						speed = (bytesSinceSample / (float) time * smoothingFactor);
						bytesSinceSample = 0;
					}

					// Overwrites the oldest slot in the ring and keeps speedSum equal to the sum
					// of all slots.
					speedSum -= speedSamples[sampleIndex];
					speedSamples[sampleIndex] = (int) speed;
					speedSum += speedSamples[sampleIndex];
					sampleIndex = (sampleIndex + 1) % bufferCount;
					sampleCount++;
					// Divides by the number of filled slots until the ring is full: after 3
					// samples by 3, and from the 20th on by 20.
					float avg = speedSum / (float) Math.min(sampleCount, bufferCount);

					if (listener != null) {
						listener.onSpeedChanged(avg < lowSpeedThreshold);
					}

					if (avg < lowSpeedThreshold) {
						// belowThreshold only limits logging to the first low sample after a
						// recovery; the listener is told on every sample.
						if (!belowThreshold) {
							belowThreshold = true;
							log.info("Download speed is below threshold. Average download speed: " 
									+ (int) avg + " KB/s " + PhotoDownloadQueue.this);
						}
					} else {
						belowThreshold = false;
					}
				}
			}
		});
	}

	public void enqueue(Collection<GenericPhoto> photos) {
		synchronized(this) {
			log.info("Download started. [count:" + photos.size() + "] " + this);
			pendingPhotos.addAll(photos);
			// Passes startTask to ProductTypes.startThread, and that task's run starts the pending
			// downloads.
			ProductTypes.startThread(startTask);
		}
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}
	
	public boolean isDownloading() {
		synchronized(this) {
			return !activeTasks.isEmpty();
		}
	}

	public void cancel() {
		synchronized(this) {
			speedThread = ProductTypes.interruptThread(speedThread);
			// Running tasks are cancelled and both lists emptied, and onCanceled is sent even when
			// nothing was queued.
			if (!activeTasks.isEmpty() || !pendingPhotos.isEmpty()) {
				log.info("Download canceled. " + this);
				for (ImageDownloader task : activeTasks) {
					task.cancel();
				}
				activeTasks.clear();
				pendingPhotos.clear();
			}
			if (listener != null) {
				listener.onCanceled();
			}
		}
	}
	
	@Override
	public String toString() {
		// Char plus string concatenation gives a tag such as @1b6d3586, which the log lines use to
		// name this queue.
		return '@' + Integer.toHexString(hashCode());
	}
	
	static class TaskListener implements ImageDownloader.DownloadListener {
		
		private PhotoDownloadQueue owner;

		private TaskListener(PhotoDownloadQueue callback) {
			this.owner = callback;
		}

		@Override
		public Context getContext() {
			return owner.context;
		}

		@Override
		public void onProgress(ImageDownloader task, int percentageFinished, int bytes) {
			owner.onBytesRead(task, percentageFinished, bytes);
		}

		@Override
		public void onDownloadFinished(ImageDownloader task, boolean result) {
			owner.onTaskFinished(task, result);
		}

		@Override
		public File getDirectory() {
			return owner.cacheDir;
		}
	}

}
