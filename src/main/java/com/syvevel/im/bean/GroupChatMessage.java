package com.syvevel.im.bean; public class GroupChatMessage {}
