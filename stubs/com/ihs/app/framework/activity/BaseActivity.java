// Stand-in for the outside SDK's activity base class.
package com.ihs.app.framework.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities; adds nothing to AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
