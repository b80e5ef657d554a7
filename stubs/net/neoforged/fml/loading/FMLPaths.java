package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for FML's paths: the game directory, the working directory until the host sets it. */
public enum FMLPaths {
    /**
     * Only GAMEDIR, unlike FML, which also has CONFIGDIR.
     */
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    public Path get() {
        return path;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        GAMEDIR.path = rootPath.toAbsolutePath().normalize();
    }
}
