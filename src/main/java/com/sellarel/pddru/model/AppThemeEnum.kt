/*
 * Names the two app themes, WHITE and BLACK.
 */
package com.sellarel.pddru.model

enum class AppThemeEnum {
    WHITE,
    BLACK
}
