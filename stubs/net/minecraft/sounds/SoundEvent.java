// Stand-in for Minecraft's SoundEvent: a sound id (see README).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
