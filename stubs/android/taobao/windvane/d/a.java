// Stand-in for the hybrid web layer's (android.taobao.windvane) listener told when a web view is
// scrolled to its bottom, not served.
package android.taobao.windvane.d;

public interface a {
    void a();
}
