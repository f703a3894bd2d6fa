/*
 * Abstract game activity base that adds nothing to the Cocos2d-x activity.
 */
package com.melverio.game;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class GameBaseActivity extends Cocos2dxActivity {
}
