package com.obrorix.healthmonitor.utils

import java.io.File

interface FilePathProvider {
    /**
     * The folder the IBI files are kept in; the path is built, not created.
     */
    fun getIbiFilePath(): File
}
