/*
 * Supplies each playable character's fixed set of college offers: a read-only map from character
 * id to an offer list, read only through forCharacter, which returns the mapped list or a
 * one-offer fallback. Each offer pairs a school id with an OfferStatus, and the data follows a
 * pattern: every ACCEPTED_WITH_AID and LOCKED_FINANCIAL entry sets remainingTotal, and every
 * ACCEPTED_WITH_SCHOLARSHIP entry attaches a SchoolScholarship whose requiresGpa is scaled by ten,
 * so 33 means 3.3. Each of the eight mapped characters gets exactly four offers, and the map is
 * built once, when the object is first used.
 */
package com.example.architectgame

/**
 * The schools a player can plausibly get accepted to. Rosters are hardcoded by character id.
 *
 * For characters not in the map, the resolver falls back to a default accept-all roster (the public-option logical floor).
 */
object SchoolOfferRoster {

    /**
     * Offer rosters keyed by character id.
     */
    private val rosters: Map<String, List<SchoolOffer>> = mapOf(

        "imani" to listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED,
                flavorText = "Two hours from home. You can commute on weekends."),
            SchoolOffer("cuyahoga_cc_transfer", OfferStatus.ACCEPTED,
                flavorText = "Two years CC, then transfer. The cheapest path."),
            SchoolOffer(
                "heritage_hbcu",
                OfferStatus.ACCEPTED_WITH_SCHOLARSHIP,
                scholarship = SchoolScholarship(
                    name = "Heritage Founders Scholarship",
                    annualAward = 18_000,
                    requiresGpa = 32,
                    description = "Maintain a 3.2 GPA each year."
                ),
                flavorText = "Cousin's alma mater. The campus tour made you cry a little."
            ),
            SchoolOffer(
                "cambridge_gsd",
                OfferStatus.LOCKED_FINANCIAL,
                remainingTotal = 240_000,
                flavorText = "Got in. Can't go. Sticker price is a house."
            )
        ),

        "marcus" to listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED,
                flavorText = "In-state tuition. Practical."),
            SchoolOffer("drexel_ipal", OfferStatus.ACCEPTED_WITH_AID, remainingTotal = 45_000,
                flavorText = "IPAL track — license-while-you-study. Aid covers about half."),
            SchoolOffer("heritage_hbcu", OfferStatus.ACCEPTED,
                flavorText = "Family expectation. Three uncles went here."),
            SchoolOffer("cambridge_gsd", OfferStatus.LOCKED_FINANCIAL, remainingTotal = 220_000,
                flavorText = "The envelope is heavy. The number is heavier.")
        ),

        "maya" to listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED,
                flavorText = "Cheapest. Closest. Mom's pick."),
            SchoolOffer("coopersmith", OfferStatus.ACCEPTED_WITH_AID, remainingTotal = 22_000,
                flavorText = "Need-based aid takes the edge off. Still a stretch."),
            SchoolOffer("lakefront_institute", OfferStatus.ACCEPTED,
                flavorText = "Art-school energy. Studios open 24 hours."),
            SchoolOffer("cambridge_gsd", OfferStatus.REJECTED,
                flavorText = "The thin envelope. You weren't ready for it to sting like that.")
        ),

        "jin" to listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED),
            SchoolOffer("coopersmith", OfferStatus.ACCEPTED,
                flavorText = "Parents will cover it. They've made that clear."),
            SchoolOffer("drexel_ipal", OfferStatus.ACCEPTED,
                flavorText = "IPAL — licensed by 25, debt-free if you work the co-ops."),
            SchoolOffer("cambridge_gsd", OfferStatus.ACCEPTED,
                flavorText = "Got in. Family wants it. You're not sure you do.")
        ),

        "rosa" to listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED),
            SchoolOffer("cuyahoga_cc_transfer", OfferStatus.ACCEPTED,
                flavorText = "Two years close to mom. Transfer when she's better."),
            SchoolOffer(
                "heritage_hbcu",
                OfferStatus.ACCEPTED_WITH_SCHOLARSHIP,
                scholarship = SchoolScholarship(
                    name = "Heritage Promise Award",
                    annualAward = 15_000,
                    requiresGpa = 30,
                    description = "Maintain a 3.0 GPA."
                )
            ),
            SchoolOffer("cambridge_gsd", OfferStatus.LOCKED_FINANCIAL, remainingTotal = 230_000,
                flavorText = "It's a yes. It's also a no.")
        ),

        "amara" to listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED),
            SchoolOffer("coopersmith", OfferStatus.ACCEPTED_WITH_AID, remainingTotal = 28_000),
            SchoolOffer(
                "lakefront_institute",
                OfferStatus.ACCEPTED_WITH_SCHOLARSHIP,
                scholarship = SchoolScholarship(
                    name = "Lakefront Studio Merit",
                    annualAward = 12_000,
                    requiresGpa = 33,
                    description = "Top-quartile portfolio review each spring."
                )
            ),
            SchoolOffer("cambridge_gsd", OfferStatus.REJECTED)
        ),

        "kai" to listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED),
            SchoolOffer("drexel_ipal", OfferStatus.ACCEPTED_WITH_AID, remainingTotal = 30_000),
            SchoolOffer("coopersmith", OfferStatus.ACCEPTED_WITH_AID, remainingTotal = 35_000),
            SchoolOffer("cambridge_gsd", OfferStatus.LOCKED_FINANCIAL, remainingTotal = 200_000)
        ),

        "fatima" to listOf(
            SchoolOffer("cambridge_gsd", OfferStatus.ACCEPTED,
                flavorText = "Family expectation. The envelope wasn't a surprise."),
            SchoolOffer("coopersmith", OfferStatus.ACCEPTED,
                flavorText = "Backup plan. Still elite. Still expensive."),
            SchoolOffer("drexel_ipal", OfferStatus.ACCEPTED,
                flavorText = "Father called it 'practical.' The way he said it landed wrong."),
            SchoolOffer("lakefront_institute", OfferStatus.ACCEPTED,
                flavorText = "The one you actually wanted. The one no one will say yes to.")
        )
    )

    /**
     * Returns the roster for a given character. Falls back to a minimal accept-all roster
     * for characters not in the map (the public-option floor).
     */
    fun forCharacter(characterId: String): List<SchoolOffer> {
        // The lookup is an exact, case-sensitive key match, so an unknown, misspelled or empty id,
        // or "Imani" instead of "imani", yields the fallback rather than failing or returning an
        // empty list. A mapped id returns the same read-only list instance on every call, while
        // the fallback is rebuilt each time. Callers looking for a particular school should search
        // the returned list: one mapped roster has no state_polytechnic entry, even though the
        // fallback does.
        return rosters[characterId] ?: defaultRoster()
    }

    /**
     * Returns a new list on each call, so no fallback result is shared with another caller or with
     * the rosters map. Its only offer is state_polytechnic with plain ACCEPTED status, the same
     * school and status that seven of the eight mapped rosters include, so an unmapped character
     * still has exactly one choice and never an empty roster.
     */
    private fun defaultRoster(): List<SchoolOffer> {
        // The entry sets only the school id and status, so it carries no remainingTotal,
        // scholarship or flavorText beyond whatever SchoolOffer supplies as defaults; adding cost
        // or text here changes every unmapped character at once.
        return listOf(
            SchoolOffer("state_polytechnic", OfferStatus.ACCEPTED)
        )
    }
}
