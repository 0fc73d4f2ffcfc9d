/*
 * Navigation target within the sign sections, with an optional Sign and a scroll position.
 */
package com.sellarel.pddru.model.sign

class SignSectionLink {
    var theme:String
    var index: Int
    var themeEnum: SignThemeEnum
    var sign: Sign?
    var scrollToIndex: Int

    constructor(theme: String, index: Int, sign: Sign?, scrollToIndex:Int) {
        this.theme = theme
        this.index = index
        // index picks the constant by ordinal. Values outside 0..7 throw
        // ArrayIndexOutOfBoundsException.
        themeEnum = SignThemeEnum.values()[index]
        this.sign = sign
        this.scrollToIndex = scrollToIndex
    }
}
