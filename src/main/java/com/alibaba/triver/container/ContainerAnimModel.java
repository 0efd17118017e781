/*
 * Serializable holder for four int animation values, background and front, enter and exit.
 */
package com.alibaba.triver.container;

import java.io.Serializable;

public class ContainerAnimModel implements Serializable {
    public int backgroundEnterAnim;
    public int backgroundExitAnim;
    public int frontEnterAnim;
    public int frontExitAnim;
}
