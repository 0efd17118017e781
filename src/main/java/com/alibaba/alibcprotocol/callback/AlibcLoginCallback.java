package com.alibaba.alibcprotocol.callback;

/**
 * <p>
 * 阿里百川登录回调
 * </P>
 */
public interface AlibcLoginCallback {

    /**
     * 登录成功回调
     *
     * @param openId   用户openId
     * @param nickName 用户昵称
     */
    void onSuccess(String openId, String nickName);

    /**
     * 登录失败回调
     *
     * @param code 失败错误码
     * @param msg  失败错误信息
     */
    void onFailure(int code, String msg);
}
