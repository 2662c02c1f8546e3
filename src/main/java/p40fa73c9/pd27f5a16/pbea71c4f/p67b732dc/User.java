package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account on the IPTV provider's server, with the user's stored settings.
 */
public class User implements Parcelable {
    private final String urlAndPort;
    private final String username;
    private final String password;
    private final Bundle settings;

    /**
     * @param urlAndPort the server's URL with its port, such as http://example.com:8080
     * @param settings   the user's stored settings, keyed as in Constants
     */
    public User(String urlAndPort, String username, String password, Bundle settings) {
        this.urlAndPort = urlAndPort;
        this.username = username;
        this.password = password;
        this.settings = settings;
    }

    protected User(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readBundle(User.class.getClassLoader()));
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getURLAndPort() {
        return urlAndPort;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Bundle getSettings() {
        return settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(urlAndPort);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeBundle(settings);
    }
}
