/*
 * Holds one download request for XtomFileWorker: the URL, the file name to save under, the
 * Activity or Fragment that decides the folder, and the Handler that gets progress and result
 * messages. The worker fills in the save path, and cancelling works through downstate.
 */
package com.welvatro.hm_xygg;

import android.os.Handler;

import java.net.URL;

import xtom.frame.XtomObject;

public class XtomFileTask extends XtomObject{
	/**
	 * These are the Message.what codes that XtomFileWorker sends to uiHandler; LOAD_ING carries
	 * the progress fraction as a Float in obj.
	 */
	public final static int LOAD_ING = 0;
	public final static int LOAD_SUCCESS = 1;
	public final static int LOAD_FAILED = -1;
	public final static int LOAD_CANCEL = 3;
	public final static int GET_SUC = 2;
	
	/**
	 * downstate changes to START when the worker connects. CancelDonload sets CANCAL, and the
	 * worker answers with CANCAL_OK once it has stopped.
	 */
	public final static int DOWN_STATE_INIT = 0;
	public final static int DOWN_STATE_START= 1;
	public final static int DOWN_STATE_CANCAL=2;
	public final static int DOWN_STATE_CANCAL_OK=3;
	/**基本内容**/
	protected URL url;
	private Handler uiHandler;
	private int id=0;//扩展使用
	private String savepath;
	private String blog_id;
	private Object tag;
	
	public int  downstate=DOWN_STATE_INIT;
	/**非基本内容**/
	private Object context;//该上下文须是Activity或Fragment
	private String savename;

	public XtomFileTask(URL url, String savename, Object context, Handler mHandler){
		this.context = context;
		this.url = url;
		this.savename = savename;
		this.uiHandler = mHandler;
	}
	public XtomFileTask(URL url, String savename, Object context, Handler mHandler,String blog_id){
		this.context = context;
		this.url = url;
		this.savename = savename;
		this.uiHandler = mHandler;
		this.blog_id=blog_id;
	}
	
	public Handler getUiHandler() {
		return uiHandler;
	}
	public String getBlogid(){
		return blog_id;
	}
	
	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public Object getTag() {
		return tag;
	}
	
	public URL getUrl() {
		return url;
	}

	public String getName() {
		return savename;
	}
	/***
	 * 取消下载
	 */
	public void CancelDonload(){
		// Only sets a flag. The worker checks it after connecting and after each chunk it writes.
		downstate=DOWN_STATE_CANCAL;
	}
	/**
	 * The worker sets this to the target path before it checks for the file or downloads it.
	 */
	public void setsavepath(String path){
		savepath=path;
	}
	public String getsavepath(){
		return savepath;
	}

}
