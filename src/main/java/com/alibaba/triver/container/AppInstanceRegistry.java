/*
 * Tracks a fixed pool of five sub-process slots that host mini-app instances. It decides which
 * slot a new launch uses, when a spare one is warmed up ahead of time, and when a finished one is
 * torn down. Each StackEntry pairs a LaunchTarget (activity class, service class, process suffix,
 * live binder and death watcher) with a status: obtainLaunchTarget picks a slot through
 * pickLaunchTarget, launchProcess starts and binds its service and marks it FOREGROUND, and
 * removeFromStack, moveToBackground and the binder death watcher move it on to LAST_USED, IDLE,
 * PENDING or EMPTY. The caps maxProcessCount and maxIdleCount come from per-device tiers that a
 * config listener can overwrite. A HandlerThread in the main process runs CleanWorker, which
 * matches slot states against the running process list and kills processes in PENDING slots;
 * memory-trim callbacks and AR app launches push slots to PENDING sooner.
 */
package com.alibaba.triver.container;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.ipc.IpcServerUtils;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.api.IIpcChannel;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcChannelManager;
import com.alibaba.ariver.kernel.ipc.IpcClientKernelUtils;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.alibaba.triver.Triver;
import com.alibaba.triver.ipc.client.IpcMsgClientService;
import com.alibaba.triver.ipc.handler.AppBizHandler;
import com.alibaba.triver.ipc.handler.AppStarter;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IDeviceInfoProxy;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton whose constructor appends five slots to the static stackEntries list, so each
 * construction adds slots; getInstance makes sure construction happens once.
 */
public class AppInstanceRegistry {
   private static final String AR_APP_LIST_KEY = "arAppList";
   private static final String AR_ENABLE_KEY = "enableAr";
   /**
    * Effective caps read by every selection and cleanup path. updateProcessLimits copies them from
    * one tier, and obtainLaunchTarget can overwrite maxProcessCount with 0 or 1 from config until
    * the next recompute.
    */
   private static int maxProcessCount;
   private static int maxIdleCount;
   public static final String PRE_LAUNCH_PROCESS_KEY = "PreLaunchProcess";
   public static final String EMPTY_SUFFIX = "";
   public static final String EMPTY_NAME = "";
   public static final String PRE_LAUNCH_EXTRA = "preLaunch";
   public static final String EMPTY_KEY = "";
   /**
    * Tier defaults, overwritten by the config listener before the caps are recomputed. Example: a
    * medium-level device may have 3 FOREGROUND slots and 1 slot that is IDLE or LAST_USED before
    * extra ones are released.
    */
   public static int topMaxProcesses = 4;
   public static int mediumMaxProcesses = 3;
   public static int bottomMaxProcesses = 1;
   public static int topMaxIdleProcesses = 2;
   public static int mediumMaxIdleProcesses = 1;
   public static int bottomMaxIdleProcesses = 1;
   private static final String FLOW_CHOOSE_FINISH = "CHOOSE_LAUNCH_ACTIVITY_FINISH";
   private static final String FLOW_RELEASE_FINISH = "RELEASE_PROCESS_FINISH";
   private static final String FLOW_REBOOT_FINISH = "PROCESS_REBOOT_FINISH";
   private static final String FLOW_PRELAUNCH_FINISH = "PRELAUNCH_PROCESS_FINISH";
   private static final String TOP_MAX_PROCESS_KEY = "topMaxProcessNum";
   private static final String MEDIUM_MAX_PROCESS_KEY = "mediumMaxProcessNum";
   private static final String BOTTOM_MAX_PROCESS_KEY = "bottomMaxProcessNum";
   private static final String TOP_MAX_IDLE_PROCESS_KEY = "topMaxIdleProcessNum";
   private static final String MEDIUM_MAX_IDLE_PROCESS_KEY = "mediumMaxIdleProcessNum";
   private static final String BOTTOM_MAX_IDLE_PROCESS_KEY = "bottomMaxIdleProcessNum";
   private static final String HIT_HOT_START_KEY = "IsHitHotStart";
   private static final String APP_ID_KEY = "AppID";
   private static final String PHONE_SCORE_KEY = "phoneScore";
   private static final String MONITOR_MODULE = "Triver_Process";
   private static final String MONITOR_POINT = "LaunchProcess";
   /**
    * Ordered slot list. The find methods return the first match in this order, and the last slot,
    * returned by getTopEntry, is the one AR apps always use.
    */
   private static final List<StackEntry> stackEntries = new ArrayList();
   /**
    * Weak references to proxy activities, keyed by the string given to addProxy; the removal paths
    * pass app ids. The weak references do not keep a finished activity alive.
    */
   private static Map<String, WeakReference<Activity>> proxyActivities = new ConcurrentHashMap();
   private static AppInstanceRegistry instance = null;
   /**
    * Created only in the main process; otherwise both stay null. schedulePreLaunch,
    * registerMemoryWatch and resumeCleaning check for this before posting.
    */
   private HandlerThread workerThread;
   private Handler workerHandler;
   /**
    * AR settings copied from config by the listener; arAppList stays null while AR is disabled,
    * and every AR branch tests arEnabled and a non-null list first.
    */
   private String[] arAppList;
   private boolean arEnabled;
   /**
    * Monitor on which obtainLaunchTarget waits for the AR slot to be freed, and on which
    * killForArProcess calls notifyAll once it has emptied the slot.
    */
   private Object arLock = new Object();
   /**
    * Repeating cleanup task. One-shot passes use separate CleanWorker(true) objects, so
    * removeCallbacks on this instance pauses only the periodic pass.
    */
   private AppInstanceRegistry.CleanWorker cleanWorker = new AppInstanceRegistry.CleanWorker();

   private AppInstanceRegistry() {
      // Registers the monitor point and its dimensions first, so the later AppMonitor commits
      // refer to a known point.
      this.initMonitor();
      AppInstanceRegistry.LaunchTarget lt0 = new AppInstanceRegistry.LaunchTarget();
      lt0.activityClass = TriverSubActivity.TriverSubActivity1.class;
      lt0.serviceClass = com.alibaba.triver.ipc.client.IpcMsgClientService.IpcMsgClientService1.class;
      lt0.processSuffix = "";
      stackEntries.add(new StackEntry(lt0));
      AppInstanceRegistry.LaunchTarget lt1 = new AppInstanceRegistry.LaunchTarget();
      lt1.activityClass = TriverSubActivity.TriverSubActivity2.class;
      lt1.serviceClass = com.alibaba.triver.ipc.client.IpcMsgClientService.IpcMsgClientService2.class;
      lt1.processSuffix = "";
      stackEntries.add(new StackEntry(lt1));
      AppInstanceRegistry.LaunchTarget lt2 = new AppInstanceRegistry.LaunchTarget();
      lt2.activityClass = TriverSubActivity.TriverSubActivity3.class;
      lt2.serviceClass = com.alibaba.triver.ipc.client.IpcMsgClientService.IpcMsgClientService3.class;
      lt2.processSuffix = "";
      stackEntries.add(new StackEntry(lt2));
      AppInstanceRegistry.LaunchTarget lt3 = new AppInstanceRegistry.LaunchTarget();
      lt3.activityClass = TriverSubActivity.TriverSubActivity4.class;
      lt3.serviceClass = com.alibaba.triver.ipc.client.IpcMsgClientService.IpcMsgClientService4.class;
      lt3.processSuffix = "";
      stackEntries.add(new StackEntry(lt3));
      AppInstanceRegistry.LaunchTarget lt4 = new AppInstanceRegistry.LaunchTarget();
      lt4.activityClass = TriverSubActivity.TriverSubActivity5.class;
      lt4.serviceClass = com.alibaba.triver.ipc.client.IpcMsgClientService.IpcMsgClientService5.class;
      lt4.processSuffix = "";
      stackEntries.add(new StackEntry(lt4));

      // A failure to register the listener is only logged; the caps then come from the built-in
      // tier defaults computed below.
      try {
         RVProxy.get(IConfigProxy.class).registerListener("triver_common_config", new IConfigProxy.ConfigListener() {
            @Override
            public void onConfigUpdate(Map<String, String> cachedConfig) {
               try {
                  // Reads the whole config group again and ignores the map it was handed; a null
                  // result from both reads leaves every value as an empty string.
                  cachedConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
                  if (cachedConfig == null) {
                     cachedConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
                  }

                  // Each key is optional: a missing or empty value keeps the current tier value. A
                  // non-numeric value makes Integer.valueOf throw, and the outer catch then skips
                  // every later key and the updateProcessLimits call.
                  String maxProcess = cachedConfig != null ? cachedConfig.get("topMaxProcessNum") : "";
                  RVLogger.d("AriverTriver:AppStarter", "update max:" + maxProcess);
                  if (!TextUtils.isEmpty(maxProcess)) {
                     AppInstanceRegistry.topMaxProcesses = Integer.valueOf(maxProcess);
                  }

                  String mediumMaxProcess = cachedConfig != null ? cachedConfig.get("mediumMaxProcessNum") : "";
                  RVLogger.d("AriverTriver:AppStarter", "update medium:" + mediumMaxProcess);
                  if (!TextUtils.isEmpty(mediumMaxProcess)) {
                     AppInstanceRegistry.mediumMaxProcesses = Integer.valueOf(mediumMaxProcess);
                  }

                  String bottomMaxProcess = cachedConfig != null ? cachedConfig.get("bottomMaxProcessNum") : "";
                  RVLogger.d("AriverTriver:AppStarter", "update bottom:" + bottomMaxProcess);
                  if (!TextUtils.isEmpty(bottomMaxProcess)) {
                     AppInstanceRegistry.bottomMaxProcesses = Integer.valueOf(bottomMaxProcess);
                  }

                  String maxIdleProcess = cachedConfig != null ? cachedConfig.get("topMaxIdleProcessNum") : "";
                  RVLogger.d("AriverTriver:AppStarter", "update max idle:" + maxIdleProcess);
                  if (!TextUtils.isEmpty(maxIdleProcess)) {
                     AppInstanceRegistry.topMaxIdleProcesses = Integer.valueOf(maxIdleProcess);
                  }

                  String mediumIdleMaxProcess = cachedConfig != null ? cachedConfig.get("mediumMaxIdleProcessNum") : "";
                  RVLogger.d("AriverTriver:AppStarter", "update medium idle:" + mediumIdleMaxProcess);
                  if (!TextUtils.isEmpty(mediumIdleMaxProcess)) {
                     AppInstanceRegistry.mediumMaxIdleProcesses = Integer.valueOf(mediumIdleMaxProcess);
                  }

                  String bottomIdleMaxProcess = cachedConfig != null ? cachedConfig.get("bottomMaxIdleProcessNum") : "";
                  RVLogger.d("AriverTriver:AppStarter", "update bottom idle:" + bottomIdleMaxProcess);
                  if (!TextUtils.isEmpty(bottomIdleMaxProcess)) {
                     AppInstanceRegistry.bottomMaxIdleProcesses = Integer.valueOf(bottomIdleMaxProcess);
                  }

                  RVLogger.d("AriverTriver:AppStarter", "update ar config");
                  // When AR is on, the app list is replaced only by a non-empty comma-separated
                  // value; turning AR off clears it, so every AR check fails until it is on again.
                  AppInstanceRegistry.this.arEnabled = TROrangeController.enableAr();
                  if (AppInstanceRegistry.this.arEnabled) {
                     String appStr = cachedConfig != null ? cachedConfig.get("arAppList") : "";
                     if (!TextUtils.isEmpty(appStr)) {
                        try {
                           AppInstanceRegistry.this.arAppList = appStr.split(",");
                        } catch (Exception ignored) {
                        }
                     }
                  } else {
                     AppInstanceRegistry.this.arAppList = null;
                  }

                  // The tier values changed above reach the caps only through this recompute.
                  AppInstanceRegistry.updateProcessLimits();
               } catch (Exception e) {
                  RVLogger.e("AriverTriver:AppStarter", "onConfigUpdate exception:", e);
               }

            }
         });
      } catch (Throwable e) {
         RVLogger.d("AriverTriver:AppStarter", e.getMessage());
      }

      // Computes the caps from the default tiers before the worker thread starts, because
      // CleanWorker and the selection code read them.
      updateProcessLimits();
      this.startWorkerThread();
      this.registerMemoryWatch(true);
   }

