/*
 * Gathers, as string constants, the name of the message table and the column names that SQL in the
 * DAO layer builds on, so each spelling lives in one place. A constant names a column by the
 * string it holds, not by its Java name. Several pairs hold the same string and so name one
 * column. SQLite compares column names without regard to case, so mixed-case and upper-case
 * strings still match however the table was declared.
 */
package com.syvevel.im.dao.im;

public class MessageColumns {
    /**
     * The only table name in the class; every other constant is a column name.
     */
    public static final String tableName = "message";
    /**
     * userIdAlt holds this same string, so changing this string without changing that one would
     * split one column into two names.
     */
    public static final String userId = "user_id";
    /**
     * froUser and frouserid are two different columns; they differ by the id suffix, not just by
     * case.
     */
    public static final String froUser = "froUser";
    public static final String toUser = "toUser";
    public static final String type = "type";
    /**
     * Lower-case frouserid, while froUser keeps its capital; either spelling matches in queries,
     * since SQLite ignores case in column names.
     */
    public static final String froUserId = "frouserid";
    public static final String toUserId = "touserid";
    public static final String msgId = "msg_id";
    public static final String msgType = "msg_type";
    public static final String isComing = "is_coming";
    public static final String readed = "readed";
    public static final String image = "image";
    public static final String realImage = "real_image";
    public static final String isSend = "isSend";
    public static final String isVideo = "isVideo";
    public static final String yjbDate = "yjbdate";
    public static final String isPicOrVideoSend = "isPicOrVideosend";
    public static final String isPicOrVideoComing = "isPicOrVideocoming";
    public static final String nickname = "nickname";
    public static final String icon = "icon";
    public static final String msglistId = "msglist_id";
    public static final String other = "other";
    public static final String nick = "nick";
    public static final String headImg = "headImg";
    /**
     * Same string as userId, so both constants refer to one column.
     */
    public static final String userIdAlt = "user_id";
    public static final String userName = "user_name";
    public static final String friendMsgCount = "friend_msg_count";
    public static final String friendRemark = "friend_remark";
    public static final String msglistRemark = "msglist_remark";
    public static final String groupTitle = "group_title";
    public static final String groupId = "group_id";
    public static final String isReceivedRedPkg = "is_received_red_pkg";
    public static final String isSendRedPkg = "is_send_red_pkg";
    public static final String markFriend = "mark_friend";
    public static final String groupHead = "group_head";
    /**
     * Same string as userName, so either constant reaches the same column.
     */
    public static final String userNameAlt = "user_name";
    public static final String sendShareMsg = "send_share_msg";
    public static final String comeShareMsg = "come_share_msg";
    /**
     * The stored name is share_tilte, spelled unlike the constant; raw SQL or a schema search must
     * use this exact string.
     */
    public static final String shareTitle = "share_tilte";
    public static final String shareContent = "share_content";
    public static final String shareImg = "share_img";
    public static final String blogUrl = "blog_url";
    public static final String sendCardMsg = "send_card_msg";
    public static final String comeCardMsg = "come_card_msg";
    public static final String isPicCaptchaComing = "isPicCaptchaComing";
    public static final String isReffCodeComing = "isReffCodeComing";
    /**
     * The string reads isSendStaus; queries must use it as written, not the constant's spelling.
     */
    public static final String isSendStatus = "isSendStaus";
    /**
     * Same string as isReffCodeComing, so the two constants name one column.
     */
    public static final String isReffCodeComingAlt = "isReffCodeComing";
    public static final String shareId = "share_id";
    public static final String revocationMsg = "revocation_msg";
    /**
     * The upper-case strings from here to IS_VOICE_MSG_COME match the same names written in any
     * case, since SQLite identifiers ignore case.
     */
    public static final String isCard = "IS_CARD";
    public static final String isPicMsgSend = "IS_PIC_MSG_SEND";
    public static final String isPicMsgCome = "IS_PIC_MSG_COME";
    public static final String isVideoMsgSend = "IS_VIDEO_MSG_SEND";
    public static final String isVideoMsgCome = "IS_VIDEO_MSG_COME";
    public static final String isVoiceMsgSend = "IS_VOICE_MSG_SEND";
    public static final String isVoiceMsgCome = "IS_VOICE_MSG_COME";
    public static final String fileSize = "file_size";
    public static final String voiceRead = "voice_read";
    public static final String getReadPkg = "get_read_pkg";
    /**
     * The string has an extra c before Come; use the constant rather than retyping the name.
     */
    public static final String isGetRedPkgTipsCome = "isGetRedPkgTipscCome";
    public static final String groupNickName = "group_nick_name";
    public static final String groupBuildComeTip = "group_build_come_tip";
    public static final String groupBuildSendTip = "group_build_send_tip";
    public static final String adRedPkg = "ad_red_pkg";
    public static final String picEmotionCome = "pic_emotion_come";
    public static final String picEmotionSend = "pic_emotion_send";
    public static final String emotionClassHomeUrl = "emotion_class_home_url";
    public static final String emotionClassHomeId = "emotion_class_home_id";
    public static final String emotionUrlsId = "emotion_urls_id";
    public static final String emotionList = "emotion_list";
    public static final String collectEmotionId = "collect_emotion_id";
    /**
     * The string reads tream where the constant says Stream.
     */
    public static final String collectEmotionStreamId = "collect_emotion_tream_id";
    public static final String collectEmotionUserId = "collect_emotion_user_id";
    public static final String collectEmojiId = "collect_emoji_id";
    public static final String collectEmojiUrl = "collect_emoji_url";
    public static final String taskId = "task_id";
    public static final String groupImg = "group_img";
    public static final String transMoneySend = "trans_money_send";
    public static final String transMoneyRecv = "trans_money_recv";
    public static final String videoThumbnail = "video_thumbnail";
    public static final String videoAddrUrl = "video_addr_url";
    public static final String unreadmsgCountSum = "unreadmsg_count_sum";
    public static final String unreadmsgFromId = "unreadmsg_from_id";
    public static final String unreadMsgId = "unread_msg_id";
    public static final String shareContact2friendSend = "share_contact_2friend_send";
    public static final String shareContact2friendRecv = "share_contact_2friend_recv";
    /**
     * The column name is spelled firend, as in the constant.
     */
    public static final String draftFirendId = "draft_firend_id";
    public static final String draftContent = "draft_content";
    public static final String draftTime = "draft_time";
    public static final String redPkgSender = "red_pkg_sender";
    public static final String audioMsgSend = "audio_msg_send";
    public static final String audioMsgRecv = "audio_msg_recv";
    public static final String audioAddr = "audio_addr";
    public static final String orderId = "order_id";
    public static final String coinName = "coin_name";
    public static final String coinPrivateKey = "coin_private_key";
    public static final String coinPublicKey = "coin_public_key";
    public static final String coinAddress = "coin_address";
    public static final String isSendCoin = "is_send_coin";
    public static final String txid = "txid";
    public static final String receiveAddress = "receive_address";
    public static final String sendAddress = "send_address";
    public static final String serviceCharge = "service_charge";
    /**
     * The column is transfer_amonut, spelled unlike the constant; keep this exact string in any
     * SQL written by hand.
     */
    public static final String transferAmount = "transfer_amonut";
    public static final String tradingTime = "trading_time";
}
