// Stand-in for Bugly's Beta (hot fix and upgrade: a service that is not rebuilt): holds the
// settings and listeners the app sets; no patch or upgrade ever arrives.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

public class Beta {
    public static boolean enableHotfix = false;
    public static boolean canAutoDownloadPatch = true;
    public static boolean canNotifyUserRestart = false;
    public static boolean canAutoPatch = true;
    public static UpgradeStateListener upgradeStateListener;
    public static BetaPatchListener betaPatchListener;

    public static void installTinker() {
    }
}
