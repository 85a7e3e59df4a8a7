// Stand-in for Baidu Frontia's FrontiaApplication (not served by any registry): the base
// Application the app's MainApplication extends; it adds nothing.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
