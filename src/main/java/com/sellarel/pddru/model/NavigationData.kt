package com.sellarel.pddru.model

import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * Holds a search string, its locale, and which page type should show the result.
 */
class NavigationData {
    //Строка для поиска
    var data: String
    //Язык (пока только RU)
    var locale: String
    //Параметры отображения(страница соответствий, страница правил, страница дорожных знаков и т.д.)
    var type: ViewStateEnum

    constructor(data: String, locale: String, type: ViewStateEnum) {
        this.data = data
        this.locale = locale
        this.type = type
    }
}
