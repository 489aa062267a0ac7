package com.syvevel.unread;

import com.syvevel.im.bean.ChatMessage;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A task run on the shared thread pool that yields unread chat messages.
 */
public abstract class UnreadMessageTask2 implements Callable<ArrayList<ChatMessage>> {
}
