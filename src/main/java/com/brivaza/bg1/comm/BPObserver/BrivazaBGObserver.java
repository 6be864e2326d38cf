/*
 * Callbacks for glucose meter events, one for each notify method of BrivazaBGSubject; BGSubject
 * invokes them on the thread that calls its notify method.
 */
package com.brivaza.bg1.comm.BPObserver;

/**
 * 观察血糖设备
 * 
 */
public interface BrivazaBGObserver
{
	public abstract void msgError(int ret);
	public abstract void msgStripIn();
	public abstract void msgStripOut();
	public abstract void msgGetBlood();
	public abstract void msgResult(int result);
	public abstract void msgHandShake(boolean ret);
	public abstract void msgDeviceId(String ret);
	public abstract void msgPowerOff();
	public abstract void msgWriteCodeCpmplete();
}

/**************************************文件结束**************************************/
