package com.cytaria.callshow.omnipotent.model;

/**
 * An EventBus message: "setCallPhone", "pickUp" or "hangUp".
 */
public class MessageWrap {
    public final String message;

    private MessageWrap(String message) {
        this.message = message;
    }

    /**
     * Returns a new wrapper on every call; nothing is shared or cached.
     */
    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }
}
