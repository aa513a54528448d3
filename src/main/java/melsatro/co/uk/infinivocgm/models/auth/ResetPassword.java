package melsatro.co.uk.infinivocgm.models.auth;

/**
 * Bodies of the password reset requests.
 */
public class ResetPassword {

    /** Asks for a reset link to be sent to this address. */
    public static class ResetPasswordEmail {
        public String email;

        public ResetPasswordEmail(String email) {
            this.email = email;
        }
    }
}
