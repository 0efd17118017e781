/*
 * Bridges the like adapter to the social SDK: like, cancel-like and count-and-status requests go
 * out through SocialSDK, and each response listener reports back through LikeCallback.onResult.
 * Success passes the SDK's output object, or for counts the response's JSON data. Failure passes
 * the error code string through the same onResult, so callers tell the two apart by the value's
 * type. A null callback just drops the result.
 */
package com.taobao.avplayer;

import com.taobao.avplayer.common.LikeAdapter;
import com.taobao.avplayer.common.LikeCallback;
import com.taobao.social.sdk.SocialSDK;
import com.taobao.social.sdk.data.CountAndStatusParams;
import com.taobao.social.sdk.net.ISocialBusinessListener;

import mtopsdk.mtop.domain.MtopResponse;

public class SocialLikeAdapter implements LikeAdapter {

    @Override
    public void like2(long namespace, long targetId, String targetKey, final LikeCallback callback) {
        // The two listener methods, both named a, split success, with response and output object,
        // from failure, with error type, code and message.
        SocialSDK.getInstance().like(namespace, targetId, targetKey, new ISocialBusinessListener() {
            public void a(MtopResponse mtopResponse, Object baseOutDo) {
                if (callback == null) {
                    return;
                }
                callback.onResult(baseOutDo);
            }
            public void a(ErrorType errorType, String errorCode, String errorMessage) {
                if (callback == null) {
                    return;
                }
                callback.onResult(errorCode);
            }
        });
    }

    @Override
    public void cancelLike2(long namespace, long targetId, final LikeCallback callback) {
        SocialSDK.getInstance().cancelLike(namespace, targetId, new ISocialBusinessListener() {
            public void a(MtopResponse mtopResponse, Object baseOutDo) {
                if (callback == null) {
                    return;
                }
                callback.onResult(baseOutDo);
            }

            public void a(ErrorType errorType, String errorCode, String errorMessage) {
                if (callback == null) {
                    return;
                }
                callback.onResult(errorCode);
            }
        });
    }

    @Override
    public void getCountAndStatus2(long namespace, String targetId, final LikeCallback callback) {
        // The single target id is wrapped in a one-element array, and both the like count and the
        // like status are requested.
        CountAndStatusParams params = new CountAndStatusParams(
                new CountAndStatusParams.Builder().setTargetIds(new String[] {targetId}).setLikeNamespace(namespace).setLikeCount(true).setLikeStatus(true));

        SocialSDK.getInstance().getCountAndStatus(params, new ISocialBusinessListener() {

            public void a(MtopResponse mtopResponse, Object baseOutDo) {
                if (callback == null) {
                    return;
                }
                // Unlike the other two methods, this passes the response's JSON data, not the
                // output object.
                callback.onResult(mtopResponse.getDataJsonObject());
            }

            public void a(ErrorType errorType, String errorCode, String errorMessage) {
                if (callback == null) {
                    return;
                }
                callback.onResult(errorCode);
            }
        });
    }
}
