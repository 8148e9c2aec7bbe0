/*
 * Handler base that passes each message, with the referent, to onMessage only while that object is
 * still reachable; after it is collected, messages are dropped.
 */
package com.cyrabex.qpossdk.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用handler，避免Handler持有外部类造成内存泄漏
 * 
 */
public abstract class WeakHandler<T> extends Handler {

	/**
	 * 弱引用实例，里为初始化的类
	 */
	private WeakReference<T> reference;

	/**
	 * @param t 被弱引用的对象
	 */
	public WeakHandler(T t) {
		reference = new WeakReference<T>(t);
	}

	/**
	 * 会先检查弱引用的对象是否还存在，再进行收到后的处理
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (reference == null) {
			return;
		}
		// Read once into a local so the object cannot be cleared between the null check and the
		// call.
		T object = reference.get();
		if (object == null) {
			return;
		}
		onMessage(msg, object);
	}

	/**
	 * 处理handler接收过来的msg
	 * 
	 * @param msg 接受到的信息
	 * @param t 被弱引用的对象
	 */
	public abstract void onMessage(Message msg, T t);

}
