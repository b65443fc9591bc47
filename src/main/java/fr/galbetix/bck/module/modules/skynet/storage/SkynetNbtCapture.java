/*
 * Converts the block entity at a world position into JSON. It obtains the entity's NBT by
 * reflectively calling the first save-style public method that yields a CompoundTag, converts that
 * tag with CoreUtils.ItemUtil.nbtToJson, and caps the pretty-printed size. A missing world,
 * position, entity, tag or JSON content gives JsonNull. Registry access for provider-taking
 * methods comes from the server, or else from the client level. When neither exists, the
 * IllegalStateException escapes to the caller, because it is raised before any of the guarded
 * reflective calls.
 */
package fr.galbetix.bck.module.modules.skynet.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.platform.Services;
import fr.galbetix.bck.utils.CoreUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class SkynetNbtCapture {

    /**
     * Pretty printing adds indentation and newlines, and those characters count toward the byte
     * total that limitJson measures.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private SkynetNbtCapture() {
    }

    /**
     * A maxBytes of zero or less disables the size cap.
     */
    public static JsonElement captureBlockEntity(LevelAccessor world, BlockPos pos, int maxBytes) {
        if (world == null || pos == null) {
            return JsonNull.INSTANCE;
        }
        BlockEntity blockEntity = world.getBlockEntity(pos);
        if (blockEntity == null) {
            return JsonNull.INSTANCE;
        }

        CompoundTag tag = captureBlockEntityTag(blockEntity);
        if (tag == null || tag.isEmpty()) {
            return JsonNull.INSTANCE;
        }

        JsonObject json = CoreUtils.ItemUtil.nbtToJson(tag);
        if (json.isEmpty()) {
            return JsonNull.INSTANCE;
        }

        return limitJson(json, maxBytes);
    }

    /**
     * For example, a serialization of 1500 UTF-8 bytes with maxBytes 1000 becomes {truncated:
     * true, bytes: 1500, maxBytes: 1000, snbt: the first 1000 characters of the pretty JSON}.
     * substring counts characters rather than bytes.
     */
    private static JsonElement limitJson(JsonObject json, int maxBytes) {
        if (maxBytes <= 0) {
            return json;
        }
        String serialized = GSON.toJson(json);
        int byteLength = serialized.getBytes(StandardCharsets.UTF_8).length;
        if (byteLength <= maxBytes) {
            return json;
        }

        JsonObject truncated = new JsonObject();
        truncated.addProperty("truncated", true);
        truncated.addProperty("bytes", byteLength);
        truncated.addProperty("maxBytes", maxBytes);
        truncated.addProperty("snbt", serialized.substring(0, Math.min(serialized.length(), maxBytes)));
        return truncated;
    }

    /**
     * Tries the names in the listed order. For each name, it scans every public method with that
     * name, inherited ones included. The first overload that produces a tag ends the search. A
     * throwing overload is skipped silently, and the scan moves on to the next one.
     */
    private static CompoundTag captureBlockEntityTag(BlockEntity blockEntity) {
        // Registry access passed to save methods that take a provider argument.
        RegistryAccess registryAccess = getRegistryAccess();

        String[] methodNames = new String[]{
                "saveWithoutMetadata",
                "saveWithFullMetadata",
                "saveCustomOnly",
                "saveAdditional",
                "saveToItem"
        };

        for (String methodName : methodNames) {
            for (Method method : blockEntity.getClass().getMethods()) {
                if (!method.getName().equals(methodName)) {
                    continue;
                }
                try {
                    int paramCount = method.getParameterCount();
                    // A zero-argument result that is not a CompoundTag does not end the search.
                    if (paramCount == 0) {
                        Object result = method.invoke(blockEntity);
                        if (result instanceof CompoundTag compoundTag) {
                            return compoundTag;
                        }
                        continue;
                    }

                    if (paramCount == 1) {
                        Class<?> paramType = method.getParameterTypes()[0];

                        // This branch returns even if the method left the tag empty.
                        // captureBlockEntity then turns that empty tag into JsonNull instead of
                        // trying other names.
                        if (CompoundTag.class.isAssignableFrom(paramType)) {
                            // method(CompoundTag out), which may fill the given tag and/or return one.
                            CompoundTag tag = new CompoundTag();
                            Object result = method.invoke(blockEntity, tag);
                            if (result instanceof CompoundTag compoundTag) {
                                return compoundTag;
                            }
                            return tag;
                        }

                        // method(provider) returning a CompoundTag
                        Object result = method.invoke(blockEntity, registryAccess);
                        if (result instanceof CompoundTag compoundTag) {
                            return compoundTag;
                        }
                        continue;
                    }

                    // Two-parameter methods qualify only when the tag comes first; the second
                    // argument is the registry access. Methods with three or more parameters are
                    // never called.
                    if (paramCount == 2) {
                        // method(CompoundTag out, provider)
                        Class<?> first = method.getParameterTypes()[0];
                        if (!CompoundTag.class.isAssignableFrom(first)) {
                            continue;
                        }
                        CompoundTag tag = new CompoundTag();
                        Object result = method.invoke(blockEntity, tag, registryAccess);
                        if (result instanceof CompoundTag compoundTag) {
                            return compoundTag;
                        }
                        return tag;
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // This is reached only when no candidate method across all names returned or filled a tag.
        Core.debug("§1Skynet",
            "§eUnable to capture full NBT for block entity class §7" + blockEntity.getClass().getName());
        return null;
    }

    /**
     * Get the RegistryAccess from the server if available, otherwise from the client level.
     */
    private static RegistryAccess getRegistryAccess() {
        // A running server is preferred. The client level is used only when the platform reports
        // no server.
        MinecraftServer server = Services.PLATFORM.getServer();
        if (server != null) {
            return server.registryAccess();
        }

        // Client: get from Minecraft.getInstance().level
        if (Minecraft.getInstance().level != null) {
            return Minecraft.getInstance().level.registryAccess();
        }

        // Fail fast if no registry access is available
        throw new IllegalStateException("Unable to access registry access for block entity NBT capture");
    }
}
