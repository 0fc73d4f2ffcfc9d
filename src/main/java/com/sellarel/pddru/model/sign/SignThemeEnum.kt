/*
 * Eight sign themes; SignSectionLink maps an index onto them by ordinal.
 */
package com.sellarel.pddru.model.sign

public enum class SignThemeEnum {
    THEME_0,
    THEME_1,
    THEME_2,
    THEME_3,
    THEME_4,
    THEME_5,
    THEME_6,
    THEME_7
}
