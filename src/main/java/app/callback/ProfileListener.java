package app.callback;

import java.util.List;

import app.model.Account;

/**
 * Hears the unfollow finder's tasks: the follower lists, their comparison, each unfollow and the
 * end or an error.
 */
public interface ProfileListener {
    void onFollowersLoaded(List<Account> followings, List<Account> followers);

    void onProfileDetailsLoaded(List<Account> result, List<Account> fans, List<Account> unfollows, List<Account> exchanges);

    void onProfileLoaded(String result);

    void onProfileError(int code);

    void onProfileFinished();
}
