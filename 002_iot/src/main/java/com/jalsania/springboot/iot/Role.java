/*
 * Roles are appended to the client name, and each one adds subscribed topics.
 */
package com.jalsania.springboot.iot;

public enum Role {
    PROVIDER,
    CONSUMER;
}
