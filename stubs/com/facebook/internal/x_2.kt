// Stand-in for the Facebook SDK's enum of dialog actions served on fb.gg; b is the action's name.
package com.facebook.internal

enum class x_2(@JvmField val b: String) {
    CHOOSE("choose"),
    CREATE("create")
}
