/*
 * Lists every screen state the controller can show, plus EXIT, which finishes the activity.
 */
package com.sellarel.pddru.viewstate

enum class ViewStateEnum {
    PRIVACY_POLICY,
    CONTENT,
    SIGN_CONTENT,
    SIGN_PAGE,
    PDD_CONTENT,
    PDD_PAGE,
    SIGN_DETAILS,
    EXIT,
    RAZMETKA,
    SPLASH,
    FINES,
    OSAGO_EVROPROTOCOL

}
