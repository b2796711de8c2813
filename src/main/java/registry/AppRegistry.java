/*
 * Static name-to-App map that App adds to on construction and removes from on shutdown.
 */
package registry;

import apps.App;

import java.util.HashMap;

public final class AppRegistry {
    public static final HashMap<String, App> instances = new HashMap<>();

    private AppRegistry() {
    }
}
