/*
 * Contract for an operation that can be started and then cancelled.
 */
package com.syvevel.im.share.model;

/**
 * @Explain：发送消息接口
 */
public interface MsgSender {
    void send();

    void cancel();
}
