/*
 * Sends revoke or delete notices for a chat message through MessageUtils, using the sender id,
 * receiver id and msgIdAlt. Any exception is logged and turned into a false return.
 */
package com.syvevel.im.utils;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.bean.ChatMessage;

/**
 * 类描述：撤回消息Utils
 */
public class RevocationMessageUtils {
    private static final String logTag = RevocationMessageUtils.class.getSimpleName();

    /**
     * 撤回消息
     */
    public static boolean revokeMessage(ChatMessage chatMsg) {
        try {
            // Type 1 sends sendMessageType0e and type 2 sends sendMessageType10. Any other type
            // sends nothing but still returns true.
            if (chatMsg.getType() == 1) {
                MessageUtils.sendMessageType0e(chatMsg.getFrouserid(), chatMsg.getTouserid(), chatMsg.getMsgIdAlt());
            }
            if (chatMsg.getType() == 2) {
                MessageUtils.sendMessageType10(chatMsg.getFrouserid(), chatMsg.getTouserid(), chatMsg.getMsgIdAlt());
            }
        } catch (Exception e) {
            Logger.error(logTag, e.toString());
            return false;
        }
        return true;
    }

    /**
     * 撤回消息
     */
    public static boolean deleteMessage(ChatMessage chatMsg) {
        try {
            // Unlike revokeMessage, this sends sendMessageType10 whatever the message type is.
            MessageUtils.sendMessageType10(chatMsg.getFrouserid(), chatMsg.getTouserid(), chatMsg.getMsgIdAlt());
        } catch (Exception e) {
            Logger.error(logTag, e.toString());
            return false;
        }
        return true;
    }
}
