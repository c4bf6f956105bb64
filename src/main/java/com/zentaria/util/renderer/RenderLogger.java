/*
 * Filters renderer log output by a tree of content categories and by a debug switch read once from
 * the cs.3dloglevel system property. Each public method checks its category, prefixes the text and
 * hands it to writeLog. writeLog sends ERROR to FlLogger.error and every other level to
 * FlLogger.info. Debug, warning, stack-trace and banner output need the debug switch as well as
 * the category; error and info need only the category.
 */
package com.zentaria.util.renderer;

import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.logger.FlLogger;

import java.util.Arrays;

public class RenderLogger {


	
	public static final String PREFIX="[Renderer] ";
	/**
	 * Categories form a tree: each one except Rendering names a parent, for example View1D, then
	 * View, then Rendering.
	 */
	public static enum ContentType{
		
		Rendering(true),
		Common(true, Rendering), Communication(true, Rendering), Threading(true, Rendering),
		View(true, Rendering), View1D(true, View), View2D(true, View), View3D(true, View),CanvasAndScene(true, Rendering),
		MouseBehavior(true,Rendering),Selection(true, Rendering), Diagram(true, Rendering);
		
		private boolean isOn;
		private ContentType base;

		ContentType(boolean on, ContentType basePart){
			
			isOn=on;
			base=basePart;
		}
		ContentType(boolean on){
			isOn=on;
			base=null;
		}
		
		/**
		 * Walks up the parents, so a category is on only when it and every ancestor are on;
		 * switching off View would silence View1D, View2D and View3D.
		 */
		public boolean isEnabled(){
			if(base!=null){
				
				return (base.isEnabled() && isOn);
				
			}
			else{
				return isOn;
			}
			
		}
		
		
	}
	/**
	 * True only when the property equals "debug", ignoring case; it is evaluated once, when the
	 * class loads.
	 */
	private static final boolean debugEnabled="debug".equalsIgnoreCase(System.getProperty("cs.3dloglevel"));
	
		public static void debug(ContentType content,String s,Object... args){
			
			if(!debugEnabled || !content.isEnabled()){
				return;
			}
			// With arguments, builds "s:" followed by each argument and ", ", with int arrays
			// expanded: ("size", 3, new int[]{1,2}) gives "size:3, [1, 2], ".
			if(args.length!=0){ 
				StringBuffer buffer=new StringBuffer();
				buffer.append(s + ":");
				for(Object arg:args){
					if(arg instanceof int[]){
						buffer.append(Arrays.toString((int[])arg)+", ");
					}
					else{
					
						buffer.append(arg+", ");
					}
				}
				s=buffer.toString();
				writeLog(CsAbstractPlugin.LogLevel.DEBUG, formatMessage(content,s));
			}
			else{
				writeLog(CsAbstractPlugin.LogLevel.DEBUG, formatMessage(content,s));
			}
		
		}
		
		
		public static void warning(ContentType content,String s){
			
			if(!debugEnabled || !content.isEnabled()){
				return;
			}
			
			writeLog(CsAbstractPlugin.LogLevel.WARNING, formatMessage(content,s));
		}
		
		public static void error(ContentType content,String s){
			
			if(!content.isEnabled()){return;}
			
			writeLog( CsAbstractPlugin.LogLevel.ERROR, formatMessage(content,s));
		}
		
		public static void info(ContentType content,String s){
			if(!content.isEnabled()){return;}
			writeLog(CsAbstractPlugin.LogLevel.INFO, formatMessage(content,s));
		}
		
		public static void debugStackTrace(ContentType content,String s){
			
			if(!debugEnabled || !content.isEnabled()){
				return;
			}
			
			writeLog(CsAbstractPlugin.LogLevel.INFO, formatMessage(content,s+" with stacktrace:") );
			for(StackTraceElement el : Thread.currentThread().getStackTrace()){
				writeLog( CsAbstractPlugin.LogLevel.INFO, formatMessage(content, "    "+el.toString())  );
			}
			
		}
		
		private static String formatMessage(ContentType content, String message){
			// Yields PREFIX, a space, the current thread's name in angle brackets, then the
			// message.
			return PREFIX+" <"+Thread.currentThread().getName()+"> " + message;
		}
		
		
		
		
		
		public static void logBanner(ContentType content,String banner){
			
			if(!debugEnabled || !content.isEnabled()){
				return;
			}
			
			// Unlike formatMessage, the banner line carries the category name instead of the
			// thread name.
			writeLog(CsAbstractPlugin.LogLevel.INFO, PREFIX+content+" ========================== "+banner+"==============================");
		}
		
		
		private static void writeLog(CsAbstractPlugin.LogLevel level,String logMessage){
			if(level==CsAbstractPlugin.LogLevel.ERROR){
				FlLogger.error(logMessage);
			}
			else{
				FlLogger.info(logMessage);
			}
		}
}
