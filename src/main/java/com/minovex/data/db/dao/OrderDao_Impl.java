/*
 * Carries out OrderDao on one RoomDatabase, mapping HistoryOrderEntity to the five pay_orders
 * columns orderId, goodsId, status, time and retryCount. The insert uses a statement compiled once
 * and runs in its own transaction. The read acquires a pooled query, binds status and goods id,
 * and copies each cursor row into a new entity, releasing the cursor and the query in finally.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.HistoryOrderEntity;

import java.util.ArrayList;
import java.util.List;

public final class OrderDao_Impl implements OrderDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<HistoryOrderEntity> __insertionAdapterOfHistoryOrderEntity;

    public OrderDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistoryOrderEntity = new EntityInsertionAdapter<HistoryOrderEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `pay_orders`(`orderId`,`goodsId`,`status`,`time`,`retryCount`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryOrderEntity value) {
                // Positions follow the column list in the SQL. Strings go through DaoBinds, so
                // null becomes SQL NULL, while time and retryCount are always bound as numbers.
                DaoBinds.bindString(stmt, 1, value.getOrderId());
                DaoBinds.bindString(stmt, 2, value.getGoodsId());
                DaoBinds.bindString(stmt, 3, value.getStatus());
                stmt.bindLong(4, value.getTime());
                stmt.bindLong(5, value.getRetryCount());
            }
        };
    }

    @Override
    public void insert(final HistoryOrderEntity order) {
        __db.assertNotSuspendingTransaction();
        // Even a single row gets a transaction, so a failed insert leaves the table unchanged.
        __db.beginTransaction();
        try {
            __insertionAdapterOfHistoryOrderEntity.insert(order);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<HistoryOrderEntity> queryOrders(final String status, final String goodsId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from pay_orders where status = ? and goodsId = ? order by time desc", 2);
        // Arguments are bound in the order their placeholders appear: status is 1 and goods id is
        // 2.
        DaoBinds.bindString(_statement, 1, status);
        DaoBinds.bindString(_statement, 2, goodsId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _orderId = _cursor.getColumnIndexOrThrow("orderId");
            final int _goodsId = _cursor.getColumnIndexOrThrow("goodsId");
            final int _status = _cursor.getColumnIndexOrThrow("status");
            final int _time = _cursor.getColumnIndexOrThrow("time");
            final int _retryCount = _cursor.getColumnIndexOrThrow("retryCount");
            // The SQL already sorts the rows newest first; no matches give an empty list, never
            // null.
            final List<HistoryOrderEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HistoryOrderEntity _item = new HistoryOrderEntity();
                _item.setOrderId(_cursor.getString(_orderId));
                _item.setGoodsId(_cursor.getString(_goodsId));
                _item.setStatus(_cursor.getString(_status));
                // time is read with getLong and retryCount with getInt, although bind writes both
                // as long.
                _item.setTime(_cursor.getLong(_time));
                _item.setRetryCount(_cursor.getInt(_retryCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
