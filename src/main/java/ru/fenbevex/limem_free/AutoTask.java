/*
 * Drives three periodic jobs keyed by name: "oti" refreshes the indicator window, "bar" refreshes
 * status-bar notifications and "widget" refreshes widgets, each with its own Timer, TimerTask,
 * Handler and state flag. startTask builds a job lazily and schedules it once; stopTask cancels it
 * and nulls its fields so the next start rebuilds it. Timer threads gather data, then post UI work
 * through the Handler. Intervals come from Preferences in seconds.
 */
package ru.fenbevex.limem_free;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class AutoTask implements Const{

	static TimerTask update_widget, update_oti, update_bar;
	static Timer timer_widget, timer_oti, timer_bar;
	static Handler handler_widget, handler_oti, handler_bar;
	static Context context;
	static boolean state_oti = false, sb = true, sbr = true, vis=false, state_bar = false;

	private static int[] params = new int[] {-1,-1,-1,-1};
	private static String cpu = "-", freq = "-";
	private static long timestamp = 0;
	static boolean state_widget = false;
	
	/**
	 * The result is cached and recomputed at most once per indicator interval: with 5 seconds, a
	 * call 3000 ms after the last check returns sbr unchanged. When WindowsManager.tr differs from
	 * enabled and enabled is true, it is recomputed at once.
	 */
	private static boolean getStatusBar(boolean enabled){
		if (WindowsManager.tr != enabled){
			if (enabled) sbr = AppService.getStatusBar(true);
		}
		if(System.currentTimeMillis() - Preferences.is.get("interval-indicator")*1000 > timestamp){
			timestamp = System.currentTimeMillis();
			sbr = AppService.getStatusBar(enabled);			
		}
		return sbr;
	}
	
	/**
	 * Each Handler is created on the calling thread, so createTask must run on a thread with a
	 * Looper for the posted runnables to execute.
	 */
	private synchronized static void createTask(final String tsk) {
		if(tsk.equals("oti")) {
			timer_oti = new Timer("oti");
			handler_oti = new Handler();
			update_oti = new TimerTask() {
				public void run() {
					// getParams runs on the timer thread and the window update is posted. If the
					// window is missing, the job restarts and startTask creates the window again.
					params = getParams();
					handler_oti.post(new Runnable(){
						public void run() {
							if (WindowsManager.oti != null){
								WindowsManager.oti.update(params[0], cpu, params[2], params[3], freq, Preferences.bs.get("top_units"));
							} else {
								AppService.setInd(true);
								updateTask(tsk);
							}
						}
					});
				}
			};
		} else if(tsk.equals("bar")) {
			timer_bar = new Timer("bar");
			handler_bar = new Handler();
			update_bar = new TimerTask() {
				public void run() {
					if(AppService.act_state){
						if (Preferences.bs.get("status_show_bat") || Preferences.bs.get("status_show_cpu") || Preferences.bs.get("status_show_ram") || Preferences.bs.get("status_show_swap")) {
							startTask(tsk);
						} else {
							stopTask(tsk);
							state_bar = false;
						}
					}
					// Battery alone does not keep this job running: it stops unless CPU, RAM or
					// swap is shown.
					if(!Preferences.bs.get("status_show_cpu") && !Preferences.bs.get("status_show_ram") && !Preferences.bs.get("status_show_swap")) {
						stopTask(tsk);
						state_bar = false;
					}
					if(Preferences.bs.get("top_full") == false) sb = true;
					handler_bar.post(new Runnable(){
						public void run() {
							// With top_full off, sb is forced true so notifications always
							// refresh. Otherwise they refresh only while getStatusBar returns
							// true; on false, us is cleared so setNotify skips updates.
							if(Preferences.bs.get("top_full")) sb = getStatusBar(true);
							if(sb){
								AppService.us = true;
								if(Preferences.bs.get("status_show_bat")) AppService.setNotify(LiMemApp.context,1,true);
								if(Preferences.bs.get("status_show_cpu")) AppService.setNotify(LiMemApp.context,2,true);
								if(Preferences.bs.get("status_show_ram")) AppService.setNotify(LiMemApp.context,3,true);
								if(Preferences.bs.get("status_show_swap")) AppService.setNotify(LiMemApp.context,4,true);
							} else {
								if(Util.getFullState(AppService.notify) != 0){
									AppService.us = false;
								}
							}

						}
					});
				}
			};
		} else if(tsk.equals("widget")) {
			timer_widget = new Timer("widget");
			handler_widget = new Handler();
			update_widget = new TimerTask() {
				public void run() {
					context = LiMemApp.context;
					handler_widget.post(new Runnable(){
						public void run() {
							vis=Util.isVisible();
							if(vis && !AppService.widget_visable){
								AppService.widget_visable=true;
								updateWidget(true);
							} else {
								if(!vis && AppService.widget_visable){
									AppService.widget_visable=false;
									updateWidget(false);
								} else {
									LiMemApp.update();
								}
							}
						}
					});
				}
			};
		}
	}
	
	/**
	 * The state flag keeps a job from being scheduled twice. A cancelled Timer cannot schedule
	 * again, so stopTask discards it. The period is the interval times 1000 ms and must be
	 * positive, because Timer rejects a zero period.
	 */
	synchronized static void startTask(String tsk) {
		Preferences.check(context);
		if(tsk.equals("oti")) {
			if (WindowsManager.oti == null) WindowsManager.createOTI(LiMemApp.context);
			if (update_oti == null) createTask(tsk);
			if (!state_oti) {
				timer_oti.schedule(update_oti, 100, Preferences.is.get("interval-indicator")*1000);
				state_oti = true;
			}
		} else if(tsk.equals("bar")) {
			if (update_bar == null) createTask(tsk);
			if (!state_bar) {
				timer_bar.schedule(update_bar, 100, Preferences.is.get("interval-indicator")*1000);
				state_bar = true;
			}
		} else if(tsk.equals("widget")) {
			if (update_widget == null) createTask(tsk);
			if (!state_widget) {
				timer_widget.schedule(update_widget, 100, Preferences.is.get("interval-visable")*1000);
				state_widget = true;
			}
		}
	}
	
	synchronized static void stopTask(String tsk) {
		if(tsk.equals("oti")) {
			if (timer_oti!=null) timer_oti.cancel();
			update_oti = null;
			timer_oti = null;
			state_oti = false;
		} else if(tsk.equals("bar")) {
			if (timer_bar!=null) timer_bar.cancel();
			update_bar = null;
			timer_bar = null;
			state_bar = false;
		} else if(tsk.equals("widget")) {
			if (timer_widget!=null) timer_widget.cancel();
			update_widget = null;
			timer_widget = null;
			state_widget = false;
		}
	}

	static void updateTask(String tsk) {
		stopTask(tsk);
		startTask(tsk);
	}
	
	static void updateTaskTime(){
		stopTask("oti");
		startTask("oti");
		stopTask("bar");
		startTask("bar");
	}
	
	/**
	 * After stopTask, state_widget is false, so the job is always rescheduled with either the
	 * "interval-visable" or the "interval-hidden" period in seconds.
	 */
	static void updateWidget(boolean visable) {
		stopTask("widget");
		createTask("widget");
		if (!state_widget) {
			if(visable) {
				timer_widget.schedule(update_widget, 100, Preferences.is.get("interval-visable")*1000);
			} else {
				timer_widget.schedule(update_widget, 100, Preferences.is.get("interval-hidden")*1000);
			}
			state_widget = true;
		}
	}

	/**
	 * Disabled numeric slots become -1 and disabled strings become "-"; slot 1 is never written,
	 * because CPU travels as the cpu string.
	 */
	private static int[] getParams() {
		if (Preferences.bs.get("show_full_bat")){
			params[0] = AppService.battery;
		} else {
			params[0] = -1;
		}
		if (Preferences.bs.get("show_full_cpu")){
			cpu = LiMemApp.getCPUi(Preferences.bs.get("top_units"));
		} else {
			cpu = "-";
		}
		if (Preferences.bs.get("show_full_freq")){
			freq = LiMemApp.getFreqi();
		} else {
			freq = "-";
		}
		if (Preferences.bs.get("show_full_ram")){
			params[2] = LiMemApp.getMem("FreeRam");
		} else {
			params[2] = -1;
		}
		if (Preferences.bs.get("show_full_swap")){
			params[3] = LiMemApp.getMem("FreeSwap");
		} else {
			params[3] = -1;
		}
		return params;
	}

}
