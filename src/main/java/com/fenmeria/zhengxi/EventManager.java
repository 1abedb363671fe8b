package com.fenmeria.zhengxi;

import com.google.common.eventbus.EventBus;

/**
 * The one event bus of the socket client: connection states (SocketState) and received packets
 * (IoBuffer) are posted here and delivered on the posting thread.
 */
public class EventManager {
    private static EventManager instance;
    private final EventBus eventBus = new EventBus("zhengxi");

    private EventManager() {
    }

    public static synchronized EventManager getInstance() {
        if (instance == null)
            instance = new EventManager();
        return instance;
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}
