/*
 * create() builds a new SingletonHolder on every call, and reset() has an empty body.
 */
package com.minovex.business.pay;

public class SingletonHolder {

  public static SingletonHolder create() {
    return new SingletonHolder();
  }

  public void reset() {
  }
}
