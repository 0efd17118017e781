/*
 * Maps frame-type strings to the Type enum and back; each kind has a primary variant and a
 * secondary variant whose name ends in 2.
 */
package com.alibaba.triver.kit.api.model;

public class FrameType {

    public static final String PUBAREA = "pubArea";
    public static final String PRIAREA = "priArea";

    public enum Type {
        PriArea,
        PriArea2,
        PubArea,
        PubArea2,
        Default,
        Default2,
        PriTool,
        PriTool2
    }

    /**
     * Matching is exact and case-sensitive, and anything else, including null, falls to Default.
     * Example: ("priArea", false) gives PriArea2, while ("other", true) gives Default.
     */
    public static Type str2Type(String frameType, boolean isPrimary) {
        if (PRIAREA.equals(frameType)) {
            return isPrimary ? Type.PriArea : Type.PriArea2;
        } else if (PUBAREA.equals(frameType)) {
            return isPrimary ? Type.PubArea : Type.PubArea2;
        } else if (isTool(frameType)) {
            return isPrimary ? Type.PriTool : Type.PriTool2;
        } else {
            return isPrimary ? Type.Default : Type.Default2;
        }
    }

    /**
     * Counts both the private-area and the tool types, whereas isPri(String) matches only
     * "priArea".
     */
    public static boolean isPri(Type type) {
        return type == Type.PriArea || type == Type.PriTool || type == Type.PriArea2 || type == Type.PriTool2;
    }

    public static boolean isPri(String frameType) {
        return PRIAREA.equals(frameType);
    }

    public static boolean isPub(String frameType) {
        return PUBAREA.equals(frameType);
    }

    public static boolean isTool(String frameType) {
        return "priTool".equals(frameType);
    }

    /**
     * Drops the primary flag, so PubArea2 gives "pubArea"; null or either Default type gives
     * "default".
     */
    public static String type2Str(Type type) {
        if (Type.PriArea == type || Type.PriArea2 == type) {
            return PRIAREA;
        } else if (Type.PubArea == type || Type.PubArea2 == type) {
            return PUBAREA;
        } else if (Type.PriTool == type || Type.PriTool2 == type) {
            return "priTool";
        }
        return "default";
    }
}
