/*
 * Stand-in for the ad SDK's com.qq.e.ads.rewardvideo.ServerSideVerificationOptions. See
 * RewardVideoAD.
 */
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    private ServerSideVerificationOptions() {
    }

    public static class Builder {
        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        /**
         * The builder keeps neither user id nor custom data, which the real SDK passes on for
         * server-side reward verification.
         */
        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
