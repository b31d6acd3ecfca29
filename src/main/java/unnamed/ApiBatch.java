package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import print.io.ActivitySideMenu;

/**
 * Base class for a group of web requests whose results depend upon each other.
 */
public abstract class ApiBatch {
   
   /**
    * Every state change in this class happens under synchronized(this), so requests finishing on
    * any thread see a consistent pending and retry list.
    */
   private static final PrefixedLogger log = new PrefixedLogger(ApiBatch.class);

   private ActivitySideMenu menu;
   private List<ProductFetchTask<?>> pendingRequests = new LinkedList<ProductFetchTask<?>>();
   private List<ProductFetchTask<?>> retryRequests = new LinkedList<ProductFetchTask<?>>();
   /**
    * The handle is the only way tasks reach the batch's private removal and retry logic.
    */
   private BatchHandle batchHandle = new BatchHandle(this);
   private boolean manageIndicator = true;
   private boolean indicatorShown = false;
   private boolean started = false;
   private boolean finished = false;
   private boolean cancelled = false;
   private Object userData;
   
   public class BatchHandle {
      
      private ApiBatch owner;
      
      private BatchHandle(ApiBatch owner) {
         this.owner = owner;
      }
      
      /**
       * Returns user data associated with the batch.
       */
      protected Object getUserData() {
         return owner.userData;
      }
      
      /**
       * Associate user data with the batch. onFinish and onCancel can then access this.
       */
      protected void setUserData(Object obj) {
         owner.userData = obj;
      }
      
      protected void addRequest(ProductFetchTask<?> request) {
         owner.addRequest(request);
      }
      
      /**
       * Despite its name, this removes the request from the pending list. With isRetry true, the
       * request is parked for retryAll instead of counting as done.
       */
      protected void submitRequest(ProductFetchTask<?> request, boolean isRetry) {
         owner.removeRequest(request, isRetry);
      }
      
      protected void notifyCancel() {
         owner.onCancel();
      }
      
      protected void finishRequest(ProductFetchTask<?> request) {
         owner.removeRequest(request, false);
      }
      
      /** this will shutdown the entire batch. If any item fails, you should shut down the batch. */
      public void shutdown() {
         owner.cancel();
      }
      
      /** If an item failed, and you want to retry, call this. Requests waiting for a retry
       *  are added to the batch again. */
      public void retryAll() {
         owner.retryFailed();
      }
      
      public String toString() {
         return owner.toString();
      }
   }
   
   /**
    * Create a new group of requests whose results depend upon each other.
    * @param menu The SideMenuActivity that is starting the requests. This ensures that the SideMenuActivity
    * is still active by the time the requests finish.
    */
   public ApiBatch(ActivitySideMenu menu) {
      this(menu, true);
   }
   
   /**
    * Create a new group of requests whose results depend upon each other.
    * @param menu The SideMenuActivity that is starting the requests. This ensures that the SideMenuActivity
    * is still active by the time the requests finish.
    * @param attachRequest Whether the batch shows and hides the menu's loading indicator.
    */
   public ApiBatch(ActivitySideMenu menu, boolean attachRequest) {
      this.menu = menu;
      this.manageIndicator = attachRequest;
   }
   
   /**
    * A request not in the pending list is ignored, so a duplicate or late report after cancel
    * changes nothing. A retried request stays in the retry list, which blocks onFinish until
    * retryAll or cancel.
    */
   private void removeRequest(ProductFetchTask<?> request, boolean retry) {
      synchronized (this) {
         if (!cancelled) {
            if (pendingRequests.remove(request)) {
               // The indicator goes down as soon as nothing is in flight, even if some requests
               // are waiting for a retry.
               if (pendingRequests.isEmpty()) {
                  hideIndicator();
               }
               if (retry) {
                  retryRequests.add(request);
               } else {
                  checkFinished();
               }
            }
         }
      }
   }
   
