/*
 * Picks, configures and starts the UC web core for the app as a process-wide singleton. initUCCore
 * checks the context, the SDK key and a retry counter, picks a core download URL from the CPU
 * architecture and build type, and then calls initUCLib. initUCLib chooses one of three setup
 * routes: thick integration from a bundled 7z archive, thin integration through BusinessWrapper
 * with version and extraction callbacks, or a network download. Each route fills a SetupTask with
 * string-keyed options and registers exception, success and switch callbacks; these mark
 * ucSdkSupported when WebView reports core type 3, notify the AppStarter listener and record
 * stats. The static flags initStarted and apiInitialized block a second start, and are reset when
 * no UC service is registered or a download is not allowed, so a later call can try again.
 */
package android.taobao.windvane.extra.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.taobao.windvane.base.ConfigService;
import android.taobao.windvane.base.IUCService;
import android.taobao.windvane.base.PerfService;
import android.taobao.windvane.base.ServiceManager;
import android.taobao.windvane.base.ServiceWorkerHelper;
import android.taobao.windvane.stat.StatManager;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.extra.util.CoreEnv;
import android.taobao.windvane.extra.util.FileLock;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.EnvUtil;
import android.taobao.windvane.util.TaoLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.taobao.uc.UCSoSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.business.BusinessWrapper;
import com.uc.webview.export.cyclone.UCKnownException;
import com.uc.webview.export.extension.UCCore;
import com.uc.webview.export.internal.setup.UCMRunningInfo;
import com.uc.webview.export.utility.SetupTask;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class WVCore {

  private static final String logTag = WVCore.class.getSimpleName();

  private static WVCore instance;

  /**
   * Counts only the initUCCore calls rejected by the precondition check, and stops at
   * maxInitRetries. Once it reaches 3, every later call returns early even if the context and key
   * are ready. For example, three calls with a null context bring it to 3, and a fourth call with
   * everything set still returns without starting.
   */
  private int initRetryCount = 0;

  private static int maxInitRetries = 3;

  /**
   * Starts as the 32-bit debug URL until initUCCore replaces it. initUCLibByDownload sends it as
   * "ucmUpdUrl", and getV8Path uses it to find the downloaded core's extract directory.
   */
  private String ucCoreUrl = UCSoSettings.getInstance().UC_CORE_URL_DEBUG_32;

  /**
   * Looked up once when the singleton is built. If no IUCService is registered by then, it stays
   * null and initUCLib returns false.
   */
  private IUCService<UCConfig> ucService =
      ServiceManager.getInstance().getService(IUCService.class);

  /**
   * Set to true only by the switch or success callbacks when WebView reports core type 3. Once
   * true, initUCLib returns true at once without setting anything up.
   */
  private boolean ucSdkSupported = false;
  private AppStarter coreListener = null;

  /**
   * Set by the first initUCCore call that passes its checks. It is reset to false when initUCLib
   * finds no UC service or CoreDownloadCallable rejects the network, so a later initUCCore can
   * start again.
   */
  private static AtomicBoolean initStarted = new AtomicBoolean(false);
  /**
   * Set just before initUCCore calls initUCLib. initUCLibOuter refuses to run unless it is set, so
   * initUCCore must have reached that point first.
   */
  private static AtomicBoolean apiInitialized = new AtomicBoolean(false);

  /**
   * Makes setServiceWorkerClient do its work only until one attempt has passed without an
   * exception.
   */
  private boolean serviceWorkerSet = false;

  private boolean skipInnerCore = false;
  /**
   * Sent to the thick setup as "app_st_o": 1 when true, 2 otherwise.
   */
  private boolean appStateFlag = false;

  /**
   * Stays at -1 until the log callback sees a UCKnownException or onCorePrepared sets it to 0. The
   * value 307 means the 3007 fallback library load also failed.
   */
  private int coreErrCode = -1;

  /**
   * Sent as the "SYSTEM_WEBVIEW" option, and each init route returns its negation. That return
   * value does not show whether setup actually started.
   */
  private boolean systemWebView = false;

  /**
   * Set by updateRenderPolicy before any route runs. It is always 0 in the main process or when
   * there is no UC service.
   */
  int renderMultiType = 0;

  /**
   * Forced to 0 whenever renderMultiType is 0. Otherwise it comes from the UC service.
   */
  int gpuMultiType = 0;

  private ConfigService configService;

  private WVCore() {
    // May be null. Every later read of its config falls back to a default in that case.
    configService = ServiceManager.getInstance().getService(ConfigService.class);
  }

  public int getErrCode() {
    return coreErrCode;
  }

  public String getUcCoreUrl() {
    return ucCoreUrl;
  }

  public void setCoreListener(AppStarter coreListener) {
    this.coreListener = coreListener;
  }

  /**
   * Double-checked lazy creation: the second null test inside the lock stops two threads from both
   * building an instance.
   */
  public static WVCore getInstance() {
    if (instance == null) {
      synchronized (WVCore.class) {
        if (instance == null) {
          instance = new WVCore();
        }
      }
    }
    return instance;
  }

  public void initUCCore() {
    // Rejects the call when the retry cap is reached, when there is no context, or when there is
    // no UC app key.
    if (initRetryCount >= maxInitRetries
        || GlobalConfig.context == null
        || GlobalConfig.getInstance().getUcsdkappkeySec() == null) {
      // The counter grows only while under the cap, so it never passes maxInitRetries.
      if (initRetryCount < maxInitRetries) {
        initRetryCount++;
      }

      if (GlobalConfig.context == null) {
        TaoLog.e(logTag, "error contex = null");
      } else if (GlobalConfig.getInstance().getUcsdkappkeySec() == null) {
        TaoLog.e(logTag, "error uc key = null");
      }
      return;
    }
    // 刷新配置服务中的配置
    if (configService != null) {
      // Runs before the initStarted check, so even repeated calls refresh the config.
      configService.refresh();
    }

    // compareAndSet lets exactly one caller go past this point. Every later caller only logs and
    // returns.
    if (!initStarted.compareAndSet(false, true)) {
      TaoLog.i(logTag, "uc core has been initialized");
      return;
    }

    int injectCodeConfig = GlobalConfig.getInstance().getInjectCode();
    // -1 is treated as "not set" and replaced with 2.
    if (injectCodeConfig == -1) {
      GlobalConfig.getInstance().setInjectCode(2);
    }

    try {
      boolean is64Bit = CoreEnv.is64Bit();
      // A 32-bit process that supports x86 gets the x86 core and stores the ISX86 flag. All other
      // cases pick debug or release by build type, then 64 or 32-bit. For example, a 64-bit
      // release build gets UC_CORE_URL_64. A 64-bit x86 device takes the else branch.
      if (!is64Bit && CoreEnv.isAbiSupported("x86")) {
        ConfigStorage.putLongVal("WVCoreUtils", "ISX86", 1);
        ucCoreUrl = UCSoSettings.getInstance().UC_CORE_URL_DEBUG_X86;
        TaoLog.i(logTag, "UCCore use x86 core");
      } else {
        if (EnvUtil.isAppDebug()) {
          if (is64Bit) {
            ucCoreUrl = UCSoSettings.getInstance().UC_CORE_URL_DEBUG_64;
          } else {
            ucCoreUrl = UCSoSettings.getInstance().UC_CORE_URL_DEBUG_32;
          }
          TaoLog.i(logTag, "use 3.0 debug core, use 64bit = [" + is64Bit + "]");
        } else {
          if (is64Bit) {
            ucCoreUrl = UCSoSettings.getInstance().UC_CORE_URL_64;
          } else {
            ucCoreUrl = UCSoSettings.getInstance().UC_CORE_URL_32;
          }
          TaoLog.i(logTag, "use 3.0 release core, use 64bit = [" + is64Bit + "]");
        }
      }
    } catch (Exception e) {
    }

    try {
      // Set before initUCLib runs so that, if it throws, the fallback initUCLibOuter passes its
      // apiInitialized check.
      apiInitialized.set(true);
      TaoLog.i(logTag, "initApi uclib inner");
      GlobalConfig mConfig = GlobalConfig.getInstance();
      if (null != mConfig) {
        initUCLib(GlobalConfig.getInstance().getUcsdkappkeySec(), GlobalConfig.context);
      } else {
        initUCLib(null, GlobalConfig.context);
      }
    } catch (Throwable e) {
      // On any Throwable, tries again through initUCLibOuter with the application context and a
      // null key.
      initUCLibOuter(GlobalConfig.context);
    }

    TaoLog.i(logTag, "static UCCore:" + ucCoreUrl);
  }

  /**
   * 是否启用SystemWebView
   */
  public boolean isSystemWebViewEnabled(Context context) {
    // Ignores the context and returns the stored flag.
    return systemWebView;
  }

  /**
   * 以外部调用方式 初始化UC
   */
  public boolean initUCLibOuter(Context context) {
    // Called before initUCCore has set apiInitialized: it logs the top three caller frames to show
    // who called too early, then returns false.
    if (!apiInitialized.get()) {
      RuntimeException e = new RuntimeException("initApi uclib outer");
      e.fillInStackTrace();
      StackTraceElement[] stackTraceElement = e.getStackTrace();
      String sss =
          stackTraceElement[0].toString()
              + "\n"
              + stackTraceElement[1].toString()
              + "\n"
              + stackTraceElement[2].toString();
      TaoLog.e(logTag, sss);
      return false;
    }

    if (context == null) {
      TaoLog.e(logTag, "context must be inited before init UC");
      return false;
    }

    // Uses the application context and no SDK key.
    return initUCLib(null, context.getApplicationContext());
  }

  /**
   * 以内部调用方式 初始化UC
   */
  public boolean initUCLib(String[] ucKey, Context context) {
    // Returns true at once if the UC core is already active. Otherwise it builds the log config,
    // checks the service and the process, refreshes the render policy and chooses a setup route.
    // Any exception inside is logged and gives false.
    UCCore.setPrintLog(false);
    if (ucSdkSupported) {
      return true;
    }

    try {

      // Sent as the "log_conf" option: two booleans, a callback and two "[all]" filters. The
      // callback reads each log record as an array: index 1 is the thread, 2 the code, 3 the level
      // letter, 4 the tag, 5 the extra text and 6 an optional Throwable.
      Object[] logconf =
          new Object[] {
            true,
            false,
            new ValueCallback<Object[]>() {

              @Override
              public void onReceiveValue(Object[] value) {
                handleLog(value);
              }

              public void handleLog(Object[] value) {
                // Builds the message as ":thread:code:extra", for example ":main:1001:ok".
                StringBuffer message = new StringBuffer(":");
                Object threadName = value[1];
                Object logCode = value[2];
                Object logExtra = value[5];
                message.append(threadName).append(":").append(logCode).append(":").append(logExtra);
                Object error = value[6];
                if (null != error) {
                  // Only UCKnownException updates coreErrCode. Code 3007 triggers a try to load
                  // webviewuc from the app's own native libraries, and if that throws the code
                  // becomes 307. Other error types are only logged.
                  if (error instanceof UCKnownException) {
                    UCKnownException knownException = (UCKnownException) error;
                    coreErrCode = knownException.errCode();
                    if (coreErrCode == 3007) {
                      try {
                        System.loadLibrary("webviewuc");
                      } catch (Throwable err) {
                        coreErrCode = 307;
                      }
                    }
                  }

                  // Maps the level letter v/d/i/w/e to the matching TaoLog call. Records with any
                  // other letter are dropped. This branch passes the Throwable, and the else
                  // branch logs without one.
                  if ("v".equals(value[3])) {
                    TaoLog.v((String) value[4], message.toString(), (Throwable) value[6]);
                  } else if ("d".equals(value[3])) {
                    TaoLog.d((String) value[4], message.toString(), (Throwable) value[6]);
                  } else if ("i".equals(value[3])) {
                    TaoLog.i((String) value[4], message.toString(), (Throwable) value[6]);
                  } else if ("w".equals(value[3])) {
                    TaoLog.w((String) value[4], message.toString(), (Throwable) value[6]);
                  } else if ("e".equals(value[3])) {
                    TaoLog.e((String) value[4], message.toString(), (Throwable) value[6]);
                  }
                } else {
                  if ("v".equals(value[3])) {
                    TaoLog.v((String) value[4], message.toString());
                  } else if ("d".equals(value[3])) {
                    TaoLog.d((String) value[4], message.toString());
                  } else if ("i".equals(value[3])) {
                    TaoLog.i((String) value[4], message.toString());
                  } else if ("w".equals(value[3])) {
                    TaoLog.w((String) value[4], message.toString());
                  } else if ("e".equals(value[3])) {
                    TaoLog.e((String) value[4], message.toString());
                  }
                }
              }
            },
            "[all]",
            "[all]"
          };

      // built-in 7z core file
      File core7zFile = new File(CoreEnv.getCoreZipPath(context));
      // With no UC service, clears initStarted so a later initUCCore can retry, and returns false.
      if (ucService == null) {
        initStarted.set(false);
        TaoLog.e(logTag, "no uc service found, please register first");
        return false;
      } else {
        // Skips setup inside the "<package>:sandboxed_privilege_process0" process. It returns
        // false here but leaves initStarted set.
        String cpName = CommonUtils.getProcessName();
        String pkgName = context.getPackageName();
        String subPrcName = pkgName + ":sandboxed_privilege_process0";
        if (cpName.equalsIgnoreCase(subPrcName)) {
          return false;
        }
      }

      // Pushes the UCConfig singleton into the service before the core policy is read.
      ucService.updateConfig(UCConfig.getInstance());
      TaoLog.i(logTag, UCConfig.getInstance().toString());

      int ucCorePolicy = ucService.getCorePolicy();
      // Must run before any route is chosen, because all three routes pass renderMultiType and
      // gpuMultiType.
      updateRenderPolicy();

      TaoLog.i(logTag, "uccore policy:[" + ucCorePolicy + "]");
      TaoLog.i(
          logTag,
          "sandbox:policy ["
              + (configService == null
                  ? ""
                  : configService.getConfig().ucMultiPolicy)
              + "];timeout ["
              + (configService == null
                  ? ""
                  : configService.getConfig().ucMultiTimeOut)
              + "]");

      // The bundled archive is used only when skipInnerCore is false, the 7z file exists and the
      // policy is 0. UC_CORE_THICK equal to "true" then picks thick integration over thin. In
      // every other case the core is downloaded, and the thick setting is only logged.
      if (!skipInnerCore && core7zFile.exists() && ucCorePolicy == 0) {
        String thick = UCSoSettings.getInstance().UC_CORE_THICK;
        if (TextUtils.equals("true", thick)) {
          TaoLog.i(logTag, "内置厚集成");
          return initUCLibByThick7Z(ucKey, context, logconf);
        } else {
          TaoLog.i(logTag, "内置薄集成");
          return initUCLibBy7Z(ucKey, context, logconf);
        }
      } else {
        String thick = UCSoSettings.getInstance().UC_CORE_THICK;
        if (TextUtils.equals("true", thick)) {
          TaoLog.i(logTag, "下载厚集成");
        } else {
          TaoLog.i(logTag, "下载薄集成");
        }
        return initUCLibByDownload(ucKey, context, logconf);
      }
    } catch (Exception e) {
      // Exceptions are logged and fall through to false. initStarted is not reset here.
      TaoLog.e(logTag, "UCCore initApi fail " + e.getMessage());
    }

    return false;
  }

  private void updateRenderPolicy() {
    boolean isMainPrc = isMainProcess();
    // Example: in a child process where the service returns 1 for renderMultiType, gpuMultiType
    // then comes from the service. In the main process both are 0.
    renderMultiType = (isMainPrc || ucService == null) ? 0 : ucService.renderMultiType();
    gpuMultiType = (renderMultiType == 0) ? 0 : (ucService == null ? 0 : ucService.gpuMultiType());
    TaoLog.i(logTag, " renderMultiPolicy: " + renderMultiType + "; gpuMultiPolicy: " + gpuMultiType);
  }

  private String getDexPath(Context context) {
    // Returns the data directory saved by saveDexPath after an earlier BusinessWrapper init
    // succeeded.
    String localDexPath = ConfigStorage.getStringVal("WindVane", "UC_PATH");
    TaoLog.i(logTag, "get dex path:[" + localDexPath + "]");
    return localDexPath;
  }

  private void saveDexPath(String path) {
    TaoLog.i(logTag, "save dex path:[" + path + "]");
    ConfigStorage.putStringVal("WindVane", "UC_PATH", path);
  }

  private String getExtractDirPath(Context context, String zipPath) {
    return UCCore.getExtractDirPath(context, zipPath);
  }

  private String getExtractRootDirPath(Context context) {
    return UCCore.getExtractRootDirPath(context);
  }

  private boolean isOldCoreVersion(String versionString) {
    // oldVersions is a "^^"-separated list, and each entry is tried first as an exact match, then
    // as a regular expression. For example, "3.1.2^^3\\.2\\..*" with version "3.2.5" matches the
    // second entry as a regex and returns true.
    String oldVersions =
        (configService == null
            ? ""
            : configService.getConfig().initOldCoreVersions);

    // An empty config or an empty version never counts as old.
    if (TextUtils.isEmpty(oldVersions) || TextUtils.isEmpty(versionString)) {
      return false;
    }

    // Child processes never treat 3.16.1.x versions as old.
    if (!isMainProcess() && versionString.startsWith("3.16.1.")) {
      return false;
    }

    try {
      String[] versions = oldVersions.split("\\^\\^");
      for (String version : versions) {
        if (versionString.equals(version)) {
          return true;
        }

        if (versionString.matches(version)) {
          return true;
        }
      }

    } catch (Exception e) {
      TaoLog.e(logTag, "checkOldCoreVersion exception " + e.getMessage());
      // An entry that is not a valid regex throws here, and that makes the version count as old.
      return true;
    }

    return false;
  }

  /**
   * Sent to BusinessWrapper as "bo_prom_sp_v_c_i". It gets a version string and answers with
   * isOldCoreVersion.
   */
  private final class VersionCheckCallable implements UCCore.Callable {

    @Override
    public Object call(Object arg) {
      return checkVersion((String) arg);
    }

    public Boolean checkVersion(String version) {
      TaoLog.i(logTag, "version callable value:" + version);
      return isOldCoreVersion(version);
    }
  }

  /**
   * Sent to BusinessWrapper as "bo_dec_cl" to unpack the bundled core. It keeps the application
   * context, not the caller's context.
   */
  private final class DecompressCallable implements UCCore.Callable {
    private Context context;

    public DecompressCallable(Context context) {
      this.context = context.getApplicationContext();
    }

    @Override
    public Object call(Object arg) {
      try {
        return extractCore((Bundle) arg);
      } catch (Exception e) {
        // UCCore.Callable.call cannot throw checked exceptions, so extraction failures are wrapped
        // in RuntimeException.
        throw new RuntimeException(e);
      }
    }

    public Boolean extractCore(Bundle parameters) throws Exception {
      TaoLog.d(logTag, "decompress parameters:" + parameters);
      // The lock file sits in the cache directory. It is taken before extraction and released in
      // the finally block, even when extraction throws.
      FileLock extractLock = new FileLock(context.getCacheDir() + "/.taobaoDec7zSo.lock");
      try {
        extractLock.lock();

        long t1 = System.currentTimeMillis();

        // Creates the "h5container" app directory if it does not exist. The returned File is not
        // used.
        context.getDir("h5container", 0);
        if (isMainProcess()) {
          TaoLog.d(logTag, "init on main process, mark uc not init!");
        }

        // Reads the archive path, type, target directory and delete flag passed in the Bundle.
        String decDirPath = parameters.getString("decDirPath");
        String zipFilePath = parameters.getString("zipFilePath");
        String zipFileType = parameters.getString("zipFileType");
        boolean deleteAfterExtract = parameters.getBoolean("deleteAfterExtract");

        boolean ret =
            UCCore.extractWebCoreLibraryIfNeeded(
                context, zipFilePath, zipFileType, decDirPath, deleteAfterExtract);

        long t2 = System.currentTimeMillis();
        long elapse = t2 - t1;
        TaoLog.d(logTag, "taobaoDec7zSo elapse " + elapse);
        return ret;
      } catch (Exception e) {
        TaoLog.e(logTag, "catch exception ", e);
        // Rethrown after logging, so the caller sees the failure.
        throw e;
      } finally {
        extractLock.unlock();
      }
    }
  }
  /** Thick integration with the built-in 7z core */
  public boolean initUCLibByThick7Z(String[] ucKey, Context context, Object[] logconf) {
    try {
      Context ctx = null;
      String core7ZFilePath = null;
      SetupTask setupTask = null;
      ctx = context.getApplicationContext();
      core7ZFilePath = CoreEnv.getCoreZipPath(ctx);
      String suffix = getProcessSuffix();
      boolean isInternational = GlobalConfig.getInstance().isUcSdkInternationalEnv();

      int initWebPolicy =
          configService == null
              ? 16
              : configService.getConfig().initWebPolicy;

      TaoLog.i(
          logTag, "initUCLibByThick7Z core7ZFilePath: " + core7ZFilePath + " processSuffix: " + suffix);
      setupTask = UCCore.setup("CONTEXT", ctx);

      setupTask =
          setupTask
              .setup("ucmZipFile", core7ZFilePath)
              .setup("webview_multi_process", renderMultiType)
              .setup("gpu_process_mode", gpuMultiType)
              .setup("webview_multi_process_fallback_timeout", 8000)
              .setup("webview_multi_process_enable_service_speedup", false);
      // ucKey is null when the call comes through initUCLibOuter.
      setupTask = setupTask.setup("provided_keys", ucKey);
      setupTask =
          setupTask
              .setup("VIDEO_AC", true)
              .setup("AC", true)
              .setup(
                  "core_ver_excludes",
                  configService == null
                      ? ""
                      : configService.getConfig().excludeUCVersions)
              .setup("MULTI_CORE_TYPE", true)
              .setup("SYSTEM_WEBVIEW", systemWebView)
              .setup("WEBVIEW_POLICY", 2)
              .setup("loadPolicy", "SPECIFIED_ONLY")
              .setup("VERIFY_POLICY", 0)
              .setup("delete_core", 0)
              .setup("log_conf", logconf)
              .setup("wait_fallback_sys", 4000);

      // The UC player is on unless the config turns it off.
      setupTask =
          setupTask.setup(
              "ucPlayer",
              configService == null || configService.getConfig().useUCPlayer);

      setupTask =
          setupTask
              .setup(
                  "skip_old_extra_kernel",
                  configService == null
                      || configService.getConfig().ucSkipOldKernel)
              .setup("sdk_international_env", isInternational)
              .setup("startup_policy", initWebPolicy)
              .setup("PRIVATE_DATA_DIRECTORY_SUFFIX", suffix)
              .setup("THICK_INTEGRATION", true)
              .setup("app_st_o", appStateFlag ? 1 : 2)
              .setup("setup_create_thread", false);
      // The success callback records the time now, before start, so the reported duration covers
      // the whole setup.
      setupTask =
          setupTask
              .onEvent("exception", new ExceptionCallback())
              .onEvent("success", new CorePreparedCallback(System.currentTimeMillis()))
              .onEvent("switch", new SwitchCallback())
              .setAsDefault();
      setupTask.start();
    } catch (Exception e) {
      TaoLog.e(logTag, "UCCore init fail " + e.getMessage());
    }
    return !systemWebView;
  }

  public boolean initUCLibBy7Z(String[] ucKey, Context context, Object[] logconf) {
    String core7ZFilePath = CoreEnv.getCoreZipPath(context);
    String oldkernelDir = getDexPath(context);

    // Clears the saved old-kernel directory when it is the same as the current archive's extract
    // directory. That way "bo_old_dex_dp" only points at a different, earlier core.
    if (oldkernelDir.equals(getExtractDirPath(context, core7ZFilePath))) oldkernelDir = "";
    TaoLog.i(logTag, "UCSDK initUCLibBy7Z zipPath: " + core7ZFilePath);

    try {

      // Thin integration: BusinessWrapper options ("bo_*") set the extract root, the archive and
      // its type, the old-dex directory, and the version, init-start and decompress callbacks.
      SetupTask task = BusinessWrapper.setup("CONTEXT", context.getApplicationContext());

      task = task.setup("bo_dec_r_p", getExtractRootDirPath(context));

      task = task.setup("bo_f_u_dec_r_p", true);

      task =
          task.setup(
                  "first_use_sw",
                  configService != null && configService.getConfig().firstUseSystemWebViewOn7zInit)
              .setup("bo_new_ucm_zf", core7ZFilePath)
              .setup("bo_new_ucm_z_type", "7z")
              .setup("bo_old_dex_dp", oldkernelDir)
              .setup("bo_dex_old_dex_dir", isMainProcess())
              .setup("bo_skip_io_dc", true)
              .setup("bo_prom_sp_v_c_i", new VersionCheckCallable())
              .setup("bo_s_i_uc_core", new InitStartCallback())
              .setup("bo_dec_cl", new DecompressCallable(context))
              .onEvent(
                  "be_init_success",
                  new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object arg) {
                      onInitSuccess((SetupTask) arg);
                    }

                    public void onInitSuccess(SetupTask arg) {

                      UCMRunningInfo ucmRunningInfo = SetupTask.getTotalLoadedUCM();

                      if (ucmRunningInfo != null && ucmRunningInfo.ucmPackageInfo != null) {
                        saveDexPath(ucmRunningInfo.ucmPackageInfo.dataDir);
                      }
                    }
                  });

      // Sets CONTEXT again on the same chain, followed by the same multi-process options the other
      // routes use.
      task =
          task.setup("CONTEXT", context.getApplicationContext())
              .setup("webview_multi_process", renderMultiType)
              .setup("gpu_process_mode", gpuMultiType)
              .setup("webview_multi_process_fallback_timeout", 8000)
              .setup("webview_multi_process_enable_service_speedup", false);
      task = task.setup("provided_keys", ucKey);
      task =
          task.setup("VIDEO_AC", Boolean.valueOf(true)).setup("AC", Boolean.valueOf(true));
      task =
          task.setup(
                  "core_ver_excludes",
                  configService != null
                      ? configService.getConfig().excludeUCVersions
                      : "")
              .setup("MULTI_CORE_TYPE", true)
              .setup("SYSTEM_WEBVIEW", systemWebView)
              .setup("WEBVIEW_POLICY", 2)
              .setup("loadPolicy", "SPECIFIED_ONLY")
              .setup("VERIFY_POLICY", 0)
              .setup("delete_core", 0)
              .setup("log_conf", logconf);
      task =
          task.setup(
              "ucPlayer", configService == null || configService.getConfig().useUCPlayer);
      task =
          task.setup("wait_fallback_sys", 4000)
              .setup(
                  "skip_old_extra_kernel",
                  configService == null
                      || configService.getConfig().ucSkipOldKernel)
              .setup(
                  "sdk_international_env",
                  GlobalConfig.getInstance().isUcSdkInternationalEnv());
      // Here startup_policy defaults to 19 without config, where the other two routes default to
      // 16.
      task =
          task.setup(
                  "startup_policy",
                  configService == null
                      ? 19
                      : configService.getConfig().initWebPolicy)
              .setup("PRIVATE_DATA_DIRECTORY_SUFFIX", getProcessSuffix());
      task =
          task.onEvent("exception", new ExceptionCallback())
              .onEvent(
                  "success",
                  new CorePreparedCallback(System.currentTimeMillis()))
              .onEvent("switch", new SwitchCallback())
              .setAsDefault();

      task.start();
    } catch (Exception e) {
      TaoLog.e(logTag, "initUCLibBy7Z fail " + e.getMessage());
    }

    return !systemWebView;
  }

  /**
   * Download route: a configured UC lib directory is loaded directly through "dexFilePath".
   * Otherwise CoreDownloadCallable decides whether the network allows downloading from ucCoreUrl.
   */
  public boolean initUCLibByDownload(String[] ucKey, Context context, Object[] logconf) {
    try {
      SetupTask task;
      if (!TextUtils.isEmpty(GlobalConfig.getInstance().getUcLibDir())) {
        task = UCCore.setup("dexFilePath", GlobalConfig.getInstance().getUcLibDir());
      } else {
        task = UCCore.setup("dlChecker", new CoreDownloadCallable()).setup("ucmUpdUrl", ucCoreUrl);
      }

      task.setup("webview_multi_process", renderMultiType)
          .setup("gpu_process_mode", gpuMultiType)
          .setup("webview_multi_process_fallback_timeout", 8000)
          .setup("webview_multi_process_enable_service_speedup", false)
          .setup(
              "startup_policy",
              configService == null ? 16 : configService.getConfig().initWebPolicy);

      task =
          task.setup("CONTEXT", context.getApplicationContext())
              .setup("provided_keys", ucKey)
              .setup("VIDEO_AC", true)
              .setup("AC", true)
              .setup(
                  "core_ver_excludes",
                  configService == null
                      ? ""
                      : configService.getConfig().excludeUCVersions)
              .setup("MULTI_CORE_TYPE", true)
              .setup("SYSTEM_WEBVIEW", systemWebView)
              .setup("WEBVIEW_POLICY", 2)
              .setup("loadPolicy", "SPECIFIED_ONLY")
              .setup("VERIFY_POLICY", 0)
              .setup("delete_core", 0)
              .setup("log_conf", logconf)
              .setup("wait_fallback_sys", 4000);
      task =
          task.setup(
              "ucPlayer", configService == null || configService.getConfig().useUCPlayer);
      task =
          task.setup(
                  "skip_old_extra_kernel",
                  configService == null
                      || configService.getConfig().ucSkipOldKernel)
              .setup(
                  "sdk_international_env",
                  GlobalConfig.getInstance().isUcSdkInternationalEnv())
              .setup("PRIVATE_DATA_DIRECTORY_SUFFIX", getProcessSuffix());
      task =
          task.onEvent("exception", new ExceptionCallback())
              .onEvent(
                  "success",
                  new CorePreparedCallback(System.currentTimeMillis()))
              .onEvent("switch", new SwitchCallback())
              .setAsDefault();

      task.start();
      TaoLog.i(logTag, "final UCCore:" + ucCoreUrl);
    } catch (Exception e) {
      TaoLog.e(logTag, "UCCore initApi fail " + e.getMessage());
    }

    return !systemWebView;
  }

  private void setupUcParam() {
    ConfigService config = ServiceManager.getInstance().getService(ConfigService.class);
    // Runs only when the config has a ucParam other than "{}". The shared-core command also needs
    // enableUcShareCore, and either this app as host or shared core turned on.
    if (config != null && !"{}".equals(config.getConfig().ucParam)) {
      UCConfig ucConfig = UCConfig.getInstance().parse(config.getConfig().ucParam);
      if (ucConfig != null
          && config.getConfig().enableUcShareCore
          && (ucConfig.isSharedCoreHost() || UCConfig.isSharedCoreEnabled())) {
        try {
          JSONObject param = new JSONObject();
          // A host with no load policy on Wi-Fi or Ethernet gets "sc_lshco" as its load policy and
          // "1" as Wi-Fi mode.
          if (ucConfig.isSharedCoreHost()
              && TextUtils.isEmpty(ucConfig.loadPolicy)
              && TextUtils.equals("wifi", getNetworkType(GlobalConfig.context))) {
            ucConfig.loadPolicy = "sc_lshco";
            ucConfig.useWifiMode = "1";
          }
          if (!TextUtils.isEmpty(ucConfig.useWifiMode)) {
            param.put("sc_ustwm", ucConfig.useWifiMode);
          }
          // Host core info and shared core info both write "sc_ta_fp", from the same field, so the
          // second write keeps the same value.
          if (ucConfig.isSharedCoreHost() && ucConfig.hasHostCoreInfo()) {
            param.put("sc_ta_fp", ucConfig.sharedCoreFilePath);
            param.put("sc_cpy", ucConfig.copyPolicy);
            param.put("sc_hucmv", ucConfig.hostUcmVersion);
            param.put("sc_udst", ucConfig.updateSetting);
          }
          if (ucConfig.hasSharedCoreInfo()) {
            param.put("sc_ta_fp", ucConfig.sharedCoreFilePath);
            param.put("sc_taucmv", ucConfig.taobaoUcmVersion);
            param.put("sc_ldpl", ucConfig.loadPolicy);
            param.put("sc_pkgl", ucConfig.packageList);
          }
          // The command is "JSON_CMD" followed by the JSON object, for example
          // JSON_CMD{"sc_ustwm":"1"}.
          String cmd = "JSON_CMD" + param.toString();
          TaoLog.d(logTag, cmd);
          UCCore.setParam(cmd);
        } catch (Throwable e) {
          TaoLog.w(logTag, "failed to setup uc param", e);
        }
      } else {
        TaoLog.w(logTag, "not taobao, or shared core disabled by config, or uc param is empty.");
      }
      // Returns after both the enabled and the disabled branch. "no uc config" is logged only when
      // the config is missing or "{}".
      return;
    }
    TaoLog.i(logTag, "no uc config");
  }

  /**
   * Sent to BusinessWrapper as "bo_s_i_uc_core". Unless the Bundle is null or the init type is
   * "bit_by_old_dex_dir", it applies multi-process settings through a new UCCore.setup chain. The
   * policy comes from config only in the main process, otherwise 0. The timeout defaults to 8000
   * ms, and speed-up is off without config.
   */
  private class InitStartCallback implements ValueCallback {
    @Override
    public void onReceiveValue(Object arg) {
      onInitStart((Bundle) arg);
    }

    public void onInitStart(Bundle arg) {
      TaoLog.i(logTag, "on init start:[" + arg + "]");
      if (arg == null || "bit_by_old_dex_dir".equals(arg.getString("bo_init_type"))) {
        return;
      }

      int multiPolicy =
          isMainProcess() && configService != null
              ? configService.getConfig().ucMultiPolicy
              : 0;

      ((SetupTask)
              UCCore.setup(
                      "webview_multi_process",
                      multiPolicy)
                  .setup(
                      "webview_multi_process_fallback_timeout",
                      configService == null
                          ? 8000
                          : configService.getConfig().ucMultiTimeOut))
          .setup(
              "webview_multi_process_enable_service_speedup",
              configService != null
                  && configService.getConfig().ucMultiServiceSpeedUp);
    }
  }

  /**
   * Used as the download checker for the core and for the UC player update. It allows a download
   * on Wi-Fi or Ethernet, which getNetworkType reports as "wifi", or on any network when the
   * service turns on 4G download. For example, on "4g" with open4GDownload false it returns false
   * and clears both init flags, so a later initUCCore can start over.
   */
  public static class CoreDownloadCallable implements Callable {
    @Override
    public Object call() {
      return downloadCore();
    }

    public Boolean downloadCore() {
      String network = WVCore.getNetworkType(GlobalConfig.context);
      boolean is4G = false;
      IUCService service = ServiceManager.getInstance().getService(IUCService.class);
      if (service != null) is4G = service.open4GDownload();

      boolean ok = (is4G || TextUtils.equals("wifi", network));
      if (!ok) {
        initStarted.set(false);
        apiInitialized.set(false);
        TaoLog.e("UCCore", "current env cannot download u4 core");
      } else {
        TaoLog.i("UCCore", "start download u4 core,is4G=[" + is4G + "]");
      }
      return ok;
    }
  }

  /**
   * Registered for the "switch" event. It always tells the listener that a switch started and
   * records event 3017. The first time core type 3 is reported, it marks the UC core active,
   * notifies the listener, records 3016 and sets the service worker client unless needSpeed is
   * set. Core type 2 clears the flag. Unlike onCorePrepared, it does not reset coreErrCode or send
   * the perf report.
   */
  private final class SwitchCallback implements ValueCallback {

    @Override
    public void onReceiveValue(Object setupTask) {
      onSwitch((SetupTask) setupTask);
    }

    public void onSwitch(SetupTask v) {
      if (coreListener != null) coreListener.onSwitchStart();

      StatManager.getInstance().recordEvent(3017);

      TaoLog.i(logTag, "SwitchValueCallback: " + WebView.getCoreType());
      if (getInstance().ucSdkSupported == false && WebView.getCoreType() == 3) {
        getInstance().ucSdkSupported = true;
        TaoLog.i(logTag, "SwitchValueCallback isUCSDKSupport = true");

        if (coreListener != null) coreListener.onCorePrepared();

        StatManager.getInstance().recordEvent(3016);

        if (!GlobalConfig.getInstance().needSpeed()) {
          setServiceWorkerClient();
        }
      } else if (WebView.getCoreType() == 2) {
        getInstance().ucSdkSupported = false;
        TaoLog.i(logTag, "SwitchValueCallback isUCSDKSupport = false");
      }
    }
  }

  /**
   * startTime is taken when the callback is registered, before task.start(), so the duration
   * reported later includes the whole setup.
   */
  private class CorePreparedCallback implements ValueCallback {

    long startTime;

    CorePreparedCallback(long startTime) {
      this.startTime = startTime;
    }

    @Override
    public void onReceiveValue(Object setupTask) {
      onSuccess((SetupTask) setupTask);
    }

    public void onSuccess(SetupTask v) {
      // Without a global context the success event is ignored.
      if (GlobalConfig.context == null) return;
      onCorePrepared(GlobalConfig.context, startTime);
    }
  }

  /**
   * Logs the setup task's exception with its full stack trace. Any Throwable raised while
   * formatting it is caught and logged on its own.
   */
  private class ExceptionCallback implements ValueCallback {

    @Override
    public void onReceiveValue(Object setupTask) {
      onException((SetupTask) setupTask);
    }

    public void onException(SetupTask v) {
      try {
        if (null != v.getException()) {
          StringWriter stackWriter = new StringWriter();
          PrintWriter printWriter = new PrintWriter(stackWriter);
          v.getException().printStackTrace(printWriter);
          TaoLog.e(logTag, "UC ExceptionValueCallback : " + stackWriter.toString());
        }
      } catch (Throwable e) {
        TaoLog.e(logTag, "UC ExceptionValueCallback Throwable : " + e.getMessage());
      }
    }
  }

  public void setServiceWorkerClient() {
    // The flag is set even when no ServiceWorkerHelper is registered. It stays false only when an
    // exception is thrown, so a later call can retry.
    if (serviceWorkerSet) return;
    try {
      TaoLog.d(logTag, "start to set ServiceWorker client");
      ServiceWorkerHelper serviceWorkerHelper =
          ServiceManager.getInstance().getService(ServiceWorkerHelper.class);
      if (serviceWorkerHelper != null) serviceWorkerHelper.setClient();
      serviceWorkerSet = true;
    } catch (Throwable err) {
      serviceWorkerSet = false;
      TaoLog.w(logTag, "failed to set ServiceWorker client");
    }
  }

  public boolean isUcSdkSupported() {
    return ucSdkSupported;
  }

  private void onCorePrepared(Context ctx, long startTime) {
    TaoLog.i(logTag, "CorePreparedCallback: " + WebView.getCoreType());
    // Runs only the first time the UC core (type 3) is seen. If SwitchCallback has already set
    // ucSdkSupported, this block is skipped, including the perf report and the player update.
    if (getInstance().ucSdkSupported == false && WebView.getCoreType() == 3) {
      getInstance().ucSdkSupported = true;
      coreErrCode = 0;
      TaoLog.i(logTag, "CorePreparedCallback   isUCSDKSupport = true");

      if (coreListener != null) coreListener.onCorePrepared();

      PerfService perfService = ServiceManager.getInstance().getService(PerfService.class);
      ConfigService configService =
          ServiceManager.getInstance().getService(ConfigService.class);

      if (perfService != null && perfService.getReporter() != null) {
        // Reports the time since startTime, labelled with initUCCorePolicy, or with an empty
        // string when there is no config.
        perfService
            .getReporter()
            .report(
                System.currentTimeMillis() - startTime,
                configService == null
                    ? ""
                    : String.valueOf(configService.getConfig().initUCCorePolicy));
      }

      StatManager.getInstance().recordEvent(3016);
      if (!GlobalConfig.getInstance().needSpeed()) {
        setServiceWorkerClient();
      }
      try {
        // Updates the UC player, with CoreDownloadCallable deciding whether the current network
        // allows the download.
        UCCore.updateUCPlayer(
            GlobalConfig.context,
            UCSoSettings.getInstance().UC_PLAYER_URL,
            new CoreDownloadCallable());
      } catch (Exception e) {
        TaoLog.e(logTag, "UCCore update UCPlayer failed:" + e.getMessage());
      }
    }
  }

  /**
   * Returns "null" with no active network and "wifi" for Wi-Fi or Ethernet. Mobile networks map
   * GPRS/CDMA/EDGE to "2g", UMTS/HSDPA/EVDO to "3g" and LTE to "4g". Any other subtype or network
   * type gives "", so 5G or HSPA+ connections give "".
   */
  public static String getNetworkType(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager)
            context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    NetworkInfo active = connectivityManager.getActiveNetworkInfo();
    if (active == null) return "null";
    if ((active.getType() == ConnectivityManager.TYPE_WIFI)
        || (active.getType() == ConnectivityManager.TYPE_ETHERNET)) {
      return "wifi";
    } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
      int subType = active.getSubtype();
      if ((subType == TelephonyManager.NETWORK_TYPE_GPRS)
          || (subType == TelephonyManager.NETWORK_TYPE_CDMA)
          || (subType == TelephonyManager.NETWORK_TYPE_EDGE)) {
        return "2g";
      } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS)
          || (subType == TelephonyManager.NETWORK_TYPE_HSDPA)
          || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0)
          || (subType == TelephonyManager.NETWORK_TYPE_EVDO_A)
          || (subType == TelephonyManager.NETWORK_TYPE_EVDO_B)) {
        return "3g";
      } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
        return "4g";
      }
      return "";
    }
    return "";
  }

  private boolean isMainProcess() {
    boolean ret = CommonUtils.isMainProcess();
    // Logs every time it is called. getProcessSuffix, updateRenderPolicy and the setup routes all
    // call it.
    TaoLog.i(logTag, "是否在主进程:" + ret);
    return ret;
  }

  /**
   * The main process gets "0". A child process named "<package>:wml1" to "<package>:wml11" gets
   * its number, for example ":wml3" gives "3". Any other process name throws a RuntimeException,
   * which the calling setup route catches and logs.
   */
  private String getProcessSuffix() {
    String suffix = "";
    if (isMainProcess()) {
      suffix = "0";
      return suffix;
    }

    int process_num = 1;
    boolean find = false;
    for (process_num = 1; process_num <= 11; process_num++) {
      String cpName = CommonUtils.getProcessName();
      String pkgName = GlobalConfig.context.getPackageName();
      String subPrcName = pkgName + ":wml" + Integer.toString(process_num);
      if (cpName.equalsIgnoreCase(subPrcName)) {
        find = true;
        break;
      }
    }

    if (!find) {
      throw new RuntimeException(
          String.format(
              "%s getMultiProcessPrivateDataDirectorySuffix failure!Subprocess name: %s illegal.",
              logTag, CommonUtils.getProcessName()));
    }

    suffix = Integer.toString(process_num);
    return suffix;
  }

  public boolean isInitialized() {
    // True once initUCCore has started, not once the core is ready.
    return initStarted.get();
  }

  public String getV8Path() {
    String dir = "";
    String path = "";
    if (ucService != null) {
      // Policy 0 points at the bundled core's extract directory plus the fixed path
      // lib/libwebviewuc.so. Otherwise it searches the download URL's extract directory. The
      // result is "" with no service or no match.
      if (ucService.getCorePolicy() == 0) {
        ApplicationInfo appinfo = GlobalConfig.context.getApplicationInfo();
        String libPath = appinfo.nativeLibraryDir + "/libkernelu4_7z_uc.so";

        dir = UCCore.getExtractDirPath(GlobalConfig.context, libPath);
        path = dir + "/lib/libwebviewuc.so";
        TaoLog.i(logTag, "get v8 path by inner so, path=[" + path + "]");
      } else {
        dir = UCCore.getExtractDirPathByUrl(GlobalConfig.context, ucCoreUrl);
        path = findWebViewUcLib(dir);
        TaoLog.i(logTag, "get v8 path by download so, path=[" + path + "]");
      }
    } else {
      TaoLog.e(logTag, "no uc service, cannot use v8");
    }

    return path;
  }

  /**
   * Depth-first search that returns the first file ending in libwebviewuc.so, in listFiles order.
   * A missing or unreadable directory makes listFiles return null, and the result is then "".
   */
  private String findWebViewUcLib(String dir) {
    File directory = new File(dir);
    File[] files = directory.listFiles();
    if (files != null) {
      for (File file : files) {
        String path;
        if (file.isDirectory()) {
          path = findWebViewUcLib(file.getPath());
          if (path.endsWith("libwebviewuc.so")) {
            return path;
          }
        } else if (file.getName().endsWith("libwebviewuc.so")) {
          return file.getPath();
        }
      }
    }

    return "";
  }
}