   /**
    * Lazily builds the single instance with double-checked locking on the class monitor; later
    * calls return the same object.
    */
   public static AppInstanceRegistry getInstance() {
      if (instance == null) {
         synchronized(AppInstanceRegistry.class) {
            if (instance == null) {
               instance = new AppInstanceRegistry();
            }
         }
      }

      return instance;
   }

   /**
    * Maps the device level to one tier. Level0 uses the top tier; Level1, Level2 and UNKNOWN use
    * the medium tier; any other level uses the bottom tier. Example: with the defaults, a Level0
    * device may have 4 FOREGROUND slots and 2 spare ones.
    */
   private static void updateProcessLimits() {
      try {
         int deviceLevel = RVProxy.get(IDeviceInfoProxy.class).getDeviceLevel();
         if (deviceLevel == CommonUtils.DeviceLevel.Level0.ordinal()) {
            maxProcessCount = topMaxProcesses;
            maxIdleCount = topMaxIdleProcesses;
         } else if (deviceLevel == CommonUtils.DeviceLevel.Level1.ordinal() || deviceLevel == CommonUtils.DeviceLevel.Level2.ordinal() || deviceLevel == CommonUtils.DeviceLevel.UNKNOWN.ordinal()) {
            maxProcessCount = mediumMaxProcesses;
            maxIdleCount = mediumMaxIdleProcesses;
         } else {
            maxProcessCount = bottomMaxProcesses;
            maxIdleCount = bottomMaxIdleProcesses;
         }
      } catch (Throwable e) {
         maxProcessCount = mediumMaxProcesses;
         maxIdleCount = mediumMaxIdleProcesses;
      }

   }

