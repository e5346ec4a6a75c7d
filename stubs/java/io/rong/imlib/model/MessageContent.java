/*
 * Stand-in for the cloud IM SDK's message content base.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
