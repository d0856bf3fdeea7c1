/*
 * Declares the app's custom permission name as a string constant.
 */
package entertainment.banana.drinkmeup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="entertainment.banana.drinkmeup.permission.C2D_MESSAGE";
    }
}
