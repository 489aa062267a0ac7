package com.syvevel.standin;

import java.util.Map;

/**
 * Stand-in backend: a group of actions (one class per group of the app's jobs). A group puts its
 * actions under their names; Actions.GROUPS lists the groups.
 */
public interface ActionGroup {
    void register(Map<String, Action> actions);
}
