// Stand-in for the hybrid web layer's environment choice (android.taobao.windvane.config), not served:
// WVAppParams only holds one; nothing in the tree names a value.
package android.taobao.windvane.config;

public enum EnvEnum {
}
