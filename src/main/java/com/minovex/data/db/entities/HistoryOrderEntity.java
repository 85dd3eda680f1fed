/*
 * Room entity for pay_orders keyed by order id, with plain accessors for the goods id, status
 * text, time and retry count.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A purchase order (row of pay_orders): the goods bought, the order's status (e.g. "SUCCESS"),
 * its time and how often its delivery was retried.
 */
@Entity(tableName = "pay_orders")
public class HistoryOrderEntity {
    @PrimaryKey
    @NonNull
    private String orderId = "";
    private String goodsId;
    private String status;
    private long time;
    /**
     * Starts at 0 on a new instance. Nothing here increments it, so whatever retries must set it.
     */
    private int retryCount;

    @NonNull
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(@NonNull String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
