package app.account.config;

/**
 * Holds no members; the private constructor keeps it from being instantiated.
 */
public final class AccountLibHelper {

    private AccountLibHelper() {
    }

}
