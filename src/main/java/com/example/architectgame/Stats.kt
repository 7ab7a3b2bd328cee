/*
 * Holds one character's mutable numeric state, starting at fixed defaults, and changes it through
 * apply, which adds a map of named deltas to the matching fields.
 */
package com.example.architectgame

class Stats {
    var design: Int = 10
    var technical: Int = 10
    var management: Int = 10
    var communication: Int = 10
    var business: Int = 10
    var confidence: Int = 50
    var stress: Int = 0
    var burnout: Int = 0
    var money: Int = 500
    var energy: Int = 100
    var health: Int = 80
    var network: Int = 0
    var reputation: Int = 0
    var debt: Int = 0
    var aiaServicePoints: Int = 0
    var faiaPoints: Int = 0
    var awardsWon: Int = 0
    var buildingsCompleted: Int = 0
    var portfolioQuality: Int = 0
    var articlesPublished: Int = 0
    var whimsy: Int = 0
    var gpa: Int = 30            // 0-40 scale
    /**
     * Not reachable through apply, like housingType, loanMonthlyPayment, costOfLivingMultiplier
     * and the three arrays; these change only by direct assignment.
     */
    var loanRateBasisPoints: Int = 40
    var housingType: HousingType = HousingType.DORM
    var loanMonthlyPayment: Int = 0
    var costOfLivingMultiplier: Float = 1.0f
    var voice: Int = 50
    var architectsMentored: Int = 0  // cumulative architects guided
    val axpHours = IntArray(6)       // accrued AXP hours, six slots
    val arePassed = BooleanArray(6)   // whether a division has been passed
    val areAttempts = IntArray(6)    // number of attempts so far per division

    /**
     * Adds each value to the field its key names: skill and condition stats clamp to 0..100, gpa
     * to 0..40 and debt only at 0, while money, network, reputation and the counters are
     * unbounded, so money can go negative. For example, design 95 with "design" to 10 ends at 100.
     * Keys "portfolio", "aia", "faia", "awards", "buildings", "articles" and "mentored" map to
     * differently named fields, and any unmatched key is silently ignored.
     */
    fun apply(delta: Map<String, Int>) {
        delta.forEach { (k, v) ->
            when (k) {
                "design" -> design = (design + v).coerceIn(0, 100)
                "technical" -> technical = (technical + v).coerceIn(0, 100)
                "management" -> management = (management + v).coerceIn(0, 100)
                "communication" -> communication = (communication + v).coerceIn(0, 100)
                "business" -> business = (business + v).coerceIn(0, 100)
                "confidence" -> confidence = (confidence + v).coerceIn(0, 100)
                "stress" -> stress = (stress + v).coerceIn(0, 100)
                "burnout" -> burnout = (burnout + v).coerceIn(0, 100)
                "money" -> money += v
                "energy" -> energy = (energy + v).coerceIn(0, 100)
                "health" -> health = (health + v).coerceIn(0, 100)
                "network" -> network += v
                "reputation" -> reputation += v
                "portfolio" -> portfolioQuality = (portfolioQuality + v).coerceIn(0, 100)
                "aia" -> aiaServicePoints += v
                "faia" -> faiaPoints += v
                "awards" -> awardsWon += v
                "buildings" -> buildingsCompleted += v
                "articles" -> articlesPublished += v
                "whimsy" -> whimsy = (whimsy + v).coerceIn(0, 100)
                "gpa" -> gpa = (gpa + v).coerceIn(0, 40)
                "debt" -> debt = (debt + v).coerceAtLeast(0)
                "voice" -> voice = (voice + v).coerceIn(0, 100)
                "mentored" -> architectsMentored += v
            }
        }
    }
}
