package net.neoforged.api.distmarker;

/** Stand-in for FML's Dist: the side a mod class is loaded on. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
