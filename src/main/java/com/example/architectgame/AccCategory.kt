/*
 * Lists the eight kinds of accomplishment; Accomplishment defaults its category to BUILT_WORK.
 */
package com.example.architectgame

enum class AccCategory {
    BUILT_WORK, TEACHING, PUBLICATION, BOOK, MENTORSHIP, AIA_SERVICE, AWARD, PRO_BONO
}
