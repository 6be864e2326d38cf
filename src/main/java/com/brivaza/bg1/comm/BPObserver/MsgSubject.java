/*
 * Uses the same observer mechanism as BGSubject, but for raw byte traffic. notifyObserverMsg
 * passes one received array to every attached BrivazaMsgObserver in the order they were attached,
 * and notifyObserverErr calls msgErr on each of them.
 */
package com.brivaza.bg1.comm.BPObserver;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 透传数据的Subject
 * 
 */
public class MsgSubject implements BrivazaMsgSubject
{
  ////////////////////////////Fields/////////////////////////////////////////
	//观察者管理类（容器）
  private Vector observersVector = new Vector();

  
  ////////////////////////////Methods////////////////////////////////////////
  
  /**
   * 构造函数
   */
	public MsgSubject()
	{		
	}

	/**
	 * 将所有的观察者枚举返回
	 * 
	 * @return 观察者容器副本的枚举
	 */
  public Enumeration observers()
  {
    // Iterating over a clone lets callbacks attach or detach without upsetting the delivery in
    // progress.
    return ((Vector) observersVector.clone()).elements();
  }

  /**
   * 添加一个新的观察者
   * 
   */
  public void attach(BrivazaMsgObserver o)
  {
    observersVector.addElement(o);
  }

  /**
   * 从容器中删除一个观察者
   */
  public void detach(BrivazaMsgObserver o)
  {
    observersVector.removeElement(o);
  }

  /**
   * 向所有观察者发送消息
   */
	public void notifyObserverMsg(byte[] msg)
	{
		// Every observer gets the same array reference, so a change one observer makes to its
		// contents is seen by the observers after it.
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaMsgObserver) enumeration.nextElement()).msgByte(msg);
		}
	}
	
	/**
	 * 向所有观察者发送错误信息
	 */
	public void notifyObserverErr()
	{
		Enumeration enumeration = observers();
		while (enumeration.hasMoreElements())
		{
			((BrivazaMsgObserver) enumeration.nextElement()).msgErr();
		}
	}
}

/**************************************文件结束**************************************/
