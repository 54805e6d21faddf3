/*
 * Opens the app's installed APK as a zip archive and checks each entry whose name has a given
 * prefix and suffix as a 64-bit ELF file, collecting the results in one ApkAlignmentResult. For
 * each entry, scanApk reads the whole entry, picks a byte order from the header, checks the magic
 * bytes and the machine field, then walks the program header table using the readUnsignedInt,
 * isElfHeader and getMachine helpers. An entry passes once any loadable segment has an alignment
 * that is a multiple of 16384 bytes. Entries that fail, or that cannot be parsed, get a reason
 * string in firstMap or secondMap.
 */
package app.analytics

import StringDecoder.StringDecryptor
import android.content.Context
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipFile

object ApkAlignmentChecker {

    @JvmField
    val TAG = StringDecryptor.decrypt("", "")

    @JvmStatic
    fun scanApk(context: Context): ApkAlignmentResult {
        // A single result object gathers every entry's outcome: names in first (passed) or second
        // (no aligned loadable segment), and reasons keyed by entry name in firstMap or secondMap.
        val state = ApkAlignmentResult()
        val apkPath = context.applicationInfo.sourceDir
        Log.d(TAG, "${StringDecryptor.decrypt("", "")}$apkPath")

        // The use block closes the archive once all entries are scanned, even if the loop throws.
        ZipFile(apkPath).use { zip ->
            for (entry in zip.entries()) {
                if (!entry.name.startsWith(StringDecryptor.decrypt("", ""))) continue
                if (!entry.name.endsWith(StringDecryptor.decrypt("", ""))) continue

                Log.d(TAG, "${StringDecryptor.decrypt("", "")}${entry.name}${StringDecryptor.decrypt("", "")}${entry.size}${StringDecryptor.decrypt("", "")}")

                // Every return@use below exits only this entry's lambda, so scanning moves on to
                // the next entry.
                zip.getInputStream(entry).use {
                    try {
                        val fileData = it.readBytes()
                        // 64 bytes is the size of a 64-bit ELF header, and every header field read
                        // below lies inside it.
                        if (fileData.size < 64) {
                            val reason = StringDecryptor.decrypt("", "")
                            state.firstMap[entry.name] = reason
                            Log.w(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}$reason")
                            return@use
                        }

                        // Byte 5 of an ELF header encodes byte order (1 for little-endian, 2 for
                        // big-endian), so the order is chosen here, before the multi-byte fields
                        // are read.
                        val sixth = fileData[5].toInt() and 0xFF
                        val order = when (sixth) {
                            1 -> ByteOrder.LITTLE_ENDIAN
                            2 -> ByteOrder.BIG_ENDIAN
                            else -> {
                                val reason = "${StringDecryptor.decrypt("", "")}${sixth.toString(16)}"
                                state.secondMap[entry.name] = reason
                                Log.w(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}$reason")
                                return@use
                            }
                        }
                        val buffer = ByteBuffer.wrap(fileData).order(order)
                        Log.d(TAG, "${StringDecryptor.decrypt("", "")}$order")

                        if (!isElfHeader(buffer)) {
                            val reason = StringDecryptor.decrypt("", "")
                            state.secondMap[entry.name] = reason
                            Log.w(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}$reason")
                            return@use
                        }
                        Log.d(TAG, StringDecryptor.decrypt("", ""))

                        val machine = getMachine(buffer)
                        if (machine != 183) {
                            val reason = "${StringDecryptor.decrypt("", "")}${machine.toString(16)})"
                            state.secondMap[entry.name] = reason
                            Log.w(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}$reason")
                            return@use
                        }
                        Log.d(TAG, StringDecryptor.decrypt("", ""))

                        val little = buffer.order() == ByteOrder.LITTLE_ENDIAN

                        // e_phoff is an 8-byte field at offset 32, built from two unsigned 32-bit
                        // halves. For example, with little-endian order, a low half of 64 and a
                        // high half of 0 give 64.
                        val e_phoff = if (little)
                            readUnsignedInt(buffer, 32) or (readUnsignedInt(buffer, 32 + 4) shl 32)
                        else
                            readUnsignedInt(buffer, 32 + 4) or (readUnsignedInt(buffer, 32) shl 32)

                        // The masks keep these 16-bit counts unsigned, so each falls in the range
                        // 0 to 65535.
                        val e_phentsize = buffer.getShort(54).toInt() and 0xFFFF
                        val e_phnum = buffer.getShort(56).toInt() and 0xFFFF

                        Log.d(TAG, StringDecryptor.decrypt("", ""))
                        Log.d(TAG, "${StringDecryptor.decrypt("", "")}$e_phoff")
                        Log.d(TAG, "${StringDecryptor.decrypt("", "")}$e_phentsize")
                        Log.d(TAG, "${StringDecryptor.decrypt("", "")}$e_phnum")

                        // A zero in any of these fields means there is no program header table to
                        // walk.
                        if (e_phoff == 0L || e_phentsize == 0 || e_phnum == 0) {
                            val reason = StringDecryptor.decrypt("", "")
                            state.firstMap[entry.name] = reason
                            Log.e(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}$reason")
                            return@use
                        }

                        val alignments = mutableListOf<Long>()

                        // walk the program headers; a loadable segment aligned to 16 KB marks the entry as passing
                        for (i in 0 until e_phnum) {
                            val ph_offset = e_phoff + i * e_phentsize
                            // ByteBuffer indices are Int, so a larger offset cannot be read. This
                            // header is skipped, but the walk continues.
                            if (ph_offset > Int.MAX_VALUE) {
                                val reason = "${StringDecryptor.decrypt("", "")}$ph_offset"
                                state.secondMap[entry.name] = reason
                                Log.w(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}$reason")
                                continue
                            }
                            val offsetInt = ph_offset.toInt()
                            // In a 64-bit program header, p_align is the 8 bytes at offsets 48 to
                            // 55, so the whole header must end within the buffer.
                            val p_alignPos = offsetInt + 48

                            if (offsetInt + 56 > buffer.capacity()) {
                                Log.w(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}${i}${StringDecryptor.decrypt("", "")}")
                                continue
                            }

                            val p_type = readUnsignedInt(buffer, offsetInt)
                            // Type 1 marks a loadable segment, and all other types are ignored.
                            if (p_type != 1L) continue

                            val p_align = if (little)
                                readUnsignedInt(buffer, p_alignPos) or (readUnsignedInt(buffer, offsetInt + 52) shl 32)
                            else
                                readUnsignedInt(buffer, offsetInt + 52) or (readUnsignedInt(buffer, p_alignPos) shl 32)

                            alignments.add(p_align)

                            Log.d(TAG, "${StringDecryptor.decrypt("", "")}$i${StringDecryptor.decrypt("", "")}$p_align${StringDecryptor.decrypt("", "")}${p_align.toString(16)})")

                            // For example, an alignment of 4096 fails because it is below 16384.
                            // Both 16384 and 65536 pass, since each divides evenly by 16384.
                            if (p_align < 16384L || p_align % 16384L != 0L) {
                                Log.v(TAG, "${StringDecryptor.decrypt("", "")}$p_align${StringDecryptor.decrypt("", "")}")
                                continue
                            }

                            Log.d(TAG, "${StringDecryptor.decrypt("", "")}$i${StringDecryptor.decrypt("", "")}$p_align${StringDecryptor.decrypt("", "")}")
                            // The first passing segment settles the entry, so any later headers
                            // are not checked.
                            state.first.add(entry.name)
                            Log.d(TAG, "${StringDecryptor.decrypt("", "")}${entry.name}${StringDecryptor.decrypt("", "")}")
                            return@use
                        }

                        // This is reached when no loadable segment passed, including when there
                        // were none. In that case the reason lists an empty set of alignments.
                        state.second.add(entry.name)
                        val reason = "${StringDecryptor.decrypt("", "")}${alignments.joinToString()}"
                        state.firstMap[entry.name] = reason
                        Log.e(TAG, "${StringDecryptor.decrypt("", "")}${entry.name}${StringDecryptor.decrypt("", "")}$reason")

                    } catch (e: Exception) {
                        // Exceptions such as an out-of-range buffer read are recorded as this
                        // entry's reason, and the scan goes on with the next entry.
                        val reason = e.message ?: StringDecryptor.decrypt("", "")
                        state.firstMap[entry.name] = reason
                        Log.e(TAG, "${entry.name}${StringDecryptor.decrypt("", "")}$reason", e)
                    }
                }
            }
        }

        Log.d(TAG, "${StringDecryptor.decrypt("", "")}${state.totalSize()}${StringDecryptor.decrypt("", "")}${state.first.size}${StringDecryptor.decrypt("", "")}${state.second.size}")

        if (state.second.isNotEmpty()) {
            Log.e(TAG, StringDecryptor.decrypt("", ""))
            state.second.forEach {
                Log.e(TAG, "${StringDecryptor.decrypt("", "")}$it")
            }
        }

        return state

    }

    /**
     * Only single bytes are read here, so the result does not depend on the buffer's byte order.
     * Byte 4 equal to 2 requires the 64-bit class.
     */
    @JvmStatic
    fun isElfHeader(buffer: ByteBuffer) =
        buffer.get(0).toInt() and 0xFF == 0x7F &&
                buffer.get(1).toInt() and 0xFF == 0x45 && // 'E'
                buffer.get(2).toInt() and 0xFF == 0x4C && // 'L'
                buffer.get(3).toInt() and 0xFF == 0x46 && // 'F'
                buffer.get(4).toInt() and 0xFF == 2 // 64-bit

    /**
     * Reads the 2-byte machine field at offset 18 in the buffer's order, masked to an unsigned
     * value.
     */
    @JvmStatic
    fun getMachine(buffer: ByteBuffer) =
        buffer.getShort(18).toInt() and 0xFFFF

    /**
     * The mask stops sign extension. For example, an int of -1 (bytes all 0xFF) becomes
     * 4294967295.
     */
    @JvmStatic
    fun readUnsignedInt(buffer: ByteBuffer, offset: Int): Long {
        return buffer.getInt(offset).toLong() and 0xFFFFFFFFL
    }
}
