/*
 * Finds finished device log files in the app's Logs folder, zips them, splits each zip into chunks
 * and uploads the chunks and then the session metadata to a server, reporting progress to an
 * optional delegate. createNewSession starts a recording: it derives the session id from a
 * timestamp, records the start time, writes any extra params to a .meta file beside the expected
 * log, and makes a per-session folder. harvestAndUpload counts waiting logs and calls
 * uploadNextMemoryDumpSession, which zips and chunks the first finished log and then starts a
 * chain of OkHttp callbacks. Each confirmed chunk is deleted and the next one is sent; when none
 * are left, the metadata is posted, the log is removed, and the next log is picked by a fresh
 * directory scan. The isUploading and isZipping flags, together with @Synchronized, keep a second
 * harvest from starting while one is running.
 */
package com.obrorix.empalink.session

import android.content.Context
import android.os.SystemClock
import com.obrorix.common.util.ServerOverride
import com.obrorix.empalink.EmpaLinkCWrapper
import com.obrorix.empalink.auth.AuthAgent
import com.obrorix.empalink.config.EmpaSessionEvent
import com.obrorix.empalink.delegate.EmpaSessionManagerDelegate
import com.obrorix.empalink.utils.EmpaLinkUtils
import com.obrorix.empalink.utils.EmpaLog
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.floor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * setupFolders runs during construction, so the Sessions and Logs folders exist before any other
 * method uses them. When the delegate is null, status and progress events are simply not sent.
 */
