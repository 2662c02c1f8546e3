package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

/**
 * Reads the stored settings of a user.
 */
public class ConfigStore {
    private User user;

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The user's stored value for the key, null when there is none.
     */
    public String retrieveConfigItem(String key) {
        return user.getSettings().getString(key);
    }
}
