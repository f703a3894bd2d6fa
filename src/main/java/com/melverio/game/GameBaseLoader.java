/*
 * Activity subclass with no members of its own.
 */
package com.melverio.game;

import android.app.Activity;

public class GameBaseLoader extends Activity {
}
