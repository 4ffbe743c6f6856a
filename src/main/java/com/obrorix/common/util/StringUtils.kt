package com.obrorix.common.util

import java.util.Locale

class StringUtils {
    companion object {

        /*
         *   Inserts a colon after every two of the first twelve characters and upper-cases the result,
         *   e.g. "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6"
         */
        fun addressToMacAddress(address: String?): String?{

            // A null address gives null instead of throwing.
            if(address == null) return null

            // Colons go in from the highest index down, so earlier inserts never shift later
            // offsets. Input shorter than ten characters throws.
            return StringBuffer(address)
                .insert(10, ":")
                .insert(8, ":")
                .insert(6, ":")
                .insert(4, ":")
                .insert(2,":")
                .toString().uppercase(Locale.getDefault())
        }

        fun buildToken(accessToken: String?): String? {
            // Null stays null; "abc" becomes "Bearer abc".
            return accessToken?.let { "Bearer $it"}
        }

        /**
         * Capitalizes the first letter of every word.
         *
         * @param str
         *            The string to capitalize.
         * @return The capitalized string.
         */
        fun capitalize(str: String): String {
            // Only whitespace sets the flag and only a letter clears it, so "1st" becomes "1St".
            // Later letters keep their case: "hELLO" becomes "HELLO".
            var line: Boolean = true
            val cs = str.toCharArray()
            return cs.fold(StringBuilder(), { s, c ->
                if (line && Character.isLetter(c)) {
                    s.append(Character.toUpperCase(c))
                    line = false
                } else {
                    if (Character.isWhitespace(c)) {
                        line = true
                    }
                    s.append(c)
                }
                s
            }).toString()
        }
    }
}
