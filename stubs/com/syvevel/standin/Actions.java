package com.syvevel.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend: the action groups it serves. A part that adds actions adds its group here,
 * one line each.
 */
public final class Actions {
    static final ActionGroup[] GROUPS = {
            new AccountActions(),
            new MessageActions(),
            new ChatActions(),
            new WalletActions(),
            new TaskActions(),
            new TaskStateActions(),
            new CardActions(),
            new YjbActions(),
            new TryantAdsActions(),
            new TryantMainActions(),
            new CoinActions(),
            new FinanceActions(),
            new VersionActions(),
            new CircleActions(),
            new FavouriteActions(),
            new EmotionActions(),
            new ContactsActions(),
            new ChatActions.ToGroups(),
    };

    private Actions() {
    }

    static Map<String, Action> all() {
        Map<String, Action> actions = new HashMap<>();
        for (ActionGroup group : GROUPS) {
            group.register(actions);
        }
        return actions;
    }
}
