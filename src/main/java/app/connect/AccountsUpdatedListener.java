package app.connect;

import java.util.List;

/**
 * Callback that receives a list of account strings and whether they were added.
 */
public interface AccountsUpdatedListener {

    void onAccountsUpdated(List<String> accountList, boolean add);

}
