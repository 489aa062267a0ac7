package com.syvevel.im.module.yjq.model;

/**
 * One comment (or reply) of a moment's detail, from the detail's comment_list.
 */
public class CommentInfo {
    public String id;
    public String dynamicId;      // dynamic_id
    public String userId;         // user_id of the commenter
    public String replyUid;       // reply_uid: "0" a comment, else the id of the user replied to
    public String content;
    public String type;
    public String loveType;       // love_type
    public String status;
    public String createTime;     // create_time, as shown
    public String userName;       // the commenter's user_info
    public String nickName;
    public String image;
    public String markName;
    public String replyImage;     // reply_info.image
    public String replyShowName;  // reply_info.show_name
}
