/*
 * Read-only holder of one long value, exposed through a getter, with no setters or constructor.
 */
package me.zhouzhuo810.accountbook.data.api.entity;

/**
 * 打赏状态，effectiveTime 为解锁到期时间（毫秒）
 */
public class DonationStatus {

    private long effectiveTime;

    public long getEffectiveTime() {
        return effectiveTime;
    }
}
