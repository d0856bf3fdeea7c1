/*
 * Holds the key names used to build Firebase Realtime Database paths, so writers and readers share
 * one spelling. CreateProfileActivity, for example, joins PARTYGOERS, NAME and others into
 * partygoers/country/state/city/uid/name.
 */
package entertainment.banana.drinkmeup;

public class Database {

    public static final String USERS = "users";
    public static final String PARTYGOERS = "partygoers";
    public static final String LOOKING = "looking";
    public static final String PARTY = "party";
    public static final String PARTIES = "parties";
    public static final String COUNTRY = "country";
    public static final String USER_ID = "uid";
    public static final String CITY = "city";
    /**
     * The constant's name and the stored key differ: the key written is "key".
     */
    public static final String CLOUD_MESSAGING_TOKEN = "key";
    public static final String DESCRIPTION = "description";
    public static final String MALE = "male";
    public static final String GUYS = "guys";
    public static final String GIRLS = "girls";
    public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String AGE = "age";
    public static final String STATE = "state";
    public static final String ADDRESS = "address";
    public static final String MESSAGES = "messages";
    public static final String MESSAGE = "message";
    public static final String INVITATIONS = "invitations";
    public static final String ACCEPTED_INVITATIONS = "accepted";
    public static final String INVITED = "innvited";
    public static final String VIPS = "vips";
    public static final String COMPLAINTS = "complaints";

    /**
     * All members are static constants, so an instance carries no state.
     */
    public Database(){

    }
}
