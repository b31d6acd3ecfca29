/*
 * Drives ActivityImageUpload under Robolectric with every photo source fed from local data: a
 * MediaStore provider backed by an in-memory SQLite table, file URIs passed by the host, a
 * loopback socket that breaks off downloads, and a PhotoService serving a folder of two albums.
 * Each test opens the photo screen the way the details screen does, with a product id and SKU,
 * then taps grid cells and finally taps Next. It reads the result from the editor intent's PHOTOS
 * bundle. The online-source tests must call logIn before openPhotoScreen and logOut last, on the
 * activity logIn returned. The photos field holds the service that photoService started, so
 * stopPhotoService can stop it after each test.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.facebook.AccessToken;

import photoservice.PhotoService;

import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;
import print.io.photosource.impl.facebook.FacebookPhotoSource;
import print.io.photosource.impl.flickr.FlickrPhotoSource;
import print.io.photosource.impl.phone.PhonePhotoSource;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;
import print.io.photosource.impl.picasa.PicasaPhotoSource;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.piopublic.ProductType;

/**
 * Choosing photos for a product: from the phone's gallery, from the pictures the host passes in,
 * and, logged in from the side menu, from each online source (served by the photo-service
 * replacement); the chosen ones reach the editor in the order they were chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionTest extends ScreenTestBase {

    /**
     * The gallery of the test device: MediaStore's images table in an in-memory database.
     */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Created in onCreate and kept for as long as the provider lives; the provider is
         * registered anew in the test that uses it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null to create gives a memory-only database, so nothing reaches disk and the
            // gallery starts empty.
            db = SQLiteDatabase.create(null);
            // The column names are the MediaStore.Images.Media names that addToGallery fills in;
            // the table name does not depend on the uri.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                    + " mime_type TEXT, date_added INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored, so every query reads the images table; no grouping or having
            // clause is applied.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned uri is the given one with the new row id appended;
            // SQLiteDatabase.insert gives -1 on failure, and that value would be appended as it
            // is.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Tote bags: two photos a bag.
     */
    private static final int PRODUCT_ID = ProductType.TOTE_BAGS.getStagingId();
    /**
     * Sent as PRODUCT_VARIANT_SKU together with PRODUCT_ID when the photo screen is opened.
     */
    private static final String SKU = "TOTE-16X16";
    /**
     * Must match what the screen allows for this SKU; the test compares it with both the
     * photos_chosen_of_max text and the max_photos_chosen toast.
     */
    private static final int MAX_IMAGES = 2;

    /**
     * Set only by photoService; it stays null in tests without online sources, hence the null
     * check before stopping it.
     */
    private PhotoService photos;

    @After
    public void stopPhotoService() {
        if (photos != null) {
            photos.stop();
        }
    }

    @Test
    public void photosChosenFromTwoGalleryAlbumsReachTheEditorInOrder() throws Exception {
        // Registers GalleryProvider under MediaStore's authority, so resolver calls on
        // EXTERNAL_CONTENT_URI reach the in-memory table.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        // The last two arguments are date_added and datetaken: the beach is added first (1) but
        // taken last (30), so an order by date taken puts it ahead of the dog (20).
        String beach = addToGallery("Camera", "beach.jpg", Color.YELLOW, 1, 30);
        String dog = addToGallery("Camera", "dog.jpg", Color.ORANGE, 2, 20);
        String tower = addToGallery("Holidays", "tower.jpg", Color.BLUE, 3, 10);
        // The bridge is never chosen; it gives Holidays the two photos its title reports.
        addToGallery("Holidays", "bridge.jpg", Color.GREEN, 4, 5);
        // With the phone as the only source, the grid opens on the gallery's folders.
        PIO.getConfig().setPhotoSources(Collections.<PhotoSource>singletonList(new PhonePhotoSource()));

        // Opened first, the photo screen learns the country itself before it asks for the variant.
        ActivityImageUpload screen = openPhotoScreen(PRODUCT_ID, SKU);
        // The first look at the gallery asks for the permission to read it.
        waitFor(() -> shadowOf(screen).getLastRequestedPermission() != null);
        // Takes the intent that the permission request started, so it is not mistaken later for
        // the editor's intent.
        shadowOf(screen).getNextStartedActivity();
        // Both steps are needed: the grant makes the permission check pass, and the callback
        // delivered by hand lets the screen go on to load the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        screen.onRequestPermissionsResult(PhonePhotoSource.REQUEST_READ_IMAGES,
                new String[] { Manifest.permission.READ_MEDIA_IMAGES }, new int[] { PackageManager.PERMISSION_GRANTED });

        GridView grid = (GridView) screen.findViewById(R.id.gridview_photosource);
        // One folder for each bucket: Camera and Holidays.
        waitFor(() -> grid.getCount() == 2);
        assertEquals("Camera (2)", title(grid, 0));
        assertEquals("Holidays (2)", title(grid, 1));

        // Opens Holidays; three cells show up, with the tower at position 1 because it was taken
        // at 10, later than the bridge at 5.
        tap(grid, 1);
        waitFor(() -> grid.getCount() == 3);
        assertEquals(tower, ((Photo) grid.getItemAtPosition(1)).getImageUrl());
        // The tower is chosen first; tapping position 0 then goes back up to the folder list.
        tap(grid, 1);
        tap(grid, 0);
        waitFor(() -> grid.getCount() == 2);
        tap(grid, 0);
        // The count alone could match a grid that has not switched yet, so the test also waits for
        // a Photo at position 1.
        waitFor(() -> grid.getCount() == 3 && grid.getItemAtPosition(1) instanceof Photo);
        // Newest first: the beach, then the dog.
        assertEquals(beach, ((Photo) grid.getItemAtPosition(1)).getImageUrl());
        // Position 2 is the dog; its badge reads 2 because the tower chosen in the other album is
        // already number 1.
        tap(grid, 2);
        assertEquals("2", ((TextView) cell(grid, 2).findViewById(R.id.textview_image_index)).getText().toString());
        // A third photo is one more than a tote bag holds.
        TextView count = (TextView) screen.findViewById(R.id.textview_selected_count);
        waitFor(() -> count.getText().toString().equals(context.getString(R.string.photos_chosen_of_max, 2, MAX_IMAGES)));
        // The beach would be a third photo: it is refused with a toast and never added to the
        // selection, as the final check shows.
        tap(grid, 1);
        assertEquals(context.getString(R.string.max_photos_chosen, MAX_IMAGES), ShadowToast.getTextOfLatestToast());

        Intent editor = next(screen);
        assertEquals(ActivityCustomizeProduct.class.getName(), editor.getComponent().getClassName());
        // chosenUrls sorts by selection index, so the tower comes before the dog because of tap
        // order, not grid order.
        assertEquals(Arrays.asList(tower, dog), chosenUrls(editor));
    }

    @Test
    public void hostPicturesShowAsTheirOwnSourceAndCanBeChosen() throws Exception {
        // Host pictures are set before startSdk so that the SDK starts with them.
        String first = uri(picture("host/first.jpg", Color.RED));
        String second = uri(picture("host/second.jpg", Color.CYAN));
        PIO.getConfig().setImageUris(Arrays.asList(first, second));
        startSdk();

        ActivityImageUpload screen = openPhotoScreen(PRODUCT_ID, SKU);
        LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.layout_photosource_tabs);
        // The host's pictures get their own tab, labelled preselected and shown first.
        assertEquals(context.getString(R.string.preselected), ((TextView) tabs.getChildAt(0)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.gridview_photosource);
        waitFor(() -> grid.getCount() == 2);
        // Only the second picture is chosen, so only its uri must reach the editor.
        tap(grid, 1);

        assertEquals(Collections.singletonList(second), chosenUrls(next(screen)));
    }

    @Test
    public void hostPictureCutOffWhileDownloadingIsNotKept() throws Exception {
        // A web server whose answers break off after their first bytes.
        try (ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The server socket listens on a free loopback port; try-with-resources closes it at
            // the end, which makes accept throw and ends this loop through the return.
            new Thread(() -> {
                while (true) {
                    try (Socket socket = cut.accept()) {
                        // Reads the request (up to 4096 bytes) before answering, so the client has
                        // finished sending.
                        socket.getInputStream().read(new byte[4096]);
                        // In chunked encoding the chunk header 400 is hexadecimal and announces
                        // 0x400 bytes, but only four follow before the socket closes. Every
                        // request, retries included, is answered this way.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nJFIF".getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            // The only host picture points at the cutting server.
            PIO.getConfig().setImageUris(Collections.singletonList("http://127.0.0.1:" + cut.getLocalPort() + "/beach.jpg"));
            startSdk();
            ActivityImageUpload screen = openPhotoScreen(PRODUCT_ID, SKU);
            waitFor(() -> grid(screen).getCount() == 1);
            tap(grid(screen), 0);
            // Next starts the download that the cut answers break off.
            next(screen);
            // Neither try is kept as if it were the whole picture.
            assertEquals(0, screen.getExternalFilesDir(Constants.Directories.PHOTOS).list().length);
        }
    }

    @Test
    public void facebookAlbumsAfterLoggingIn() throws Exception {
        FacebookPhotoSource facebook = new FacebookPhotoSource();
        // Calling photoService first also creates the two albums and sets the photos field used
        // below.
        facebook.setGraphUrl(photoService() + "graph");
        Activity menu = logIn(facebook);
        // The Holidays album's cover is refused: the album shows without its thumbnail.
        photos.refuse("Holidays:bridge.jpg");
        // Choosing still has to work while the Holidays cover is refused.
        ActivityImageUpload screen = openPhotoScreen(PRODUCT_ID, SKU);
        assertChosenFromHolidays(screen);
        // Refused when opened again, the album says so instead of showing empty.
        tap(grid(screen), 0);
        // The tap before this goes back up to the album list.
        waitFor(() -> position(grid(screen), "Holidays") >= 0);
        // Once the current access token is refused, the next album request fails.
        photos.refuse(AccessToken.getCurrentAccessToken().getToken());
        tap(grid(screen), position(grid(screen), "Holidays"));
        waitFor(() -> context.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        logOut(menu, facebook);
    }

    @Test
    public void dropboxFoldersAfterLoggingIn() throws Exception {
        DropboxPhotoSource dropbox = new DropboxPhotoSource("key", "secret");
        // Java evaluates arguments left to right, so photoService() has set photos before
        // photos.getUrl() runs.
        dropbox.setUrls(photoService() + "dropbox", photos.getUrl() + "dropbox");
        Activity menu = logIn(dropbox);
        assertChosenFromHolidays(openPhotoScreen(PRODUCT_ID, SKU));
        // A refused token is answered with an error status: the listing failed.
        photos.refuse(dropbox.getSignInPreferences(context).getString("token", null));
        // A new photo screen is opened; its first listing uses the refused token.
        openPhotoScreen(PRODUCT_ID, SKU);
        waitFor(() -> context.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        logOut(menu, dropbox);
    }

    @Test
    public void flickrPhotosetsAfterLoggingIn() throws Exception {
        FlickrPhotoSource flickr = new FlickrPhotoSource("key", "secret");
        flickr.setApiUrl(photoService() + "flickr");
        Activity menu = logIn(flickr);
        ActivityImageUpload screen = openPhotoScreen(PRODUCT_ID, SKU);
        // Three folders: Photostream first, then the two albums.
        waitFor(() -> grid(screen).getCount() == 3);
        assertEquals("Photostream", title(grid(screen), 0));
        assertChosenFromHolidays(screen);
        logOut(menu, flickr);
    }

    @Test
    public void picasaTokenRefusedLeadsBackToSignIn() throws Exception {
        PicasaPhotoSource picasa = new PicasaPhotoSource();
        picasa.setFeedUrl(photoService() + "picasa");
        Activity menu = logIn(picasa);
        // The token is refused before the screen opens, so the first request already fails.
        photos.refuse(PicasaPhotoSource.getAccessToken(context));
        ActivityImageUpload screen = openPhotoScreen(PRODUCT_ID, SKU);
        waitFor(() -> context.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the source no longer counts as authorized.
        assertFalse(picasa.isAuthorized(context));
        // Opening the source again signs in anew.
        ((LinearLayout) screen.findViewById(R.id.layout_photosource_tabs)).getChildAt(0).performClick();
        // The sign-in that the tap on the only source tab started must lead to a working album
        // list.
        assertChosenFromHolidays(screen);
        logOut(menu, picasa);
    }

    @Test
    public void photobucketTokenRefusedLeadsBackToSignIn() throws Exception {
        PhotobucketPhotoSource photobucket = new PhotobucketPhotoSource();
        photobucket.setApiBaseUrl(photoService() + "photobucket");
        Activity menu = logIn(photobucket);
        // The user id is read before the refusal, so it can be compared after the screen has
        // signed in again.
        String user = PhotobucketPhotoSource.getUserId(context);
        photos.refuse(user);
        // Refused even after refreshing the token: the user is asked to sign in again.
        assertChosenFromHolidays(openPhotoScreen(PRODUCT_ID, SKU));
        // A different user id shows that a new sign-in took place.
        assertNotEquals(user, PhotobucketPhotoSource.getUserId(context));
        logOut(menu, photobucket);
    }

    /**
     * Starts the photo-service replacement on a folder of two albums and returns its URL.
     */
    private String photoService() throws IOException {
        // Two album folders: Camera holds the dog; Holidays holds the bridge and the tower.
        picture("service/Camera/dog.jpg", Color.ORANGE);
        picture("service/Holidays/bridge.jpg", Color.GREEN);
        picture("service/Holidays/tower.jpg", Color.BLUE);
        // start(0) takes a free port; keeping the service in the field lets stopPhotoService stop
        // it.
        photos = new PhotoService(new File(context.getFilesDir(), "service")).start(0);
        return photos.getUrl();
    }

    /**
     * Starts the SDK with the source and logs in from the first screen's side menu.
     */
    private Activity logIn(PhotoSource source) throws Exception {
        // Host pictures are cleared so that the given source is the only one configured.
        PIO.getConfig().setImageUris(null);
        PIO.getConfig().setPhotoSources(Collections.singletonList(source));
        // The activity of the SDK's first screen; its side menu holds login and logout.
        Activity menu = startSdk().get();
        clickText(menu, context.getString(R.string.login));
        // Login finishes asynchronously through the service, so the test waits until the source
        // reports it is authorized.
        waitFor(() -> source.isAuthorized(context));
        return menu;
    }

    private void logOut(Activity menu, PhotoSource source) {
        // Runs pending main-thread work so the menu is settled before logout is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(menu, context.getString(R.string.logout));
        assertFalse(source.isAuthorized(context));
    }

    /**
     * Opens the Holidays album, chooses the tower and then the bridge, and checks that both, as
     * the service serves them, reach the editor in that order.
     */
    private void assertChosenFromHolidays(ActivityImageUpload screen) throws Exception {
        GridView grid = grid(screen);
        // The album list loads asynchronously; waiting for the title avoids tapping a missing
        // folder.
        waitFor(() -> position(grid, "Holidays") >= 0);
        tap(grid, position(grid, "Holidays"));
        // The count and the Photo type at 2 together show that the album's contents replaced the
        // folder list.
        waitFor(() -> grid.getCount() == 3 && grid.getItemAtPosition(2) instanceof Photo);
        // Position 2 is the tower and position 1 the bridge, so tower gets index 1 and bridge
        // index 2.
        tap(grid, 2);
        tap(grid, 1);
        // Quoting keeps the dots and colons of the URL from acting as regex syntax.
        String url = Pattern.quote(photos.getUrl());
        String chosen = String.join(" ", chosenUrls(next(screen)));
        // Each URL must be the service URL, then any path without spaces, then the file; both are
        // joined by a single space in index order.
        assertTrue(chosen, chosen.matches(url + "\\S*/Holidays/tower.jpg " + url + "\\S*/Holidays/bridge.jpg"));
        // Leaves the main looper idle, so the caller's next step starts from a quiet UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The name the grid shows under a folder (an album's with its photo count).
     */
    private static String title(GridView grid, int position) {
        // Builds a fresh cell from the adapter rather than reading an on-screen child, so it works
        // for positions that are not laid out.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.textview_dropbox_folder_name)).getText().toString();
    }

    private static int position(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Only Folder items count, and startsWith lets "Holidays" match a title such as
            // "Holidays (2)".
            if (grid.getItemAtPosition(i) instanceof Folder && title(grid, i).startsWith(title)) {
                return i;
            }
        }
        // -1 when absent; callers wait for a non-negative result before tapping.
        return -1;
    }

    private static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.gridview_photosource);
    }

    /**
     * The photo screen as the product details' "Create it" opens it.
     */
    private ActivityImageUpload openPhotoScreen(int productId, String sku) {
        // The host activity starts the screen; its shadow records the intent instead of launching
        // it.
        PIOActivity.startEditorActivity(host, new Intent().putExtra("PRODUCT_ID", productId).putExtra("PRODUCT_VARIANT_SKU", sku));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityImageUpload.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the screen is built from the intent;
        // setup runs create, start and resume, and visible attaches the window so that clicks and
        // layout work.
        return Robolectric.buildActivity(ActivityImageUpload.class, intent).setup().visible().get();
    }

    /**
     * Taps Next and returns the editor's intent once the chosen photos are downloaded.
     */
    private Intent next(ActivityImageUpload screen) throws Exception {
        screen.findViewById(R.id.button_next).performClick();
        // Next only starts the work; the editor's intent is waited for separately.
        return waitForNext(screen);
    }

    private static List<String> chosenUrls(Intent editor) {
        Bundle photos = editor.getBundleExtra("PHOTOS");
        // Without GenericPhoto's class loader the bundle cannot unparcel the photos.
        photos.setClassLoader(GenericPhoto.class.getClassLoader());
        List<GenericPhoto> chosen = new ArrayList<GenericPhoto>();
        // Each key must equal its photo's image URL; Bundle keys come in no set order, hence the
        // sort below.
        for (String key : photos.keySet()) {
            GenericPhoto photo = photos.getParcelable(key);
            assertEquals(key, photo.getImageUrl());
            chosen.add(photo);
        }
        Collections.sort(chosen, new Comparator<GenericPhoto>() {
            @Override
            public int compare(GenericPhoto lhs, GenericPhoto rhs) {
                // Selection indexes are small, so subtraction cannot overflow.
                return lhs.getIndexOfPhoto() - rhs.getIndexOfPhoto();
            }
        });
        List<String> urls = new ArrayList<String>();
        for (GenericPhoto photo : chosen) {
            urls.add(photo.getImageUrl());
        }
        return urls;
    }

    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void tap(GridView grid, int position) {
        // The detached cell stands in for the clicked view, with the position doubling as the id;
        // idling then runs any work the click posted.
        grid.performItemClick(cell(grid, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String addToGallery(String album, String name, Color color, long added, long taken) throws IOException {
        // The file path is returned and stored as _data; the test later compares it with the grid
        // Photo's image URL.
        String path = picture("DCIM/" + album + "/" + name, color);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // The bucket id comes from the album name's hashCode, so photos of one album share a
        // bucket.
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(album.hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, added);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }
}
