// Stand-in for Forge 47 (see README): posted on the mod event bus when the registries take their entries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
