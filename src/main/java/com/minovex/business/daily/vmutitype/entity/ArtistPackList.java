/*
 * Plain response holder with public fields and no logic; either field is null when it was not set.
 */
package com.minovex.business.daily.vmutitype.entity;

import com.minovex.net.retrofit.entity.IEntity;

import java.util.ArrayList;

/**
 * A page of an artist topic: the topic name and its artists.
 */
public class ArtistPackList implements IEntity {
    public String name;
    public ArrayList<ArtistBean> artistPackList;
}
