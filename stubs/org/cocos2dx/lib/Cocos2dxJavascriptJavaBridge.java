/* Stand-in for the Cocos2d-x engine: see Cocos2dxActivity. There is no script engine: nothing is evaluated. */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        return 0;
    }
}
