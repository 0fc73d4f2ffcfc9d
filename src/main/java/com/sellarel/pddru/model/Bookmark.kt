package com.sellarel.pddru.model

import java.io.Serializable

/**
 * The place last read in the PDD pages: the section and the row the page was scrolled to.
 */
class Bookmark(var themeIndex: Int, var scrollToIndex: Int) : Serializable
