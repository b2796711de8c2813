/*
 * Names an app and keeps it in the shared AppRegistry map from construction until shutdown, so
 * forName can find it by name. A second app with the same name replaces the first in the map, and
 * forName throws IllegalStateException for any name not present.
 */
package apps;

import registry.AppRegistry;

public final class App {
    public final String name;

    public App(String name) {
        this.name = name;
        AppRegistry.instances.put(name, this);
    }

    public static App forName(String name) {
        App app = AppRegistry.instances.get(name);
        if (app == null) {
            throw new IllegalStateException("No app named " + name);
        }
        return app;
    }

    public void shutdown() {
        AppRegistry.instances.remove(name);
    }
}
