package com.privavo.cloud.glucosedevice;

import android.os.Binder;

/**
 自定义Binder类，继承了Binder类，并提供了一个getService()方法返回BluetoothLeService实例
 */
public class LocalBinder extends Binder {

    /**
     * getService is package-private, so only classes in this package can call it.
     */
    final BluetoothLeService service;

    //构造方法
    public LocalBinder(BluetoothLeService service) {
        this.service = service;

    }

    //返回BluetoothLeService对象
    BluetoothLeService getService() {
        return service;
    }
}
