/*
 * Holds one chat message with its sender name, user id, timestamp and text, and decodes a status
 * string into owner, VIP and accepted flags. getTime formats the timestamp to match the device's
 * 12- or 24-hour setting.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Message {
    String name;
    String userId;
    String message;
    boolean owner;
    boolean vip;
    boolean accepted;
    long time;

    /**
     * status must not be null, since equals is called on it. Only the exact string O sets owner,
     * while any value starting with V sets vip. accepted depends only on a trailing A. For
     * example, VA sets vip and accepted, and OA sets only accepted.
     */
    public Message(String name, String userId, long time, String message, String status) {
        this.name = name;
        this.userId = userId;
        this.time = time;
        this.message = message;

        owner = false;
        vip = false;
        accepted = false;

        if(status.equals("O")){
            owner = true;
        }
        else if(status.startsWith("V")) {
            vip = true;
        }
        if(status.endsWith("A")){
            accepted = true;
        }
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * time is epoch milliseconds, shown in the default time zone, so 13:05 appears as 1:05 PM or
     * as 13:05.
     */
    public String getTime(Context context) {
        Date date = new Date(time);
        Format format;

        if (!DateFormat.is24HourFormat(context)) {
            format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        } else {
            format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return format.format(date);
    }

    public String getMessage() {
        return message;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
