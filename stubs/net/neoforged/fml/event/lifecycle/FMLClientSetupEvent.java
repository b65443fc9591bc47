// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus when the client sets up (see README).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
