// Stand-in for Forge 47 (see README): the physical side a class or a piece of work belongs to.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
