// Stand-in for the Axmol engine's loader: loads the game's native library (stubs/native/game.c).
package dev.axmol.lib;

public class SharedLoader {
    public static void load() {
        System.loadLibrary("game");
    }
}
