/*
 * Bare activity that hides the window title and sets no content view.
 */
package com.bellerix.q13052203;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class MainTab4Activity extends Activity {
		@Override
		protected void onCreate(Bundle icicle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(icicle);
		}
}
