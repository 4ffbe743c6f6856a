/*
 * Review context categories, each with a distinct integer code that ReviewContextTypeSerializer
 * reads and writes; codes run 0–4 and 100–109.
 */
package com.obrorix.embrace.datamodel.events

enum class ReviewContextType(val value: Int) {
    None(0),
    Unknown(1),
    Other(2),
    DontRemember(3),
    CantTell(4),
    MentalLoad(100),
    SocialInteraction(101),
    Commuting(102),
    Entertainment(103),
    PhysicalActivity(104),
    Shower(105),
    Cooking(106),
    Sleep(107),
    Meeting(108),
    Fidgeting(109)
}
