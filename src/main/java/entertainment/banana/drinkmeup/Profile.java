/*
 * Holds one user's profile values as a read-only record: the constructor sets every field once,
 * and the class has only getters and no setters or checks.
 */
package entertainment.banana.drinkmeup;

public class Profile {

    private String userId;
    private boolean male;
    private String description;
    private String name;
    private long time;
    private long age;

    /**
     * Stores each argument as given; a null string is kept and later returned unchanged by its
     * getter.
     */
    public Profile(String userId, boolean male, String description, String name, long time, long age) {
        this.userId = userId;
        this.male = male;
        this.description = description;
        this.name = name;
        this.time = time;
        this.age = age;
    }

    public String getUserId() {
        return userId;
    }

    public long getAge() {
        return age;
    }

    public long getTime() {
        return time;
    }

    public boolean isMale() {
        return male;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
