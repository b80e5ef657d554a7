package com.mojang.blaze3d.platform;

/**
 * Stand-in for Blaze3D's GlUtil. There is no OpenGL context here: the renderer is named by the
 * system properties gl.renderer, gl.vendor and gl.version (plain defaults otherwise), and the CPU
 * is "<unknown>", as the game says when it cannot tell.
 */
public class GlUtil {
    public static String getRenderer() {
        return System.getProperty("gl.renderer", "Stand-in Renderer");
    }

    public static String getVendor() {
        return System.getProperty("gl.vendor", "Stand-in");
    }

    public static String getOpenGLVersion() {
        return System.getProperty("gl.version", "4.6 (stand-in)");
    }

    public static String getCpuInfo() {
        return "<unknown>";
    }
}
