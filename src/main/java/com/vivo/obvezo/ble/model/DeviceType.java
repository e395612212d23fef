/*
 * Annotation whose integer constants 0 through 5 label device types.
 */
package com.vivo.obvezo.ble.model;

/**
 * 设备的Type定义
 *
 */

public @interface DeviceType {

  int TYPE_0 = 0;

  int TYPE_1 = 1;

  int TYPE_2 = 2;

  int TYPE_3 = 3;

  int TYPE_4 = 4;
  int TYPE_5 = 5;
}
