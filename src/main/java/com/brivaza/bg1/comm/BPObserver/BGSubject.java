/*
 * Sends blood glucose device events to every attached BrivazaBGObserver, and keeps the observers
 * in a Vector in the order they were attached. Each notify method takes a snapshot through
 * observers() and calls the matching callback on each observer on the caller's thread. Observers
 * that are attached or detached during a pass therefore only affect later passes. The same
 * observer can be attached twice, and it then receives each event twice.
 */
package com.brivaza.bg1.comm.BPObserver;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 血糖设备消息的Subject
 * 
 */
public class BGSubject implements BrivazaBGSubject
{
  ////////////////////////////Fields/////////////////////////////////////////
	//观察者管理类（容器）
  private Vector observersVector = new Vector();

  
  ////////////////////////////Methods////////////////////////////////////////
  
  /**
   * 构造函数
   */
	public BGSubject()
	{		
	}

	/**
	 * 将所有的观察者枚举返回
	 * 
	 * @return 观察者容器副本的枚举
	 */
  public Enumeration observers()
  {
    // Cloning first means the enumeration walks a fixed copy, so attach or detach calls made from
    // inside a callback cannot disturb the loop in progress.
    return ((Vector) observersVector.clone()).elements();
  }

  /**
   * 添加一个新的观察者
   * 
   */
  public void attach(BrivazaBGObserver o)
  {
    // There is no duplicate check, so attaching the same object twice makes it receive every
    // notification twice.
    observersVector.addElement(o);
  }

  /**
   * 从容器中删除一个观察者
   */
  public void detach(BrivazaBGObserver o)
  {
    // Removes only the first entry that equals o, so an observer attached twice stays attached
    // once.
    observersVector.removeElement(o);
  }

  /**
   * 向所有观察者发送错误信息
   */
	public void notifyObserverErrorMsg(int msg)
	{
		// If one observer throws, the exception leaves this loop and the observers after it
		// receive nothing; the same holds for every notify method below.
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgError(msg);
		}
	}

	/**
	 * 向所有观察者发送插入试纸的信息
	 */
	public void notifyObserverStripIn()
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgStripIn();
		}
	}
	
	/**
	 * 向所有观察者发送拔出试纸的信息
	 */
	public void notifyObserverStripOut()
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgStripOut();
		}
	}
	
	/**
	 * 向所有观察者发送获取血液的信息
	 */
	public void notifyObserverGetBlood()
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgGetBlood();
		}
	}
	
	/**
	 * 向所有观察者发送检测完成的信息
	 */
	public void notifyObserverResult(int result)
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgResult(result);
		}
	}
	/**
	 * 将握手状态向所有观察者发送信息
	 */
	public void notifyObserverHandShake(boolean ret)
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgHandShake(ret);
		}
	}
	
	/**
	 * 查回设备名
	 */
	public void notifyObserverDeviceId(String ret)
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgDeviceId(ret);
		}
	}
	
	/**
	 * 关机
	 */
	public void notifyObserverPowerOff()
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgPowerOff();
		}
	}
	
	/**
	 * 插入型检码
	 */
	public void notifyObserverWriteCodeComplete()
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaBGObserver) enumeration.nextElement()).msgWriteCodeCpmplete();
		}
	}
}

/**************************************文件结束**************************************/
