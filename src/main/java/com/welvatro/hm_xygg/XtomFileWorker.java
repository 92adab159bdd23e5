/*
 * Downloads files one at a time on a single background thread. downloadfile queues an XtomFileTask
 * and starts a FileThread if none is running. The thread takes the head task, saves the URL's
 * content into the app file directory under the task's name, and reports progress, success,
 * failure or cancellation to the task's Handler. The tasks list is the lock and wait/notify
 * monitor shared by callers and the thread.
 */
package com.welvatro.hm_xygg;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomBaseUtil;

public class XtomFileWorker extends XtomObject{
	private FileThread filethread;

	public XtomFileWorker(Context context){
		// The context argument is not stored.
		filethread = null;
	}
		
	/**
	 * Drops the queued tasks and ends the thread loop. A download already inside load still runs
	 * to its end, because only the task's own downstate can stop it.
	 */
	public void clearTasks(){
		if(filethread != null)
			filethread.cancelTasks();
	}
	
	public void downloadfile(XtomFileTask task){
		// Tasks are appended only while the current thread has not been cancelled. Otherwise a new
		// FileThread is started.
		if(filethread!=null&&filethread.isRun){
			filethread.addTask(task);
		}else{
			filethread=new FileThread(task);
			filethread.start();
		}
		
	}
	
	/**
	 * Processes tasks in the order they were added. The head task stays in the list while it
	 * loads.
	 */
	protected class FileThread extends Thread{
		private ArrayList<XtomFileTask> tasks = new ArrayList<XtomFileTask>();
		private boolean isRun = true;
		private boolean isWait = false;
		
		public FileThread(XtomFileTask task) {
			tasks.add(task);
		}

		public void addTask(XtomFileTask task){
			synchronized (tasks) {
				tasks.add(task);
				// Wakes the thread only if it is parked in wait; isWait is cleared under the same
				// lock.
				if (isWait) {//唤醒
					isWait = false;
					tasks.notify();
				}
			}
		}
		
		public void cancelTasks(){
			synchronized (tasks) {
				tasks.clear();
				isRun = false;
				if (isWait) {//唤醒
					isWait = false;
					tasks.notify();
				}
			}
		}
		
		public void run(){
			XtomFileTask task;
			while (isRun) {
				task = null;
				synchronized (tasks) {
					if (tasks.size() > 0) {//执行任务
						task = tasks.get(0);
					}  else if (isRun) {
						try {
							//没任务时等待
							isWait = true;
							tasks.wait();	
						} catch (InterruptedException e) {isWait=false;log_w("Thread wait failed!!!");}
					}
				}
				if (task != null) {
					load(task);
					// The task stays at the head of the list until load returns. The lock is not
					// held during the download, so addTask and cancelTasks do not wait for it.
					synchronized (tasks) {
						tasks.remove(task);
					}
				}
			}
		}
		/**
		 * Gets the save folder from the task's Activity or Fragment. Any other context, or a
		 * Fragment with no Activity, returns without sending a message.
		 */
		private void load(XtomFileTask task) {
			InputStream is=null;
			FileOutputStream fos=null;
			String saveappdir = null;
			Object c=task.getContext();
			if(c instanceof Fragment){
				Activity activity = ((Fragment)c).getActivity();
				if (activity == null) return;
				saveappdir = XtomBaseUtil.getMyFileDir(activity.getApplicationContext());
	        }else if(c instanceof Activity){
	        	saveappdir = XtomBaseUtil.getMyFileDir(((Activity)c).getApplicationContext());
			}else return;
			
	        File appfile = new File(saveappdir);
	        if (!appfile.exists()) {
				appfile.mkdir();
			}
	        
			File file = new File(saveappdir, task.getName());
			task.setsavepath(file.getPath());
			// A file that already exists under that name counts as done and reports LOAD_SUCCESS
			// without downloading anything.
			if (file.exists()) {
				Message msg_suc = new Message();
				msg_suc.what = XtomFileTask.LOAD_SUCCESS;
				task.getUiHandler().sendMessage(msg_suc);
			}else {
				try {
					task.downstate=XtomFileTask.DOWN_STATE_START;
					URL myUrl = task.getUrl();
					HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
					conn.setConnectTimeout(8 * 1000);
					conn.connect();
					// A cancel that arrives during connect is handled before any bytes are read,
					// and no file is created.
					if (task.downstate==XtomFileTask.DOWN_STATE_CANCAL) {
						task.downstate=XtomFileTask.DOWN_STATE_CANCAL_OK;
						Message msg_suc = new Message();
						msg_suc.what = XtomFileTask.LOAD_CANCEL;
						task.getUiHandler().sendMessage(msg_suc);
						conn.disconnect();
					}else{
						is = conn.getInputStream();
						int len = conn.getContentLength();
						if (is != null) {
							byte[] buffer = new byte[1024*4];
							int downlength = 0;
							fos = new FileOutputStream(file);
							while (true) {
								int length = is.read(buffer);
								if (length == -1) {
									Message msg_suc = new Message();
									msg_suc.what = XtomFileTask.LOAD_SUCCESS;
									task.getUiHandler().sendMessage(msg_suc);
									break;
								}
								fos.write(buffer, 0, length);
								downlength += length;
								// Progress is a fraction of the reported length, e.g. 4096 of
								// 16384 bytes gives 0.25.
								float percent=(float) downlength / len;
								Message msg = task.getUiHandler().obtainMessage(XtomFileTask.LOAD_ING, Float.valueOf(percent));
								task.getUiHandler().sendMessage(msg);
								// A cancel seen between chunks deletes the partial file, so it is
								// not taken as complete later.
								if (task.downstate==XtomFileTask.DOWN_STATE_CANCAL) {
									task.downstate=XtomFileTask.DOWN_STATE_CANCAL_OK;
									is.close();
									fos.close();
									file.delete();
									conn.disconnect();
									
									Message msg_suc = new Message();
									msg_suc.what = XtomFileTask.LOAD_CANCEL;
									task.getUiHandler().sendMessage(msg_suc);
									return;
								}
							}
						}
						conn.disconnect();
					}
				} catch (Exception e) {
					// 删除未下载完整的文件，避免下次被当作已下载
					file.delete();
					Message msg = new Message();
					msg.what = XtomFileTask.LOAD_FAILED;
					task.getUiHandler().sendMessage(msg);
				}finally{
					// Closes whatever streams were opened, on every path out of the download.
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	}
}
