/*
 * Receiver for raw byte arrays passed through from the communication layer, plus an error signal
 * that carries no detail.
 */
package com.brivaza.bg1.comm.BPObserver;

/**
 * 从COMM得到数据后透传的接口
 * 
 */
public interface BrivazaMsgObserver
{
	/**
	 * 数据透传接口
	 */
	public abstract void msgByte(byte[] ret);
	public abstract void msgErr();
}

/**************************************文件结束**************************************/
