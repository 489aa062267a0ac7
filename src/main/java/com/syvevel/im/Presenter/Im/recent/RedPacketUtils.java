/*
 * Decides what tapping a red-packet message opens. After a network check it acts only on messages
 * whose type string is "6". It then sends the user to one of three detail screens or shows a
 * RedPacketGetDialog. The choice depends on whether the message was sent or received, its numeric
 * type, and whether the packet was already taken. Failures are logged rather than thrown.
 */
package com.syvevel.im.Presenter.Im.recent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.customView.RedPacketGetDialog;
import com.syvevel.im.Presenter.Im.redpacket.RedPacketDetails2;
import com.syvevel.im.Presenter.Im.redpacket.RedPacketDetails3;
import com.syvevel.im.Presenter.Im.redpacket.RedPacketDetails4;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.ToastUtils2;

public class RedPacketUtils {

    private static String TAG = "RedPkgUtils";

    public static void openRedPacket(Context activity, final ChatMessage msg) {
        try {
            //判断网络
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    ToastUtils2.showToast(activity, "网络连接异常,请检查网络");
                    return;
            }
            Logger.log(TAG, "msg="+msg);
            // Messages of any other type fall through and nothing happens.
            if(!TextUtils.isEmpty(msg.getMsgType()) && "6".equals(msg.getMsgType())){

                Logger.log("mmmmmmmmmmmmmmmmmmmmmm", "" + msg.isGetRedPkg());

                // Sent packets: type 1 always opens RedPacketDetails3, while type 2 opens
                // RedPacketDetails4 once taken and otherwise the grab dialog with its flag true. A
                // sent packet of any other type reaches the else branch below.
                if(msg.isRedPkgSend() && msg.getType() == 1){

                    Intent intent = new Intent(activity, RedPacketDetails3.class);
                    intent.putExtra("msg", msg);
                    activity.startActivity(intent);
                }else if(msg.isRedPkgSend() && msg.getType() == 2) {

                    if(msg.isGetRedPkg()){
                        Intent intent = new Intent(activity, RedPacketDetails4.class);
                        intent.putExtra("msg", msg);
                        activity.startActivity(intent);

                    }else{
                        RedPacketGetDialog dialog = new RedPacketGetDialog(activity, msg, true);
                        dialog.show();
                    }
                }else{
                    Logger.log(TAG, "msg.isRedPkgComming()="+msg.isRedPkgComing());
                    // Received packets open RedPacketDetails2 when already taken, and otherwise
                    // the grab dialog with its flag false. A message that is neither sent with
                    // type 1 or 2 nor received opens nothing.
                    if(msg.isRedPkgComing()){

                        if(msg.isGetRedPkg()){//已经领取过了
                            //跳转到红包详情
                            Logger.log(TAG, "红包详情 msg=" + msg);
                            Intent intent = new Intent(activity, RedPacketDetails2.class);
                            intent.putExtra("msg", msg);
                            activity.startActivity(intent);

                        }else if(msg.isRedPkgComing()){//未领取过
                            //弹出抢红包对话框
                            RedPacketGetDialog dialog = new RedPacketGetDialog(activity, msg, false);
                            dialog.show();
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Catches any runtime failure. For example, a null msg is first logged as null and
            // then throws at getMsgType.
            Logger.log(TAG, e.toString());
        }
    }
}
