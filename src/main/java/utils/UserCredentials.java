package utils;

/**
 * A user name and password as the user gave them.
 */
public class UserCredentials {
    private final String userName;
    private final String password;

    public UserCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getOriginalUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
