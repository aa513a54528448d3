package melsatro.co.uk.infinivocgm.models.auth;

/**
 * The body of a sign-in request.
 */
public class LoginRequestModel {
    public String email;
    public String password;

    public LoginRequestModel(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
