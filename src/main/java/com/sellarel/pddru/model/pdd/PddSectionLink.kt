/*
 * Navigation target inside the rules: a theme name and index, an optional row, and a position to
 * scroll to.
 */
package com.sellarel.pddru.model.pdd

class PddSectionLink {
    var theme:String
    var themeIndex: Int
    var row: PddPageRowObject?
    var scrollToIndex: Int

    constructor(theme: String, themeIndex: Int, row: PddPageRowObject?, scrollToIndex: Int) {
        this.theme = theme
        this.themeIndex = themeIndex
        this.row = row
        this.scrollToIndex = scrollToIndex
    }
}
