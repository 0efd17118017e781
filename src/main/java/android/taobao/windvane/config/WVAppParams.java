package android.taobao.windvane.config;

/**
 * 该类是定义id配置文件的类
 */
public class WVAppParams {
    /**
     * key,注册时申请的key
     */
    public String appKey;
    /**
     * secret,注册时申请的secret
     */
    public String appSecret;
    /**
     * 应用名
     */
    public String appTag;
    /**
     * 应用版本号
     */
    public String appVersion;
    /**
     * ttid,渠道Id
     */
    public String ttid;
    /**
     * 设备信息：IMEI
     */
    public String imei;
    /**
     * 设备信息：IMSI
     */
    public String imsi;
    /**
     * 设备Id
     */
    public String deviceId;
    /**
     * 环境选择
     */
    public EnvEnum env;
    /**
     * UCSDK appKey, secret
     */
    public String[] ucsdkappkeySec = null;
    /**
     * ucLib path
     */
    public String ucLibDir = null;
    /**
     * UCSDK是否是国际版标志
     */
    public boolean ucSdkInternationalEnv = false;

    /**
     * 是否需要加速引擎
     */
    public boolean needSpeed = false;
}
