package com.event;

/** The event that BaseFragmentActivity's EventBus subscribers receive. */
public class MessageEvent {
}
