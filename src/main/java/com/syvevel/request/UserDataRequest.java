package com.syvevel.request;

/**
 * 获取用户数据: the get_user_data request of UserDataTask under the names that the card pairing
 * screen uses (the user that a machine code is bound to).
 */
public class UserDataRequest extends UserDataTask {

    public UserDataRequest(String userId, String token, String appKey, String deviceId, String nickname, String avatarUrl) {
        super(userId, token, appKey, deviceId, nickname, avatarUrl);
    }

    public void setSuccessCallback(UserDataSuccessCallback callback) {
        setOnSuccessListener(callback);
    }

    public void setFailureCallback(UserDataFailureCallback callback) {
        setOnFailureListener(callback);
    }

    public void startRequest() {
        execute();
    }

    public interface UserDataSuccessCallback extends OnSuccessListener {
    }

    public interface UserDataFailureCallback extends OnFailureListener {
    }
}
