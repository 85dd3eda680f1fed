/*
 * Empty IEntity implementation; it adds no fields, constructors or behavior.
 */
package com.minovex.business.pay.entity;

import com.minovex.net.retrofit.entity.IEntity;

public class SyncGoodsData implements IEntity {
}
