/* Stand-in for the Flutter engine (not served by any registry here): only the members the project calls. */
package io.flutter.embedding.engine;

import java.util.Arrays;

public class FlutterShellArgs {
    private final String[] args;

    public FlutterShellArgs(String[] args) {
        this.args = args;
    }

    public String[] toArray() {
        return Arrays.copyOf(args, args.length);
    }
}
