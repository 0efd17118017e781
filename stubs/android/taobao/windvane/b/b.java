// Stand-in for the hybrid web layer (android.taobao.windvane), not served: a listener told when the
// web core is ready (obfuscated name kept, as its callers use it).
package android.taobao.windvane.b;

public class b {

    /** Called once the web core is ready. */
    protected void a() {
    }
}
