/*
 * Declares the pay_orders access: an insert that replaces any conflicting row, and a read of one
 * goods item's orders filtered by status.
 */
package com.minovex.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.minovex.data.db.entities.HistoryOrderEntity;

import java.util.List;

/**
 * Purchase orders (pay_orders).
 */
@Dao
public interface OrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HistoryOrderEntity order);

    /**
     * Orders of the goods with the given status, newest first.
     */
    @Query("select * from pay_orders where status = :status and goodsId = :goodsId order by time desc")
    List<HistoryOrderEntity> queryOrders(String status, String goodsId);
}
