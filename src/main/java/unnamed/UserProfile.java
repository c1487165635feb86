/*
 * Holds the login name, password and user id of a profile as strings, each starting empty; the
 * setters store what they are given, null included, with no check.
 */
package unnamed;

/** The account a profile logs in with. */
public class UserProfile {
    private String loginName = "";
    private String password = "";
    private String userId = "";

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
