/*
 * Holds one page of a folder listing as a plain value: the items, an optional message to show the
 * user, and whether a further page may follow.
 */
package print.io.photosource.defaultgenericimpl;

import java.util.ArrayList;
import java.util.List;

import print.io.photosource.defaultgenericimpl.items.Item;

/**
 * Plain holder of one page of a listing.
 */
public class DefaultLoadMediaResult implements DefaultPhotoSourceNavigator.LoadMediaResult {

    private List<Item> items = new ArrayList<Item>();
    private String message;
    private boolean hasMoreMedia;

    public DefaultLoadMediaResult() {
    }

    public DefaultLoadMediaResult(List<? extends Item> items) {
        setItems(items);
    }

    public void setItems(List<? extends Item> items) {
        // Null becomes an empty list and any other list is copied, so getItems never returns null
        // and later changes to the caller's list do not reach this page.
        this.items = items == null ? new ArrayList<Item>() : new ArrayList<Item>(items);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHasMoreMedia(boolean hasMoreMedia) {
        this.hasMoreMedia = hasMoreMedia;
    }

    @Override
    public List<Item> getItems() {
        return items;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean hasMoreMedia() {
        return hasMoreMedia;
    }
}
