/*
 * Passes each Runnable to the wrapped Executor at most once per key. Keys are never removed, so a
 * repeated key is ignored for the lifetime of this object, and the order in which tasks run
 * depends on the wrapped Executor.
 */
package com.daltezo.spytools.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class SerialExecutor {
	private Executor mExecutor;
	private Map<String,Runnable> mRunables;

	public SerialExecutor(Executor executor) {
		mExecutor = executor;
		mRunables = new LinkedHashMap<String,Runnable>();
	}
	
	public void execute(String key,Runnable runable){
		if(!mRunables.containsKey(key)){
			mRunables.put(key, runable);
			mExecutor.execute(runable);
		}
	}

}
