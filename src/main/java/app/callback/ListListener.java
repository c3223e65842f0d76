package app.callback;

import java.util.List;

import app.model.UserCard;

/**
 * Hears ActionController about its list of targets.
 */
public interface ListListener {
    void onListLoaded(List<UserCard> items);

    void onListResult(boolean canFollow, String ipk, String imgUrl);

    void onListUpdated(boolean canFollow, String ipk, String imgUrl);

    void onListItemAdded(String ipk, int count);

    void onListItemChanged(String mediaId, int count);

    void onListCleared();

    void onListRefreshed();

    void onSearchChanged(String text);
}
