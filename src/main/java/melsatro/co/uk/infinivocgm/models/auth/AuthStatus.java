package melsatro.co.uk.infinivocgm.models.auth;

/**
 * The outcome of a sign-in or session check, with the message to show when it failed.
 */
public class AuthStatus {
    private final boolean successful;
    private final String message;

    public AuthStatus(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
}
