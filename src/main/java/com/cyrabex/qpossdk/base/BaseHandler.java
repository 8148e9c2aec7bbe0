/*
 * This Handler base holds its owner only through a WeakReference and forwards each message with
 * that owner to onHandleMessage. Once the owner has been collected, the final handleMessage drops
 * the message, so a pending message never keeps an Activity reachable.
 */
package com.cyrabex.qpossdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 *
 * 使用静态内部类，避免Activity与Handler产生内存泄露。
 * 继承这个handler，并在初始化的时候传入activity即可
 *
 */
public abstract class BaseHandler extends Handler {

	private WeakReference ownerRef;

	public BaseHandler(Object object) {
		ownerRef = new WeakReference(object);
	}
    public BaseHandler(Looper looper,Object object) {
        super(looper);

        ownerRef = new WeakReference(object);
    }
	@Override
	public final void handleMessage(Message msg) {
		if(ownerRef == null){
			return;
		}
		Object object = ownerRef.get();
		if(object == null){
			return;
		}else{
			onHandleMessage(msg,object);
		}
	}
	public abstract void onHandleMessage(Message msg,Object object);
}
