package com.minovex.net.retrofit.entity;

import java.io.Serializable;

/**
 * Marker for the data beans carried in a BaseResponse.
 */
public interface IEntity extends Serializable {
}
