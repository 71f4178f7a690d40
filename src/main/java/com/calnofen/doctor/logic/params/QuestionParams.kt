/*
 * Questions sit in the outer list, and each question has its own list of option maps.
 */
package com.calnofen.doctor.logic.params

import java.util.IdentityHashMap

/**
 * 新建问卷的请求体：名称、介绍和题目；每个选项是一个以 "name" 为键的 map
 */
class QuestionParams {
    var name: String = ""
    var introduction: String = ""
    var quesAnswersList: MutableList<LibraryParams> = arrayListOf()

    class LibraryParams {
        var name: String = ""
        var type: Int = 0
        // IdentityHashMap matches keys by reference, not by equals, so two equal but distinct key
        // strings are kept as separate keys.
        var quesAnswersList: MutableList<IdentityHashMap<String, String>> = arrayListOf()
    }
}
