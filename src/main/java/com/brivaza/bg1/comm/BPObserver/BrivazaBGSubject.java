/*
 * Contract for a glucose event source: observers register with attach and leave with detach, and
 * each notify method forwards one event to the msg callback of the same name in BrivazaBGObserver.
 */
package com.brivaza.bg1.comm.BPObserver;

/**
 * 血糖目标
 * 
 */
public interface BrivazaBGSubject
{
	/**
	 * 增加一位观察者
	 * 
	 * @param observer
	 */
	public abstract void attach(BrivazaBGObserver observer);

	/**
	 * 去除一位观察者
	 * 
	 * @param observer
	 */
	public abstract void detach(BrivazaBGObserver observer);

	/**
	 * BGSubject passes the int code unchanged to msgError.
	 */
	public abstract void notifyObserverErrorMsg(int ret);
	public abstract void notifyObserverStripIn();
	public abstract void notifyObserverStripOut();
	public abstract void notifyObserverGetBlood();
	public abstract void notifyObserverResult(int result);
	public abstract void notifyObserverHandShake(boolean ret);
	public abstract void notifyObserverDeviceId(String ret);
	public abstract void notifyObserverPowerOff();
	public abstract void notifyObserverWriteCodeComplete();
	

}

/**************************************文件结束**************************************/
