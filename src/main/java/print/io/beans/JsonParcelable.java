package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A bean parcelled as its toJson() text; its CREATOR comes from {@link Json#creator}.
 */
public abstract class JsonParcelable implements Parcelable {

    public abstract JSONObject toJson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole bean travels as one string, which the CREATOR parses back, so every field must
        // be in toJson().
        dest.writeString(toJson().toString());
    }
}
