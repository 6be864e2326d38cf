/*
 * An activity whose creation only hides the window title bar and sets no content view.
 */
package com.privavo.cloud.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class ExampleActivity extends Activity {
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
	 }
}
