// Stand-in for Minecraft's Util: the platform prints what it would open instead of opening it.
package net.minecraft.util;

import java.io.File;

public class Util {

    private static final OS PLATFORM = new OS();

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static class OS {

        public void openUri(String uri) {
            System.out.println("[Platform] would open " + uri);
        }

        public void openFile(File file) {
            System.out.println("[Platform] would open " + file.getAbsolutePath());
        }
    }
}
