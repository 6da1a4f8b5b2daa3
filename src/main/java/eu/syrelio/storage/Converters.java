package eu.syrelio.storage;

import androidx.room.TypeConverter;

import org.threeten.bp.LocalDateTime;

import java.util.Date;

/**
 * Dates are stored as epoch milliseconds, date-times as ISO-8601 text (e.g. "2024-05-17T14:30"),
 * whose string order is their time order.
 */
public class Converters {
    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    @TypeConverter
    public static String fromDateTime(LocalDateTime dateTime) {
        return dateTime == null ? null : dateTime.toString();
    }

    @TypeConverter
    public static LocalDateTime toDateTime(String text) {
        return text == null ? null : LocalDateTime.parse(text);
    }
}
