package com.obrorix.healthmonitor.utils

import java.io.File

interface FilePathProvider {
    /**
     * Null when no file is available; callers must check before use.
     */
    fun getIbiFilePath(): File
}
