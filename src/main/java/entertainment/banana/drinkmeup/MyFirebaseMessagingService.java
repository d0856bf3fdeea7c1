/*
 * Turns incoming push data messages into system notifications. onMessageReceived routes on the
 * "title" data entry. An invitation goes straight to invitation, whose notification opens the
 * events list. A chat message first goes through getState, which decides whether to notify and
 * with which invitation state. message then builds a notification that opens the chat for that
 * party. Both builders post to the one channel that setupChannels creates on Android O and later.
 * Both assign the shared notificationManager field before setupChannels reads it.
 */
package entertainment.banana.drinkmeup;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Channel ID used by every notification here; setupChannels registers it and both builders
     * target it, so the two uses must stay identical.
     */
    private static final String ADMIN_CHANNEL_ID ="drinkmeupchannel";
    /**
     * Assigned at the start of message and invitation, before setupChannels runs, because
     * setupChannels only creates the channel when this is non-null.
     */
    NotificationManager notificationManager;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // An exact "New invitation" title goes to invitation and any title starting with "New
        // Message" goes to getState; any other title posts nothing.
        if (remoteMessage.getData().get("title").equals("New invitation")) {
            invitation(remoteMessage);
        } else if (remoteMessage.getData().get("title").startsWith("New Message")) {
            getState(remoteMessage);
        }
    }

    /**
     * Chooses the state passed to message: "out" when nobody is signed in, no notification at all
     * for the user's own message, otherwise the stored invitation value for this party.
     */
    public void getState(final RemoteMessage remoteMessage) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user == null) {//user logged out
            // "out" neither ends with "A" nor equals "O", so message shows only the basic party
            // summary with the host name.
            message(remoteMessage, "out");
        } else if (user.getUid().equals(remoteMessage.getData().get("userId"))) {//sender of the message is current user
            //own message, no notification
        } else {
            // One-shot read of users/<uid>/invitations/<partyId>; the notification is posted later
            // from the callback, after getState has already returned.
            FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).child("invitations").child(remoteMessage.getData().get("partyId")).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {/* user is not invited, so treated as the host (state "O") */
                        message(remoteMessage, "O");
                    } else {
                        // The stored value is cast to String, so the invitation entry must hold a
                        // string state; message compares its last character with "A".
                        message(remoteMessage, (String) dataSnapshot.getValue());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Builds and posts the chat notification; state chooses the party summary put into the intent
     * extras and is forwarded as the "state" extra for ChatActivity.
     */
    public void message(RemoteMessage remoteMessage, String state){
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }
        // A random ID per notification, so successive messages show as separate notifications
        // instead of replacing one another.
        int notificationID = new Random().nextInt();

        Intent notificationIntent = new Intent(this, ChatActivity.class);
        notificationIntent.putExtra("partyid", remoteMessage.getData().get("partyId"));
        // Default summary: city, localized time and the host from the "sender" field; "time" must
        // be a numeric millisecond string or Long.parseLong throws.
        String partyInfo = "In " + remoteMessage.getData().get("city") + " " + getString(R.string.at) + " " + getTime(Long.parseLong(remoteMessage.getData().get("time")))+ "  Host: " + remoteMessage.getData().get("sender");
        // A state ending in "A" adds the address on a new line; the state "O" replaces the whole
        // summary with city, address, time and the "accepted" field. Example: state "IA" gives the
        // default line, then a newline and the address.
        if(state.endsWith("A")){
            partyInfo +=  "\n" + remoteMessage.getData().get("address");
        }else if(state.equals("O")){
            partyInfo= "In " + remoteMessage.getData().get("city")+  " " +remoteMessage.getData().get("address") + " " + getString(R.string.at) + " " + getTime(Long.parseLong(remoteMessage.getData().get("time")))+ "\n" +  remoteMessage.getData().get("accepted");
        }
        notificationIntent.putExtra("partyinfo", partyInfo);

        notificationIntent.putExtra("state",state);
        // CLEAR_TOP closes any activities above an existing ChatActivity in the task, so the tap
        // lands on that chat screen.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification ID as request code keeps each notification's extras; FLAG_ONE_SHOT
        // means the intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,ADMIN_CHANNEL_ID)
                .setSmallIcon(R.mipmap.drink_me_up_logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.drink_me_up_logo_round))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // setAutoCancel removes the notification once it is tapped.
        notificationManager.notify(notificationID, notificationBuilder.build());

    }

    /**
     * Formats a millisecond timestamp as clock time only, following the device's 12/24-hour
     * setting. Example: 18:05 becomes "6:05 PM" in 12-hour mode (AM/PM marker from the default
     * locale) or "18:05" in 24-hour mode.
     */
    String getTime(long time){
        Date date = new Date(time);
        Format format;

        if (!DateFormat.is24HourFormat(getApplicationContext())) {
            format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }  else {
            format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return format.format(date);
    }

    /**
     * Posts an invitation notification; unlike message, its intent carries no extras, and a tap
     * opens EventsListActivity.
     */
    public void invitation(RemoteMessage remoteMessage){
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }
        int notificationID = new Random().nextInt();

        Intent notificationIntent = new Intent(this, EventsListActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,ADMIN_CHANNEL_ID)
                .setSmallIcon(R.mipmap.drink_me_up_logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.drink_me_up_logo_round))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    /**
     * Creates the channel with default importance, red light and vibration. It is called before
     * every notification, which Android allows: creating a channel whose ID already exists does
     * not add a second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void setupChannels(){
        CharSequence adminChannelName = "Drink Me Up Channel";
        NotificationChannel adminChannel;
        adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        // If getSystemService returned null, channel creation is simply skipped.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
