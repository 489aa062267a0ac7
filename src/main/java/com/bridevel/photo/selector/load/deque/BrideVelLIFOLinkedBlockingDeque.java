/*
 * A LinkedBlockingDeque whose offer and remove both work on the head, so offered elements are
 * removed newest first; add and put still append at the tail.
 */
package com.bridevel.photo.selector.load.deque;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 后进先出LinkedBlockingDeque
 *
 */
public class BrideVelLIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

    private static final long serialVersionUID = -4114786347960826192L;

    @Override
    public boolean offer(T e) {
        return super.offerFirst(e);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
