package unnamed;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing tries the default-locale format first, then the US-locale format, then the fixed UTC
 * pattern. Serializing always uses the US-locale format, so output may differ from the first
 * format tried when reading.
 */
final class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {

    private final DateFormat dateFormat;
    private final DateFormat primaryFormat;
    private final DateFormat utcFormat;

    DateTypeAdapter() {
        this(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US), DateFormat
                .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
    }

    public DateTypeAdapter(int dateStyle, int timeStyle) {
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US), DateFormat
                .getDateTimeInstance(dateStyle, timeStyle));
    }

    DateTypeAdapter(String datePattern) {
        this(new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(datePattern));
    }

    DateTypeAdapter(DateFormat dateFormat, DateFormat primaryFormat) {
        this.dateFormat = dateFormat;
        this.primaryFormat = primaryFormat;
        // The 'Z' is a literal, so the zone is forced to UTC. "2020-01-02T03:04:05Z" is then read
        // as 03:04:05 UTC.
        this.utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private Date parseDate(JsonElement json) {
        // DateFormat instances are not thread-safe. One lock on primaryFormat guards all three
        // formats, here and in serialize.
        synchronized (primaryFormat) {
            try {
                return primaryFormat.parse(json.getAsString());
            } catch (ParseException ignored) {
            }
            try {
                return dateFormat.parse(json.getAsString());
            } catch (ParseException ignored) {
            }
            try {
                return utcFormat.parse(json.getAsString());
            } catch (ParseException e) {
                // Reached only when all three formats fail. The exception carries the raw string.
                throw new DateParseException(json.getAsString(), e);
            }
        }
    }

    public Date deserialize(JsonElement json, Type typeOfT, DeserializationContext context)
            throws JsonParseException {
        if (!(json instanceof JsonPrimitive)) {
            throw new JsonParseException("The date should be a string value");
        }
        Date date = parseDate(json);

        // Only these exact classes are accepted. Any other target type throws
        // IllegalArgumentException.
        if (typeOfT == Date.class) {
            return date;
        } else if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new IllegalArgumentException(this.getClass() + " cannot deserialize to " + typeOfT);
        }
    }

    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        synchronized (primaryFormat) {
            return new JsonPrimitive(dateFormat.format(src));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(DateTypeAdapter.class.getSimpleName());
        sb.append('(').append(primaryFormat.getClass().getSimpleName()).append(')');
        return sb.toString();
    }
}
