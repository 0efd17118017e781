// Stand-in for the Flutter embedding's PlatformViewRegistry (io.flutter.plugin.platform): the host's factories of
// platform views by view type; a type already registered keeps its first factory (false).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
