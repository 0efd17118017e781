/*
 * Subclasses the AndroidX FileProvider unchanged, under its own class name.
 */
package com.callato.mfhk.util.fileprovider;

import androidx.core.content.FileProvider;

public class PPFileProvider extends FileProvider {
}
