/*
 * Contract for handing out received bytes: observers attach or detach, notifyObserverMsg gives
 * each one the byte array, and notifyObserverErr signals an error with no detail.
 */
package com.brivaza.bg1.comm.BPObserver;

/**
 * 接收数据后分发数据
 * 
 */
public interface BrivazaMsgSubject
{
	/**
	 * 增加一位观察者
	 * 
	 * @param observer
	 */
	public abstract void attach(BrivazaMsgObserver observer);

	/**
	 * 去除一位观察者
	 * 
	 * @param observer
	 */
	public abstract void detach(BrivazaMsgObserver observer);

	/**
	 * 数据透传接口
	 */
	public abstract void notifyObserverMsg(byte[] ret);
	public abstract void notifyObserverErr();

}

/**************************************文件结束**************************************/
