/*
 * Runs submitted Runnables one after another on a single background thread, in submission order.
 * executeTask queues a task unless that same instance is already waiting or running, then submits
 * iterateTask, which drains the queue. Extra iterateTask submissions find the queue empty and
 * return.
 */
package com.jh.freesms.contact.ui.view;

import android.util.Log;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务队列类
 * 任务都将会通过队列顺序执行
 * */
public class ExecutorTask {
	
	private ExecutorService executor ;
	
	private volatile Vector<Runnable> waitTasks ;
	
	/**主要用于判断当前任务是否被提交*/
	private Runnable currentTask ;
	
	/**
	 * Drains waitTasks from the front; currentTask marks the running task for executeTask's
	 * duplicate check.
	 */
	private Runnable iterateTask ;
	
	private ExecutorTask(){
		executor = Executors.newSingleThreadExecutor();
		waitTasks = new Vector<Runnable>() ;
		iterateTask = new Runnable(){
			@Override
			public void run() {
				Log.e("executeTask","task"+waitTasks.size());
				while(waitTasks.size() > 0){
					currentTask = waitTasks.remove(0) ;
					currentTask.run();
					currentTask = null ;
				}
			}
		};
	}
	
	private static ExecutorTask instance ;
	
	/**
	 * Created lazily on first call, with a second null check under the class lock.
	 */
	public static ExecutorTask getInstance(){
		if(instance == null){
			synchronized(ExecutorTask.class){
				if(instance == null){
					instance = new ExecutorTask();
				}
			}
		}
		return instance ;
	}
	
	public void executeTask(Runnable task){
		if(waitTasks.contains(task) || currentTask == task){
			
			Log.e("executeTask","has task");
			
		}else{
			Log.e("executeTask","no task");
			waitTasks.add(task);
			executor.execute(iterateTask);
		}
	}
	
	private class EncloseTask implements Runnable{
		
		private Runnable task ;
		
		public EncloseTask(Runnable task){
			this.task = task ;
		}
		
		@Override
		public void run() {
			Log.e("EncloseTask","task"+waitTasks.size());
			currentTask = null;
			if(task != null){
				task.run();
			}
			if (waitTasks.size() > 0) {
				executor.execute(iterateTask);
			}
		}
	}
	
}
