package net.neoforged.fml.config;

/** Stand-in for FML's ModConfig: the kind of config file that a mod registers. */
public class ModConfig {
    public enum Type {
        /**
         * Only CLIENT, unlike FML, which also has COMMON and SERVER.
         */
        CLIENT
    }
}
