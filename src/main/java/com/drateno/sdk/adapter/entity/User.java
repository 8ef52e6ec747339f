package com.drateno.sdk.adapter.entity;

/**
 * The channel's signed-in player; null where the channel has no sign-in.
 */
public class User {
}
