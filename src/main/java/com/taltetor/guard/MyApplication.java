/*
 * Application subclass with no added behavior; the test checks the running application is this
 * type.
 */
package com.taltetor.guard;

import android.app.Application;

public class MyApplication extends Application {
}
