package com.torriza.message.base;

import android.app.Activity;

/**
 * Common base of the chat screens.
 */
public class BaseActivity extends Activity {
}
