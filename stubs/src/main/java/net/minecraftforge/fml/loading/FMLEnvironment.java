// Stand-in for Forge 47 (see README): the running side. The host runs client and server in one
// process, as single player does, so it is the client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
