package com.privavo.cloud.models;

import java.io.Serializable;

/**
 * 健康数值。
 */
public abstract class HealthValue implements Serializable {

    /**
     * 获取等级：0 正常，1 偏高，2 过高
     */
    public abstract int getValue_level();
}
