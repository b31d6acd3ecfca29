/*
 * Reports screen views and events as HTTP POST hits to the Google Analytics collect endpoint.
 * sendScreenView and sendEvent reach a lazily built singleton that holds the client id, package,
 * installer, user agent and screen resolution. The first call builds it on a separate thread,
 * since that reads app files and the package manager. Each tracked hit is sent twice, to a fixed
 * track id and then to the configured one, and sendHit posts each on its own new thread. The
 * client id lives in the private file gaClientId and is replaced by a new random UUID when that
 * file is missing, empty, too long or unreadable.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import print.io.PIO;

public class Analytics
{

    private static Analytics instance;
    private String clientId;
    private String packageName;
    private String installerPackage;
    String userAgent;
    private String screenResolution;

    private Analytics()
    {
        // no instances
    }

    /**
     * Fills the six values, in order, into the template shown below; nothing is escaped, so a
     * model name containing ';' or ')' passes through unchanged.
     */
    private static String buildUserAgent(String productName, String productVersion, String androidOsVersion, String language, String deviceModel, String buildId)
    {
        //GoogleAnalytics/3.0 (Linux; U; Android 4.1; en-au; Nexus S Build/JRN84D)
        return String.format("%s/%s (Linux; U; Android %s; %s; %s Build/%s)", productName, productVersion,
                androidOsVersion, language, deviceModel, buildId);
    }

    /**
     * Once the singleton exists, the hit is queued from the caller's thread without blocking,
     * because sendHit starts its own thread; before that, creation and the hit run together on a
     * thread from ProductTypes.startThread.
     */
    public static void sendScreenView(final Context context, final String screenName)
    {
        // The check is made outside the lock, so two early callers may both take the thread
        // branch; getInstance still creates only one instance.
        if(instance != null)
        {
            getInstance(context).trackScreenView(screenName);
        }
        else
        {
            ProductTypes.startThread(new Runnable() {
                @Override
                public void run()
                {
                    getInstance(context).trackScreenView(screenName);
                }
            });
        }
    }

    public static void sendEvent(final Context context, final AnalyticsEvent event)
    {
        if(instance != null)
        {
            getInstance(context).trackEvent(event);
        }
        else
        {
            ProductTypes.startThread(new Runnable() {
                @Override
                public void run()
                {
                    getInstance(context).trackEvent(event);
                }
            });
        }
    }

    private void trackScreenView(String screenName)
    {
        trackHit("screenview",screenName);
    }

    /**
     * Two separate POSTs per screen view, identical except for tid; sendHit drops the second when
     * the configured track id is empty.
     */
    private void trackHit(String hitType, String screenName)
    {
        sendHit("UA-XXXXXXXX-X", hitType, screenName, null);
        sendHit (PIO.getConfig().getGoogleAnalyticsTrackId(), hitType, screenName, null);
    }

    /**
     * Returns at once, with no retry and no result reported back; an IOException on the hit's
     * thread is only printed.
     */
    private void sendHit (final String trackId, final String hitType, final String screenName, final AnalyticsEvent event)
    {
        if (StringUtils.isEmpty(trackId))
            return;

        // hits are only sent from live or live-testing applications
        if (!PIO.getConfig().isLiveApplication() && !PIO.getConfig().isLiveTestingApplication())
        {
            return;
        }

        final Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                HttpURLConnection httpCon = null;
                try
                {
                    URL url = new URL("http://www.google-analytics.com/collect");
                    httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setRequestProperty("User-Agent", userAgent);
                    // Turning on output makes this connection send the payload as a POST body.
                    httpCon.setDoOutput(true);
                    httpCon.connect();

                    DataOutputStream oStream = new DataOutputStream(httpCon.getOutputStream());
                    // writeBytes keeps only the low byte of each char, which loses nothing here
                    // because Uri.Builder percent-encodes the query into ASCII.
                    oStream.writeBytes(buildHitPayload(trackId, hitType, screenName, event));
                    oStream.flush();
                    oStream.close();

                    // Reading the response code waits for the request to complete before the
                    // response stream is opened.
                    httpCon.getResponseCode();

                    InputStream is = httpCon.getInputStream();
                    String s = StreamUtil.readString(is);
                    if (StringUtils.isNotBlank(s))
                    {
                    }

                    if (is != null)
                        is.close();
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (httpCon != null)
                    {
                        httpCon.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    private void trackEvent(String hitType, AnalyticsEvent event)
    {
        sendHit("UA-XXXXXXXX-X", hitType, null, event);
        sendHit(PIO.getConfig().getGoogleAnalyticsTrackId(), hitType, null, event);
    }

    private void trackEvent(AnalyticsEvent event)
    {
        String hitType = "event";
        trackEvent(hitType,event);
    }

    String buildHitPayload(String trackId, String hitType, String screenName, AnalyticsEvent event)
    {
        Uri.Builder uriBuilder = Uri.parse("").buildUpon();
        uriBuilder.appendQueryParameter("v", "1");
        uriBuilder.appendQueryParameter("tid", trackId);
        uriBuilder.appendQueryParameter("cid", clientId);
        uriBuilder.appendQueryParameter("t", hitType);
        uriBuilder.appendQueryParameter("an", packageName);
        uriBuilder.appendQueryParameter("av", "3.0.18");

        // aid : Application Identifier
        uriBuilder.appendQueryParameter("aid", packageName);
        uriBuilder.appendQueryParameter("aiid", installerPackage); // installer package name

        // Any other hit type, or an event hit with a null event, carries neither screen nor event
        // fields.
        if (hitType.equals("screenview") == true)
        {
            uriBuilder.appendQueryParameter("cd", screenName); // screen name
        }
        else if(hitType.equals("event") == true && event != null)
        {
            uriBuilder.appendQueryParameter("ec", event.getCategory()); // event category
            uriBuilder.appendQueryParameter("ea", event.getAction()); // event action
            uriBuilder.appendQueryParameter("el", event.getLabel()); // event label
            uriBuilder.appendQueryParameter("ev", Long.toString(event.getValue())); // event value
        }

        // The locale is read at every hit, while the user agent keeps the locale from when the
        // singleton was built.
        uriBuilder.appendQueryParameter("ul", Locale.getDefault().toString()); // language
        uriBuilder.appendQueryParameter("sr", screenResolution); //screen resolution

        return uriBuilder.build().toString().substring(1); // return after stripping out first char (a '?')
    }

    /**
     * The whole creation runs under the class lock, so no caller gets the instance before every
     * field is set; the context is used only on the first call.
     */
    private static Analytics getInstance(Context context)
    {
        synchronized(Analytics.class)
        {
            if (instance == null)
            {
                synchronized (Analytics.class)
                {
                    if (instance == null)
                    {
                        instance = new Analytics();
                        instance.packageName = context.getPackageName();
                        instance.installerPackage = context.getPackageManager().getInstallerPackageName(instance.packageName);
                        instance.clientId = loadClientId(context);
                        instance.userAgent = buildUserAgent("GoogleAnalytics", "3.0", Build.VERSION.RELEASE,
                                Locale.getDefault().toString(), Build.MODEL, Build.ID);
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        // Height comes first: a portrait display 1080 pixels wide and 1920 high
                        // gives 1920x1080.
                        instance.screenResolution = String.format("%dx%d", metrics.heightPixels, metrics.widthPixels);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Overwrites the app-private file with the id's bytes in the default charset; false makes
     * createClientId fall back to "0".
     */
    private static boolean saveClientId(Context context, String clientId)
    {
        try
        {
            Logger.verbose("PIOGoogleAnalytics", "Storing clientId.");
            FileOutputStream fos = context.openFileOutput("gaClientId", Context.MODE_PRIVATE);
            fos.write(clientId.getBytes());
            fos.close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            Logger.error("PIOGoogleAnalytics", "Error creating clientId file.");
            return false;
        }
        catch (IOException e)
        {
            Logger.error("PIOGoogleAnalytics", "Error writing to clientId file.");
            return false;
        }
    }

    /**
     * Reads at most 128 bytes, which holds a 36-char UUID. Bytes left after that read mean a
     * corrupt file, and a read of 0 or -1 means an empty one; both, like a read error, delete the
     * file so a new id is made.
     */
    private static String loadClientId(Context context)
    {
        String clientId = null;
        try
        {
            FileInputStream fis = context.openFileInput("gaClientId");
            byte[] buffer = new byte[128];
            int numRead = fis.read(buffer, 0, buffer.length);
            if (fis.available() > 0)
            {
                Logger.error("PIOGoogleAnalytics", "clientId file seems corrupted, deleting it.");
                fis.close();
                context.deleteFile("gaClientId");
            }
            else if (numRead <= 0)
            {
                Logger.error("PIOGoogleAnalytics", "clientId file seems empty, deleting it.");
                fis.close();
                context.deleteFile("gaClientId");
            }
            else
            {
                clientId = new String(buffer, 0, numRead);
                fis.close();
            }

        }
        catch (FileNotFoundException e)
        {
            // File not found, this will force clientId to be regenerated
        }
        catch (IOException e)
        {
            Logger.error("PIOGoogleAnalytics", "Error reading clientId file, deleting it.");
            context.deleteFile("gaClientId");
        }

        // Null here covers a missing file and every case that deleted it.
        if (clientId == null)
        {
            clientId = createClientId(context);
        }

        return clientId;
    }

    /**
     * The id is a lower-cased random UUID. If it can't be saved, "0" is returned so hits still
     * carry a cid, and because no file was written the next process start tries a new UUID.
     */
    private static String createClientId(Context context)
    {
        String rand = UUID.randomUUID().toString();
        rand = StringUtils.toLowerOrNull(rand);
        if (saveClientId(context, rand))
        {
            return rand;
        }
        else
        {
            return "0";
        }
    }

}