   /**
    * The worker thread exists only in the main process. Until an application context is available
    * there, this method reposts itself to the main looper every 5 seconds, and in a sub process it
    * keeps doing so.
    */
   private void startWorkerThread() {
      Context mainContext = RVProxy.get(RVEnvironmentService.class) == null ? null : RVProxy.get(RVEnvironmentService.class).getApplicationContext();
      if (mainContext != null && ProcessUtils.isMainProcess()) {
         this.workerThread = new HandlerThread("AppManagerThread");
         this.workerThread.start();
         this.workerHandler = new Handler(this.workerThread.getLooper());
         // Removes any queued copy first, so the periodic cleaner is queued only once, with its
         // first pass 10 seconds after start.
         this.workerHandler.removeCallbacks(this.cleanWorker);
         this.workerHandler.postDelayed(this.cleanWorker, 10000L);
      } else {
         (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
               AppInstanceRegistry.this.startWorkerThread();
            }
         }, 5000L);
      }

   }

   /**
    * Listens for memory-trim callbacks in the main process. In other processes it retries once, 5
    * seconds later, on the worker handler, and then only if that handler already exists.
    */
   private void registerMemoryWatch(final boolean doRetry) {
      Context mainContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
      if (mainContext != null && ProcessUtils.isMainProcess()) {
         RVLogger.d("AriverTriver:AppStarter", "registerMemoryWatch in");
         mainContext.registerComponentCallbacks(new ComponentCallbacks2() {
            public void onConfigurationChanged(Configuration newConfig) {
            }

            public void onLowMemory() {
            }

            public void onTrimMemory(int level) {
               RVLogger.e("AriverTriver:AppStarter", "onTrimMemory:" + level);
               if (AppInstanceRegistry.instance != null) {
                  // 5, 10 and 15 are the ComponentCallbacks2 running-moderate, running-low and
                  // running-critical levels; 40, 60 and 80 are background, moderate and complete.
                  // Moderate levels release only spare slots above the idle cap, harsher levels
                  // release every spare slot, and the critical and complete levels also mark
                  // BACKGROUND slots for release.
                  switch(level) {
                  case 5:
                     AppInstanceRegistry.this.releaseEntries(false);
                     break;
                  case 10:
                     AppInstanceRegistry.this.releaseEntries(true);
                     break;
                  case 15:
                     AppInstanceRegistry.this.releaseEntries(true);
                     AppInstanceRegistry.this.markBackgroundPending();
                     break;
                  case 40:
                     AppInstanceRegistry.this.releaseEntries(false);
                     break;
                  case 60:
                     AppInstanceRegistry.this.releaseEntries(true);
                     break;
                  case 80:
                     AppInstanceRegistry.this.releaseEntries(true);
                     AppInstanceRegistry.this.markBackgroundPending();
                  }

               }
            }
         });
      } else if (doRetry) {
         if (this.workerHandler != null) {
            this.workerHandler.postDelayed(new Runnable() {
               public void run() {
                  AppInstanceRegistry.this.registerMemoryWatch(false);
               }
            }, 5000L);
         }
      }

   }

   /**
    * Reports which process the next launch would go to, without locking or changing any slot. The
    * order is LAST_USED, IDLE, EMPTY (only while FOREGROUND slots are below the cap), BACKGROUND,
    * then FOREGROUND. It returns null when the cap is 0 or no slot matches.
    */
   public String getNextProcessName() {
      if (maxProcessCount == 0) {
         return null;
      } else {
         StackEntry stackEntry = this.findLastUsedEntry();
         if (stackEntry != null) {
            return this.getProcessName(stackEntry);
         } else {
            stackEntry = this.findIdleEntry();
            if (stackEntry != null) {
               return this.getProcessName(stackEntry);
            } else if (countForegroundEntries() < this.getMaxProcessCount()) {
               stackEntry = this.findEmptyEntry();
               if (stackEntry != null) {
                  return this.getProcessName(stackEntry);
               }
            }

            stackEntry = this.findBackgroundEntry();
            if (stackEntry != null) {
               return this.getProcessName(stackEntry);
            } else {
               stackEntry = this.findForegroundEntry();
               return stackEntry != null ? this.getProcessName(stackEntry) : null;
            }
         }
      }
   }

   /**
    * Both pre-launch reports commit to the same point as launch metrics, using the phase dimension
    * to tell start from success.
    */
   public void reportPreLaunchStart() {
      DimensionValueSet dimensionValues = DimensionValueSet.create();
      dimensionValues.setValue("PreLaunchProcess", "1");
      dimensionValues.setValue("PreLaunchProcessPhase", "start");
      AppMonitor.Stat.commit("Triver_Process", "LaunchProcess", dimensionValues, (MeasureValueSet)null);
   }

   public void reportPreLaunchSucceeded() {
      DimensionValueSet dimensionValues = DimensionValueSet.create();
      dimensionValues.setValue("PreLaunchProcess", "1");
      dimensionValues.setValue("PreLaunchProcessPhase", "succ");
      AppMonitor.Stat.commit("Triver_Process", "LaunchProcess", dimensionValues, (MeasureValueSet)null);
   }

   /**
    * Records one launch. IsHitHotStart is true when the chosen target's process is already alive
    * when the metric is committed, and the device score is attached as a measure. Failures are
    * only logged.
    */
   private void commitStartActivityInfo(AppInstanceRegistry.LaunchTarget lt, String appId) {
      try {
         DimensionValueSet dimensionValues = DimensionValueSet.create();
         if (lt != null) {
            Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            String currentTargetName = this.getProcessName(lt);
            boolean alive = Triver.isProcessAlive(context, currentTargetName);
            if (alive) {
               dimensionValues.setValue("IsHitHotStart", String.valueOf(true));
            } else {
               dimensionValues.setValue("IsHitHotStart", String.valueOf(false));
            }
         }

         dimensionValues.setValue("PreLaunchProcess", "1");
         dimensionValues.setValue("AppID", appId);
         MeasureValueSet measureValues = MeasureValueSet.create();
         measureValues.setValue("phoneScore", RVProxy.get(IDeviceInfoProxy.class).getDeviceScore());
         AppMonitor.Stat.commit("Triver_Process", "LaunchProcess", dimensionValues, measureValues);
      } catch (Exception e) {
         RVLogger.e("AriverTriver:AppStarter", "commitStartActivityInfo exception:", e);
      }

   }

   /**
    * The dimension and measure names registered here must match the names set in every commit, or
    * those values are not recorded under this point.
    */
   private void initMonitor() {
      try {
         DimensionSet dimensions = DimensionSet.create();
         dimensions.addDimension("IsHitHotStart");
         dimensions.addDimension("AppID");
         dimensions.addDimension("PreLaunchProcess");
         dimensions.addDimension("PreLaunchProcessPhase");
         MeasureSet measuers = MeasureSet.create();
         measuers.addMeasure(new Measure("phoneScore"));
         AppMonitor.register("Triver_Process", "LaunchProcess", measuers, dimensions);
      } catch (Throwable e) {
         RVLogger.e("AriverTriver:AppStarter", "initMonitor exception:", e);
      }

   }

   private StackEntry findForegroundEntry() {
      return this.findEntryByStatus(StackEntry.FOREGROUND);
   }

   private StackEntry findBackgroundEntry() {
      return this.findEntryByStatus(StackEntry.BACKGROUND);
   }

   private StackEntry findEmptyEntry() {
      return this.findEntryByStatus(StackEntry.EMPTY);
   }

   public StackEntry findIdleEntry() {
      return this.findEntryByStatus(StackEntry.IDLE);
   }

   public StackEntry findLastUsedEntry() {
      return this.findEntryByStatus(StackEntry.LAST_USED);
   }

   private StackEntry findPendingEntry() {
      return this.findEntryByStatus(StackEntry.PENDING);
   }

   /**
    * Walks the slots in list order and returns the first one with the given status, or null when
    * none has it.
    */
   private StackEntry findEntryByStatus(int status) {
      Iterator<StackEntry> iterator = stackEntries.iterator();

      StackEntry stackEntry;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         stackEntry = iterator.next();
      } while(stackEntry.status != status);

      return stackEntry;
   }

   private static int countEmptyEntries() {
      return countEntriesByStatus(StackEntry.EMPTY);
   }

   /**
    * Idle budget used against maxIdleCount: IDLE and LAST_USED slots both count as spare
    * processes.
    */
   private static int countIdleAndLastUsed() {
      return countEntriesByStatus(StackEntry.IDLE) + countEntriesByStatus(StackEntry.LAST_USED);
   }

   private static int countForegroundEntries() {
      return countEntriesByStatus(StackEntry.FOREGROUND);
   }

   /**
    * Counts slots with the given status by a full scan; an empty list gives 0.
    */
   private static int countEntriesByStatus(int status) {
      int count = 0;

      StackEntry stackEntry;
      for(Iterator<StackEntry> iterator = stackEntries.iterator(); iterator.hasNext(); count += stackEntry.status == status ? 1 : 0) {
         stackEntry = iterator.next();
      }

      return count;
   }

   /**
    * The last slot, used as the AR slot. Before the constructor has filled the list this throws,
    * because the list is empty.
    */
   public static AppInstanceRegistry.StackEntry getTopEntry() {
      return stackEntries.get(stackEntries.size() - 1);
   }

   /**
    * In the main process the message goes straight to a service: a target is chosen with
    * pickLaunchTarget and its service is started with the bundle under "processMessage". In a sub
    * process the bundle is wrapped under the same key and sent to the main-process server over
    * IPC.
    */
   public void dispatchProcessMessage(Context context, Bundle bundle) {
      if (bundle != null) {
         if (ProcessUtils.isMainProcess()) {
            AppInstanceRegistry.LaunchTarget topEntry = this.pickLaunchTarget();
            if (topEntry != null) {
               if (topEntry.serviceClass != null) {
                  Intent intent = new Intent(context, topEntry.serviceClass);
                  intent.putExtra("processMessage", bundle);
                  context.startService(intent);
               }
            } else {
               RVLogger.e("AriverTriver:AppStarter", "Next Activity is null?");
            }
         } else {
            Bundle data = new Bundle();
            data.putBundle("processMessage", bundle);
            IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", AppBizHandler.MSG_PROCESS_MESSAGE, data);
         }

      }
   }

   /**
    * Delayed pre-warming on the worker thread; outside the main process workerHandler is null, so
    * only an error is logged. The body matches preLaunchProcess except for where it runs.
    */
   public void schedulePreLaunch(final Context context, long delay) {
      if (this.workerHandler == null) {
         RVLogger.e("AriverTriver:AppStarter", "workerHandler is null");
      } else {
         this.workerHandler.postDelayed(new Runnable() {
            public void run() {
               try {
                  RVLogger.d("AriverTriver:AppStarter", "preLaunchProcess in");
                  if (!ProcessUtils.isMainProcess()) {
                     RVLogger.e("AriverTriver:AppStarter", "preLaunchProcess can't be invoked in sub process!");
                     return;
                  }

                  // The guards below allow at most one warm spare. Nothing happens while a
                  // LAST_USED or IDLE slot exists, when FOREGROUND slots have reached the cap, or
                  // when no slot is EMPTY. Example: cap 3 with two FOREGROUND, one EMPTY and two
                  // PENDING slots warms the EMPTY one.
                  synchronized(AppInstanceRegistry.instance) {
                     if (AppInstanceRegistry.this.findLastUsedEntry() != null) {
                        RVLogger.e("AriverTriver:AppStarter", "There is already a last used process waiting");
                        return;
                     }

                     if (AppInstanceRegistry.this.findIdleEntry() != null) {
                        RVLogger.e("AriverTriver:AppStarter", "There is already a process ready for pre-start");
                        return;
                     }

                     if (AppInstanceRegistry.countForegroundEntries() >= AppInstanceRegistry.maxProcessCount) {
                        RVLogger.e("AriverTriver:AppStarter", "Reach the max process num :" + AppInstanceRegistry.maxProcessCount);
                        return;
                     }

                     if (AppInstanceRegistry.countEmptyEntries() <= 0) {
                        RVLogger.w("AriverTriver:AppStarter", "There is no process can be pre launch");
                        return;
                     }

                     AppInstanceRegistry.StackEntry stackEntry = AppInstanceRegistry.this.findEmptyEntry();
                     AppInstanceRegistry.LaunchTarget launchTarget = stackEntry.launchTarget;
                     // The slot turns IDLE only when the service start request went out; a failed
                     // request leaves it EMPTY for the next attempt.
                     boolean succ = AppInstanceRegistry.this.preLaunchService(context, launchTarget);
                     if (succ) {
                        RVLogger.d("AriverTriver:AppStarter", "Pre launch process:" + AppInstanceRegistry.this.getProcessName(stackEntry));

                        try {
                           Map<String, Object> trackMap = new HashMap();
                           trackMap.put("targetProcess", AppInstanceRegistry.this.getProcessName(stackEntry));
                           RVProxy.get(RVMonitor.class).flowLog("PRELAUNCH_PROCESS_FINISH", "preLaunch process finish", "process", "", "", trackMap);
                        } catch (Exception ignored) {
                        }

                        AppInstanceRegistry.resetEntry(stackEntry, StackEntry.IDLE);
                     }
                  }
               } catch (Exception e) {
                  RVLogger.e("AriverTriver:AppStarter", "preLaunchProcess exception:", e);
               } finally {
                  RVLogger.d("AriverTriver:AppStarter", "preLaunchProcess finish");
                  AppInstanceRegistry.this.printStatus();
               }

            }
         }, delay);
      }
   }

   /**
    * Same pre-warm sequence as schedulePreLaunch, run at once on the shared NORMAL executor, so it
    * does not need the worker thread.
    */
   public void preLaunchProcess(final Context context) {
      RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NORMAL).execute(new Runnable() {
         public void run() {
            try {
               RVLogger.d("AriverTriver:AppStarter", "preLaunchProcess in");
               if (!ProcessUtils.isMainProcess()) {
                  RVLogger.e("AriverTriver:AppStarter", "preLaunchProcess can't be invoked in sub process!");
                  return;
               }

               synchronized(AppInstanceRegistry.instance) {
                  if (AppInstanceRegistry.this.findLastUsedEntry() != null) {
                     RVLogger.e("AriverTriver:AppStarter", "There is already a last used process waiting");
                     return;
                  }

                  if (AppInstanceRegistry.this.findIdleEntry() != null) {
                     RVLogger.e("AriverTriver:AppStarter", "There is already a process ready for pre-start");
                     return;
                  }

                  if (AppInstanceRegistry.countForegroundEntries() >= AppInstanceRegistry.maxProcessCount) {
                     RVLogger.e("AriverTriver:AppStarter", "Reach the max process num :" + AppInstanceRegistry.maxProcessCount);
                     return;
                  }

                  if (AppInstanceRegistry.countEmptyEntries() <= 0) {
                     RVLogger.w("AriverTriver:AppStarter", "There is no process can be pre launch");
                     return;
                  }

                  AppInstanceRegistry.StackEntry stackEntry = AppInstanceRegistry.this.findEmptyEntry();
                  AppInstanceRegistry.LaunchTarget launchTarget = stackEntry.launchTarget;
                  boolean succ = AppInstanceRegistry.this.preLaunchService(context, launchTarget);
                  if (succ) {
                     RVLogger.d("AriverTriver:AppStarter", "Pre launch process:" + AppInstanceRegistry.this.getProcessName(stackEntry));

                     try {
                        Map<String, Object> trackMap = new HashMap();
                        trackMap.put("targetProcess", AppInstanceRegistry.this.getProcessName(stackEntry));
                        RVProxy.get(RVMonitor.class).flowLog("PRELAUNCH_PROCESS_FINISH", "preLaunch process finish", "process", "", "", trackMap);
                     } catch (Exception ignored) {
                     }

                     AppInstanceRegistry.resetEntry(stackEntry, StackEntry.IDLE);
                  }
               }
            } catch (Exception e) {
               RVLogger.e("AriverTriver:AppStarter", "preLaunchProcess exception:", e);
            } finally {
               RVLogger.d("AriverTriver:AppStarter", "preLaunchProcess finish");
               AppInstanceRegistry.this.printStatus();
            }

         }
      });
   }

   /**
    * A process name is the package name plus the target's suffix. It is compared with
    * running-process names, so it must match the android:process value of the service's component.
    */
   private String getProcessName(AppInstanceRegistry.StackEntry stackEntry) {
      return this.getProcessName(stackEntry.launchTarget);
   }

   private String getProcessName(AppInstanceRegistry.LaunchTarget launchTarget) {
      try {
         Context mainContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
         return mainContext.getPackageName() + launchTarget.processSuffix;
      } catch (Exception e) {
         return "unknown process";
      }
   }

   /**
    * Warms a slot's process by starting its service with the preLaunch extra. A null target
    * returns false.
    */
   private boolean preLaunchService(Context context, AppInstanceRegistry.LaunchTarget launchTarget) {
      if (launchTarget == null) {
         RVLogger.d("AriverTriver:AppStarter", "preLaunchService finish");
         this.printStatus();
         return false;
      } else {
         try {
            // A live binder means the process is already running and connected, so no new start is
            // needed.
            if (launchTarget.binder != null && launchTarget.binder.isBinderAlive()) {
               return true;
            }

            Intent intent = new Intent();
            intent.putExtra("preLaunch", true);
            intent.setClass(context, launchTarget.serviceClass);
            context.startService(intent);
            this.reportPreLaunchStart();
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "preLaunchService exception:", e);
            return false;
         } finally {
            RVLogger.d("AriverTriver:AppStarter", "preLaunchService finish");
            this.printStatus();
         }

         // True means the start request was sent; the process may still be coming up.
         return true;
      }
   }

   /**
    * Synchronized on this, which for the singleton is the same monitor as instance, so calls made
    * inside synchronized(instance) just re-enter it.
    */
   private synchronized void markPending(AppInstanceRegistry.StackEntry stackEntry) {
      stackEntry.status = StackEntry.PENDING;
   }

   /**
    * Chooses the slot for a real launch under the instance lock. The order is LAST_USED, IDLE,
    * EMPTY while FOREGROUND slots are below the cap, and then sharing a FOREGROUND slot.
    * BACKGROUND and PENDING slots are never chosen here. Null tells the caller not to use a
    * sub-process slot.
    */
   private AppInstanceRegistry.LaunchTarget pickLaunchTarget() {
      synchronized(instance) {
         try {
            if (maxProcessCount == 0) {
               return null;
            }

            AppInstanceRegistry.StackEntry stackEntry = this.findLastUsedEntry();
            AppInstanceRegistry.LaunchTarget launchTarget;
            if (stackEntry != null) {
               launchTarget = stackEntry.launchTarget;
               RVLogger.d("AriverTriver:AppStarter", "Use last process: " + this.getProcessName(stackEntry));
               return launchTarget;
            }

            stackEntry = this.findIdleEntry();
            if (stackEntry != null) {
               RVLogger.d("AriverTriver:AppStarter", "Use idle process: " + this.getProcessName(stackEntry));
               return stackEntry.launchTarget;
            }

            stackEntry = this.findEmptyEntry();
            // Example: cap 3 with two FOREGROUND slots and one EMPTY slot takes the EMPTY one;
            // with three FOREGROUND slots this branch is skipped even though EMPTY slots remain.
            if (countForegroundEntries() < maxProcessCount && stackEntry != null) {
               RVLogger.d("AriverTriver:AppStarter", "Use new process: " + this.getProcessName(stackEntry));
               // With this switch on, an empty, cold slot is not used: the scene params of the
               // record found by that slot's start token are tagged and null is returned.
               if (TROrangeController.enableUseMainProcessWhenSubProcessNotReady()) {
                  RVAppRecord record = RVMain.getAppRecord(stackEntry.startToken);
                  if (record != null && record.getSceneParams() != null) {
                     record.getSceneParams().putString("processModel", "subProcessPreloadMiss");
                  }

                  return null;
               }

               return stackEntry.launchTarget;
            }

            // While the slot's target is set, the first FOREGROUND slot is handed out again, so a
            // new app shares a process that is already in use.
            AppInstanceRegistry.StackEntry stackEntry2 = this.findForegroundEntry();
            if (stackEntry2 != null) {
               launchTarget = stackEntry2.launchTarget;
               if (launchTarget != null) {
                  RVLogger.d("AriverTriver:AppStarter", "Reuse background info: " + this.getProcessName(stackEntry2));
                  return launchTarget;
               }
            }

            // Reached only when no FOREGROUND slot returned a target. The record lookup is skipped
            // when no such slot exists.
            RVAppRecord oldRecord = stackEntry2 != null ? RVMain.getAppRecord(stackEntry2.startToken) : null;
            if (TROrangeController.enableUseMainProcessWhenSubProcessNotReady()) {
               if (oldRecord != null && oldRecord.getSceneParams() != null) {
                  oldRecord.getSceneParams().putString("processModel", "subProcessPreloadMiss");
               }

               return null;
            }

            // Last resort: the old client on the same slot is finished before the slot is
            // returned. When nothing is usable, a one-shot clean pass is queued to free slots for
            // later launches.
            AppInstanceRegistry.StackEntry stackEntry3 = this.findForegroundEntry();
            if (stackEntry3 != null) {
               if (oldRecord != null) {
                  oldRecord.finishClient();
               }

               RVLogger.d("AriverTriver:AppStarter", "Fallback: Reuse info:" + this.getProcessName(stackEntry3));
               return stackEntry3.launchTarget;
            }

            this.workerHandler.post(new CleanWorker(true));
            RVLogger.e("AriverTriver:AppStarter", "Error, Can't find container to launch, please Check");
         } finally {
            RVLogger.d("AriverTriver:AppStarter", "getNextLaunchActivityInfo finish");
            this.printStatus();
         }

         return null;
      }
   }

   /**
    * Exposes the current effective cap, including any 0 or 1 forced by config.
    */
   public int getMaxProcessCount() {
      return maxProcessCount;
   }

   /**
    * Matches by reference, not equals, so only LaunchTarget objects taken from stackEntries are
    * found; any other object gives null.
    */
   private AppInstanceRegistry.StackEntry findEntry(AppInstanceRegistry.LaunchTarget launchTarget) {
      Iterator<StackEntry> iterator = stackEntries.iterator();

      while(iterator.hasNext()) {
         AppInstanceRegistry.StackEntry se = iterator.next();
         if (se.launchTarget == launchTarget) {
            return se;
         }
      }

      return null;
   }

   /**
    * First slot whose appId equals the given one. An empty or null appId matches nothing and
    * returns null.
    */
   private AppInstanceRegistry.StackEntry findEntryByAppId(String appId) {
      Iterator<StackEntry> iterator = stackEntries.iterator();

      StackEntry entry;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         entry = iterator.next();
      } while(TextUtils.isEmpty(appId) || !appId.equals(entry.appId));

      return entry;
   }

   /**
    * Undoes a launch that did not complete. The slot becomes IDLE when its process is alive and
    * EMPTY otherwise, with appId and token cleared either way. A null target or the main activity
    * class changes nothing.
    */
   public void revertLaunchSetting(AppInstanceRegistry.LaunchTarget launchTarget) {
      synchronized(instance) {
         try {
            if (launchTarget != null && !launchTarget.activityClass.equals(TriverMainActivity.class)) {
               Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
               AppInstanceRegistry.StackEntry stackEntry = this.findEntry(launchTarget);
               if (!Triver.isProcessAlive(context, this.getProcessName(stackEntry))) {
                  resetEntry(stackEntry, StackEntry.EMPTY);
               } else {
                  resetEntry(stackEntry, StackEntry.IDLE);
               }
               return;
            }
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "revertLaunchSetting exception:", e);
            return;
         } finally {
            RVLogger.d("AriverTriver:AppStarter", "revertLaunchSetting finish");
            this.printStatus();
         }

      }
   }

   /**
    * Replaces the slot's death watcher. The old watcher is unlinked and its connection unbound
    * first, so a stale watcher or binding does not act on a new binder. Failures in either step
    * are ignored, so a slot can be left without a watcher.
    */
   private void bindDeathRecipient(Context context, RVAppRecord record, AppInstanceRegistry.LaunchTarget launchTarget, IBinder binder, ServiceConnection connection) {
      try {
         if (launchTarget.deathRecipient != null) {
            binder.unlinkToDeath(launchTarget.deathRecipient, 0);
            if (launchTarget.deathRecipient.connection != null) {
               context.unbindService(launchTarget.deathRecipient.connection);
            }
         }
      } catch (Exception ignored) {
      }

      try {
         launchTarget.deathRecipient = this.new BinderDeathWatcher(context, launchTarget, record, connection);
         binder.linkToDeath(launchTarget.deathRecipient, 0);
      } catch (Exception ignored) {
      }

   }

   /**
    * Relaunch path: when the old record still owns a slot (matched by start token), the current
    * record is launched into that same slot. When no old record is given or no slot matches, it
    * falls back to normal selection.
    */
   public AppInstanceRegistry.LaunchTarget obtainLaunchTarget(final Context context, RVAppRecord currentRecord, RVAppRecord oldRecord) {
      if (oldRecord == null) {
         return this.obtainLaunchTarget(context, currentRecord);
      } else {
         long expectStartToken = oldRecord.getStartToken();
         StackEntry entryFound = null;
         // Locks the list object, not instance, so this path does not exclude the instance-locked
         // methods.
         synchronized(stackEntries) {
            Iterator<StackEntry> iterator = stackEntries.iterator();

            while(iterator.hasNext()) {
               StackEntry stackEntry = iterator.next();
               if (stackEntry != null && stackEntry.launchTarget != null && stackEntry.startToken == expectStartToken) {
                  entryFound = stackEntry;
                  break;
               }
            }

            if (entryFound == null) {
               return this.obtainLaunchTarget(context, currentRecord);
            } else {
               try {
                  this.launchProcess(context, currentRecord, entryFound.launchTarget);
               } catch (Exception e) {
                  RVLogger.e("AriverTriver:AppStarter", "preLaunchActivity exception:", e);
               } finally {
                  RVLogger.d("AriverTriver:AppStarter", "preLaunchActivity finish");
                  this.printStatus();
               }

               // The found target is returned even when launchProcess threw; the error is only
               // logged.
               return entryFound.launchTarget;
            }
         }
      }
   }

   /**
    * Main launch entry. It applies config switches, routes AR apps to the top slot, otherwise asks
    * pickLaunchTarget, and then starts and binds the service. A target is returned only after
    * launchProcess ran without throwing; otherwise the chosen slot is reverted and null is
    * returned.
    */
   public AppInstanceRegistry.LaunchTarget obtainLaunchTarget(final Context context, final RVAppRecord record) {
      boolean singleModeEnable = false;
      Map<String, String> cachedConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
      if (cachedConfig != null) {
         try {
            String currentAppId = record.getAppId();
            // A global stop sets the cap to 0, which makes pickLaunchTarget and getNextProcessName
            // return null until a config update recomputes the caps.
            if ("true".equalsIgnoreCase(cachedConfig.get("triverStopAllMultiProcess"))) {
               maxProcessCount = 0;
               return null;
            }

            // Comma-separated app ids that must not use a sub-process; matching is exact after
            // splitting, so surrounding spaces make an id miss.
            String appIdsToStop = cachedConfig.get("triverStopMultiProcessAppId");
            String[] appIds;
            int length;
            int index;
            String id;
            if (!TextUtils.isEmpty(appIdsToStop)) {
               appIds = appIdsToStop.split(",");
               length = appIds.length;

               for(index = 0; index < length; ++index) {
                  id = appIds[index];
                  if (currentAppId.equals(id)) {
                     return null;
                  }
               }
            }

            // Single mode lowers the cap to 1 and later builds a new target that is not one of the
            // slots. findEntry then cannot find it in launchProcess, so no slot is marked for it.
            singleModeEnable = "true".equals(cachedConfig.get("triverSingleMultiProcessMode"));
            if (singleModeEnable) {
               maxProcessCount = 1;
            }
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "getNextLaunchActivityInfo error", e);
         }
      }

      AppInstanceRegistry.LaunchTarget launchTarget = null;
      boolean launched = false;
      try {
         synchronized(instance) {
            final String appId = record.getAppId();

            try {
               // An AR app always gets the top slot. The loop keeps scanning after a match, so a
               // duplicate id in the list only repeats the assignment.
               if (this.arEnabled && !TextUtils.isEmpty(appId) && this.arAppList != null) {
                  String[] arIds = this.arAppList;
                  int arCount = arIds.length;

                  for(int arIndex = 0; arIndex < arCount; ++arIndex) {
                     String arId = arIds[arIndex];
                     if (appId.equals(arId)) {
                        AppInstanceRegistry.StackEntry topEntry = getTopEntry();
                        // If the top slot is still being released, the kill is queued ahead of all
                        // other worker tasks and this thread waits up to 1 second on arLock. The
                        // wait releases only arLock and keeps the instance monitor, which
                        // killForArProcess does not take. After a timeout the top slot is used
                        // anyway.
                        if (topEntry.status == StackEntry.PENDING) {
                           synchronized(this.arLock) {
                              RVLogger.d("AriverTriver:AppStarter", "AR process is in wait list, we need to wait");
                              this.workerHandler.postAtFrontOfQueue(new Runnable() {
                                 public void run() {
                                    AppInstanceRegistry.this.killForArProcess(context);
                                 }
                              });
                              this.arLock.wait(1000L);
                           }
                        }

                        RVLogger.d("AriverTriver:AppStarter", "Ready to start Ar mimiapp");
                        launchTarget = topEntry.launchTarget;
                     }
                  }
               }
            } catch (Exception e) {
               RVLogger.e("AriverTriver:AppStarter", "AR launch exception:", e);
            }

            if (launchTarget == null) {
               if (singleModeEnable) {
                  launchTarget = new AppInstanceRegistry.LaunchTarget();
                  launchTarget.activityClass = TriverSubActivity.class;
                  launchTarget.serviceClass = com.alibaba.triver.ipc.client.IpcMsgClientService.IpcMsgClientService1.class;
                  launchTarget.processSuffix = "";
               } else {
                  launchTarget = this.pickLaunchTarget();
               }
            }

            // The metric is queued at the front of the worker queue, so it is recorded before any
            // pending cleanup pass.
            if (launchTarget != null) {
               final AppInstanceRegistry.LaunchTarget finalTarget = launchTarget;
               this.workerHandler.postAtFrontOfQueue(new Runnable() {
                  public void run() {
                     try {
                        AppInstanceRegistry.this.commitStartActivityInfo(finalTarget, appId);
                     } catch (Exception ignored) {
                     }

                  }
               });
               this.launchProcess(context, record, launchTarget);
               // Restarts the periodic cleaner, which pauses itself when no slot is FOREGROUND or
               // PENDING.
               this.resumeCleaning();
               launched = true;
            }
         }
      } catch (Exception e) {
         RVLogger.e("AriverTriver:AppStarter", "preLaunchActivity exception:", e);
      } finally {
         RVLogger.d("AriverTriver:AppStarter", "preLaunchActivity finish");
         this.printStatus();
      }

      if (launched) {
         return launchTarget;
      }

      // the launch failed after a target was chosen, so give it back
      if (launchTarget != null) {
         this.revertLaunchSetting(launchTarget);
      }

      return null;
   }

   /**
    * Starts the service so it survives unbinding, then binds with BIND_AUTO_CREATE. When the
    * connection arrives, the binder is registered as the IPC channel for the record's start token
    * and watched for death.
    */
   private void launchProcess(final Context context, final RVAppRecord record, final AppInstanceRegistry.LaunchTarget launchTarget) {
      Intent intent = new Intent();
      intent.setClass(context, launchTarget.serviceClass);
      context.startService(intent);
      context.bindService(intent, new ServiceConnection() {
         @Override
         public void onServiceConnected(ComponentName name, IBinder service) {
            RVLogger.d("AriverTriver:AppStarter", "onServiceConnected " + name);
            long apptoken = record.getStartToken();
            IIpcChannel ipcChannel = IIpcChannel.Stub.asInterface(service);
            IpcChannelManager.getInstance().registerClientChannel(apptoken, ipcChannel);
            launchTarget.binder = service;
            AppInstanceRegistry.this.bindDeathRecipient(context, record, launchTarget, launchTarget.binder, this);
         }

         @Override
         public void onServiceDisconnected(ComponentName name) {
            RVLogger.d("AriverTriver:AppStarter", "onServiceDisconnected " + name);
         }
      }, Context.BIND_AUTO_CREATE);
      // The slot is marked FOREGROUND right away, before the connection callback, so selections
      // made meanwhile already treat it as busy.
      this.addStackEntry(record.getAppId(), record.getStartToken(), launchTarget);
      RVLogger.d("AriverTriver:AppStarter", "preLaunchActivity: " + launchTarget.activityClass);

      try {
         Map<String, Object> trackMap = new HashMap();
         trackMap.put("targetProcess", this.getProcessName(launchTarget));
         // The main URL is logged only when both the app model and its info model exist; otherwise
         // an empty string is sent.
         RVProxy.get(RVMonitor.class).flowLog("CHOOSE_LAUNCH_ACTIVITY_FINISH", "choose launch activity finish", "process", record.getAppId(), record.getAppModel() != null && record.getAppModel().getAppInfoModel() != null ? record.getAppModel().getAppInfoModel().getMainUrl() : "", trackMap);
      } catch (Exception e) {
         RVLogger.e("AriverTriver:AppStarter", "", e);
      }

   }

   /**
    * Assigns the launched app to the slot found by reference. A null target only prints status. A
    * target found in no slot throws inside the try and is logged.
    */
   private void addStackEntry(String appId, long apptoken, AppInstanceRegistry.LaunchTarget launchTarget) {
      if (launchTarget == null) {
         RVLogger.d("AriverTriver:AppStarter", "addStack finish");
         this.printStatus();
      } else {
         try {
            RVLogger.d("AriverTriver:AppStarter", "addStack:" + launchTarget.activityClass + " " + appId);
            AppInstanceRegistry.StackEntry stackEntry = this.findEntry(launchTarget);
            stackEntry.status = StackEntry.FOREGROUND;
            stackEntry.appId = appId;
            stackEntry.startToken = apptoken;
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "addStack exception:", e);
         } finally {
            RVLogger.d("AriverTriver:AppStarter", "addStack finish");
            this.printStatus();
         }

      }
   }

   /**
    * Handles an app leaving its slot. The task is removed from recents. A forced removal empties
    * the slot; an AR app marks it PENDING and has it killed; any other app keeps its process as
    * LAST_USED, IDLE or PENDING, depending on the idle budget.
    */
   public void removeFromStack(String appId, boolean forceRemove) {
      synchronized(instance) {
         try {
            RVLogger.d("AriverTriver:AppStarter", "removeFromStack:" + appId);
            AppInstanceRegistry.StackEntry stackEntry = this.findEntryByAppId(appId);
            if (stackEntry == null) {
               return;
            }

            String targetName = this.getProcessName(stackEntry);
            AppInstanceRegistry.LaunchTarget launchTarget = stackEntry.launchTarget;
            if (!TextUtils.isEmpty(targetName) && launchTarget != null) {
               RVLogger.d("AriverTriver:AppStarter", "removeFromStack:" + targetName);
               this.removeFromRecentTasks(launchTarget.activityClass);
               // Used by the death watcher: the process is gone, so the slot is emptied instead of
               // kept warm.
               if (forceRemove) {
                  resetEntry(stackEntry, StackEntry.EMPTY);
                  return;
               }

               boolean arRelease = false;
               // AR processes are never kept warm: the slot goes PENDING, extra spare slots are
               // released, and the kill runs on the worker thread 500 ms later.
               if (this.arEnabled && !TextUtils.isEmpty(appId) && this.arAppList != null) {
                  String[] arIds = this.arAppList;
                  int arCount = arIds.length;

                  for(int arIndex = 0; arIndex < arCount; ++arIndex) {
                     String arId = arIds[arIndex];
                     if (appId.equals(arId)) {
                        RVLogger.d("AriverTriver:AppStarter", "release ar process:" + this.getProcessName(stackEntry));
                        this.markPending(stackEntry);
                        arRelease = true;
                        this.releaseEntries(false);
                        this.workerHandler.postDelayed(new Runnable() {
                           public void run() {
                              AppInstanceRegistry.this.killForArProcess(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                           }
                        }, 500L);
                        break;
                     }
                  }
               }

               // When no slot is LAST_USED, this one becomes LAST_USED. When another LAST_USED
               // slot with an equal target exists, the slot is left as it is. Otherwise it becomes
               // IDLE if the budget allows, else PENDING. Example: maxIdleCount 1 with another
               // slot already LAST_USED counts 1 >= 1, so this slot goes PENDING and CleanWorker
               // later kills it.
               if (!arRelease) {
                  AppInstanceRegistry.StackEntry lastUsed = this.findLastUsedEntry();
                  if (lastUsed == null || lastUsed.launchTarget.equals(launchTarget)) {
                     if ((lastUsed == null || !lastUsed.launchTarget.equals(launchTarget)) && lastUsed == null) {
                        resetEntry(stackEntry, StackEntry.LAST_USED);
                     }
                  } else if (countIdleAndLastUsed() >= maxIdleCount) {
                     this.markPending(stackEntry);
                  } else {
                     resetEntry(stackEntry, StackEntry.IDLE);
                  }

                  this.releaseEntries(false);
               }

               return;
            }

            // Reached only when the slot's name is empty or its target is null.
            RVLogger.e("AriverTriver:AppStarter", "removeFromStack:Can't find target in sActivityStack?");
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "removeFromStack exception:", e);
            return;
         } finally {
            RVLogger.d("AriverTriver:AppStarter", "removeFromStack finish");
            this.printStatus();
         }

      }
   }

   /**
    * Marks spare slots PENDING, IDLE ones before LAST_USED ones. When the flag is true, every
    * spare slot is marked; when false, slots are marked only while the spare count exceeds the
    * cap, recounting after each one. Example: maxIdleCount 1 with two IDLE and one LAST_USED slot:
    * the count 3 drops to 2, then 1, and the LAST_USED slot stays.
    */
   private void releaseEntries(boolean onlyExtra) {
      synchronized(instance) {
         Iterator<StackEntry> iterator = stackEntries.iterator();

         AppInstanceRegistry.StackEntry entry;
         while(iterator.hasNext()) {
            entry = iterator.next();
            if (entry.status == StackEntry.IDLE && (onlyExtra || countIdleAndLastUsed() > maxIdleCount)) {
               this.markPending(entry);
            }
         }

         iterator = stackEntries.iterator();

         while(iterator.hasNext()) {
            entry = iterator.next();
            if (entry.status == StackEntry.LAST_USED && (onlyExtra || countIdleAndLastUsed() > maxIdleCount)) {
               this.markPending(entry);
            }
         }

      }
   }

   /**
    * Memory pressure releases BACKGROUND apps as well; the one-shot clean pass then kills them
    * without waiting for the next periodic pass.
    */
   private void markBackgroundPending() {
      synchronized(instance) {
         Iterator<StackEntry> iterator = stackEntries.iterator();

         while(iterator.hasNext()) {
            StackEntry stackEntry = iterator.next();
            if (stackEntry.status == StackEntry.BACKGROUND) {
               this.markPending(stackEntry);
            }
         }

         this.workerHandler.post(new CleanWorker(true));
      }
   }

   /**
    * Clears app ownership and sets the status; binder and death watcher are kept, unlike in
    * CleanWorker.clearEntry.
    */
   private static void resetEntry(AppInstanceRegistry.StackEntry stackEntry, int status) {
      stackEntry.appId = null;
      stackEntry.startToken = 0L;
      stackEntry.status = status;
   }

   /**
    * Queues a periodic pass 15 seconds out without removing one already queued.
    */
   private void resumeCleaning() {
      if (this.workerThread != null && this.workerThread.isAlive()) {
         RVLogger.d("AriverTriver:AppStarter", "resume clean");
         this.workerHandler.postDelayed(this.cleanWorker, 15000L);
      }

   }

   /**
    * An unknown appId yields a null slot; the resulting exception is caught and logged, and no
    * state changes.
    */
   public void moveToBackground(String appId) {
      synchronized(instance) {
         try {
            RVLogger.d("AriverTriver:AppStarter", "moveToBackground:" + appId);
            AppInstanceRegistry.StackEntry stackEntry = this.findEntryByAppId(appId);
            if (stackEntry.launchTarget != null) {
               stackEntry.status = StackEntry.BACKGROUND;
            } else {
               RVLogger.e("AriverTriver:AppStarter", "moveToBackground:Can't find target in sActivityStack?");
            }
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "moveToBackground exception:", e);
         } finally {
            RVLogger.d("AriverTriver:AppStarter", "moveToBackground finish");
            this.printStatus();
         }

      }
   }

   /**
    * Returns a BACKGROUND slot to FOREGROUND so it counts against the cap again; an unknown appId
    * is logged the same way as in moveToBackground.
    */
   public void moveToForeground(String appId) {
      synchronized(instance) {
         try {
            RVLogger.d("AriverTriver:AppStarter", "moveToForeground:" + appId);
            AppInstanceRegistry.StackEntry stackEntry = this.findEntryByAppId(appId);
            if (stackEntry.launchTarget != null) {
               stackEntry.status = StackEntry.FOREGROUND;
            } else {
               RVLogger.e("AriverTriver:AppStarter", "moveToForeground:Can't find target in sActivityStack?");
            }
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "moveToForeground exception:", e);
         } finally {
            RVLogger.d("AriverTriver:AppStarter", "moveToForeground finish");
            this.printStatus();
         }

      }
   }

   /**
    * On API 21 and up, finishes the first app task whose base activity class matches, comparing
    * names without case. Older versions, no match and any error all return false.
    */
   private boolean removeFromRecentTasks(Class activityClass) {
      if (activityClass == null) {
         return false;
      } else {
         Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();

         try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               ActivityManager am = (ActivityManager)context.getSystemService("activity");
               List<ActivityManager.AppTask> appTasks = am.getAppTasks();
               Iterator<ActivityManager.AppTask> iterator = appTasks.iterator();

               while(iterator.hasNext()) {
                  ActivityManager.AppTask task = iterator.next();
                  ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                  if (taskInfo != null && taskInfo.baseIntent != null && taskInfo.baseIntent.getComponent() != null && activityClass.getCanonicalName().equalsIgnoreCase(taskInfo.baseIntent.getComponent().getClassName())) {
                     task.finishAndRemoveTask();
                     return true;
                  }
               }
            }
         } catch (Throwable e) {
            RVLogger.e("AriverTriver:AppStarter", "removeFromRecentTasksList exception", e);
         }

         return false;
      }
   }

   /**
    * Logs one line per slot; called from finally blocks so each state change can be traced.
    */
   private void printStatus() {
      try {
         RVLogger.d("AriverTriver:AppStarter", "=========printStatus start==========");
         Iterator<StackEntry> iterator = stackEntries.iterator();

         while(iterator.hasNext()) {
            AppInstanceRegistry.StackEntry stackEntry = iterator.next();
            RVLogger.d("AriverTriver:AppStarter", stackEntry.toString());
         }

         RVLogger.d("AriverTriver:AppStarter", "=========printStatus end==========");
      } catch (Exception e) {
         RVLogger.e("AriverTriver:AppStarter", "printStatus exception:", e);
      }

   }

   /**
    * Start token of the first slot owned by the app, or -1 when the appId is empty or not found.
    */
   public long getStartToken(String appId) {
      RVLogger.d("AriverTriver:AppStarter", "getStartToken:" + appId);
      Iterator<StackEntry> iterator = stackEntries.iterator();

      StackEntry entry;
      do {
         if (!iterator.hasNext()) {
            return -1L;
         }

         entry = iterator.next();
      } while(TextUtils.isEmpty(appId) || !appId.equals(entry.appId));

      return entry.startToken;
   }

   /**
    * Sets the task id on every slot owned by the app; the loop continues after a match instead of
    * returning.
    */
   public static void setTaskId(String appId, int taskId) {
      Iterator<StackEntry> iterator = stackEntries.iterator();

      while(true) {
         StackEntry entry;
         do {
            if (!iterator.hasNext()) {
               return;
            }

            entry = iterator.next();
         } while(TextUtils.isEmpty(appId) || !appId.equals(entry.appId));

         entry.taskId = taskId;
      }
   }

   /**
    * True when any slot was given this task id; -1 always returns false.
    */
   public static boolean isTriverTask(int taskId) {
      if (taskId == -1) {
         return false;
      } else {
         try {
            Iterator<StackEntry> iterator = stackEntries.iterator();

            while(iterator.hasNext()) {
               StackEntry stackEntry = iterator.next();
               if (stackEntry.taskId == taskId) {
                  return true;
               }
            }
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "isTriverTask error", e);
         }

         return false;
      }
   }

   public static int getForegroundCount() {
      return countForegroundEntries();
   }

   /**
    * Keeps one proxy activity per id: a still-live earlier one is finished before the new one is
    * stored.
    */
   static void addProxy(String instanceId, Activity activity) {
      try {
         WeakReference<Activity> weakReference = proxyActivities.remove(instanceId);
         if (weakReference != null && weakReference.get() != null) {
            weakReference.get().finish();
         }

         proxyActivities.put(instanceId, new WeakReference<>(activity));
      } catch (Exception e) {
         RVLogger.e("AriverTriver:AppStarter", "addProxy error", e);
      }

   }

   /**
    * Removes the entry and finishes its activity. If the weak reference was already cleared, get()
    * is null; the resulting exception is caught and logged.
    */
   public static void removeProxyAndFinish(String appId) {
      try {
         WeakReference<Activity> weakReference = proxyActivities.remove(appId);
         if (weakReference != null) {
            weakReference.get().finish();
         }
      } catch (Exception e) {
         RVLogger.e("AriverTriver:AppStarter", "removeProxyAndFinish error", e);
      }

   }

   /**
    * Returns null instead of an empty list when no slot is FOREGROUND.
    */
   public List<Long> getForegroundStartTokens() {
      List<Long> startTokens = new ArrayList();
      Iterator<StackEntry> iterator = stackEntries.iterator();

      while(iterator.hasNext()) {
         StackEntry stackEntry = iterator.next();
         if (stackEntry.status == StackEntry.FOREGROUND) {
            startTokens.add(stackEntry.startToken);
         }
      }

      return startTokens.size() == 0 ? null : startTokens;
   }

   /**
    * True when the slot's suffix is the empty string, making its process name the bare package
    * name; CleanWorker does not kill such processes.
    */
   private static boolean isDefaultProcess(AppInstanceRegistry.StackEntry top) {
      return top.launchTarget.processSuffix.equals("");
   }

   /**
    * Tears down the AR (top) slot, but only while AR is on and that slot is PENDING. It works on
    * whatever thread calls it without taking the instance lock, and ends by waking threads waiting
    * on arLock.
    */
   private void killForArProcess(final Context mainContext) {
      if (mainContext != null) {
         RVLogger.d("AriverTriver:AppStarter", "killForArProcess");
         if (this.arEnabled) {
            AppInstanceRegistry.StackEntry top = getTopEntry();
            if (top.status == StackEntry.PENDING) {
               // The status is read again; if another path has emptied the slot meanwhile, waiters
               // are woken and nothing is killed.
               if (getTopEntry().status == StackEntry.EMPTY) {
                  try {
                     RVLogger.d("AriverTriver:AppStarter", "notify ar dead");
                     synchronized(this.arLock) {
                        this.arLock.notifyAll();
                     }
                  } catch (Exception ignored) {
                  }
               } else {
                  // Looks up the pid by process name. A pid of 0 means no process matched; then
                  // nothing is torn down or notified, and a waiting launch resumes only when its
                  // 1-second wait runs out.
                  int pid = 0;
                  List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager)mainContext.getSystemService("activity")).getRunningAppProcesses();
                  Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();

                  while(iterator.hasNext()) {
                     ActivityManager.RunningAppProcessInfo info = iterator.next();
                     if (!TextUtils.isEmpty(info.processName) && info.processName.equals(this.getProcessName(top))) {
                        pid = info.pid;
                     }
                  }

                  if (pid == 0) {
                     RVLogger.e("Can't find AR process pid");
                  } else {
                     try {
                        RVLogger.d("AriverTriver:AppStarter", "release ar process: " + top.launchTarget.processSuffix);

                        try {
                           RVLogger.d("AriverTriver:AppStarter", "Try to unlinkToDeath");
                           if (top != null && top.launchTarget.deathRecipient != null && top.launchTarget.binder != null) {
                              top.launchTarget.binder.unlinkToDeath(top.launchTarget.deathRecipient, 0);
                           }
                        } catch (Throwable ignored) {
                        }

                        // Each teardown step has its own try so one failure does not stop the
                        // rest. Unlinking first stops the death watcher from reacting to this
                        // deliberate kill, and the release message lets the client free its
                        // resources before the process is killed.
                        try {
                           RVLogger.d("AriverTriver:AppStarter", "Try to release resource");
                           IpcServerUtils.sendMsgToClient("", top.launchTarget.deathRecipient.record.getStartToken(), AppStarter.MSG_RELEASE, "triver_process", null);
                        } catch (Throwable ignored) {
                        }

                        try {
                           if (top.launchTarget.deathRecipient != null && top.launchTarget.deathRecipient.connection != null) {
                              mainContext.unbindService(top.launchTarget.deathRecipient.connection);
                           }

                           Intent intent = new Intent();
                           intent.setClass(mainContext, top.launchTarget.serviceClass);
                           mainContext.stopService(intent);
                        } catch (Exception ignored) {
                        }

                        try {
                           this.removeFromRecentTasks(top.launchTarget.activityClass);
                           removeProxyAndFinish(top.launchTarget.deathRecipient.record.getAppId());
                        } catch (Exception ignored) {
                        }

                        // The process is killed after the service has been unbound and stopped,
                        // the task removed and the proxy finished.
                        try {
                           RVLogger.d("AriverTriver:AppStarter", "kill ar process: " + top.launchTarget.processSuffix + " " + pid);
                           android.os.Process.killProcess(pid);
                        } catch (Exception e) {
                           RVLogger.w(Log.getStackTraceString(e));
                        }

                        try {
                           Map<String, Object> trackMap = new HashMap();
                           trackMap.put("targetProcess", this.getProcessName(top));
                           RVProxy.get(RVMonitor.class).flowLog("RELEASE_PROCESS_FINISH", "releaseProcess finish", "process", "", "", trackMap);
                        } catch (Exception ignored) {
                        }
                     } finally {
                        // Always runs once a pid was found: binder and watcher are dropped, the
                        // slot is emptied, and a launch blocked in obtainLaunchTarget is woken.
                        try {
                           synchronized(this.arLock) {
                              RVLogger.d("AriverTriver:AppStarter", "AR killed, notify ar dead");
                              top.launchTarget.binder = null;
                              top.launchTarget.deathRecipient = null;
                              resetEntry(top, StackEntry.EMPTY);
                              this.arLock.notifyAll();
                           }
                        } catch (Exception ignored) {
                        }

                     }

                  }
               }
            }
         }
      }
   }

   /**
    * One slot: a fixed target plus the app that currently owns it. appId and startToken are set by
    * addStackEntry and cleared by resetEntry.
    */
   static class StackEntry {
      /**
       * Status codes: EMPTY has no process; IDLE is warm and unowned; FOREGROUND and BACKGROUND
       * are owned; PENDING waits for CleanWorker or the AR kill; LAST_USED is warm and held after
       * its app left.
       */
      public static int EMPTY = 0;
      public static int IDLE = 1;
      public static int FOREGROUND = 2;
      public static int BACKGROUND = 3;
      public static int PENDING = 4;
      public static int LAST_USED = 5;
      public AppInstanceRegistry.LaunchTarget launchTarget;
      public int status;
      public String appId;
      /**
       * Token of the owning app's record; 0 after a reset. It keys the IPC channel and is used to
       * match the old record on relaunch.
       */
      public long startToken;
      /**
       * Task id given by setTaskId; resetEntry leaves it unchanged.
       */
      public int taskId;

      public StackEntry(AppInstanceRegistry.LaunchTarget target) {
         this.status = EMPTY;
         this.launchTarget = target;
      }

      public String toString() {
         return "ProcessInfo:" + this.launchTarget.processSuffix + ",status:" + this.status + ",appId:" + this.appId + ",apptoken:" + this.startToken;
      }
   }

   /**
    * Reacts when a slot's service binder dies, clearing the app's channel, proxy activity and slot
    * so the slot can be reused.
    */
   public class BinderDeathWatcher implements IBinder.DeathRecipient {
      private Context context;
      private AppInstanceRegistry.LaunchTarget target;
      private RVAppRecord record;
      private ServiceConnection connection;

      public BinderDeathWatcher(Context context, AppInstanceRegistry.LaunchTarget target, RVAppRecord record, ServiceConnection connection) {
         // Stores the application context so the watcher does not hold on to a shorter-lived
         // context.
         this.context = context.getApplicationContext();
         this.connection = connection;
         this.target = target;
         this.record = record;
      }

      @Override
      public void binderDied() {
         synchronized(AppInstanceRegistry.instance) {
            try {
               RVLogger.d("AriverTriver:AppStarter", "binderDied in: " + this.target.serviceClass);
               // A dead binder while the process is still alive ends early, without clearing the
               // app.
               if (Triver.isProcessAlive(this.context, AppInstanceRegistry.this.getProcessName(this.target))) {
                  return;
               }

               if (this.context == null || this.connection == null) {
                  return;
               }

               RVAppRecord rVAppRecord = this.record;
               if (rVAppRecord != null) {
                  AppInstanceRegistry.removeProxyAndFinish(this.record.getAppId());
                  IpcChannelManager.getInstance().unRegisterClientChannel(this.record.getStartToken());
                  // A forced removal empties the slot and skips the keep-warm logic.
                  AppInstanceRegistry.getInstance().removeFromStack(this.record.getAppId(), true);
               }

               try {
                  if (this.connection != null) {
                     this.context.unbindService(this.connection);
                  }
               } catch (Throwable ignored) {
               }

               // Runs the preload hook on the UI executor, outside the instance lock.
               RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                  public void run() {
                     ExtensionPoint.as(OnPreloadPoint.class).create().processDiedPreload();
                  }
               });
            } catch (Exception e) {
               RVLogger.e("AriverTriver:AppStarter", "binderDied exception:", e);
            } finally {
               // Runs after every return as well, so the slot always ends PENDING. A slot that
               // removeFromStack just emptied is therefore checked again by the next CleanWorker
               // pass.
               AppInstanceRegistry.this.markPending(AppInstanceRegistry.this.findEntry(this.target));
            }
         }
      }
   }

   /**
    * Cleanup pass on the worker thread. It trims extra spare slots, matches slot states against
    * running processes, and tears down and kills PENDING processes. The repeating instance reposts
    * itself every 15 seconds until no slot is FOREGROUND or PENDING.
    */
   class CleanWorker implements Runnable {
      boolean runOnce;

      public CleanWorker(boolean once) {
         this.runOnce = once;
      }

      public CleanWorker() {
         this.runOnce = false;
      }

      /**
       * Full reset: unlike resetEntry, it also drops the binder and watcher, because the process
       * is gone.
       */
      private void clearEntry(AppInstanceRegistry.StackEntry entry) {
         entry.launchTarget.binder = null;
         entry.launchTarget.deathRecipient = null;
         AppInstanceRegistry.resetEntry(entry, StackEntry.EMPTY);
      }

      @Override
      public void run() {
         try {
            RVLogger.d("AriverTriver:AppStarter", "CleanWorker in");
            // Applies the idle budget first, so spare slots above the cap become PENDING and are
            // handled later in the same pass.
            if (AppInstanceRegistry.countIdleAndLastUsed() > AppInstanceRegistry.maxIdleCount) {
               RVLogger.d("AriverTriver:AppStarter", "ready clear idle");
               AppInstanceRegistry.this.releaseEntries(false);
            }

            Context applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            if (applicationContext == null) {
               return;
            }

            // sync entry states with the processes that are really alive
            for (StackEntry entry : AppInstanceRegistry.stackEntries) {
               String processName = AppInstanceRegistry.this.getProcessName(entry);
               // A process alive behind an EMPTY slot is marked PENDING so it gets killed. Any
               // other non-empty slot whose process is gone is emptied, which also covers PENDING
               // slots that have already died.
               if (entry.status == StackEntry.EMPTY && Triver.isProcessAlive(applicationContext, processName)) {
                  entry.status = StackEntry.PENDING;
                  continue;
               }

               if (!Triver.isProcessAlive(applicationContext, processName) && entry.status != StackEntry.EMPTY) {
                  AppInstanceRegistry.resetEntry(entry, StackEntry.EMPTY);
               }
            }

            Map<String, StackEntry> pendingByName = new HashMap<>();
            List<StackEntry> pendingEntries = new ArrayList<>();
            for (StackEntry entry : AppInstanceRegistry.stackEntries) {
               if (entry.status == StackEntry.PENDING) {
                  pendingByName.put(AppInstanceRegistry.this.getProcessName(entry), entry);
                  pendingEntries.add(entry);
               }
            }

            // Indexes running processes by name so each PENDING slot is checked against the same
            // snapshot.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager)applicationContext.getSystemService("activity")).getRunningAppProcesses();
            Map<String, ActivityManager.RunningAppProcessInfo> runningByName = new HashMap<>();
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
               if (!TextUtils.isEmpty(info.processName)) {
                  runningByName.put(info.processName, info);
               }
            }

            for (StackEntry entry : pendingEntries) {
               // With AR on, the top slot is left to killForArProcess, which also wakes the launch
               // waiting on it.
               if (AppInstanceRegistry.this.arEnabled && entry.launchTarget.equals(AppInstanceRegistry.getTopEntry().launchTarget)) {
                  continue;
               }

               // Already dead: only the slot state is cleared.
               if (!runningByName.containsKey(AppInstanceRegistry.this.getProcessName(entry))) {
                  RVLogger.d("AriverTriver:AppStarter", "remove dead process: " + entry.launchTarget.processSuffix);
                  this.clearEntry(entry);
                  continue;
               }

               // Same teardown order as killForArProcess, each step in its own try: unlink the
               // watcher, send the release message, unbind and stop the service, drop the task and
               // proxy, then kill.
               try {
                  RVLogger.d("AriverTriver:AppStarter", "release process: " + entry.launchTarget.processSuffix);

                  try {
                     RVLogger.d("AriverTriver:AppStarter", "Try to unlinkToDeath");
                     if (entry != null && entry.launchTarget.deathRecipient != null && entry.launchTarget.binder != null) {
                        entry.launchTarget.binder.unlinkToDeath(entry.launchTarget.deathRecipient, 0);
                     }
                  } catch (Throwable ignored) {
                  }

                  try {
                     RVLogger.d("AriverTriver:AppStarter", "Try to release resource");
                     IpcServerUtils.sendMsgToClient("", entry.launchTarget.deathRecipient.record.getStartToken(), AppStarter.MSG_RELEASE, "triver_process", null);
                  } catch (Throwable ignored) {
                  }

                  try {
                     if (entry.launchTarget.deathRecipient != null && entry.launchTarget.deathRecipient.connection != null) {
                        applicationContext.unbindService(entry.launchTarget.deathRecipient.connection);
                     }

                     Intent intent = new Intent();
                     intent.setClass(applicationContext, entry.launchTarget.serviceClass);
                     applicationContext.stopService(intent);
                  } catch (Exception ignored) {
                  }

                  try {
                     AppInstanceRegistry.this.removeFromRecentTasks(entry.launchTarget.activityClass);
                     AppInstanceRegistry.removeProxyAndFinish(entry.launchTarget.deathRecipient.record.getAppId());
                  } catch (Exception ignored) {
                  }

                  try {
                     // A default-named process is not killed: the slot goes IDLE with binder and
                     // watcher dropped. The return ends the whole pass after the finally below
                     // runs, so later PENDING slots wait for the next pass.
                     if (AppInstanceRegistry.isDefaultProcess(entry)) {
                        RVLogger.d("AriverTriver:AppStarter", "Skip wml1 release, because H5 may run in this process");
                        entry.launchTarget.binder = null;
                        entry.launchTarget.deathRecipient = null;
                        AppInstanceRegistry.resetEntry(entry, StackEntry.IDLE);
                        return;
                     }

                     // Uses the pid from the snapshot taken earlier in this pass.
                     int pid = runningByName.get(AppInstanceRegistry.this.getProcessName(entry)).pid;
                     RVLogger.d("AriverTriver:AppStarter", "kill process: " + entry.launchTarget.processSuffix + " " + pid);
                     android.os.Process.killProcess(pid);
                  } catch (Exception e) {
                     RVLogger.w(Log.getStackTraceString(e));
                  }

                  try {
                     Map<String, Object> trackMap = new HashMap<>();
                     trackMap.put("targetProcess", AppInstanceRegistry.this.getProcessName(entry));
                     RVProxy.get(RVMonitor.class).flowLog("RELEASE_PROCESS_FINISH", "releaseProcess finish", "process", "", "", trackMap);
                  } catch (Exception ignored) {
                  }
               } finally {
                  // Waits 1 second for the kill to take effect; an interrupt ends the pass through
                  // the outer catch. If the process still lives and the cap is not 1, the slot
                  // stays PENDING and is tried again on the next pass; otherwise it is emptied.
                  // With a cap of 1 the slot is emptied even while its process lives.
                  Thread.sleep(1000L);
                  synchronized(AppInstanceRegistry.instance) {
                     if (Triver.isProcessAlive(applicationContext, AppInstanceRegistry.this.getProcessName(entry)) && AppInstanceRegistry.maxProcessCount != 1) {
                        if (!AppInstanceRegistry.isDefaultProcess(entry)) {
                           RVLogger.e("AriverTriver:AppStarter", "" + entry.launchTarget.processSuffix + " but we fail");
                        }
                     } else {
                        this.clearEntry(entry);
                     }
                  }
               }
            }
         } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "CleanWorker exception:", e);
         } finally {
            // One-shot passes never reschedule, so they do not add copies of the periodic task.
            if (this.runOnce) {
               RVLogger.d("AriverTriver:AppStarter", "use once");
               return;
            }

            // Pauses when there is nothing to watch; resumeCleaning queues it again on the next
            // launch.
            if (AppInstanceRegistry.this.findForegroundEntry() == null && AppInstanceRegistry.this.findPendingEntry() == null) {
               RVLogger.d("AriverTriver:AppStarter", "pause clean");
               AppInstanceRegistry.this.workerHandler.removeCallbacks(AppInstanceRegistry.this.cleanWorker);
            } else {
               AppInstanceRegistry.this.workerHandler.postDelayed(AppInstanceRegistry.this.cleanWorker, 15000L);
            }
         }
      }
   }

   /**
    * Fixed description of one slot's components plus its live connection state. binder and
    * deathRecipient are set when the service connects and cleared by the teardown paths.
    */
   public static class LaunchTarget {
      public Class<? extends TriverSubActivity> activityClass;

      public Class<? extends IpcMsgClientService> serviceClass;

      public String processSuffix;

      /**
       * Volatile because the connection callback and the cleanup and kill paths read and write
       * these fields on different threads.
       */
      public volatile IBinder binder;

      public volatile BinderDeathWatcher deathRecipient;

      /**
       * Two targets are equal when activity class, service class and suffix all match; binder and
       * watcher are ignored. A target with a null field throws here.
       */
      public boolean equals(Object obj) {
         if (obj == null) {
            return false;
         } else {
            return obj instanceof AppInstanceRegistry.LaunchTarget && this.activityClass.equals(((AppInstanceRegistry.LaunchTarget)obj).activityClass) && this.serviceClass.equals(((AppInstanceRegistry.LaunchTarget)obj).serviceClass) && this.processSuffix.equals(((AppInstanceRegistry.LaunchTarget)obj).processSuffix);
         }
      }
   }
}
