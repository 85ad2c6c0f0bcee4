// Stand-in for the game's cocos2d-x activity, which runs the Lua game on the engine; the engine is not rebuilt here.
package org.cocos2dx.lua;

import android.app.Activity;

public class AppActivity extends Activity {
}
