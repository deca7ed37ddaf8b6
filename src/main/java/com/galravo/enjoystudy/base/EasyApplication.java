/*
 * Application subclass that installs the custom uncaught-exception handler with the application
 * context at startup and logs lifecycle events. On low memory it also asks the JVM to run garbage
 * collection.
 */
package com.galravo.enjoystudy.base;

import android.app.Application;
import android.content.res.Configuration;

import unnamed.CustomExceptionHandler;
import unnamed.TemplateLogger;

public class EasyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		{
			TemplateLogger.info("EasyApplication","onCreate");
			// Set up in onCreate, which runs before any activity starts.
			CustomExceptionHandler customException = CustomExceptionHandler.getInstance();    
			customException.init(getApplicationContext());    
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		TemplateLogger.info("EasyApplication","onTerminate");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TemplateLogger.info("EasyApplication","onConfigurationChanged");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		TemplateLogger.info("EasyApplication","onLowMemory");
		System.gc();
	}
}
