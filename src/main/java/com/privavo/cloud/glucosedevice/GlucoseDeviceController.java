package com.privavo.cloud.glucosedevice;

import android.content.Context;

import org.joda.time.DateTime;

/**
 * 血糖仪相关操作
 */
public interface GlucoseDeviceController {

  /**
   * 设置回调
   * @param glucoseListener
   */
  void setListener(GlucoseListener glucoseListener);

  /**
   * 连接已配对的血糖仪，未配对则开始扫描蓝牙设备
   */
  void start(Context dex);

  /**
   * 断开蓝牙连接
   */
  void stop(Context dex);

  /**
   * 重连
   */
  void reconnect();

  /**
   * 设置血糖仪时间
   */
  void syncTime(DateTime dateTime);



}
