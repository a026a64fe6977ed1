/*
 * Debugging helpers built around one shared flag, TRACE_VIEW_ING, which makes the no-argument
 * startTrace and stopTrace run Android method tracing at most once at a time. The Context
 * overloads only broadcast an action string and leave tracing to whatever receives it. Other
 * methods sum CPU ticks read from /proc, log every thread's stack, build memory reports from
 * ActivityManager, and throw through a failing assertion.
 */
package com.cyrero.movebond.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

public class DebugUtil {
	static final String TAG = DebugUtil.class.getSimpleName();

	/**
	 * While true, both no-argument trace methods act; if set false they only log.
	 */
	public static final boolean TRACE_VIEW_ENABLE = true;
	/**
	 * True between a start and a stop, so repeated startTrace or stopTrace calls do nothing.
	 */
	public static boolean TRACE_VIEW_ING = false;
	public static final String ACTION_START_TRACE = "start_trace";
	public static final String ACTION_STOP_TRACE = "stop_trace";

	/**
	 * Only broadcasts ACTION_START_TRACE; it starts no tracing itself.
	 */
	public static void startTrace(Context context) {
		context.sendBroadcast(new Intent(ACTION_START_TRACE));
	}

	public static void stopTrace(Context context) {
		context.sendBroadcast(new Intent(ACTION_STOP_TRACE));
	}

	public static void stopTrace() {
		Log.v(TAG, "stopTrace "+TRACE_VIEW_ING);
		if (TRACE_VIEW_ENABLE) {
			if (TRACE_VIEW_ING) {
				Debug.stopMethodTracing();
				TRACE_VIEW_ING = false;
			}
		}
	}

	public static void startTrace() {
		Log.v(TAG, "startTrace "+TRACE_VIEW_ING);
		if (TRACE_VIEW_ENABLE) {
			if (!TRACE_VIEW_ING) {
				// The trace is named from this class's full name and the process id, with a buffer
				// of 64 * 1024 * 1024 = 67108864 bytes.
				Debug.startMethodTracing(DebugUtil.class.getName() + "_" + android.os.Process.myPid() + ".trace", 64 * 1024 * 1024);
				TRACE_VIEW_ING = true;
			}
		}
	}
	
	public static void testCrash() {
		Log.v(TAG, "testCrash begin "+DebugUtil.class.getName());
		// assertEquals(false, true) always throws AssertionFailedError, so the "end" log never
		// runs and the error reaches the caller.
		Assert.assertEquals(false, true);
		Log.v(TAG, "testCrash end");
	}
	
	public static long getTotalCpuTime() {
		String[] cpuInfos = null;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			reader.close();
			// The first /proc/stat line is "cpu" plus two spaces, so splitting on single spaces
			// leaves an empty token at index 1 and puts user, nice, system, idle, iowait, irq and
			// softirq at indexes 2 to 8; their sum is the total since boot.
			cpuInfos = load.split(" ");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		long totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + 
				Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
				+ Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
				+ Long.parseLong(cpuInfos[8]);
		return totalCpu;
	}

	/**
	 * 返回指定pid的应用程序该一刻的CPU时钟片数
	 * 
	 * @param pid
	 * @return pid=0时返回当前app的CPU时钟片数
	 */
	public static long getAppCpuTime(int pid) {

		String[] cpuInfos = null;

		try {
			if (pid == 0)
				pid = android.os.Process.myPid();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/" + pid + "/stat")), 1000);
			String load = reader.readLine();
			reader.close();
			cpuInfos = load.split(" ");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// In /proc/<pid>/stat, fields 14 to 17 (utime, stime, cutime, cstime) land at indexes 13
		// to 16, so the sum counts the process's own and waited-for children's CPU ticks.
		long appCpuTime = Long.parseLong(cpuInfos[13])
				+ Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
				+ Long.parseLong(cpuInfos[16]);
		return appCpuTime;
	}

	public static void getAllStackTraces() {
		LogUtil.i(TAG, "Thread.activeCount = " + Thread.activeCount());

		Map<Thread, StackTraceElement[]> threadMap = Thread
				.getAllStackTraces();
		Set<Map.Entry<Thread, StackTraceElement[]>> sets = threadMap.entrySet();
		for (Map.Entry<Thread, StackTraceElement[]> threadEntry : sets) {
			LogUtil.i(TAG, "StackTraceElement: "
					+ threadEntry.getKey().getName()
					+ "/"
					+ threadEntry.getKey().getId()
					+ "("
					+ threadEntry.getKey().getState() + ") =  "
					+ Arrays.toString(threadEntry.getValue()));
		}
	}

	public static String getProcessMemeryInfo(Context context) {

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager
				.getRunningAppProcesses();
		android.os.Process.myPid();

		StringBuffer strbuf = new StringBuffer(2048);

		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo) {
			// Matches on a substring of the package name, so processes such as "pkg:remote" get
			// their own block too.
			if (runningAppProcessInfo.processName.indexOf(context
					.getPackageName()) != -1) {

				int[] pids = { runningAppProcessInfo.pid };
				android.os.Debug.MemoryInfo[] self_mi = activityManager
						.getProcessMemoryInfo(pids);

				strbuf.append("\nProccess Name:")
						.append(runningAppProcessInfo.processName)
						.append("\npid:")
						.append(runningAppProcessInfo.pid)
						.append("\ndalvikPrivateDirty:")
						.append(self_mi[0].dalvikPrivateDirty)
						.append("\ndalvikPss:")
						.append(self_mi[0].dalvikPss)
						.append("\ndalvikSharedDirty:")
						.append(self_mi[0].dalvikSharedDirty)
						.append("\nnativePrivateDirty:")
						.append(self_mi[0].nativePrivateDirty)
						.append("\nnativePss:")
						.append(self_mi[0].nativePss)
						.append("\nnativeSharedDirty:")
						.append(self_mi[0].nativeSharedDirty)
						.append("\notherPrivateDirty:")
						.append(self_mi[0].otherPrivateDirty)
						.append("\notherPss:")
						.append(self_mi[0].otherPss)
						.append("\notherSharedDirty:")
						.append(self_mi[0].otherSharedDirty)
						.append("\nTotalPrivateDirty:")
						.append(self_mi[0].getTotalPrivateDirty())
						.append("\nTotalPss:")
						.append(self_mi[0].getTotalPss())
						.append("\nTotalSharedDirty:")
						.append(self_mi[0].getTotalSharedDirty())
						.append("\nAppCpuTime:")
						.append(getAppCpuTime(runningAppProcessInfo.pid))
						.append("\nTotalCpuTime:")
						.append(getTotalCpuTime());
			}
		}
		return strbuf.toString();
	}

	public static String getMemoryInfo(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// Values are space-separated without labels: free memory, total memory, low-memory
		// threshold, low-memory flag, then the per-app heap limit in megabytes.
		String mem = "MemoryInfo:" + memoryInfo.availMem + " "
				+ memoryInfo.totalMem + " " + memoryInfo.threshold + " "
				+ memoryInfo.lowMemory + " "
				+ activityManager.getMemoryClass() + "\n";
		return mem;
	}
}
