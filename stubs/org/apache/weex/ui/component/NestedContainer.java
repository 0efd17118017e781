// Stand-in for the Weex engine (org.apache.weex): a component that holds a nested instance (the stand-in nests none).
package org.apache.weex.ui.component;

public interface NestedContainer {
}
