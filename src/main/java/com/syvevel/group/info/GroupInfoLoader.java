package com.syvevel.group.info;

import com.syvevel.request.SmallGroupInfoLoader;

/**
 * Loads a group's members from the reply cached under the group's key (see SmallGroupInfoLoader);
 * cancelTask stops a load that is still running.
 */
public class GroupInfoLoader extends SmallGroupInfoLoader {

    public GroupInfoLoader(String spKey) {
        super(spKey);
    }

    public void cancelTask() {
        cancel();
    }
}
