// Stand-in for DHroid's net.duohuo.dhroid.Dhroid: keeps the Application given at start, which Ioc
// hands to bound classes that take a Context.
package net.duohuo.dhroid;

import android.app.Application;

public class Dhroid {
    public static Application app;

    public static void init(Application application) {
        app = application;
    }
}
