// Stand-in for the Flutter embedding's StandardMessageCodec (io.flutter.plugin.common): a marker only, as the stand-in
// messenger carries decoded values.
package io.flutter.plugin.common;

public class StandardMessageCodec {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
