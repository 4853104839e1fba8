// Stand-in of Mojang's InputConstants: the GLFW key codes used here.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_C = 67;
    public static final int KEY_Z = 90;
    public static final int KEY_LALT = 342;
    public static final int KEY_RALT = 346;

    private InputConstants() {
    }
}
