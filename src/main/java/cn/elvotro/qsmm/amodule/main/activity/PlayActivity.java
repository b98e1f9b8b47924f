/*
 * An empty activity that adds nothing to Activity itself.
 */
package cn.elvotro.qsmm.amodule.main.activity;

import android.app.Activity;

public class PlayActivity extends Activity {

}
