/*
 * Holds one party's details as seen by one user, with status encoding that user's relation to the
 * party. The full constructor decodes status into the vip, accepted and turnedOff flags.
 * setAccepted re-encodes vip and accepted into a new status string and returns it without storing
 * it. The time getters format the stored millisecond timestamp.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Party {
    String city;
    String address;
    String description;
    String partyId;
    String name;
    long time;
    String status;
    String userId;
    boolean vip;
    boolean accepted;
    boolean turnedOff;

    /**
     * In the short form, status, description, name, userId and all flags stay at their defaults
     * (null or false).
     */
    public Party(String city, String address, String partyId, long time){
        this.city=city;
        this.address = address;
        this.partyId=partyId;
        this.time=time;
    }

    public Party(String city, String address, String description, String partyId, String name, long time, String status, String userId){
        this.city=city;
        this.address = address;
        this.description=description;
        this.partyId=partyId;
        this.name=name;
        this.time=time;
        this.userId=userId;
        this.status = status;

        // Decoding: a leading "V" sets vip, a trailing "A" sets accepted, and an accepted status
        // whose second character is 'O' also sets turnedOff. Example: "VOA" sets all three; "IA"
        // sets only accepted. status must be non-null, and an accepted status needs at least two
        // characters for charAt(1).
        if(status.startsWith("V")){
           vip=true;
        }
        if(status.endsWith("A")){
           accepted = true;
           if(status.charAt(1)=='O'){
               turnedOff=true;
           }
        }

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getCity() {
       // Upper-cases only the first letter, e.g. "berlin" becomes "Berlin"; city must be non-empty
       // or substring(0, 1) throws.
       return city.substring(0, 1).toUpperCase() + city.substring(1);
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setTurnedOff(boolean turnedOff) {
        this.turnedOff = turnedOff;
    }

    public boolean isTurnedOff() {
        return turnedOff;
    }

    /**
     * Clock time only, following the device's 12/24-hour setting, e.g. "6:05 PM" or "18:05".
     */
    public String getTime(Context context){
        Date date = new Date(time);
        Format format;

        if (!DateFormat.is24HourFormat(context)) {
            format = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }  else {
            format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return format.format(date);
    }

    /**
     * Abbreviated month and two-digit day in the default locale, e.g. "Mar 07" for English.
     */
    public String getDate(){
        Date date = new Date(time);
        Format format= new SimpleDateFormat("MMM dd", Locale.getDefault());
        return format.format(date);
    }

    public boolean getAccepted(){
        return accepted;
    }

    /**
     * Rebuilds the status from vip and accepted only: "V" or "I", plus "A" when accepted, so "VOA"
     * with accepted true comes back as "VA". The status field itself is left unchanged.
     */
    public String setAccepted(boolean accepted){
        this.accepted=accepted;
        String status="";
        if(vip){
            status+="V";
        }else{
            status+="I";
        }
        if(accepted){
            status+="A";
        }
        return status;
    }

    public boolean getVip(){
        return vip;
    }

}
