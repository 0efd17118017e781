package com.alibaba.triver.extensions;

import com.alibaba.ariver.permission.api.proxy.AuthDialogProxy;

/**
 * The authorization dialog proxy; the kernel's own dialog is used.
 */
public class AuthDialogExtention implements AuthDialogProxy {
}