   /**
    * onFinish fires at most once, because of the finished flag. It fires only after start, while
    * not cancelled, and once both lists are empty.
    */
   private void checkFinished() {
      synchronized (this) {
         if (!cancelled && started && !finished) {
            if (pendingRequests.isEmpty() && retryRequests.isEmpty()) {
               hideIndicator();
               finished = true;
               // If the menu is not resumed, the batch is still marked finished but onFinish is
               // never called, so its result is dropped.
               if (menu.isActivityResumed()) {
                  log.info("API batch finished.");
                  menu.runOnUiThread(new Runnable() {
                     
                     @Override
                     public void run() {
                        try {
                           onFinish();
                        } catch (Exception e) {
                           // An exception from onFinish is logged and reported to the user with an
                           // error dialog instead of crashing the UI thread.
                           log.warnWithTrace("onFinish failed.", e);
                           DialogHelper.showApiErrorDialog(menu);
                        }
                     }
                  });
               }
            }
         }
      }
   }
   
   private void retryFailed() {
      synchronized (this) {
         if (!cancelled) {
            log.info("API batch retrying. [count:" + retryRequests.size() + "] " + this);
            // The list is copied because addRequest removes each request from retryRequests while
            // the loop runs.
            List<ProductFetchTask<?>> localCopy = new ArrayList<ProductFetchTask<?>>(retryRequests);
            for (ProductFetchTask<?> request : localCopy) {
               addRequest(request);
            }
         }
      }
   }
   
   private void hideIndicator() {
      if (manageIndicator && indicatorShown) {
         indicatorShown = false;
         menu.cancel2();
      }
   }
   
   private void showIndicator() {
      if (manageIndicator && !indicatorShown) {
         indicatorShown = true;
         menu.load();    
      }
   }
   
   /**
    * When *all* requests succeed, this will be called. This is NOT called if any request fails.
    */
   public abstract void onFinish();
   
   /**
    * This will be called if one of the requests fails and aborts the batch.
    */
   public abstract void onCancel();
   
   /**
    * Duplicate requests are ignored. Before start, a request is only queued. After start, it
    * launches at once and the indicator goes up again.
    */
   void addRequest(ProductFetchTask<?> request) {
      synchronized (this) {
         if (!cancelled) {
            if (!pendingRequests.contains(request)) {
               pendingRequests.add(request);
               retryRequests.remove(request);
               if (started) {
                  showIndicator();
                  request.startNow();
               }
            }
         }
      }
   }
   
   /**
    * Start the batch.
    */
   public void start() {
      synchronized (this) {
         // A batch started while the menu is paused is cancelled immediately, so onFinish never
         // runs.
         if (!menu.isActivityResumed()) {
            cancel();
         } else if (!cancelled) {
            log.info("API batch started. [count:" + pendingRequests.size() + "] " + this);
            showIndicator();
            started = true;
            // A copy: a request answered from the cache leaves the pending list at once.
            for (ProductFetchTask<?> request : new ArrayList<ProductFetchTask<?>>(pendingRequests)) {
               request.startNow();
            }
            // Checking here means a batch started with no requests finishes at once.
            checkFinished();
         }
      }
   }
   
   /**
    * Cancel the batch.
    */
   public void cancel() {
      synchronized (this) {
         // Cancel after finish does nothing, and repeated cancels are ignored. Once cancelled, the
         // batch ignores every later add, remove or retry.
         if (!cancelled && !finished) {
            log.info("API batch is shutting down. [hasStarted: " + started + "]");
            cancelled = true;
            for (ProductFetchTask<?> request : pendingRequests) {
               request.stop();
            }
            for (ProductFetchTask<?> request : retryRequests) {
               request.stop();
            }
            pendingRequests.clear();
            retryRequests.clear();
            hideIndicator();
         }
      }
   }
   
   protected BatchHandle getBatchHandle() {
      return batchHandle;
   }
   
   public String toString() {
      return new StringBuilder().append('@').append(Integer.toHexString(hashCode())).toString();
   }
}
