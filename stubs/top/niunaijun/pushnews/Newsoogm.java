// Stand-in for the third-party push SDK's hook, which no registry serves: it does nothing.
package top.niunaijun.pushnews;

import android.app.Activity;

public class Newsoogm {
    public static void supoortsystem(Activity activity) {
    }
}