class E4SessionManager(
    private val context: Context, // Application context. It is necessary to access files
    private val authAgent: AuthAgent, // Used to have Session Cookie for session creation and upload
    private val smDelegate: EmpaSessionManagerDelegate? // Delegate to receive updates on creation / upload
) {

    companion object {
        private const val TAG = "E4SessionManager"

        /**
         * Media type of the JSON body that uploadSessionMetadata posts.
         */
        val JSON: MediaType = "application/json; charset=utf-8".toMediaType()

        // ServerOverride points both at the server the "healthmonitor.server" property names.
        private const val API_URL_NEW_SESSION =
            "https://sessions.example/connect/link/api_new_session.php"

        /**
         * The server answers a chunk upload with the MD5 of the file it received, or with the text
         * "-403" when the user is not authorized; uploadSessionZipFile checks for both.
         */
        private const val API_URL_UPLOAD_CHUNK =
            "https://data.example/upload_session_chunk.php"

        /**
         * SharedPreferences file and key that hold the per-install UUID sent as dump_id with every
         * chunk.
         */
        private const val SM_STORE = "session-manager"
        private const val SM_UUID_FOR_APPLICATION = "session-manager-uuid"
    }

    // Session ID
    var currentSessionId: String? = null
        /**
         * Only createNewSession sets this. Any file name that contains it is treated as the open
         * session and is skipped by harvesting.
         */
        internal set

    // Extra fields stored with each new session and sent with its metadata
    var uploadExtraParams: Map<String, Any>? = null

    // Upload progress metrics
    var totalSessionsToUpload = 0
        /**
         * Recomputed at the start of each harvest and used as the divisor in
         * sessionUploadProgress.
         */
        private set

    /**
     * Starts at 1 rather than 0, so the byte ratio in sessionUploadProgress has a nonzero divisor
     * before any zip exists; after zipping it holds the chunk sizes plus 550 bytes per chunk.
     */
    private var totalBytesToUpload = 1L
    private var bytesUploaded = 0L
    /**
     * Set to 0 before the current log is zipped and to 1 once zipping is done; it carries a 10%
     * weight in the progress value.
     */
    private var zippingProgress = 0f
    private var sessionsUploaded = 0

    /**
     * Fields parsed from the 21-byte header of a log file; the defaults (empty id, zeros) stay
     * when the file is missing, too short or unreadable.
     */
    class DeviceInfo {
        var deviceId: String = ""
        var hardwareType: Int = 0
        var hardwareMajor: Int = 0
        var hardwareMinor: Int = 0
        var firmwareMajor: Int = 0
        var firmwareMinor: Int = 0
        var firmwareRevision: Int = 0
        var firmwareBuild: Int = 0
    }

    /**
     * Start of the current session in seconds of elapsedRealtime; -1 means no session has started,
     * so the duration reads 0.
     */
    private var startSessionCACurrentMediaTime: Double = -1.0

    // Flags
    @Volatile
    private var isUploading: Boolean = false
    /**
     * Read together with isUploading as the reentry gate in harvestAndUpload and
     * uploadNextMemoryDumpSession; both are volatile because network callbacks clear isUploading
     * on OkHttp threads.
     */
    @Volatile
    private var isZipping: Boolean = false
    /**
     * Set when zipping throws an IO error and checked right after zipping to abandon the current
     * harvest.
     */
    private var zipFailed: Boolean = false

    init {
        setupFolders()
    }

    /**
     * Logs holds the device .log files, their .meta sidecars and their zip and chunk files; it is
     * the folder that harvesting scans.
     */
    fun getMemoryDumpPath(): String {
        return "${context.filesDir.absolutePath}/Logs"
    }

    // IN SECONDS
    private fun getCurrentSessionDuration(): Double {
        // Example: a session started at 100.0 s, and elapsedRealtime now returns 160000 ms, so the
        // result is 160.0 - 100.0 = 60.0 seconds.
        return if (startSessionCACurrentMediaTime <= 0) {
            0.0
        } else {
            ((SystemClock.elapsedRealtime() / 1000.0) - startSessionCACurrentMediaTime)
        }
    }

    // PRIVATE APIS

    private fun getSessionPath(): String {
        return "${context.filesDir.absolutePath}/Sessions"
    }

    /**
     * mkdir creates only the last path level, which is enough because filesDir already exists; its
     * result is ignored.
     */
    private fun setupFolders() {
        val sessions = File(getSessionPath())
        if (!sessions.exists()) {
            sessions.mkdir()
        }
        val logs = File(getMemoryDumpPath())
        if (!logs.exists()) {
            logs.mkdir()
        }
    }

    /**
     * The UUID is generated and saved on the first call, and later calls return the stored value,
     * so every chunk from this install carries the same dump_id; apply() writes in the background.
     */
    private fun uuidForApplication(): String {
        val prefs = context.getSharedPreferences(SM_STORE, 0)
        var uuid = prefs.getString(SM_UUID_FOR_APPLICATION, null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            prefs.edit().putString(SM_UUID_FOR_APPLICATION, uuid).apply()
        }
        return uuid
    }

    // SESSION CREATION

    private fun newSessionCreated(filename: String) {
        // Without extra params no .meta is written, and the metadata then carries only fields
        // taken from the log header. Errors while building or writing the JSON are swallowed.
        val params = uploadExtraParams ?: return
        val json = JSONObject()
        try {
            for ((k, v) in params) {
                json.put(k, v)
            }
            val data = json.toString()
            // The name is the log name plus ".meta", for example
            // "<deviceId>_<sessionId>.log.meta", which is what metaForMemoryDump and removeSession
            // look for.
            val file = File(getMemoryDumpPath() + "/" + filename + ".meta")
            file.writeText(data, Charsets.UTF_8)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null when the .meta file is absent or its text does not parse as a JSON object.
     */
    private fun metaForMemoryDump(filename: String): JSONObject? {
        val file = File(getMemoryDumpPath() + "/" + filename + ".meta")

        if (!file.exists()) return null

        return try {
            val data = file.readText(Charsets.UTF_8)
            JSONObject(data)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * floor and "%.0f" turn the timestamp into a whole-number string, so 1234.9 becomes "1234".
     * The method returns the relative path "Sessions/<id>" but creates the folder under filesDir;
     * a failed mkdir is only logged, and the path is returned anyway.
     */
    fun createNewSession(timestamp: Double, deviceId: String): String {
        this.startSessionCACurrentMediaTime = SystemClock.elapsedRealtime() / 1000.0
        this.currentSessionId = String.format(Locale.US, "%.0f", floor(timestamp))
        // The metadata parsers read characters 7 to 16 of such a name as the timestamp; with a
        // 6-character device id, "A1B2C3_1234567890.log" yields "1234567890".
        val uploadFileName = "${deviceId}_${this.currentSessionId}.log"
        newSessionCreated(uploadFileName)
        val sessionPath = "Sessions/${this.currentSessionId}"
        val sessionFolderPath = "${getSessionPath()}/${currentSessionId}"
        val file = File(sessionFolderPath)
        if (!file.exists()) {
            if (!file.mkdir()) {
                EmpaLog.e(TAG, "Create new session dir failed")
            }
        }
        return sessionPath
    }

    // MEMORY HARVESTING
    private fun bytesToUploadForMemoryDumpSession(filename: String): Long {
        // Sums every file whose name contains "<filename>.z", which covers the zip and its chunks,
        // adding 550 bytes each; chunks of 524288 and 1000 bytes give 524838 + 1550 = 526388. A
        // missing folder gives 0.
        var total = 0L

        val directory = File(getMemoryDumpPath())
        if (!directory.exists()) {
            return total
        }

        val files = directory.listFiles()
        files?.forEach {
            val fileName = it.name
            if (fileName.contains("$filename.z")) {
                total += (it.length() + 550) // 550 bytes counted as overhead per uploaded chunk
            }
        }
        return total
    }

    private fun numberOfMemoryDumpSessionsWaitingForUpload(): Int {
        val path = getMemoryDumpPath()
        val files = File(path).list() ?: return 0
        // The count starts at the number of entries and drops for each one that is empty or is not
        // a finished log. With a.log, a.log.meta and the open session's log, the result is 3 - 1 -
        // 1 = 1.
        var count = files.size
        files.forEach {
            val filename = "$path/$it"
            val emptySize = (File(filename).length() == 0L)
            // The current session file is not counted
            val waitingForUpload = (it.endsWith(".log") && !it.contains(".z") &&
                    !isCurrentSessionFromFileName(it))
            if (emptySize || !waitingForUpload) {
                count--
            }
        }
        return count
    }

    private fun resetSessionUploadCounters() {
        bytesUploaded = 0L
        zippingProgress = 0f
        sessionsUploaded = 0
        // Counters are reset only here, at the start of a harvest, so the total number of sessions
        // stays fixed for the whole run.
        totalSessionsToUpload = numberOfMemoryDumpSessionsWaitingForUpload()
    }

    private fun isCurrentSessionFromFileName(filename: String): Boolean {
        // This is a plain substring match of the session id anywhere in the name; before any
        // session is created, no file counts as current.
        this.currentSessionId ?: return false
        return (filename.contains(this.currentSessionId!!))
    }

    private fun sessionUploadProgress(): Float {
        // Each session counts as one unit, split into 10% for zipping and 90% for bytes. Example:
        // with 1 session done, zipping finished and half the bytes sent out of 4 sessions, the
        // result is (1 + 0.1 + 0.45) / 4 = 0.3875, capped at 1.
        val sessionProgress = ((sessionsUploaded + zippingProgress * 0.10) +
                (bytesUploaded * 1.0 / totalBytesToUpload) * 0.9)
        val datasetProgress = sessionProgress / totalSessionsToUpload * 1.0
        return if (datasetProgress > 1.0) 1.0f else datasetProgress.toFloat()
    }

    @Synchronized
    fun harvestAndUpload() {
        // With zero waiting sessions, no delegate event is sent.
        if (isUploading || isZipping) {
            EmpaLog.d(TAG, "HnU already on")
            return
        }
        resetSessionUploadCounters()
        if (totalSessionsToUpload == 0) {
            EmpaLog.d(TAG, "HnU - 0 sessions")
        } else {
            EmpaLog.d(TAG, "HnU - $totalSessionsToUpload sessions")
            smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.SESSION_STARTED, 0f)
            uploadNextMemoryDumpSession()
        }
    }

    /**
     * Runs at the start of a harvest and again from the metadata success callback, which forms the
     * loop over logs. It rescans the folder each time, so a log removed after its upload drops out
     * and the next one is chosen; File.list gives no guaranteed order.
     */
    @Synchronized
    private fun uploadNextMemoryDumpSession() {
        if (isUploading || isZipping) {
            EmpaLog.d(TAG, "UBMDS: already in progress")
            return
        }
        EmpaLog.d(TAG, "UBMDS: uploadNextMemoryDumpSession • started")
        val directory = getMemoryDumpPath()
        val filesProvider = File(directory).list()
        val files = filesProvider ?: arrayOf()
        val goodSessions = ArrayList<String>()
        val badSessions = ArrayList<String>()
        for (filename in files) {
            // Chunk and zip names contain ".z", so this test keeps only the raw logs.
            if (filename.endsWith(".log") && !filename.contains(".z") &&
                !filename.contains(".meta")
            ) {
                if (!isCurrentSessionFromFileName(filename)) {
                    goodSessions.add(filename)
                }
            } else if (filename.endsWith(".meta")) {
                // A .meta whose log no longer exists, other than the open session's, is deleted as
                // orphaned.
                val sessionFileName = filename.removeSuffix(".meta")
                if (!File(getMemoryDumpPath() + "/" + sessionFileName).exists() &&
                    !isCurrentSessionFromFileName(filename)
                ) {
                    File(getMemoryDumpPath() + "/" + filename).delete()
                }
            }
        }

        goodSessions.forEach {
            val source = File(getMemoryDumpPath() + "/" + it)
            // Zero-length logs are deleted along with their .meta and are left out of the upload.
            if (source.length() == 0L) {
                EmpaLog.w(TAG, "Bad session removed")
                source.delete()
                File(getMemoryDumpPath() + "/" + it + ".meta").delete()
                badSessions.add(it)
            }
        }
        goodSessions.removeAll(badSessions)
        EmpaLog.d(TAG, "Good Sessions: ${goodSessions.size}")
        if (goodSessions.size > 0) {
            smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_PROGRESS_UPDATE,
                sessionUploadProgress())
            val sourceFilename = goodSessions[0]
            // Zipping and chunking run synchronously on the calling thread while the lock is held.
            createZipFilesForMemoryDumpSession(sourceFilename, 524288) // 512 KiB chunks
            if (zipFailed) {
                // The log is kept for a later harvest.
                smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_ERROR, 1f)
                return
            }
            // The flag is set before the first chunk goes out, so overlapping calls return early;
            // only the network callbacks clear it, on error or after the metadata succeeds.
            isUploading = true
            bytesUploaded = 0L
            uploadNextChunkForMemoryDump(sourceFilename)
            // This only trims the local list; the remaining logs are found again by the rescan on
            // the next call.
            goodSessions.removeAt(0)
        } else {
            // Nothing left to upload
            isUploading = false
            // A delegate event with 0f marks the end of the whole run, unlike the per-session
            // event with 1f sent after the metadata succeeds.
            smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.SESSION_FINISHED, 0f)
        }
    }

    /**
     * Deletes the log and its .meta; the delete results are ignored.
     */
    private fun removeSession(sessionPath: String) {
        val session = File(sessionPath)
        session.delete()

        val meta = File(sessionPath + ".meta")
        meta.delete()
    }

    /**
     * Reads the first 21 bytes and drops the first one, so the offsets below refer to a 20-byte
     * header whose last byte is the version. On a missing file, a short read or an exception, the
     * defaults are returned.
     */
    private fun getDeviceInfoFromMemoryDump(filename: String): DeviceInfo {
        val deviceInfoDump = DeviceInfo()
        val filePath = getMemoryDumpPath() + "/" + filename

        val file = File(filePath)

        if (file.exists()) {
            try {
                val dataBuffer = ByteArray(21)

                val bytesRead = BufferedInputStream(FileInputStream(file)).use { it.read(dataBuffer, 0, 21) }

                if (bytesRead != 21) {
                    EmpaLog.e(TAG, "Error getting info from file")
                } else {
                    val data = ByteArray(20)
                    System.arraycopy(dataBuffer, 1, data, 0, 20)

                    val version = data[19]

                    // In the version 7 layout the device id is header bytes 4 to 6 as hex, and the
                    // versions are unsigned bytes. The build is little-endian 16-bit from bytes 17
                    // and 18, so 0x34 then 0x12 gives 0x1234 = 4660.
                    if (version == 7.toByte()) {
                        // HEADER
                        val deviceIdBuffer = byteArrayOf(data[4], data[5], data[6])
                        deviceInfoDump.deviceId = EmpaLinkUtils.byteArray2Hex(deviceIdBuffer)
                        deviceInfoDump.hardwareType = data[12].toInt()
                        deviceInfoDump.hardwareMajor = data[12].toInt() and 0xff
                        deviceInfoDump.hardwareMinor = data[13].toInt() and 0xff
                        deviceInfoDump.firmwareMajor = data[14].toInt() and 0xff
                        deviceInfoDump.firmwareMinor = data[15].toInt() and 0xff
                        deviceInfoDump.firmwareRevision = data[16].toInt() and 0xff
                        deviceInfoDump.firmwareBuild =
                            (data[17].toInt() and 0xff) + ((data[18].toInt() and 0xff) shl 8)
                    } else {
                        // Log file version other than 7
                        val deviceIdBuffer = byteArrayOf(data[4], data[5], data[6])
                        deviceInfoDump.deviceId = EmpaLinkUtils.byteArray2Hex(deviceIdBuffer)

                        // In other versions bytes 16 to 18 are treated as ASCII digits: byte 16
                        // equal to '4' (52) gives type 4, '3' (51) gives 3, and anything else
                        // gives 2. The minor and major values are the character minus '0', so '5'
                        // (53) gives 5.
                        if (data[16] == 52.toByte()) {
                            deviceInfoDump.hardwareType = 4
                        } else if (data[16] == 51.toByte()) {
                            deviceInfoDump.hardwareType = 3
                        } else {
                            deviceInfoDump.hardwareType = 2
                        }
                        deviceInfoDump.hardwareMinor = (data[17] - '0'.toByte())
                        deviceInfoDump.firmwareMajor = (data[18] - '0'.toByte())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The device id is lowercased on every path, including the empty default.
        deviceInfoDump.deviceId = deviceInfoDump.deviceId.lowercase()
        return deviceInfoDump
    }

    /**
     * This is the last step for a log, once no chunks are left: it posts the JSON through the auth
     * agent's client. An "ok" or "duplicate" status deletes the log and its .meta, counts the
     * session, clears isUploading and moves on to the next log from the callback thread.
     */
    private fun uploadSessionMetadata(filename: String) {
        val currentDeviceInfo = getDeviceInfoFromMemoryDump(filename)

        val sessionPath = getMemoryDumpPath() + "/" + filename
        val timestamp = filename.substring(7, 7 + 10)

        val timestampString = timestamp

        val meta = metaForMemoryDump(filename)

        val obj = JSONObject()

        try {
            obj.put("when", timestampString)
            obj.put("duration", -37)
            obj.put("session_type", 20)
            obj.put("device_id", currentDeviceInfo.deviceId)
            obj.put(
                "device_hardware_version",
                "${currentDeviceInfo.hardwareMajor}.${currentDeviceInfo.hardwareMinor}"
            )
            obj.put(
                "device_firmware_version",
                "${currentDeviceInfo.firmwareMajor}.${currentDeviceInfo.firmwareMinor}" +
                        ".${currentDeviceInfo.firmwareRevision}.${currentDeviceInfo.firmwareBuild}"
            )
            obj.put(
                "uploaded_from", "APIAND_2.0.0"
            )
            // Meta entries are added after the fixed fields, so a meta key such as "duration"
            // replaces the fixed value.
            if (meta != null) {
                val keys = meta.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = meta.getString(key)
                    obj.put(key, value)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val body = obj.toString().toRequestBody(JSON)
        val request = Request.Builder()
            .url(ServerOverride.resolve(API_URL_NEW_SESSION))
            .post(body)
            .build()

        EmpaLog.d(TAG, "USMDC createSessionForMemoryDumpSession • sending... $timestampString")

        val call = authAgent.getClient().newCall(request)

        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                EmpaLog.e(TAG,
                    "USMDC failed • createSessionForMemoryDumpSession • onFailure • network failed",
                    e)
                isUploading = false
                smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_ERROR, 1f)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseCode = response.code
                // A non-200 response is closed without reading its body; on the success path the
                // string() call reads the body and closes it.
                if (responseCode != 200) {
                    isUploading = false
                    EmpaLog.e(TAG,
                        "USMDC failed • createSessionForMemoryDumpSession • onResponse $responseCode")
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_ERROR, 1f)
                    response.close()
                    return
                }
                val data = response.body
                val responseText = data?.string()

                EmpaLog.d(TAG,
                    "USMDC createSessionForMemoryDumpSession • onResponse $responseText")
                val status = EmpaLinkUtils.getResponseStatus(responseText)
                // "duplicate" counts as success, so a session the server already has is still
                // removed locally and the loop goes on.
                if (status == "ok" || status == "duplicate") {
                    removeSession(sessionPath)
                    bytesUploaded = 0L
                    zippingProgress = 0f
                    sessionsUploaded += 1
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.SESSION_FINISHED, 1f)
                    isUploading = false
                    uploadNextMemoryDumpSession()
                } else if (status == "unauthorized") {
                    isUploading = false
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UNAUTHORIZED_USER_ERROR, 1f)
                } else {
                    EmpaLog.e(TAG,
                        "USMDC failed • createSessionForMemoryDumpSession • unknown status")
                    isUploading = false
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_ERROR, 1f)
                }
            }
        })
    }

    /**
     * When "<log>.zip" already exists, zipping is skipped and only the progress and byte total are
     * recomputed from the chunk files already present. Otherwise the log is written as a single
     * zip entry to a .zip.tmp file, and the native wrapper splits that file into chunkSize pieces
     * in the Logs folder.
     */
    private fun createZipFilesForMemoryDumpSession(filename: String, chunkSize: Int) {
        this.isZipping = true
        zipFailed = false
        zippingProgress = 0f
        val sessionFilePath = getMemoryDumpPath() + "/" + filename
        val zipFilePathTmp = sessionFilePath + ".zip.tmp"
        val zipFilePathFin = sessionFilePath + ".zip"
        val chunkFile = File(zipFilePathFin)
        if (!chunkFile.exists()) {
            try {
                val dumpFile = File(sessionFilePath)
                if (dumpFile.exists()) {
                    // The input and zip streams are closed in finally blocks, so both file handles
                    // are released even when a read or write throws.
                    val dest = FileOutputStream(zipFilePathTmp)
                    val out = ZipOutputStream(BufferedOutputStream(dest))
                    try {
                        val data = ByteArray(2048)
                        val fi = FileInputStream(sessionFilePath)
                        val origin = BufferedInputStream(fi, 2048)
                        try {
                            out.putNextEntry(ZipEntry("E3Memory.dump"))
                            while (true) {
                                val count = origin.read(data, 0, 2048)
                                if (count == -1) break
                                out.write(data, 0, count)
                            }
                        } finally {
                            origin.close()
                        }
                    } finally {
                        out.close()
                    }

                    // split into chunks
                    if (File(zipFilePathTmp).exists()) {
                        // The chunk files must carry the log name followed by ".z", because
                        // bytesToUploadForMemoryDumpSession and uploadNextChunkForMemoryDump find
                        // them by that pattern.
                        EmpaLinkCWrapper.chunkZipFile(zipFilePathTmp,
                            chunkSize,
                            getMemoryDumpPath(),
                            filename)
                        zippingProgress = 1f
                        totalBytesToUpload = bytesToUploadForMemoryDumpSession(filename)
                    }
                }
            } catch (e: FileNotFoundException) {
                zipFailed = true
                e.printStackTrace()
            } catch (e: IOException) {
                zipFailed = true
                e.printStackTrace()
            }
        }
        // Also recomputed outside the branch, so the path where the zip already exists gets fresh
        // totals too.
        zippingProgress = 1f
        totalBytesToUpload = bytesToUploadForMemoryDumpSession(filename)

        this.isZipping = false
    }

    /**
     * Sends one chunk as a multipart form with the session timestamp, the cookie session id and
     * the install UUID. The chunk counts only with HTTP 200 and a body equal to the local file's
     * MD5; it is then deleted, its size is added to bytesUploaded, and the next chunk is
     * requested.
     */
    private fun uploadSessionZipFile(filePath: String,
        associatedSessionId: String,
        dumpId: String,
        memoryDumpSession: String) {
        val timestamp = memoryDumpSession.substring(7, 17)

        val uploadedFile = File(filePath)

        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("session_timestamp", timestamp)
            .addFormDataPart("api_session_id", associatedSessionId)
            .addFormDataPart("dump_id", dumpId)
            .addFormDataPart("file",
                filePath,
                uploadedFile.asRequestBody("application/zip".toMediaType()))
            .build()

        EmpaLog.d(TAG, "USMDC • uploadSingleMemoryDumpChunk $filePath")

        val request = Request.Builder()
            .url(ServerOverride.resolve(API_URL_UPLOAD_CHUNK))
            .post(body)
            .build()

        val call = authAgent.getClient().newCall(request)

        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                isUploading = false
                EmpaLog.e(TAG, "USMDC failed", e)
                smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_ERROR, 1f)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseCode = response.code
                if (responseCode != 200) {
                    isUploading = false
                    EmpaLog.e(TAG, "USMDC failed • onResponse $responseCode")
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_ERROR, 1f)
                    response.close()
                    return
                }
                val data = response.body
                val textResponse = data?.string()

                // "-403" means unauthorized even when the HTTP status is 200; the run stops and
                // the chunk stays on disk.
                if (textResponse == "-403") {
                    isUploading = false
                    EmpaLog.e(TAG, "USMDC failed • textResponse $textResponse")
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UNAUTHORIZED_USER_ERROR, 1f)
                    return
                }

                EmpaLog.d(TAG, "USMDC • onResponse $responseCode • textResponse $textResponse")
                val md5 = EmpaLinkUtils.fileMD5(filePath)

                // On a mismatch the run stops and the chunk stays on disk for a later harvest.
                if (textResponse == md5) {
                    EmpaLog.d(TAG, "USMDC • textResponse $textResponse")
                    val bytesOfChunk = uploadedFile.length()
                    bytesUploaded += bytesOfChunk
                    // The next lookup always takes the first remaining chunk by name, so this
                    // delete is what moves the chain on to the next chunk.
                    val deleted = uploadedFile.delete()
                    if (!deleted) {
                        EmpaLog.w(TAG,"Unable to delete file $filePath")
                    }
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_PROGRESS_UPDATE,
                        sessionUploadProgress())
                    uploadNextChunkForMemoryDump(memoryDumpSession)
                } else {
                    isUploading = false
                    EmpaLog.e(TAG,
                        "USMDC failed • textResponse $textResponse • MD5 not matching $md5")
                    smDelegate?.didUpdateSessionStatus(EmpaSessionEvent.UPLOAD_ERROR, 1f)
                }
            }
        })
    }

    /**
     * Without a session cookie the id is sent as an empty string. The chunk upload callback calls
     * this method again, and when no chunk is left it hands over to the metadata upload.
     */
    private fun uploadNextChunkForMemoryDump(memoryDumpSession: String) {
        val cookie = authAgent.getSessionIdCookie()
        val associatedSessionId = cookie?.value ?: ""
        val path = getMemoryDumpPath()
        val dir = File(path)
        if (dir.exists()) {
            val list = dir.list()
            // Any name containing both ".z" and the log name matches, and sorting by lowercase
            // name sets the upload order.
            val zipFiles = list?.filter { it.contains(".z") && it.contains(memoryDumpSession) }?.sortedBy { it.lowercase() }
            if (zipFiles != null && zipFiles.isNotEmpty()) {
                val firstPendingUploadFile = zipFiles[0]
                // The same stored UUID goes with every chunk of every session.
                val dumpId = uuidForApplication()
                val filePathToUpload = path + "/" + firstPendingUploadFile
                // recursively call for next chunk on success
                uploadSessionZipFile(filePathToUpload, associatedSessionId, dumpId, memoryDumpSession)
            } else {
                // No chunks left: create the session with its metadata
                uploadSessionMetadata(memoryDumpSession)
            }
        }
    }
}
