/*
 * Parses SubRip subtitle text into numbered, timed groups and finds the group that covers a
 * playback time. Parsing happens once, in the constructor. search then scans the groups in order,
 * with times in seconds.
 */
package com.aldenor.orpheodroidui.stop.video360

import java.util.Scanner

class VideoSubtitles(subtitles: String) {

    var groups: List<Group>

    class Group(val index: Int, start: String, end: String, val text: String) {

        // Both bounds are converted to seconds when the group is built.
        val start: Double = parseDuration(start)
        val end: Double = parseDuration(end)


        override fun toString(): String {
            return "Subtile Group ==========\n" +
                    "index : $index,\n" +
                    "start : $start\n" +
                    "end   :$end\n" +
                    "text  :$text"
        }

        companion object {
            /**
             * Example: "00:01:02,500" gives 0*3600 + 1*60 + 2 + 500/1000 = 62.5. A part that is
             * not a number counts as 0.0, and a string without exactly four parts, such as
             * "01:02,500", gives 0.0.
             */
            fun parseDuration(durationStr: String): Double {

                // format hh:mm:ss,ms
                val parts = durationStr.split(":", ",")
                        .map { it.toDoubleOrNull() ?: 0.0 }

                if (parts.size != 4)
                    return 0.0

                return parts[0] * 60 * 60 +
                        parts[1] * 60 +
                        parts[2] +
                        parts[3] / 1000
            }
        }


    }

    init {
        groups = parseSubRip(subtitles)
    }


    fun search(time: Double): Group? {
        groups.forEach {
            // Both bounds are inclusive. When groups overlap, the earlier one in the list wins,
            // and null means no group covers the time.
            if (it.start <= time && it.end >= time) {
                return it
            }
        }
        return null
    }

    companion object {

        private fun parseSubRip(str: String): List<Group> {
            val groups = mutableListOf<Group>()
            val scanner = Scanner(str)
            while (scanner.hasNext()) {
                // Parsing stops at the first token that is not an integer, and any text after it
                // is ignored.
                if (!scanner.hasNextInt())
                    break

                val index = scanner.nextInt()
                // Consumes the remainder of the index line.
                scanner.nextLine()

                // A line without " --> " leaves end empty, which parses to 0.0.
                val timeStamp = scanner.nextLine().split(" --> ")
                val start = timeStamp.getOrNull(0) ?: ""
                val end = timeStamp.getOrNull(1) ?: ""

                var line = scanner.nextLine()
                var text = line

                // text lines run until the first empty line
                while (scanner.hasNextLine()) {
                    if (line.isEmpty())
                        break
                    line = scanner.nextLine()
                    text += "\n$line"
                }
                groups += Group(index, start, end, text)
            }

            return groups
        }


    }

}
