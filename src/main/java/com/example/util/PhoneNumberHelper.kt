package com.example.util

/**
 * Parses pasted or file text into contacts, one per line. A line holds a phone number and,
 * separated by commas, semicolons or tabs, optionally a name before it and a group and notes
 * after it ("Sarah, +1 202 555 0143, VIP, morning"). A bare number is a contact named "Unknown".
 */
object PhoneNumberHelper {

    data class ParsedContact(val name: String, val phone: String, val group: String, val notes: String)

    private val phonePattern = Regex("""^\+?[\d\s().-]{7,}$""")

    /** Keeps the digits and a leading '+': "+1 (202) 555-0143" becomes "+12025550143". */
    fun cleanPhone(raw: String): String {
        val digits = raw.filter { it.isDigit() }
        if (digits.isEmpty()) return ""
        return if (raw.trim().startsWith("+")) "+$digits" else digits
    }

    /**
     * Blank lines, lines without a number and numbers seen earlier in the same text are skipped.
     * A line with no group takes [defaultGroupName].
     */
    fun parseRawText(rawText: String, defaultGroupName: String = ""): List<ParsedContact> {
        val seen = mutableSetOf<String>()
        val result = mutableListOf<ParsedContact>()
        for (line in rawText.lines()) {
            val fields = line.split(',', ';', '\t').map { it.trim().trim('"').trim() }
            val phoneIndex = fields.indexOfFirst { phonePattern.matches(it) }
            if (phoneIndex < 0) continue
            val phone = cleanPhone(fields[phoneIndex])
            if (!seen.add(phone)) continue
            val name = fields.take(phoneIndex).filter { it.isNotEmpty() }.joinToString(" ")
            result.add(
                ParsedContact(
                    name = name.ifEmpty { "Unknown" },
                    phone = phone,
                    group = fields.getOrNull(phoneIndex + 1).orEmpty().ifEmpty { defaultGroupName },
                    notes = fields.getOrNull(phoneIndex + 2).orEmpty()
                )
            )
        }
        return result
    }
}
