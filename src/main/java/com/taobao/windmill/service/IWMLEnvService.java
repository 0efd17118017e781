/*
 * Contract reporting the current environment as a type and as a name.
 */
package com.taobao.windmill.service;

/**
 * 环境服务
 */
public interface IWMLEnvService {

    enum EnvType {
        ONLINE("online"),
        PREVIEW("pre"),
        DAILY("test");

        private String name;

        EnvType(String name) {
            this.name = name;
        }

        /**
         * Returns the short name, so PREVIEW prints as "pre", not as its constant name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 环境类型
     *
     * @return 环境
     */
    EnvType getEnvType();

    String getEnvName();

}
