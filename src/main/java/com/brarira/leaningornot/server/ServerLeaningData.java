/*
 * Keeps each server player's lean direction in a weak map, so an entry lasts only while its player
 * object is reachable; getDirection gives NONE both for a cleared player and for one never set.
 */
package com.brarira.leaningornot.server;

import java.util.Map;
import java.util.WeakHashMap;

import com.brarira.leaningornot.LeanDirection;

import net.minecraft.server.level.ServerPlayer;

/**
 * The lean direction of each server player; a player with none is not leaning.
 */
public final class ServerLeaningData {
    private static final Map<ServerPlayer, LeanDirection> DIRECTIONS = new WeakHashMap<>();

    private ServerLeaningData() {
    }

    public static LeanDirection getDirection(ServerPlayer player) {
        return DIRECTIONS.getOrDefault(player, LeanDirection.NONE);
    }

    public static void setDirection(ServerPlayer player, LeanDirection direction) {
        DIRECTIONS.put(player, direction);
    }

    public static void clear(ServerPlayer player) {
        DIRECTIONS.remove(player);
    }
}
