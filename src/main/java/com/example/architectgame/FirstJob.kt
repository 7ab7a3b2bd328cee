/*
 * Defines three first-job options as a plain enum without fields.
 */
package com.example.architectgame

enum class FirstJob { BIG_FIRM, SMALL_FIRM, PUBLIC_SECTOR }
